/*
 * Dialog-style activity that shows the "msg" extra and uses two boolean extras to hide the title
 * and show a cancel button. ok(View) sets RESULT_OK before finishing, while cancel finishes
 * without setting a result, so the caller receives RESULT_CANCELED.
 */
package cn.gardalio.yofangmobile.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.gardalio.yofangmobile.R;
import cn.gardalio.yofangmobile.application.MainApplication;

/**
 * 提示/确认对话框。extras: msg 提示内容, titleIsCancel 不显示标题, cancel 显示取消按钮。
 * 确定返回RESULT_OK,取消不设结果。
 */
public class AlertDialogActivity extends Activity {

	private TextView titleTv;
	private TextView msgTv;
	private Button cancelBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yf_alert_dialog_activity);
		MainApplication.getInstance().addActivity(this);

		titleTv = (TextView) findViewById(R.id.title);
		msgTv = (TextView) findViewById(R.id.alert_message);
		cancelBtn = (Button) findViewById(R.id.btn_cancel);

		msgTv.setText(getIntent().getStringExtra("msg"));
		if (getIntent().getBooleanExtra("titleIsCancel", false)) {
			titleTv.setVisibility(View.GONE);
		}
		// The cancel button stays hidden unless "cancel" is true; a missing extra defaults to
		// false.
		cancelBtn.setVisibility(getIntent().getBooleanExtra("cancel", false) ? View.VISIBLE : View.GONE);
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	public void ok(View view) {
		setResult(RESULT_OK);
		finish();
	}

	@Override
	public void finish() {
		// Deregistering before super.finish means both the ok path and the cancel path remove this
		// activity from MainApplication's list.
		MainApplication.getInstance().removeActivity(this);
		super.finish();
	}
}
