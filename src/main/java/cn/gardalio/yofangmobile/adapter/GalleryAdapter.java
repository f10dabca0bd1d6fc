/*
 * Supplies full-size photo views for a Gallery from a list of string maps, and hands each image
 * URL to the async image loader through the view's tag. setData replaces the list and refreshes
 * the view. getView creates or reuses a MyImageView, picks the URL key by the constructor's flag,
 * and asks the loader to fill the view, with the default bitmap shown until then. The first view
 * created is kept and returned again, without rebinding, for its own position and for wrapped
 * positions that map to it. cancelTask forwards to the loader.
 */
package cn.gardalio.yofangmobile.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import cn.gardalio.yofangmobile.R;
import cn.gardalio.yofangmobile.task.BigPhotoLoader;
import cn.gardalio.yofangmobile.utils.AsyncImageLruCacheLoader;
import cn.gardalio.yofangmobile.utils.CommonUtils;
import cn.gardalio.yofangmobile.utils.ImageUtils;
import cn.gardalio.yofangmobile.widget.MyImageView;

import java.util.List;
import java.util.Map;

public class GalleryAdapter extends BaseAdapter {

	/**
	 * Together with firstPosition and temp, this caches the view built on the first getView call.
	 * It turns false only when that call had to create a new view.
	 */
	private boolean first = true;
	private int firstPosition = 0;
	private View temp;
	private int bigPhotoFlag = 0;
	private Context context;
	private List<Map<String,String>> mItems;
	private AsyncImageLruCacheLoader loader;
	private Bitmap defaultBitmap;
	
	/**
	 * 构造函数
	 * @param context
	 */
	public GalleryAdapter(Context context,Handler handler,int flag){
		this.context = context;
		this.bigPhotoFlag = flag;
		// The handler and cache path set next are stored on the object that getInstance returns,
		// not on this adapter.
		loader = AsyncImageLruCacheLoader.getInstance();
		String cachePath = CommonUtils.getCachePicPath(context);
		loader.setHandlerAndCachePath(handler,cachePath);
		defaultBitmap = ImageUtils.getBitmapFromResource(context, R.drawable.yf_default_list_img, ImageUtils.RGB_565, true, 0);
	}
	
	/**
	 *绑定数据并刷新
	 * @param datas
	 */
	public void setData(List<Map<String,String>> datas){
		mItems = datas;
		notifyDataSetChanged();
	}
	
	/**
	 * 获取数据源大小
	 */
	@Override
	public int getCount() {
		return mItems != null ? mItems.size() : 0;
	}

	/**
	 * 获取指定位置的数据项
	 */
	@Override
	public Map<String,String> getItem(int position) {
		return mItems.get(position);
	}

	/**
	 * 获取指定位置的数据项的id
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * 获取指定位置的Gallery的Item View
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		if(first){
			firstPosition = position;
		}else{
			// With 5 items and firstPosition 2, positions 2 and 7 (7 % 5 == 2) both return the
			// cached view without rebinding. The zero-count check avoids a modulo by zero. Any
			// other position drops the cache for good, because temp is set again only while first
			// is true.
			if(temp != null && (firstPosition == position || (getCount() == 0 ? false : position % getCount() == firstPosition))){
				return temp;
			}else{
				temp = null;
			}
		}
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			holder.myImageView = new MyImageView(context);
			android.widget.Gallery.LayoutParams lp = new android.widget.Gallery.LayoutParams(
					android.widget.Gallery.LayoutParams.MATCH_PARENT, 
					android.widget.Gallery.LayoutParams.MATCH_PARENT);
			holder.myImageView.setLayoutParams(lp);
			convertView = holder.myImageView;
			convertView.setTag(holder);
			if(first){
				temp = convertView;
				first = false;
			}
		} else {
			holder = (ViewHolder)convertView.getTag();
		}
		Map<String,String> bean = mItems.get(position);
		if(bean != null){
			// PHOTO_BIG_NEWHOUSE reads the "big" key; any other flag reads "bigUrl".
			if(bigPhotoFlag == BigPhotoLoader.PHOTO_BIG_NEWHOUSE){
				holder.myImageView.setTag(bean.get("big"));
			}else{
				holder.myImageView.setTag(bean.get("bigUrl"));
			}
			// The URL reaches the loader only through the tag set just above, so the tag has to be
			// set before this call.
			loader.loadBitmap(holder.myImageView, defaultBitmap);
		}
		return convertView;
	}
	
	public void cancelTask(){
		loader.cancelTask();
	}
	
	private class ViewHolder{
		MyImageView myImageView;
	}
}
