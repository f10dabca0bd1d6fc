/*
 * Shows one picture, whose URL arrives in the "sourceUrl" intent extra, in a zoomable PhotoView
 * filled by the shared asynchronous LRU image loader. onCreate registers the activity with the
 * application, then runs initData before initView. That order matters because initView reads the
 * loader, placeholder and URL that initData sets. The activity leaves the application's registry
 * in both finish and onDestroy.
 */
package cn.gardalio.yofangmobile.activity;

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

/**
 * 结伴照片查看
 *
 */
public class ShowcooImgActivity extends Activity{
	
	/** 缩放大图*/
	private PhotoView image;
	
	//Handler对象，用于在子线程中处理UI界面
	private Handler handler = new Handler();
	
	private String imgUrl;
	
	// 图片加载工具
	private AsyncImageLruCacheLoader loader;
	
	private Bitmap defaultBitmap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		this.setContentView(R.layout.yf_showbigimage_activity);//设置当前的Activity加载的布局
		
		MainApplication.getInstance().addActivity(this);
		initData();
		initView();
	
	}
	
	private void initView(){
		image = (PhotoView)findViewById(R.id.yf_bigimage_pv);
		
		// The URL goes on the view as its tag, because loadBitmap receives only the view and the
		// placeholder bitmap.
		image.setTag(this.imgUrl);
		loader.loadBitmap(image, defaultBitmap);
	}

	/**
	 * 初始化数据
	 */
	private void initData(){
		// 图片加载工具初始化
		loader = AsyncImageLruCacheLoader.getInstance();//获得图片的异步加载对象
		loader.setHandlerAndCachePath(handler,CommonUtils.getCachePicPath(this));//设置缓存的路径
		defaultBitmap = ImageUtils.getBitmapFromResource(this, R.drawable.yf_default_list_img, ImageUtils.RGB_565,true, 0);
		// The launching intent must carry extras, since getExtras() returns null when it has none.
		imgUrl = this.getIntent().getExtras().getString("sourceUrl");
	}
	
	/**
	 * 返回
	 * @param view
	 */
	public void back(View view) {
		this.finish();
	}
	
	@Override
	protected void onDestroy() {
		// The loader is a shared instance, so its pending work is cancelled before this screen
		// goes away.
		loader.cancelTask();
		MainApplication.getInstance().removeActivity(this);
		super.onDestroy();
	}

	@Override
	public void finish() {
		MainApplication.getInstance().removeActivity(this);
		super.finish();
	}
}
