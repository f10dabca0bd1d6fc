/*
 * Reads the roomId and roomSize extras from the launching intent and shows a fixed layout. The
 * activity adds itself to the application's activity list when created and removes itself in
 * finish(). The view setup and listener methods contain no code, so nothing on screen uses the two
 * fields.
 */
package cn.gardalio.yofangmobile.activity;

import android.app.Activity;
import android.os.Bundle;

import cn.gardalio.yofangmobile.R;
import cn.gardalio.yofangmobile.application.MainApplication;

public class ProjectSellStateDetailActivity extends Activity{

	private String roomId;
	private String roomSize;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yf_project_sellstatedetil_activity);
		MainApplication.getInstance().addActivity(ProjectSellStateDetailActivity.this);
		
		initData();
		initView();
		setListener();
	}

	private void initData(){
		
		// Either field is null when the launcher did not supply that extra.
		roomId = getIntent().getStringExtra("roomId");
		roomSize = getIntent().getStringExtra("roomSize");
	}
	private void initView(){
		
	}
	
	private void setListener(){
		
	}
	
	@Override
	public void finish() {
		MainApplication.getInstance().removeActivity(ProjectSellStateDetailActivity.this);
		super.finish();
	}
}
