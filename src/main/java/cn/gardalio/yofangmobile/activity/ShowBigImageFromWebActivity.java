/*
 * Shows one zoomable image whose address arrives as the "bigUrl" extra, loaded by
 * AsyncImageLruCacheLoader with the default list image supplied alongside. initData sets up the
 * loader, URL and bitmap before initView tags the PhotoView with the URL and starts the load. The
 * activity joins MainApplication's list in onCreate and leaves it in finish, which both the back
 * button and the back key reach.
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
public class ShowBigImageFromWebActivity extends Activity {

	private PhotoView image;
	private String bigUrl;
	private Bitmap defaultPic;
	private AsyncImageLruCacheLoader loader;
	private Handler handler = new Handler();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yf_showbigimage_activity);
		MainApplication.getInstance().addActivity(this);
		initData();
		initView();

	}


	private void initView() {
		image = (PhotoView) findViewById(R.id.yf_bigimage_pv);
		image.setTag(bigUrl);
		loader.loadBitmap(image, defaultPic);
	}

	private void initData() {
		bigUrl = getIntent().getStringExtra("bigUrl");
		loader = AsyncImageLruCacheLoader.getInstance();
		// The cache path is taken from the application context rather than from this activity.
		loader.setHandlerAndCachePath(handler,
				CommonUtils.getCachePicPath(MainApplication.applicationContext));
		defaultPic = ImageUtils.getBitmapFromResource(this,
				R.drawable.yf_default_list_img, ImageUtils.RGB_565, true, 0);

	}
	
	@Override
	public void onBackPressed() {
		finish();
	}

	
	public void back(View view) {
		finish();
	}
	
	@Override
	public void finish() {
		MainApplication.getInstance().removeActivity(this);
		super.finish();
	}
}
