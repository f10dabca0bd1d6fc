/*
 * Lets the user view, add and delete up to five cooperation images kept in the static list
 * ModifyCooperationActivity.imageList, which this screen edits in place. Adding opens
 * SelectPicActivity and appends the path it returns under "photo_path". The adapter shows entries
 * starting with "http:" through the shared LRU loader, and other entries as 100x100 thumbnails
 * decoded on a background thread. Deleting removes the entry from the list and any file at that
 * path. For URL entries it also removes the same index from imageBeanList. Confirming only closes
 * the screen, since every edit already lives in the shared list.
 */
package cn.gardalio.yofangmobile.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import cn.gardalio.yofangmobile.R;
import cn.gardalio.yofangmobile.application.MainApplication;
import cn.gardalio.yofangmobile.utils.AsyncImageLruCacheLoader;
import cn.gardalio.yofangmobile.utils.CommonUtils;
import cn.gardalio.yofangmobile.utils.ImageThumbnailUtil;
import cn.gardalio.yofangmobile.utils.ImageUtils;
import cn.gardalio.yofangmobile.utils.PromptManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class CooperationImageUpdateActivity extends Activity {

	private static final String TAG = "[CooperationImageUploadActivity]-->";
	public static final int TO_SELECT_PHOTO = 1;
	/**
	 * Set in initData and cleared in onDestroy only while it still points to this activity, so a
	 * newer instance is never nulled by an older one being destroyed.
	 */
	public static CooperationImageUpdateActivity instance = null;
	private ListView imageUploadListLv;
	private UploadImageListAdapter adapter;

	private String picPath = null;
	private Handler handler = new Handler();

	@Override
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
		imageUploadListLv = (ListView) findViewById(R.id.yf_image_upload_list_lv);
		// The adapter holds the same list object, so an entry appended in onActivityResult shows
		// up once notifyDataSetChanged runs.
		adapter = new UploadImageListAdapter(this, ModifyCooperationActivity.imageList, handler);
		imageUploadListLv.setAdapter(adapter);
	}

	private void setListener() {
		imageUploadListLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				PromptManager.showToastTest(CooperationImageUpdateActivity.this, "图片路径:"
						+ ModifyCooperationActivity.imageList.get(position));
			}
		});

	}

	@Override
	protected void onResume() {

		super.onResume();
	}

	// 添加图片
	public void addPic(View view) {
		// The limit counts remote and local entries together: with five entries of any kind, the
		// picker is not opened.
		if (ModifyCooperationActivity.imageList.size() >= 5) {
			PromptManager.showToast(this, "最多可上传5张图片!");
		} else {
			Intent intent = new Intent(this, SelectPicActivity.class);
			startActivityForResult(intent, TO_SELECT_PHOTO);
		}
	}

	// 确认上传
	public void confirmUpload(View view) {
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		System.gc();
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == TO_SELECT_PHOTO) {
				// The returned path is appended as is, with no check for duplicates.
				picPath = data.getStringExtra("photo_path");
				Log.i(TAG, "最终选择的图片=" + picPath);
				ModifyCooperationActivity.imageList.add(picPath);
				adapter.notifyDataSetChanged();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void checkDirs(String cachePath) {
		File dirs = new File(cachePath);
		if (!dirs.exists()) {
			dirs.mkdirs();
		}
	}

	private class UploadImageListAdapter extends BaseAdapter {

		private Context context;
		private List<String> imageList;
		private AsyncImageLruCacheLoader loader;
		private Bitmap defaultHeadPic;

		public UploadImageListAdapter(Context context, List<String> imageList, Handler handler) {
			this.context = context;
			this.imageList = imageList;
			// The cache directory is created before the loader is pointed at it, and the loader
			// gets this screen's handler for posting results.
			String cacheHeadPicPath = CommonUtils.getCachePicPath(context) + "/cooperationpic";
			checkDirs(cacheHeadPicPath);
			loader = AsyncImageLruCacheLoader.getInstance();
			loader.setHandlerAndCachePath(handler, cacheHeadPicPath);
			// 获取默认预览图
			defaultHeadPic = ImageUtils.getBitmapFromResource(context, R.drawable.yf_default_list_img, 4, true, 0);
		}

		@Override
		public int getCount() {
			return imageList.size();
		}

		@Override
		public Object getItem(int position) {
			return imageList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			
			final String imageWay = (String) getItem(position);
			if (convertView == null) {
				convertView = View.inflate(context, R.layout.yf_cooperation_imagelist_item, null);
			}
			final ImageView imageDisplayIv = (ImageView) convertView.findViewById(R.id.yf_image_display_iv);
			Button imageDeleteBtn = (Button) convertView.findViewById(R.id.yf_image_delete_btn);
			// Created fresh for each getView call; it holds at most the one thumbnail decoded for
			// this row, so the delete button can recycle it.
			final List<Bitmap> bmTemp = new ArrayList<Bitmap>();
			if (StringUtils.isNotEmpty(imageWay) && imageWay.startsWith("http:")) { //URL地址
				imageDisplayIv.setTag(imageWay);
				loader.loadBitmap(imageDisplayIv, defaultHeadPic);
			} else { //本地图片
				// The tag records which path the row currently shows. If the view is reused for
				// another position before decoding ends, the tag changes and the late bitmap is
				// dropped.
				imageDisplayIv.setTag(imageWay);
				imageDisplayIv.setImageResource(R.drawable.yf_default_list_img);
				//根据大小读出Bitmap
				new Thread(new Runnable() {
					public void run() {
						// Decoding runs off the UI thread, and only the result is handed back
						// through runOnUiThread.
						final Bitmap bm = ImageThumbnailUtil.getImageThumbnail(imageWay, 100, 100);
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (imageWay.equals(imageDisplayIv.getTag())) {
									bmTemp.add(bm);
									imageDisplayIv.setImageBitmap(bm);
								}
							}
						});
					}
				}).start();
			}
			imageDeleteBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Removes the first equal string by value. For URL entries the same row index
					// is also removed from imageBeanList, which relies on both lists keeping
					// remote images at matching indexes.
					imageList.remove(imageWay);
					if (StringUtils.isNotEmpty(imageWay) && imageWay.startsWith("http:")) { //URL地址
						ModifyCooperationActivity.imageBeanList.remove(position);
					}
					File file = new File(imageWay);
					if(file.exists()){
						file.delete();
					}
					// Only local rows ever fill bmTemp. The view is cleared before recycling so it
					// never draws a recycled bitmap.
					if (bmTemp != null && bmTemp.size()>0) {
						if (bmTemp.get(0) != null && !bmTemp.get(0).isRecycled()) {
							imageDisplayIv.setImageBitmap(null);
							bmTemp.get(0).recycle(); // 回收图片所占的内存
						}
						bmTemp.clear();
					}
					System.gc();
					notifyDataSetChanged();					
				}
			});
			return convertView;
		}

		public void cancelTask() {
			loader.cancelTask();
		}
	}

	@Override
	protected void onDestroy() {
		// Stops the loader's pending work when the screen goes away.
		if (adapter != null) {
			adapter.cancelTask();
		}
		if (instance == this) {
			instance = null;
		}
		super.onDestroy();
	}

	@Override
	public void finish() {
		// Pairs with addActivity in onCreate, so the application's activity list drops this screen
		// when it finishes.
		MainApplication.getInstance().removeActivity(this);
		super.finish();
	}

}
