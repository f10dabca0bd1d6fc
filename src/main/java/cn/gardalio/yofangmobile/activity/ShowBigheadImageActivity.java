/*
 * Shows a profile image in a plain ImageView, with the address from the "url" intent extra and the
 * default avatar passed with it to AsyncImageLruCacheLoader. initData must run before initView,
 * which sets the URL as the view's tag and starts the load. The activity registers with
 * MainApplication in onCreate, unregisters in finish and cancels the loader's task in onDestroy.
 */
package cn.gardalio.yofangmobile.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import cn.gardalio.yofangmobile.R;
import cn.gardalio.yofangmobile.application.MainApplication;
import cn.gardalio.yofangmobile.utils.AsyncImageLruCacheLoader;
import cn.gardalio.yofangmobile.utils.CommonUtils;
import cn.gardalio.yofangmobile.utils.ImageUtils;

@SuppressLint("NewApi")
public class ShowBigheadImageActivity extends Activity {

	private ImageView bigImagePv;
	
	private Bitmap defaultBitmap;
	private AsyncImageLruCacheLoader loader;
	private String url;
	private Handler handler = new Handler();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yf_showbigheadimg_activity);
		MainApplication.getInstance().addActivity(this);
		initData();
		initView();
	}

	private void initView(){
		bigImagePv = (ImageView) findViewById(R.id.yf_bigheadimg_pv);
		bigImagePv.setTag(url);
		// The URL reaches loadBitmap only through the tag set above; no URL argument is passed.
		loader.loadBitmap(bigImagePv, defaultBitmap);
	}
	
	private void initData(){
		loader = AsyncImageLruCacheLoader.getInstance();
		loader.setHandlerAndCachePath(handler,
				CommonUtils.getCachePicPath(this));
		defaultBitmap = ImageUtils.getBitmapFromResource(this,
				R.drawable.yf_default_avatar, ImageUtils.RGB_565, true, 0);
		url = getIntent().getStringExtra("url");
		// Writes the received URL to standard output; a missing extra prints null.
		System.out.println("url : "+url);
	}
	
	public void back(View view) {
		finish();
	}
	
	@Override
	protected void onDestroy() {
		loader.cancelTask();
		super.onDestroy();
	}
	
	@Override
	public void finish() {
		MainApplication.getInstance().removeActivity(this);
		super.finish();
	}
}
