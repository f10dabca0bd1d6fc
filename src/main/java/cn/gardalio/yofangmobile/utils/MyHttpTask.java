/*
 * AsyncTask base whose executeProxy starts the task only when NetUtil.checkNetType reports a
 * network; otherwise it shows PromptManager's no-network dialog and returns null.
 */
package cn.gardalio.yofangmobile.utils;

import android.content.Context;
import android.os.AsyncTask;

import cn.gardalio.yofangmobile.net.NetUtil;

/**
 * 带网络检测的httptask，如果断网，就会给出提示
 * 
 */
public abstract class MyHttpTask<Object> extends AsyncTask<Object, Void, Object> {
	
	private Context context;
	
	public MyHttpTask(Context context) {
		this.context = context;
	}
	
	public final AsyncTask<Object, Void, Object> executeProxy(Object... params) {
		if(NetUtil.checkNetType(this.context)){
			return super.execute(params);
		} else {
			PromptManager.showNoNetWork(this.context);
		}
		return null;
	}
}
