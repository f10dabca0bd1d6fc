/*
 * Lets the user choose a profile picture by camera or gallery, crops it with the system crop
 * screen, and passes the saved file path back through RegisteThrActivity.instance. The camera
 * button writes to a timestamped file held in tempFile. onActivityResult sends camera and gallery
 * results to startPhotoZoom, and the crop result goes to sentPicToNext, which shows the bitmap and
 * keeps it as JPEG bytes in photodatas. The confirm button writes those bytes to a fixed file and
 * stores its path with setPhotoUrl, while the skip button stores an empty path. onResume previews
 * whatever path RegisteThrActivity holds.
 */
package cn.gardalio.yofangmobile.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import cn.gardalio.yofangmobile.R;
import cn.gardalio.yofangmobile.application.MainApplication;
import cn.gardalio.yofangmobile.utils.ImageUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.commons.lang3.StringUtils;

/**
 * 用户头像设置
 */
public class GetUserHeadpicActivity extends Activity implements View.OnClickListener{

	/**
	 * 用来标识请求照相功能的activity
	 */
	private static final int PHOTO_REQUEST_TAKEPHOTO = 1;
	/**
	 * 用来标识请求gallery的activity
	 */
	private static final int PHOTO_REQUEST_GALLERY = 2;
	/**
	 * 用来标识请求裁剪图片后的activity
	 */
	private static final int PHOTO_REQUEST_CUT = 3;
	
	private ImageView headPicShowIv;
	private ImageView headPicShowTempIv;// 用户设置头像时使用的图片
	/**
	 * Set only by the camera button and read back when the capture result arrives; a gallery pick
	 * does not change it.
	 */
	private File tempFile = null;
	/**
	 * JPEG bytes of the last cropped bitmap. It is null until a crop returns a bitmap and is reset
	 * to null when a crop returns none, and confirm saves only a non-empty array.
	 */
	private byte[] photodatas = null;
	private Button takePhotoBtn;// 拍照
	private Button getPhotoBtn;// 从图库中选择
	private Button setPhotoBtn;// 确认头像，从剪切返回后调用
	private Button noSetBtn;//暂不设置头像

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yf_getuserheadpic_activity);
		// Paired with removeActivity in finish(), so the application's activity list stays in step
		// with this screen.
		MainApplication.getInstance().addActivity(this);
		// initView must run first because setListener calls methods on the buttons it looks up.
		initView();
		setListener();
	}

	private void setListener() {
		takePhotoBtn.setOnClickListener(this);
		getPhotoBtn.setOnClickListener(this);
		setPhotoBtn.setOnClickListener(this);
		noSetBtn.setOnClickListener(this);
	}

	private void initView() {
		headPicShowIv = (ImageView) findViewById(R.id.yf_headpic_show_iv);
		headPicShowTempIv = (ImageView) findViewById(R.id.yf_headpic_show_temp_iv);
		takePhotoBtn = (Button) findViewById(R.id.yf_takephoto_btn);
		getPhotoBtn = (Button) findViewById(R.id.yf_getphoto_btn);
		setPhotoBtn = (Button) findViewById(R.id.yf_setphoto_btn);
		noSetBtn = (Button) findViewById(R.id.yf_noset_btn);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, including after returning from the camera or crop screens; an
		// empty or null path shows the default avatar.
		if (StringUtils.isNotEmpty(RegisteThrActivity.instance.getPhotoUrl())) {
			headPicShowTempIv.setImageBitmap(ImageUtils.getBitmapFromSDcard(RegisteThrActivity.instance.getPhotoUrl(), 4, true, 0));
		}else{
			headPicShowTempIv.setImageResource(R.drawable.yf_default_avatar);
		}
		
	}
	
	/**
	 * 开启拍照或者图片裁剪功能页面(拍照或gallery)
	 * @see android.app.Activity#onActivityResult(int, int,android.content.Intent)
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request codes chain together: a camera (1) or gallery (2) result starts a crop (3), and
		// the crop result is handled by sentPicToNext.
		switch (requestCode) {
		/*拍照成功后请求图片裁剪*/
		case PHOTO_REQUEST_TAKEPHOTO:
			// The camera writes to tempFile through EXTRA_OUTPUT rather than returning the picture
			// in data, so success is judged by RESULT_OK and the file existing.
			if (resultCode == RESULT_OK && tempFile != null && tempFile.exists())
				startPhotoZoom(Uri.fromFile(tempFile));
			break;
		/*gallery界面选择图片后请求图片裁剪*/
		case PHOTO_REQUEST_GALLERY:
			// The picked image's content Uri is data.getData().
			if (data != null)
				startPhotoZoom(data.getData());
			break;
		/*图片剪切成功后执行回传操作*/
		case PHOTO_REQUEST_CUT:
			if (data != null)
				sentPicToNext(data);
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * 返回
	 */
	public void back(View v) {
		finish();
	}

	/*
	 * (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.yf_takephoto_btn:
			// The directory must exist before the camera can write a file into it.
			checkDirs(Environment.getExternalStorageDirectory().getAbsolutePath()+"/yofangmobile/picture");
			tempFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath()+"/yofangmobile/picture",getPhotoFileName());
			Intent intentFromCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			/*指定调用相机拍照后照片的储存路径*/
			intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT,Uri.fromFile(tempFile));
			startActivityForResult(intentFromCapture,PHOTO_REQUEST_TAKEPHOTO);
			break;
		case R.id.yf_getphoto_btn:
			Intent intentFromGallery = new Intent(Intent.ACTION_PICK,android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			startActivityForResult(intentFromGallery, PHOTO_REQUEST_GALLERY);
			break;
		case R.id.yf_setphoto_btn:
			// If no crop produced bytes, confirm just closes and leaves the stored path unchanged.
			if (photodatas != null && photodatas.length > 0) {
				FileOutputStream fos = null;
				checkDirs(Environment.getExternalStorageDirectory().getAbsolutePath()+"/yofangmobile/picture/myhead");
				// A fixed name means each confirm overwrites the previous picture. setPhotoUrl
				// comes after write and flush in the try, so a failed write leaves the old path in
				// place.
				String URL = Environment.getExternalStorageDirectory().getAbsolutePath()+"/yofangmobile/picture/myhead/"+ "Img_myheadpic.jpg";
				File file = new File(URL);
				try {
					fos = new FileOutputStream(file);
					fos.write(photodatas, 0, photodatas.length);
					fos.flush();
					RegisteThrActivity.instance.setPhotoUrl(URL);
				} catch (Exception e) {
					e.printStackTrace();
				}finally{
					try {
						if (fos != null) {
							fos.close();
						}
						
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			// Closes the screen whether or not anything was saved.
			finish();
			break;
		case R.id.yf_noset_btn:
			// An empty path, which onResume treats as no picture.
			RegisteThrActivity.instance.setPhotoUrl("");
			finish();
			break;
		default:
			break;
		}
	}
	
	/**
	 * 调用系统裁剪功能
	 * @param uri 图片的路径Uri
	 */
	private void startPhotoZoom(Uri uri) {
		// Asks for a square (1:1) crop box scaled to 200×200. return-data makes the crop screen
		// put the bitmap in the result extras rather than in a file.
		Intent intentFromCrop = new Intent("com.android.camera.action.CROP");
		intentFromCrop.setDataAndType(uri, "image/*");
		/*设置是否裁剪*/
		intentFromCrop.putExtra("crop", "true");
		/*裁剪框的X和Y方向的比例*/
		intentFromCrop.putExtra("aspectX", 1);
		intentFromCrop.putExtra("aspectY", 1);
		/*设置图片的宽高*/
		intentFromCrop.putExtra("outputX", 200);
		intentFromCrop.putExtra("outputY", 200);

		intentFromCrop.putExtra("return-data", true);
		intentFromCrop.putExtra("noFaceDetection", true);
		startActivityForResult(intentFromCrop, PHOTO_REQUEST_CUT);
	}

	/*
	 * 将调用系统裁剪返回的图片显示在头像框，并将数据放入到Byte数组中
	 */
	private void sentPicToNext(Intent picdata) {
		Bundle bundle = picdata.getExtras();
		if (bundle != null) {
			// Key "data" is where the crop screen puts the bitmap requested with return-data.
			Bitmap photo = bundle.getParcelable("data");
			headPicShowTempIv.setVisibility(View.GONE);
			// With no bitmap, the default avatar is shown and photodatas is cleared so confirm
			// saves nothing.
			if (photo == null) {
				headPicShowIv.setImageResource(R.drawable.yf_default_avatar);
				photodatas = null;
				return;
			}else{
				headPicShowIv.setImageBitmap(photo);
			}

			ByteArrayOutputStream baos = null;
			try {
				baos = new ByteArrayOutputStream();
				// Encodes at full quality, e.g. the 200×200 crop becomes the byte array written
				// later by confirm.
				photo.compress(Bitmap.CompressFormat.JPEG, 100, baos);
				photodatas = baos.toByteArray();
			} catch (Exception e) {
				e.printStackTrace();
			}finally{
				if(baos != null){
					try {
						baos.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * 保存拍摄照片时的图片名
	 * @return
	 */
	@SuppressLint("SimpleDateFormat")
	private String getPhotoFileName() {
		Date date = new Date(System.currentTimeMillis());
		// The quoted 'IMG' is literal text, giving "IMG_", an eight-digit date, "_", a six-digit
		// time, then ".jpg". Two captures in the same second get the same name.
		SimpleDateFormat dateFormat = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss");
		return dateFormat.format(date) + ".jpg";
	}
	
	/**
	 * 检查目录是否存在，若不存在，则创建相应目录
	 * @param path 需要判断的目录路径
	 */
	private void checkDirs(String path) {
		File file = new File(path);
		// mkdirs also creates missing parent directories; nothing happens if the path already
		// exists.
		if (!file.exists())
			file.mkdirs();
	}

	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#finish()
	 */
	@Override
	public void finish() {
		MainApplication.getInstance().removeActivity(this);
		super.finish();
	}
}
