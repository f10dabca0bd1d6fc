/*
 * Started-only service: onBind returns null, so no client can bind to it.
 */
package cn.gardalio.yofangmobile.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * 后台循环更新的服务。应用里只在退出登录时停止它，不绑定
 */
public class UpdateInBackgroundService extends Service {
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
