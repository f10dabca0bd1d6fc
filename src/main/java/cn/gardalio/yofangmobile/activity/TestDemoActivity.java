/*
 * Template activity that fixes the order of lifecycle hooks for a new screen; every hook body is
 * empty. onCreate runs initData, initView, setListener and then requestNetInfo. onResume runs
 * setupData and then setupView. requestNetInfo starts a MyHttpTask whose doInBackground calls
 * requestDataInfo and whose onPostExecute calls reponseDataInfo. That in turn runs
 * setupDataResponse and then setupViewResponse.
 */
package cn.gardalio.yofangmobile.activity;

import android.app.Activity;
import android.os.Bundle;

import cn.gardalio.yofangmobile.application.MainApplication;
import cn.gardalio.yofangmobile.utils.MyHttpTask;

/**
 * Activity 模板文件
 */
public class TestDemoActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// TODO: 此处添加Activity的根xml文件
		setContentView(0);
		MainApplication.getInstance().addActivity(this);

		initData();
		initView();
		setListener();
		// The network request starts only after the view and listeners are set up, so the response
		// handlers can use them.
		requestNetInfo();
	}

	@Override
	protected void onResume() {
		super.onResume();

		this.setupData();
		this.setupView();
	}

	/** 数据初始化 */
	private void initData() {
		//TODO: 初始化变量
	}
	
	/** 视图初始化 */
	private void initView() {
		//TODO: 此处添加初始化控件变量
	}

	/** 设置监听 */
	private void setListener() {
		//TODO: 此处添加监听实现
	}

	/** 初始化数据到展示 */
	private void setupData() {
	}

	/** 绘制视图 */
	private void setupView() {
	}

	/** 服务器返回后绘制视图 */
	private void setupViewResponse() {
	}  
	
	/** 服务器返回后处理数据 */
	private void setupDataResponse() {
	}  
	
	/** 请求网络数据，并且处理数据 */
	private void requestNetInfo() {
		new MyHttpTask<Object>(this) {
			@Override
			protected Object doInBackground(Object... params) {
				// Server requests belong in requestDataInfo, which this doInBackground override
				// calls. It returns null, so onPostExecute receives no result and reads state from
				// fields instead.
				requestDataInfo();
				return null;
			}
			
			@Override
			protected void onPostExecute(Object result) {
				// Response handling runs from onPostExecute, so reponseDataInfo is the place to
				// update views with fetched data.
				reponseDataInfo();
			}
		}.executeProxy();
	}

	/** 请求服务器数据 */
	private void requestDataInfo() {
		// TODO: 请求数据
	}
	
	/** 服务器返回数据，展示本地数据 */
	private void reponseDataInfo() {
		// TODO: 展示视图之前，处理数据
		
		this.setupDataResponse();
		
		// Runs after setupDataResponse, so view code can rely on data that has already been
		// processed.
		this.setupViewResponse();
	}
	
	//基础方法
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void finish() {
		MainApplication.getInstance().removeActivity(this);
		super.finish();
	}

}
