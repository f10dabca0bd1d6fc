/*
 * Shows the store-management layout and registers itself with the application. Its back button
 * leads to the main screen: when MainActivity is not running, it starts MainActivity before
 * finishing, so closing here never leaves the task empty of it. finish() also removes the activity
 * from the registry.
 */
package cn.gardalio.yofangmobile.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.gardalio.yofangmobile.R;
import cn.gardalio.yofangmobile.application.MainApplication;
import cn.gardalio.yofangmobile.utils.CommonUtils;

/**
 * 自选商家管理
 *
 */
public class StoreManageActivity extends Activity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		this.setContentView(R.layout.yf_me_tab_storemanage_activity);//设置当前的Activity加载的布局
		
		MainApplication.getInstance().addActivity(this);
	
	}
	
	public void back(View view) {
		backMode();
	}
	
	
	//返回：主页面未运行时先启动主页面
	private void backMode(){
		Intent intent = new Intent(this,MainActivity.class);
		// The check matches the fully qualified class name as a string, so it must change if
		// MainActivity is renamed or moved.
		if(CommonUtils.isActivityRunning(this, "cn.gardalio.yofangmobile.activity.MainActivity")){
			this.finish();
		}else{
			this.startActivity(intent);
			this.finish();
		}
	}
	
	
	@Override
	public void finish() {
		MainApplication.getInstance().removeActivity(this);
		super.finish();
	}
}
