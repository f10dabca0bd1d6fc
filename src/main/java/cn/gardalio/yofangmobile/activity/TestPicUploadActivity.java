/*
 * Test screen that picks one image through SelectPicActivity, previews it and uploads it. The pick
 * button starts SelectPicActivity for a result. onActivityResult stores the returned "photo_path"
 * in picPath and shows a decoded preview. The upload button requires picPath and runs
 * ImageEngineImpl.cooperationPostUpload on a background task, then toasts success or the engine's
 * error message.
 */
package cn.gardalio.yofangmobile.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import cn.gardalio.yofangmobile.R;
import cn.gardalio.yofangmobile.application.MainApplication;
import cn.gardalio.yofangmobile.engine.ImageEngineImpl;
import cn.gardalio.yofangmobile.utils.ImageUtils;
import cn.gardalio.yofangmobile.utils.MyHttpTask;
import cn.gardalio.yofangmobile.utils.PromptManager;

/**
 * 测试:选择一张图片并上传
 */
public class TestPicUploadActivity extends Activity implements View.OnClickListener {

	private static final int TO_SELECT_PHOTO = 1;
	/**
	 * Preview of the selected picture.
	 */
	private ImageView picIv;
	/**
	 * null until a picture is chosen, and this is what blocks uploading before then.
	 */
	private String picPath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.test_picupload_activity);
		MainApplication.getInstance().addActivity(this);
		picIv = (ImageView) findViewById(R.id.pic_iv);
		((Button) findViewById(R.id.getpic_btn)).setOnClickListener(this);
		((Button) findViewById(R.id.upload_btn)).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Only two buttons use this listener, so any click that is not the pick button is the
		// upload button.
		if (v.getId() == R.id.getpic_btn) {
			startActivityForResult(new Intent(this, SelectPicActivity.class), TO_SELECT_PHOTO);
		} else if (picPath == null) {
			PromptManager.showToast(this, "请先选择图片");
		} else {
			PromptManager.showProgressDialog(this, "正在上传...");
			new MyHttpTask<Object>(this) {
				private ImageEngineImpl imageEngineImpl = new ImageEngineImpl();

				@Override
				protected Object doInBackground(Object... params) {
					// The engine keeps its own error code and message, which onPostExecute reads;
					// the task's return value is unused.
					imageEngineImpl.cooperationPostUpload(TestPicUploadActivity.this, picPath);
					return null;
				}

				@Override
				protected void onPostExecute(Object result) {
					PromptManager.closeProgressDialog();
					PromptManager.showToast(TestPicUploadActivity.this, imageEngineImpl.getErrorCode() == 0
							? "上传成功" : "上传失败:" + imageEngineImpl.getErrorMessage());
				}
			}.executeProxy();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == TO_SELECT_PHOTO && resultCode == RESULT_OK) {
			// Depends on SelectPicActivity setting RESULT_OK only together with an intent carrying
			// "photo_path".
			picPath = data.getStringExtra("photo_path");
			// The preview is decoded through ImageUtils in RGB_565 instead of loading the full
			// file directly.
			picIv.setImageBitmap(ImageUtils.getBitmapFromSDcard(picPath, ImageUtils.RGB_565, true, 4));
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void finish() {
		MainApplication.getInstance().removeActivity(this);
		super.finish();
	}
}
