/*
 * Supplies one full-size image view per page to a ViewPager from a list of image-path maps. When
 * there is more than one image, the constructor repeats the list eight times, which gives the
 * pager more pages to swipe through. Each page is tagged with its "big" URL and filled by the
 * image loader, and it is added to or removed from the container as the pager asks. Tapping a page
 * only does something when the entrance flag names the detail activity, in which case it calls
 * that activity's static instance.
 */
package cn.gardalio.yofangmobile.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.gardalio.yofangmobile.R;
import cn.gardalio.yofangmobile.activity.ProjectElectronicDetailNewActivity;
import cn.gardalio.yofangmobile.utils.AsyncImageLruCacheLoader;
import cn.gardalio.yofangmobile.utils.CommonUtils;
import cn.gardalio.yofangmobile.utils.ImageUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * 
 * Description:  装渲染页面的适配器
 */
public class ProjectElectronicDetailViewPagerAdapter extends PagerAdapter{
	
	private AsyncImageLruCacheLoader loader;
	private Bitmap defaultBitmap;
	private Context context;
	//图片路径集合
	private List<Map<String, String>> mPaths;
	private String entranceFlag;

	public ProjectElectronicDetailViewPagerAdapter(Context context,Handler handler ,
			List<Map<String, String>> mPaths,String entranceFlag){
		loader=AsyncImageLruCacheLoader.getInstance();
		loader.setHandlerAndCachePath(handler, CommonUtils.getCachePicPath(context));
		defaultBitmap=ImageUtils.getBitmapFromResource(context,
				R.drawable.yf_default_detail_img,
				ImageUtils.RGB_565, true, 0);

		//当图片数量大于1时,进行扩展
		List<Map<String, String>> _mPaths = new ArrayList<Map<String, String>>();
		// With three images the pager gets 24 pages in the original order repeated; a list of one
		// or zero images is kept as it is.
		if(mPaths.size() > 1){
			//添加8组实际图片路径
			for(int i=0; i<8; i++){
				_mPaths.addAll(mPaths);
			}
		}else{
			_mPaths.addAll(mPaths);
		}
		this.mPaths = _mPaths;
		this.context=context;
		this.entranceFlag = entranceFlag;
	}


	@Override
	public int getItemPosition(Object object) {
		
		return super.getItemPosition(object);
	}



	@Override
	public int getCount() {
		return mPaths.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object obj) {
		// The object returned by instantiateItem is the image view itself, so comparing identity
		// matches a page to its view.
		return view==(View)obj;
	}


	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImageView iv =new ImageView(context);
		iv.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
		iv.setScaleType(ImageView.ScaleType.FIT_XY);
		//空路径处理
		if(mPaths.get(position).isEmpty()){
			iv.setTag("");
		}else{
			iv.setTag(mPaths.get(position).get("big"));
		}
		loader.loadBitmap(iv,  defaultBitmap);
		((ViewPager) container).addView(iv,new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
		
		// StringUtils.equals returns false for a null flag, so pages opened from other entrances
		// get no click listener.
		if(StringUtils.equals(entranceFlag, "ProjectElectronicDetailNewActivity")){
			iv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ProjectElectronicDetailNewActivity.instance.toShowPic();
				}
			});
		}

		return iv;
	}



	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Removes the view that instantiateItem added, so the pager keeps only the pages it
		// currently holds.
		container.removeView((View)object);
	}
	
	
	/**
	 * 释放异步线程资源
	 */
	public void cancelTask() {
		loader.cancelTask();
	}

}
