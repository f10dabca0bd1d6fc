/*
 * Grid version of the image upload screen over the static EgistrationhouseActivity.imageList,
 * which mixes web addresses and local file paths. New picks come back from SelectPicActivity as
 * "photo_path" and are appended to the shared list. Web entries load through the shared
 * AsyncImageLruCacheLoader, while local ones get a 100x100 thumbnail decoded on a new thread. Both
 * the on-screen back button and the system back key go through backMode, which returns to
 * MainActivity and starts it first when it is not already running.
 */
package cn.gardalio.yofangmobile.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.gardalio.yofangmobile.R;
import cn.gardalio.yofangmobile.application.MainApplication;
import cn.gardalio.yofangmobile.utils.AsyncImageLruCacheLoader;
import cn.gardalio.yofangmobile.utils.CommonUtils;
import cn.gardalio.yofangmobile.utils.ImageThumbnailUtil;
import cn.gardalio.yofangmobile.utils.ImageUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * 登记合作上传房源图片
 * 
 * 
 */
public class EgistrationhouseImage2Activity extends Activity {

	private final static String TAG = "[EgistrationhouseImageActivity]-->";

	private GridView imageUploadGv;

	private String picPath = null; // 图片的路径
	public final static int TO_SELECT_PHOTO = 1; // 选择照片的标示
	private Handler handler = new Handler();

	private UploadImageListAdapter adapter; // 适配器
	/**
	 * Set to this activity in initData.
	 */
	public static EgistrationhouseImage2Activity instance = null;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yf_cooperation_image_upload_activity);
		MainApplication.getInstance().addActivity(this);
		initData();
		initView();
		setListener();
	}

	private void initData() {
		instance = this;
	}

	private void initView() {
		imageUploadGv = (GridView) findViewById(R.id.yf_image_upload_gv);
		// Hands over the static list itself, so what onActivityResult appends to
		// EgistrationhouseActivity.imageList is what the grid shows after notifyDataSetChanged.
		adapter = new UploadImageListAdapter(this,
				EgistrationhouseActivity.imageList, handler);
		imageUploadGv.setAdapter(adapter);
	}

	private void setListener() {
	}

	protected void onResume() {
		super.onResume();
	}

	/**
	 * 添加图片
	 * 
	 * @param view
	 */
	public void addPic(View view) {
		Intent intent = new Intent(this, SelectPicActivity.class);
		startActivityForResult(intent, TO_SELECT_PHOTO);
	}

	/**
	 * 确认添加
	 * 
	 * @param view
	 */
	public void confirmUpload(View view) {
		finish();
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		System.gc();

		// Only a successful pick for TO_SELECT_PHOTO is appended, and the returned intent is read
		// only in that case.
		if (resultCode == Activity.RESULT_OK && requestCode == TO_SELECT_PHOTO) {
			picPath = data.getStringExtra("photo_path");

			Log.i(TAG, "最终选择的图片=" + picPath);
			// 最后根据以上的到的图片路径进行相应的处理即可
			EgistrationhouseActivity.imageList.add(picPath);
			adapter.notifyDataSetChanged();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private class UploadImageListAdapter extends BaseAdapter {

		private Context context;
		private List<String> imageList; // 图片网络路径列表和本地路径列表均装在同一个列表中
		private AsyncImageLruCacheLoader loader;
		private Bitmap defaultHeadPic;

		public UploadImageListAdapter(Context context, List<String> imageList,
				Handler handler) {
			this.context = context;
			this.imageList = imageList;
			// 获取相应的图片
			String cacheHeadPicPath = CommonUtils.getCachePicPath(context)
					+ "/" + "cooperationpic";
			// Makes sure the cache folder exists before the loader is told to use it.
			checkDirs(cacheHeadPicPath);

			loader = AsyncImageLruCacheLoader.getInstance();
			// Reconfigures the instance shared through getInstance with this screen's handler and
			// cache path.
			loader.setHandlerAndCachePath(handler, cacheHeadPicPath);
			defaultHeadPic = ImageUtils.getBitmapFromResource(context,
					R.drawable.yf_default_list_img, 4, true, 0);
		}

		public int getCount() {
			return imageList.size();
		}

		public Object getItem(int position) {
			return imageList.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(final int position, View convertView,
				ViewGroup parent) {

			final String imageWay = (String) getItem(position);

			if (convertView == null) {
				convertView = View.inflate(context,
						R.layout.yf_cooperation_imagelist_item, null);
			}

			final ImageView imageDisplayIv = (ImageView) convertView
					.findViewById(R.id.yf_image_display_iv);
			Button imageDeleteBtn = (Button) convertView
					.findViewById(R.id.yf_image_delete_btn);

			// 获取layout布局
			LinearLayout photouploadLl = (LinearLayout) convertView
					.findViewById(R.id.yf_photo_item_Ll);

			// 图片列表为空时隐藏该布局
			if (imageList.size() == 0) {
				photouploadLl.setVisibility(View.GONE);
			} else {
				photouploadLl.setVisibility(View.VISIBLE);
			}

			final List<Bitmap> bmTemp = new ArrayList<Bitmap>();

			if (StringUtils.isNotEmpty(imageWay)
					&& imageWay.startsWith("http:")) { // 网络图片
				// For web rows the holder gets a bitmap decoded from yf_upload_photo, and a later
				// delete recycles that bitmap.
				bmTemp.add(BitmapFactory.decodeResource(getResources(),
						R.drawable.yf_upload_photo));
				// 加载图片
				imageDisplayIv.setTag(imageWay);
				loader.loadBitmap(imageDisplayIv, defaultHeadPic);
			} else { // 本地图片
				imageDisplayIv.setImageResource(R.drawable.yf_default_list_img);
				imageDisplayIv.setTag(imageWay);

				// 此时启动相应的线程获取相应的本地图片
				new Thread(new Runnable() {
					public void run() {
						Bitmap bm = ImageThumbnailUtil.getImageThumbnail(
								imageWay, 100, 100);

						// The worker adds its thumbnail to the holder before posting, so a delete
						// tapped after this point can recycle it even if it was never shown.
						bmTemp.add(bm);
						// 根据以上的到的图片路径进行相应的处理即可
						runOnUiThread(new Runnable() {
							public void run() {
								// Reference comparison with the row's exact String; if the
								// recycled view now shows another entry, the thumbnail is not set.
								if (imageDisplayIv.getTag() == imageWay) {
									imageDisplayIv.setImageBitmap(bm);
								}
							}
						});
					}
				}).start();
			}

			// 删除事件监听
			imageDeleteBtn.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					// Removes the first entry equal to this path, so with duplicate paths the
					// earliest copy goes.
					imageList.remove(imageWay);

					// 此时要将相应的网络图片也移除
					if (StringUtils.isNotEmpty(imageWay)
							&& imageWay.startsWith("http:")) {
						// For web images, also drops the imageBeanList entry at this row's
						// position.
						EgistrationhouseActivity.imageBeanList.remove(position);
					}

					// 删除相应的文件
					File file = new File(imageWay);
					// Deletes the picked image file itself from local storage, not just the list
					// entry.
					if (file.exists()) {
						file.delete();
					}

					if (bmTemp != null) {
						if (bmTemp.size() > 0) {
							if (bmTemp.get(0) != null
									&& !bmTemp.get(0).isRecycled()) {
								imageDisplayIv.setImageBitmap(null);
								bmTemp.get(0).recycle();
							}
							bmTemp.clear();
						}
					}

					System.gc();
					// Redraws the grid from the shared list, which has just lost this entry.
					notifyDataSetChanged();

				}
			});

			return convertView;
		}

		public void cancelTask() {
			loader.cancelTask();
		}
	}

	/**
	 * 检查此路径是否存在
	 */
	private void checkDirs(String cachePath) {
		File dirs = new File(cachePath);
		if (!dirs.exists()) {
			dirs.mkdirs();
		}
	}

	protected void onDestroy() {
		if (adapter != null) {
			adapter.cancelTask();
		}
		super.onDestroy();
	}

	public void finish() {
		MainApplication.getInstance().removeActivity(this);
		super.finish();
	}

	public void back(View v) {
		backMode();
	}

	/** 点击返回按钮 */
	public void onBackPressed() {
		backMode();
	}

	private void backMode() {
		Intent intent = new Intent(this, MainActivity.class);
		// Checks by fully qualified class name whether MainActivity is running; this screen
		// finishes either way, so MainActivity is started only when it is not already there.
		if(CommonUtils.isActivityRunning(this,"cn.gardalio.yofangmobile.activity.MainActivity")){
			finish();
		}else{
			startActivity(intent);
			finish();
		}
		
	}
}
