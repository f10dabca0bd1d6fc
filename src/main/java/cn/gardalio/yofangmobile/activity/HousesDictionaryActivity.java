/*
 * Shows a fixed layout and only registers itself with MainApplication on create and unregisters in
 * finish. back takes a View so it can serve as a click handler, and it closes through that same
 * finish.
 */
package cn.gardalio.yofangmobile.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import cn.gardalio.yofangmobile.R;
import cn.gardalio.yofangmobile.application.MainApplication;

public class HousesDictionaryActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yf_housesdictionary_activity);
		MainApplication.getInstance().addActivity(this);
	}
	
	public void back(View view){
		finish();
	}
	@Override
	public void finish() {
		MainApplication.getInstance().removeActivity(this);
		super.finish();
	}
}
