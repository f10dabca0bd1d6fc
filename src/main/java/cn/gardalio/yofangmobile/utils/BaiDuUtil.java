/*
 * Returns the distance that Baidu's DistanceUtil computes between two LatLng points and logs it
 * under a fixed tag.
 */
package cn.gardalio.yofangmobile.utils;

import android.util.Log;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;

public class BaiDuUtil {

	public static double getJuli(LatLng first, LatLng second) {

		double juli = DistanceUtil.getDistance(first, second);
		Log.d("BaiDuUtil getJuli : ", String.valueOf(juli));
		return juli;

	}

	public static void main(String[] args) {

		LatLng ll1 = new LatLng(39.85227, 116.434919);
		LatLng ll2 = new LatLng(39.85227, 116.434919);

	}

}
