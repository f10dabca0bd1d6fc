/*
 * Lets the user manage up to five pictures for one cooperation listing and saves them back to the
 * server. On start it fetches the listing by the "cooperationHouseId" extra and fills two parallel
 * lists: imageList holds the paths or URLs the adapter shows, and imageBeanList holds the image
 * records that are sent to the server. Paths picked through SelectPicActivity are appended to
 * imageList. When upload is confirmed, each local path is uploaded on its own task, and
 * noticeUploadState counts the replies. Once every new picture has answered, or straight away if
 * there are none, updateImageInfo resends the whole listing with the bean list as JSON, deletes
 * the temp pictures and closes the screen.
 */
package cn.gardalio.yofangmobile.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import cn.gardalio.server.model.Cooperation;
import cn.gardalio.yofangmobile.ConstantsValues;
import cn.gardalio.yofangmobile.R;
import cn.gardalio.yofangmobile.application.MainApplication;
import cn.gardalio.yofangmobile.dialog.CustomBaseDialog;
import cn.gardalio.yofangmobile.domain.CooperationImage;
import cn.gardalio.yofangmobile.engine.CooperationEngine;
import cn.gardalio.yofangmobile.engine.CooperationEngineImpl;
import cn.gardalio.yofangmobile.engine.ImageEngineImpl;
import cn.gardalio.yofangmobile.utils.AsyncImageLruCacheLoader;
import cn.gardalio.yofangmobile.utils.CommonUtils;
import cn.gardalio.yofangmobile.utils.FileUtils;
import cn.gardalio.yofangmobile.utils.ImageThumbnailUtil;
import cn.gardalio.yofangmobile.utils.ImageUtils;
import cn.gardalio.yofangmobile.utils.MyHttpTask;
import cn.gardalio.yofangmobile.utils.PromptManager;

import com.alibaba.fastjson.JSON;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CooperationImageUploadActivity extends Activity {

	private static final String TAG ="[CooperationImageUploadActivity]-->";
	
	private ListView imageUploadListLv;
	private UploadImageListAdapter adapter;
	private FileUtils fileUtils;

	/**
	 * Holds server URLs (they start with "http") first and then local file paths; its size is what
	 * the five-picture cap checks.
	 */
	private List<String> imageList;  //图片路径集合
	/**
	 * Holds one record per server image still kept, plus one per new picture uploaded
	 * successfully; it is serialized into imageJson when the listing is saved.
	 */
	private List<CooperationImage> imageBeanList;
	private String picPath = null;
	
	public static final int TO_SELECT_PHOTO = 1;
	/**
	 * Set to the running screen in initData and never cleared here.
	 */
	public static CooperationImageUploadActivity instance;
	private Handler handler = new Handler();
	private CustomBaseDialog dialog;
	private Cooperation cooperation;
	/**
	 * Counts finished uploads, failed ones included, so the final save still runs when some
	 * pictures fail.
	 */
	private int uploadNum = 0;
	private String cooperationId;
	/**
	 * Snapshot of imageBeanList's size at confirm time, so imageList.size() - existImageNum is the
	 * number of new local pictures, e.g. 5 entries with 3 kept server records gives 2 uploads.
	 */
	private int existImageNum = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yf_cooperation_image_upload_activity);
		MainApplication.getInstance().addActivity(this);
		
		// initData must run first because it creates the lists the adapter in initView wraps and
		// reads the id that getCooperationData requests.
		initData();
		initView();
		setListener();
		getCooperationData();
	}

	private void getCooperationData() {
		
		PromptManager.showProgressDialog(this, "请稍后...");
		new MyHttpTask<Object>(this){

			@Override
			protected Object doInBackground(Object... params) {
				HashMap<String, String> requestData = new HashMap<String, String>();
				requestData.put("id", cooperationId);
				CooperationEngine ce = new CooperationEngineImpl();
				// Stays null if the request fails, and every later step checks that null.
				cooperation = ce.getMy(requestData, getBaseContext());
				return null;
			}
			
			@Override
			protected void onPostExecute(Object result) {
				if(cooperation != null){
					List<Map<String, String>> images = cooperation.getImages();
					for (Map<String, String> imageMap : images) {
						// Each server image map is turned into a CooperationImage through a JSON
						// round trip, while its smallUrl goes to the display list, so both lists
						// start in the same order.
						imageBeanList.add(JSON.parseObject(JSON.toJSONString(imageMap),CooperationImage.class));
						imageList.add(imageMap.get("smallUrl"));
					}
					adapter.notifyDataSetChanged();
				}else{
					PromptManager.showToast(CooperationImageUploadActivity.this, "合作信息未获取成功");
				}
				PromptManager.closeProgressDialog();
			}
		}.executeProxy();
	
	}

	private void initData() {
		
		instance = this;
		fileUtils = new FileUtils(this);
		
		// The lists are synchronized because the adapter and the upload tasks all reach them from
		// callbacks.
		imageList = Collections.synchronizedList(new ArrayList<String>());
		
		cooperationId = this.getIntent().getStringExtra("cooperationHouseId");
		
		imageBeanList = Collections.synchronizedList(new ArrayList<CooperationImage>());
		
	} 

	private void initView() {
		
		imageUploadListLv = (ListView) this.findViewById(R.id.yf_image_upload_list_lv);
		adapter = new UploadImageListAdapter(this, imageList, handler);
		imageUploadListLv.setAdapter(adapter);
		
	}
	
	private void setListener() {
		
		imageUploadListLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {

				PromptManager.showToastTest(CooperationImageUploadActivity.this, "图片路径:" + imageList.get(position));
			}
		});
		
	}
	
	private class UploadImageListAdapter extends BaseAdapter {

		private Context context;
		private List<String> imageList;
		private Bitmap defaultHeadPic;
		private AsyncImageLruCacheLoader loader;
		
		//构造器
		public UploadImageListAdapter(Context context, List<String> imageList, Handler handler) {
			super();
			this.context = context;
			this.imageList = imageList;

			// Thumbnails of server images are cached in a "cooperationpic" folder under the app's
			// picture cache, created if missing.
			String cacheHeadPicPath = CommonUtils.getCachePicPath(context)+"/cooperationpic";
			checkDirs(cacheHeadPicPath);
			
			loader = AsyncImageLruCacheLoader.getInstance();
			// The loader from getInstance gets this screen's handler and folder each time an
			// adapter is built.
			loader.setHandlerAndCachePath(handler, cacheHeadPicPath);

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
		
		@SuppressWarnings("deprecation")
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			
			final String imageWay = (String) this.getItem(position);
			
			if (convertView == null) {
				convertView = View.inflate(context, R.layout.yf_cooperation_imagelist_item, null);
			}
			final ImageView imageDisplayIv = (ImageView) convertView.findViewById(R.id.yf_image_display_iv);
			Button imageDeleteBtn = (Button) convertView.findViewById(R.id.yf_image_delete_btn);
			final List<Bitmap> bmTemp = new ArrayList<Bitmap>();
			// URLs go to the caching loader, which gets only the view and so finds the URL in its
			// tag; local paths are decoded here instead.
			if (imageWay != null && imageWay.startsWith("http")) {
					
				imageDisplayIv.setTag(imageWay);
				loader.loadBitmap(imageDisplayIv, defaultHeadPic);
				
			} else {

				// The placeholder is shown at once, because a reused row would otherwise keep its
				// previous picture until the thumbnail is ready.
				imageDisplayIv.setImageResource(R.drawable.yf_default_list_img);
				imageDisplayIv.setTag(imageWay);
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						// Decodes a 100x100 thumbnail off the UI thread and keeps it in bmTemp so
						// the delete button can recycle it later.
						final Bitmap bm = ImageThumbnailUtil.getImageThumbnail(imageWay, 100, 100);
						bmTemp.add(bm);

						CooperationImageUploadActivity.this.runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								// The tag check skips the bitmap if this row was reused for
								// another path while decoding ran.
								if (imageWay != null && imageWay.equals(imageDisplayIv.getTag())) {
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
					
					// Removes by value, so the first matching path goes; a server URL also drops
					// the record at this row's position, which relies on the server entries being
					// the first rows in both lists.
					imageList.remove(imageWay);
					if(imageWay != null && imageWay.startsWith("http")){
						imageBeanList.remove(position);
					}
					// For a local pick this deletes the file from disk.
					File file = new File(imageWay);
					if(file.exists()){
						file.delete();
					}
					
					// Only local rows ever fill bmTemp, and the view is cleared before recycling
					// so it never draws a recycled bitmap.
					if (bmTemp != null && bmTemp.size() > 0) {
						if (bmTemp.get(0) != null && !bmTemp.get(0).isRecycled()) {
							imageDisplayIv.setImageBitmap(null);
							bmTemp.get(0).recycle();
						}
						bmTemp.clear();
					}

					System.gc();
					notifyDataSetChanged();
				}
			});
			
			return convertView;
		}
		
		//在activity的onDestroy()中调用，用来清除loader中的集合，任务队列。
		public void cancelTask() {
			loader.cancelTask();
		}
		
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	

	//添加图片
	public void addPic(View view) {

		// The cap counts server and local entries together: with 3 server images only 2 more can
		// be picked.
		if (imageList.size() >= 5) {
			PromptManager.showToast(this, "最多可上传5张图片!");
		} else {
			Intent intent = new Intent(this, SelectPicActivity.class);
			startActivityForResult(intent, TO_SELECT_PHOTO);
		}
	}
	

	//确定上传
	public void confirmUpload(View view) {
		
		// Taken before any upload starts; both the prompt count and the completion check depend on
		// it.
		existImageNum = imageBeanList.size();
		
		if(cooperation == null){
			PromptManager.showToast(this, "合作信息未获取成功");
			return;
		}
		
		// Stops only when the list is empty and the listing had no images to begin with; if images
		// were all deleted, saving still goes ahead and clears them on the server.
		if(imageList.size() == 0 && cooperation.getImages().size() == 0){
			PromptManager.showToast(this, "您还没有选择要上传的新图片");
			return;
		}
		
		dialog = new CustomBaseDialog(this);
		dialog.setTitle("图片上传");
		dialog.setMessage("您确定要上传这"+(imageList.size()-existImageNum)+"张图片吗?\r\n(由于图片文件较大,建议您在WiFi环境下进行上传操作)");
		dialog.setPositiveButton("确定", new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				PromptManager.showProgressDialog(CooperationImageUploadActivity.this,"图片上传中,请稍后...");
				// Remains true only when every entry is a server URL; then no upload task starts,
				// so the save must be started directly below.
				boolean deleteFlag = true; //需要上传的新照片数量为０，执行缓存图片删除操作

				for (String s : imageList) {
					//图片为原有图片（地址以http开头）则进入下次无需上传
					if(s != null && s.startsWith("http")){
						continue;
					}
					
					deleteFlag = false;
					
					// Copied into a final local so the anonymous task can capture this entry's
					// path.
					final String filePath = s;
					new MyHttpTask<Object>(CooperationImageUploadActivity.this){

						private ImageEngineImpl imageEngineImpl;
						private int errorCode;
						private String errorMessage;
						private CooperationImage cooperationImage;
						
						@Override
						protected Object doInBackground(Object... params) {
							imageEngineImpl = new ImageEngineImpl();
							imageEngineImpl.cooperationPostUpload(CooperationImageUploadActivity.this, filePath);
							errorCode = imageEngineImpl.getErrorCode();
							errorMessage = imageEngineImpl.getErrorMessage();
							cooperationImage = imageEngineImpl.getCooperationImage();
							return null;
						}
						
						@Override
						protected void onPostExecute(Object result) {
							if(errorCode == 0){
								if(cooperationImage != null){
									
									// An errorCode of 0 without a returned record still counts as
									// a failure, so no bean is added.
									noticeUploadState(filePath, cooperationImage, true);
									
								}else{
									noticeUploadState(filePath, cooperationImage, false);
								}
							}else{
								
								Log.d(TAG, "图片上传失败:" + errorMessage);
								noticeUploadState(filePath, cooperationImage, false);
							}
						}
					}.executeProxy();
					
				}
				if(deleteFlag){
					deleteUploadImage();
				}
				dialog.dismiss();
			}
			
		});

		dialog.setNegativeButton("取消", new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

	}
	
	//选完图片后回调函数
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		System.gc();
		if (resultCode == RESULT_OK) {
			if (requestCode == TO_SELECT_PHOTO) {
				
				picPath = data.getStringExtra("photo_path");
				Log.i(TAG, "最终选择的图片=" + picPath);
				
				imageList.add(picPath);
				
				adapter.notifyDataSetChanged();
			}
		}

		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Called when there is nothing to upload, so only deletions of server images are saved.
	 */
	protected void deleteUploadImage() {
		
		updateImageInfo();
	}

	private void noticeUploadState(String filePath,CooperationImage cooperationImage, boolean uploadFlag) {
		
		// Every reply moves the counter: with 2 new pictures the save starts on the second reply,
		// whether or not each one worked.
		uploadNum ++ ;
		
		if(uploadFlag){
			// Only successes add a record, which is what lets updateImageInfo tell a full upload
			// from a partial one.
			imageBeanList.add(cooperationImage);
		}
		
		if(uploadNum == (imageList.size()-existImageNum)){
			updateImageInfo();
		}else{
			Log.d(TAG, "图片上传成功:" + filePath);
		}
	}
	
	private void updateImageInfo() {
		new MyHttpTask<Object>(CooperationImageUploadActivity.this){
			private String errorMessage;
			private int errorCode;
			private CooperationEngineImpl cooperationEngineImpl;

			@Override
			protected Object doInBackground(Object... params) {
				
				// Serialized inside the background task so that it holds the records of every
				// finished upload.
				String imageJson = JSON.toJSONString(imageBeanList);
				
				cooperationEngineImpl = new CooperationEngineImpl();
				if(cooperation != null){
					// The update request resends every listing field taken from the fetched
					// listing, so only the image list changes; numbers are sent as text.
					Map<String, String> requestDataMap = new HashMap<String, String>();
					requestDataMap.put("userId", cooperation.getUserId());
					requestDataMap.put("id", cooperation.getId());
					requestDataMap.put("type", cooperation.getType()+"");
					requestDataMap.put("title", cooperation.getTitle());
					requestDataMap.put("city", cooperation.getCity());
					requestDataMap.put("district", cooperation.getDistrict());
					requestDataMap.put("hotArea", cooperation.getHotArea());
					requestDataMap.put("address", cooperation.getAddress());
					requestDataMap.put("xiaoqu", cooperation.getXiaoqu());
					requestDataMap.put("houseType", cooperation.getHouseType() + "");
					requestDataMap.put("square", cooperation.getSquare() + "");
					requestDataMap.put("lowSquare", cooperation.getLowSquare() + "");
					requestDataMap.put("highSquare",cooperation.getHighSquare() + "");
					requestDataMap.put("price", cooperation.getPrice() + "");
					requestDataMap.put("lowcPrice", cooperation.getLowcPrice() + "");
					requestDataMap.put("highcPrice",cooperation.getHighcPrice() + "");
					requestDataMap.put("priceUnit", cooperation.getPriceUnit());
					requestDataMap.put("description", cooperation.getDescription());
					requestDataMap.put("contact", cooperation.getContact());
					requestDataMap.put("mobile", cooperation.getMobile());
					requestDataMap.put("official", cooperation.getOfficial() + "");
					requestDataMap.put("validityDate", cooperation.getValidityDate() + "");
					requestDataMap.put("rooms", cooperation.getRooms() + "");
					requestDataMap.put("houseTypeType", cooperation.getHouseTypeType() + "");
					requestDataMap.put("imageJson", imageJson);
					
					cooperationEngineImpl.update(requestDataMap, CooperationImageUploadActivity.this);
					errorCode = cooperationEngineImpl.getErrorCode();
					errorMessage = cooperationEngineImpl.getErrorMessage();
				}
				return null;
			}
			
			@Override
			protected void onPostExecute(Object result) {
				
				PromptManager.closeProgressDialog();

				// Success needs every new picture uploaded as well: each upload adds one bean, so
				// the count of beans beyond the existing ones equals the count of uploads.
				if(errorCode == 0 && imageBeanList.size() - existImageNum == uploadNum){
					
					PromptManager.showToast(CooperationImageUploadActivity.this, "图片操作成功");
				
				}else{

					PromptManager.showToast(CooperationImageUploadActivity.this, "图片操作失败:" + (errorCode == 0 ? "图片上传失败" : errorMessage));
				}
				
				// The temp pictures are deleted whatever the result, and the state is reset before
				// the screen closes, so a failed upload cannot be retried from here.
				new MyHttpTask<Object>(CooperationImageUploadActivity.this) {
					
					@Override
					protected Object doInBackground(Object... objs) {
						//删除合作图片临时文件
						fileUtils.delAllFile(ConstantsValues.COOPERATION_IMAGE_TEMP_PATH);
						return null;
					}

				}.execute();
				
				imageList.clear();
				imageBeanList.clear();
				uploadNum = 0;
				existImageNum = 0;
				
				finish();
			}
		}.executeProxy();
	}

	private void checkDirs(String cachePath) {

		File dirs = new File(cachePath);
		if (!dirs.exists())
			dirs.mkdirs();
	}
	
	//处理返回按钮
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean result;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back does the same temp-file cleanup and reset as a finished save, but sends nothing
			// to the server.
			new MyHttpTask<Object>(this) {
				
				@Override
				protected Object doInBackground(Object... objs) {
					//删除合作图片临时文件
					fileUtils.delAllFile(ConstantsValues.COOPERATION_IMAGE_TEMP_PATH);
					return null;
				}

			}.execute();
			
			imageList.clear();
			imageBeanList.clear();
			uploadNum = 0;
			existImageNum = 0;
			
			finish();
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}

		return result;
	}
	
	@Override
	protected void onDestroy() {
		
		if(adapter != null){
			// Stops pending loads in the loader, which outlives this screen.
			adapter.cancelTask();
		}
		super.onDestroy();
	}
	
	@Override
	public void finish() {
		// Keeps MainApplication's activity list in step whenever this screen closes.
		MainApplication.getInstance().removeActivity(this);
		super.finish();
	}
	
}
