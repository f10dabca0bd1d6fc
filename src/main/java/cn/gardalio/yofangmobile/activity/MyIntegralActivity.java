/*
 * Shows the yf_my_integral_activity layout without loading data, registering with MainApplication
 * on create. The back control leads to MainActivity, starting it first when CommonUtils does not
 * report it running.
 */
package cn.gardalio.yofangmobile.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.gardalio.yofangmobile.R;
import cn.gardalio.yofangmobile.application.MainApplication;
import cn.gardalio.yofangmobile.utils.CommonUtils;

public class MyIntegralActivity extends Activity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yf_my_integral_activity);
		MainApplication.getInstance().addActivity(this);
	}
	
	
	public void back(View view){
		backMode();
	}
	private void backMode() {
		Intent intent=new Intent(this,MainActivity.class);
    		/* 检测目标Activity是否处于开启状态 */
    		if (CommonUtils.isActivityRunning(this, "cn.gardalio.yofangmobile.activity.MainActivity")) {
    			finish();
    		} else {
    			startActivity(intent);
    			finish();
    		}
	}
	@Override
	public void finish() {
		MainApplication.getInstance().removeActivity(this);
		super.finish();
	}
	@Override
	protected void onDestroy() {
		// Also unregisters here, so a destroy that skips finish() still removes the screen; a
		// finished screen goes through removal twice.
		MainApplication.getInstance().removeActivity(this);
		super.onDestroy();
	}
}
