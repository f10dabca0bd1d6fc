/*
 * Asks ConnectivityManager for the active network and reports whether one exists and is connected;
 * any network type counts.
 */
package cn.gardalio.yofangmobile.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络检测
 */
public class NetUtil
{
	/**
	 * 检查是否有可用的网络(wifi或手机网络)
	 */
	public static boolean checkNetType(Context context)
	{
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		// getActiveNetworkInfo returns null when no network is active, which is why null is
		// checked before isConnected.
		return info != null && info.isConnected();
	}
}
