/*
 * Lets the user replace their avatar with a camera shot or a gallery image, cropped to a 300x300
 * square and previewed before upload. Request codes 1 to 3 drive onActivityResult: camera and
 * gallery results go to the crop screen, and the crop result becomes JPEG bytes in photodatas. On
 * confirm, the bytes are written to a fixed cache file. A first background task uploads that file
 * and collects four server paths, and a second task, started only from the first one's
 * onPostExecute, posts those paths. Only when both error codes are 0 is the cache file copied into
 * a per-user folder and deleted, three paths saved to preferences, and the screen closed. The
 * fields url, the path strings and the error codes carry state between these steps.
 */
package cn.gardalio.yofangmobile.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;

import cn.gardalio.yofangmobile.R;
import cn.gardalio.yofangmobile.application.MainApplication;
import cn.gardalio.yofangmobile.engine.UserEngineImpl;
import cn.gardalio.yofangmobile.utils.ImageUtils;
import cn.gardalio.yofangmobile.utils.MyHttpTask;
import cn.gardalio.yofangmobile.utils.PromptManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * 修改头像页面
 */
public class UpdateUserHeadpicActivity extends Activity implements
		OnClickListener {

	private ImageView headPicShowIv;
	private Button takePhotoBtn;
	private Button getPhotoBtn;
	private Button setPhotoBtn;
	private ImageView headPicShowTempIv;
	// 用来标识请求照相功能的activity
	private static final int PHOTO_REQUEST_TAKEPHOTO = 1;
	// 用来标识请求gallery的activity
	private static final int PHOTO_REQUEST_GALLERY = 2;
	// 用来标识裁剪图片的activity
	private static final int PHOTO_REQUEST_CUT = 3;
	private SharedPreferences sp;
	/**
	 * Set only when the camera button is pressed; the camera writes the full photo here through
	 * EXTRA_OUTPUT, and onActivityResult reads it back.
	 */
	private File tempFile = null;// 拍照临时文件
	/**
	 * JPEG bytes of the cropped image; null or empty means confirming just closes the screen.
	 */
	private byte photodatas[] = null;
	private String myHeadPath;
	private String userId;
	/**
	 * Path of the cache file written on confirm, used both as the upload source and as the copy
	 * source afterwards.
	 */
	private String url;

	/**
	 * Filled by requestUploadImage from the engine and sent back by requestUploadHeadPic;
	 * sourcePath is posted but not saved to preferences.
	 */
	private String smallPath, mediumPath, bigPath, sourcePath;
	/**
	 * errorCode1 comes from the image upload and errorCode2 from the path post; 0 means success
	 * for each.
	 */
	private int errorCode1;
	private int errorCode2;
	private String errorMessage1;
	private String errorMessage2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yf_updateuserheadpic_activity);
		MainApplication.getInstance().addActivity(this);
		initData();
		initView();
		setListener();
	}

	private void initData() {
		myHeadPath = this.getIntent().getStringExtra("myHeadPath");
		userId = this.getIntent().getStringExtra("userId");
		sp = this.getSharedPreferences("yf_userinfo_preferences",
				Context.MODE_PRIVATE);

	}

	private void setListener() {
		takePhotoBtn.setOnClickListener(this);
		getPhotoBtn.setOnClickListener(this);
		setPhotoBtn.setOnClickListener(this);
	}

	private void initView() {
		headPicShowIv = (ImageView) this.findViewById(R.id.yf_headpic_show_iv);
		headPicShowTempIv = (ImageView) this
				.findViewById(R.id.yf_headpic_show_temp_iv);
		takePhotoBtn = (Button) this.findViewById(R.id.yf_takephoto_btn);
		getPhotoBtn = (Button) this.findViewById(R.id.yf_getphoto_btn);
		setPhotoBtn = (Button) this.findViewById(R.id.yf_setphoto_btn);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 是否显示默认图片
		if (StringUtils.isNotEmpty(myHeadPath)) {
			headPicShowTempIv.setImageBitmap(ImageUtils.getBitmapFromSDcard(
					myHeadPath, ImageUtils.RGB_565, true, 0));
		} else {
			headPicShowTempIv
					.setImageResource(R.drawable.yf_default_avatar);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case PHOTO_REQUEST_TAKEPHOTO:// 当选择拍照时调用
			// The camera result needs RESULT_OK because tempFile is already assigned even when the
			// shot is cancelled.
			if (resultCode == RESULT_OK)
				startPhotoZoom(Uri.fromFile(tempFile));
			break;

		case PHOTO_REQUEST_GALLERY:// 当选择从本地获取图片时
			// 做非空判断，当我们觉得不满意想重新剪裁的时候便不会报异常，下同
			if (data != null)
				startPhotoZoom(data.getData());
			break;

		case PHOTO_REQUEST_CUT:// 返回的结果
			if (data != null)
				sentPicToNext(data);
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	public void back(View v) {
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.yf_takephoto_btn:
			// The folder must exist before the camera tries to write into it.
			this.checkDirs(Environment.getExternalStorageDirectory()
					.getAbsolutePath() + "/yofangmobile/picture");
			// The name comes from getPhotoFileName, so each shot gets its own file unless two are
			// taken in the same second.
			tempFile = new File(Environment.getExternalStorageDirectory()
					.getAbsolutePath() + "/yofangmobile/picture",
					getPhotoFileName());
			Intent intent2 = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// 指定调用相机拍照后照片的储存路径
			intent2.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));
			startActivityForResult(intent2, PHOTO_REQUEST_TAKEPHOTO);
			break;
		case R.id.yf_getphoto_btn:
			// 从相册中获取
			Intent intent1 = new Intent(Intent.ACTION_PICK,
					android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			startActivityForResult(intent1, PHOTO_REQUEST_GALLERY);
			break;
		case R.id.yf_setphoto_btn:
			// If nothing has been cropped yet, the else branch closes without uploading.
			if (photodatas != null && photodatas.length > 0) {
				FileOutputStream out = null;// 头像缓存
				this.checkDirs(Environment.getExternalStorageDirectory()
						.getAbsolutePath() + "/yofangmobile/picture/myhead");
				// The fixed file name means each confirm overwrites the previous cache file.
				url = Environment.getExternalStorageDirectory()
						.getAbsolutePath()
						+ "/yofangmobile/picture/myhead/"
						+ "Img_myheadpic.jpg";
				File file = new File(url);
				try {
					out = new FileOutputStream(file);
					out.write(photodatas, 0, photodatas.length);
					out.flush();
				} catch (Exception e) {
					e.printStackTrace();
					PromptManager.showToast(this, "头像更新失败");
					// Returning here stops the upload from starting when the cache file could not
					// be written.
					return;
				} finally {
					if (out != null) {
						try {
							out.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
				// 保存到服务器
				new MyHttpTask<Object>(this) {

					@Override
					protected Object doInBackground(Object... params) {
						requestUploadImage();
						return null;
					}

					@Override
					protected void onPostExecute(Object result) {
						// The second request is chained here so smallPath, mediumPath, bigPath and
						// sourcePath are already set before they are posted.
						if (errorCode1 == 0) {
							new MyHttpTask<Object>(
									UpdateUserHeadpicActivity.this) {

								@Override
								protected Object doInBackground(
										Object... params) {
									requestUploadHeadPic();
									return null;
								}

								@Override
								protected void onPostExecute(Object result) {
									if (errorCode2 == 0) {
										// 保存在myhead目录下
										File dir = new File(Environment
												.getExternalStorageDirectory()
												.getAbsolutePath()
												+ "/yofangmobile/picture/myhead/"
												+ userId);
										// Keeps a per-user copy so avatars of different userId
										// values do not overwrite each other.
										if (!dir.exists()) {
											dir.mkdirs();
										}
										// 将url位置文件复制到myhead目录下
										copyFile(
												url,
												Environment
														.getExternalStorageDirectory()
														.getAbsolutePath()
														+ "/yofangmobile/picture/myhead/"
														+ userId
														+ "/Img_myheadpic.jpg");
										// 删除头像缓存
										File myHeadFile = new File(url);
										// copyFile catches its own exceptions, so this delete runs
										// whether or not the copy succeeded.
										if (myHeadFile.exists()) {
											myHeadFile.delete();
										}
										// Only the three sized paths are cached; commit writes
										// them synchronously before finish.
										Editor editor = sp.edit();
										editor.putString("smallpath", smallPath);
										editor.putString("mediumpath",
												mediumPath);
										editor.putString("bigpath", bigPath);
										editor.commit();
										finish();
									} else {
										PromptManager.showToast(
												UpdateUserHeadpicActivity.this,
												"头像更新失败,请检查网络");

									}
								}
							}.executeProxy();
						} else {
							PromptManager.showToast(
									UpdateUserHeadpicActivity.this,
									"头像更新失败,请检查网络");
						}
					}
				}.executeProxy();
			} else {
				finish();
			}
		}
	}

	/**
	 * 上传头像路径
	 */
	private void requestUploadHeadPic() {
		// Called from doInBackground; results go into errorCode2 and errorMessage2 for the
		// following onPostExecute.
		UserEngineImpl userEngineImpl = new UserEngineImpl();
		Map<String, String> requestDataMap = new HashMap<String, String>();
		requestDataMap.put("userId", userId);
		requestDataMap.put("smallPath", smallPath);
		requestDataMap.put("mediumPath", mediumPath);
		requestDataMap.put("bigPath", bigPath);
		requestDataMap.put("sourcePath", sourcePath);
		userEngineImpl.postPhotoPath(requestDataMap,
				UpdateUserHeadpicActivity.this);
		errorCode2 = userEngineImpl.getErrorCode();
		errorMessage2 = userEngineImpl.getErrorMessage();
	}

	/**
	 * 上传头像
	 */
	private void requestUploadImage() {
		UserEngineImpl userEngineImpl = new UserEngineImpl();
		// Uploads the file at url, so the cache file must be written before this task starts.
		userEngineImpl.postImage(userId, url, UpdateUserHeadpicActivity.this);
		smallPath = userEngineImpl.getSmallPath();
		mediumPath = userEngineImpl.getMediumPath();
		bigPath = userEngineImpl.getBigPath();
		sourcePath = userEngineImpl.getSourcePath();
		errorCode1 = userEngineImpl.getErrorCode();
		errorMessage1 = userEngineImpl.getErrorMessage();
	}

	/**
	 * 剪裁图片
	 * 
	 * @param uri
	 */
	private void startPhotoZoom(Uri uri) {
		// The crop asks for a 1:1 aspect and 300x300 output. With return-data true, the bitmap
		// comes back in the "data" extra rather than as a file, which sentPicToNext reads.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// 设置裁剪
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", 300);
		intent.putExtra("outputY", 300);
		intent.putExtra("return-data", true);
		intent.putExtra("noFaceDetection", true);

		startActivityForResult(intent, PHOTO_REQUEST_CUT);
	}

	/**
	 * 
	 * @param picdata
	 *            获得剪裁完成后的图片，显示并保存图片数据。
	 */
	private void sentPicToNext(Intent picdata) {
		Bundle bundle = picdata.getExtras();
		if (bundle != null) {
			Bitmap photo = bundle.getParcelable("data");
			// Hiding the temporary view lets headPicShowIv show the new preview. A null bitmap
			// shows the default avatar and clears photodatas, so confirming then just closes.
			headPicShowTempIv.setVisibility(View.GONE);
			if (photo == null) {
				headPicShowIv.setImageResource(R.drawable.yf_default_avatar);
				photodatas = null;
				return;
			} else
				headPicShowIv.setImageBitmap(photo);
			ByteArrayOutputStream out = null;
			try {
				out = new ByteArrayOutputStream();
				// Encodes at quality 100; these bytes are what the confirm button writes to disk
				// and uploads.
				photo.compress(Bitmap.CompressFormat.JPEG, 100, out);
				photodatas = out.toByteArray();
			} catch (Exception e) {
				e.getStackTrace();
			} finally {
				if (out != null) {
					try {
						out.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

		}
	}

	/**
	 * 创建文件名称
	 * 
	 * @return
	 */
	@SuppressLint("SimpleDateFormat")
	private String getPhotoFileName() {
		Date date = new Date(System.currentTimeMillis());
		// The quoted 'IMG' is literal text, so a shot at 09:05:03 gets a name ending in
		// "_090503.jpg".
		SimpleDateFormat dateFormat = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss");
		return dateFormat.format(date) + ".jpg";
	}

	/**
	 * 路径验证
	 * 
	 * @param cachePath
	 */
	private void checkDirs(String cachePath) {
		// mkdirs also creates missing parent folders; its result is not checked.
		File file = new File(cachePath);
		if (!file.exists()) {
			file.mkdirs();
		}
	}

	/**
	 * 复制单个文件
	 * 
	 * @param oldPath
	 *            String 原文件路径 如：c:/fqf.txt
	 * @param newPath
	 *            String 复制后路径 如：f:/fqf.txt
	 */
	public void copyFile(String oldPath, String newPath) {
		int bytesum = 0;
		int byteread = 0; // 读取的字节数
		InputStream in = null;
		FileOutputStream fs = null;
		try {
			File oldfile = new File(oldPath);
			// If the source is missing, nothing is created and no error is reported.
			if (oldfile.exists()) { // 文件存在时
				in = new FileInputStream(oldPath); // 读入原文件
				fs = new FileOutputStream(newPath);
				// Copies in 1444-byte chunks and writes only byteread bytes. For example, a
				// 3000-byte file is copied as 1444 + 1444 + 112 bytes, so the last short read does
				// not write stale buffer bytes.
				byte[] buffer = new byte[1444];
				while ((byteread = in.read(buffer)) != -1) {
					bytesum += byteread; // 字节数 文件大小
					fs.write(buffer, 0, byteread);
				}
			}
		} catch (Exception e) {
			System.out.println("复制单个文件操作出错");
			e.printStackTrace();
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (fs != null) {
				try {
					fs.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Unregisters from MainApplication on every exit path, including back() and a successful
	 * upload.
	 */
	public void finish() {
		MainApplication.getInstance().removeActivity(this);
		super.finish();
	}
}
