/*
 * Dialog-styled confirmation for leaving a group chat. It shows a default message, which the
 * deleteToast intent extra replaces when given, and returns RESULT_OK only when logout runs.
 * cancel and any touch the activity itself receives close it without setting a result.
 */
package cn.gardalio.yofangmobile.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.gardalio.yofangmobile.R;
import cn.gardalio.yofangmobile.application.MainApplication;

public class ExitGroupDialogActivity extends Activity {

	private Button exitBtn;
	private TextView deleteTv;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yf_exitgroupdialog_activity);
		MainApplication.getInstance().addActivity(this);

		deleteTv = (TextView) this.findViewById(R.id.yf_text_tv);
		exitBtn = (Button) this.findViewById(R.id.yf_exit_btn);

		deleteTv.setText("退出后，将不再接收此群聊信息");

		String deleteToast = this.getIntent().getStringExtra("deleteToast");
		if (deleteToast != null) {
			deleteTv.setText(deleteToast);
		}
		exitBtn.setText("退出");
	}

	public void logout(View view) {
		setResult(RESULT_OK);
		finish();
	}

	public void cancel(View view) {
		finish();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches that no child view consumes, such as taps outside the buttons, dismiss the
		// dialog with no result.
		finish();
		return true;
	}

	@Override 
    public void finish() { 
           // Unregisters from MainApplication's activity list before closing.
           MainApplication.getInstance().removeActivity(this); 
           super.finish(); 
	} 

}
