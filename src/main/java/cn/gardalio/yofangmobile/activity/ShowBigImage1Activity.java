/*
 * Displays one zoomable image whose address comes in the "url" intent extra. It is fetched through
 * AsyncImageLruCacheLoader, with a default detail image passed alongside. onCreate registers the
 * activity with MainApplication, then initData prepares the loader, bitmap and URL before initView
 * tags the PhotoView and starts the load. finish unregisters the activity, and onDestroy cancels
 * the loader's task.
 */
package cn.gardalio.yofangmobile.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import cn.gardalio.yofangmobile.R;
import cn.gardalio.yofangmobile.application.MainApplication;
import cn.gardalio.yofangmobile.utils.AsyncImageLruCacheLoader;
import cn.gardalio.yofangmobile.utils.CommonUtils;
import cn.gardalio.yofangmobile.utils.ImageUtils;
import cn.gardalio.yofangmobile.widget.photoview.PhotoView;

@SuppressLint("NewApi")
public class ShowBigImage1Activity extends Activity {

	private PhotoView bigImagePv;
	
	private Bitmap defaultBitmap;
	private AsyncImageLruCacheLoader loader;
	private String url;
	private Handler handler = new Handler();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yf_showbigimage_activity);
		MainApplication.getInstance().addActivity(this);
		// Order matters: initView reads loader, url and defaultBitmap, which stay null until
		// initData has run.
		initData();
		initView();
	}

	private void initView(){
		bigImagePv = (PhotoView) findViewById(R.id.yf_bigimage_pv);
		bigImagePv.setTag(url);
		loader.loadBitmap(bigImagePv, defaultBitmap);
	}
	
	private void initData(){
		loader = AsyncImageLruCacheLoader.getInstance();
		loader.setHandlerAndCachePath(handler,
				CommonUtils.getCachePicPath(this));
		defaultBitmap = ImageUtils.getBitmapFromResource(this,
				R.drawable.yf_default_detail_img, ImageUtils.RGB_565, true, 0);
		url = getIntent().getStringExtra("url");
		
	}
	
	public void back(View view) {
		finish();
	}
	
	@Override
	protected void onDestroy() {
		// Cancels the loader's pending work before the activity is torn down.
		loader.cancelTask();
		super.onDestroy();
	}
	
	@Override
	public void finish() {
		MainApplication.getInstance().removeActivity(this);
		super.finish();
	}
}
