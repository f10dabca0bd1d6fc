/*
 * Lets the user take a photo or pick one from the gallery and returns its file path to the caller.
 * The take-photo button points the camera app at a new file under COOPERATION_IMAGE_TEMP_PATH and
 * keeps it in cameraFile. The pick button opens the media store picker. onActivityResult turns
 * either result into a path and finishes with RESULT_OK. cameraFile is saved and restored across
 * recreation so a camera result can still be matched to its file.
 */
package cn.gardalio.yofangmobile.activity;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;

import cn.gardalio.yofangmobile.ConstantsValues;
import cn.gardalio.yofangmobile.R;
import cn.gardalio.yofangmobile.application.MainApplication;
import cn.gardalio.yofangmobile.utils.PromptManager;

import java.io.File;

/**
 * 拍照或从相册选择图片,以"photo_path"返回图片路径
 */
public class SelectPicActivity extends Activity implements View.OnClickListener {

	/**
	 * Request codes let onActivityResult tell a camera result from a gallery result.
	 */
	private static final int REQUEST_CODE_CAMERA = 1;
	private static final int REQUEST_CODE_LOCAL = 2;
	private File cameraFile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// If the screen is recreated while the camera app is in front, this restores the target
		// file; without it a successful capture could not be found.
		if (savedInstanceState != null && savedInstanceState.getString("camera_file") != null) {
			cameraFile = new File(savedInstanceState.getString("camera_file"));
		}
		setContentView(R.layout.yf_select_pic_activity);
		MainApplication.getInstance().addActivity(this);
		((Button) findViewById(R.id.yf_take_photo_btn)).setOnClickListener(this);
		((Button) findViewById(R.id.yf_pick_photo_btn)).setOnClickListener(this);
		((Button) findViewById(R.id.btn_cancel)).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.yf_take_photo_btn:
			// Name is login name + current milliseconds + ".jpg", for example "u1" at 123 ms gives
			// "u1123.jpg", so repeated shots get distinct files.
			cameraFile = new File(ConstantsValues.COOPERATION_IMAGE_TEMP_PATH,
					MainApplication.getInstance().getUserName() + System.currentTimeMillis() + ".jpg");
			// The parent folders are created first so the camera app has a directory to write
			// into.
			cameraFile.getParentFile().mkdirs();
			startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
					.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile)), REQUEST_CODE_CAMERA);
			break;
		case R.id.yf_pick_photo_btn:
			startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI),
					REQUEST_CODE_LOCAL);
			break;
		// Reached by the cancel button: closes without setting a result.
		default:
			finish();
			break;
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (cameraFile != null) {
			outState.putString("camera_file", cameraFile.getAbsolutePath());
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		String photoPath = null;
		if (resultCode == RESULT_OK) {
			// The camera returns no data here, so success is judged by the file existing at the
			// path handed out.
			if (requestCode == REQUEST_CODE_CAMERA && cameraFile != null && cameraFile.exists()) {
				photoPath = cameraFile.getAbsolutePath();
			} else if (requestCode == REQUEST_CODE_LOCAL && data != null && data.getData() != null) {
				// Turns the picked content Uri into a file path by reading the DATA column of the
				// first row; a null cursor or an empty result leaves photoPath null.
				Cursor cursor = getContentResolver().query(data.getData(),
						new String[] { MediaStore.Images.Media.DATA }, null, null, null);
				if (cursor != null) {
					if (cursor.moveToFirst()) {
						photoPath = cursor.getString(0);
					}
					cursor.close();
				}
				if (photoPath == null) {
					PromptManager.showToast(this, "找不到图片");
				}
			}
		}
		// Finishes only when a path was found; after a cancel or a lookup failure the chooser
		// stays open so the user can try again.
		if (photoPath != null) {
			setResult(RESULT_OK, new Intent().putExtra("photo_path", photoPath));
			finish();
		}
	}

	@Override
	public void finish() {
		MainApplication.getInstance().removeActivity(this);
		super.finish();
	}
}
