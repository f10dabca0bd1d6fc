/*
 * Builds Baidu map marker options for Cooperation records. Each record is registered in a
 * caller-supplied map under the marker's title, which is the record's id as a string, so the
 * record can be found again from a marker. One variant picks a shared man or woman icon from the
 * user's sex; the other uses a bitmap the caller supplies.
 */
package cn.gardalio.yofangmobile.map;

import android.graphics.Bitmap;

import cn.gardalio.server.model.Cooperation;
import cn.gardalio.server.model.User;
import cn.gardalio.yofangmobile.R;

import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;

import java.util.Map;

public class MyOptionsFactory {

	/**
	 * Created once when the class loads and shared by every marker built with the first create
	 * method.
	 */
	public static BitmapDescriptor manMarker = BitmapDescriptorFactory
    		.fromResource(R.drawable.man);
    public static BitmapDescriptor womanMarker = BitmapDescriptorFactory
    		.fromResource(R.drawable.woman);
	 
	public static OverlayOptions create(Cooperation cooperation, Map<String, Cooperation> markerMap, int zIndex)  
	{ 
		// Element 0 is taken as latitude and element 1 as longitude, matching the LatLng(latitude,
		// longitude) order, so the array needs at least two entries.
		double[] zuobiao=cooperation.getZuobiao();
		LatLng ll = new LatLng(zuobiao[0],zuobiao[1] );
		User user = cooperation.getUser();
		String sex = user.getSex();
		// Only the exact string 女 selects the woman icon. Any other value, including null, gets
		// the man icon, but the user itself must not be null.
		boolean isMan = !"女".equals(sex);
		String markertitile = cooperation.getId().toString(); 
	    OverlayOptions o1 = new MarkerOptions().  
	            position(ll).icon(isMan?manMarker:womanMarker).  
	            zIndex(zIndex).perspective(true);  
	    ((MarkerOptions) o1).title(markertitile);  
	    // Records with the same id share a title, so a later record replaces the earlier entry in
	    // markerMap.
	    markerMap.put(markertitile, cooperation);  
	    return o1;  
	}  
	
	/**
	 * 在传入 bitmap 与 中create(Cooperation cooperation, Map<String, Cooperation> markerMap, int zIndex)功能完全一致
	 * @param cooperation
	 * @param markerMap
	 * @param zIndex
	 * @param bitmap
	 * @return
	 */
	public static OverlayOptions create( Cooperation cooperation,Map<String, Cooperation> markerMap,int zIndex,Bitmap bitmap){
		double[] zuobiao = cooperation.getZuobiao();
		LatLng ll = new LatLng(zuobiao[0], zuobiao[1]);
		String markertitile = cooperation.getId().toString();
		// The icon is built from the given bitmap on each call, so sex is never read and getUser
		// is not called.
		OverlayOptions o1 = new MarkerOptions().position(ll).icon(BitmapDescriptorFactory.fromBitmap(bitmap)).zIndex(zIndex).perspective(true);
		((MarkerOptions) o1).title(markertitile);
		markerMap.put( markertitile,cooperation);
		return o1;
	}
}
