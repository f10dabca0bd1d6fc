/*
 * Static Android helpers used across the app. They check the device (network, external storage,
 * running tasks and services), start dial and SMS screens, and register the WeChat API. They also
 * read the stored city and pick a picture cache directory. Further helpers join area names, read
 * the app version and end the process. Three build-time flags are fixed constants that are read
 * only through their getters.
 */
package cn.gardalio.yofangmobile.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.File;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * APP公共方法类
 */
public class CommonUtils {

	/**
	 * Compile-time constants, so changing a mode means changing these values and rebuilding;
	 * isStrictModeOpen, isTestVersion and isCrashLogOpen return them.
	 */
	private static final boolean isStrictModeOpenFlag = false; // 是否开启APP严格模式
	private static final boolean isTestVersionFlag = false; // 测试版本设置为true
															// 发布版本设置为false
	private static final boolean isCrashLogOpenFlag = true; // 是否收集Android程序发生Crash的日志

	private static final String TAG = "[CommonUtils]";

	/**
	 * Returns false for a null context or when there is no active network; otherwise it reports
	 * whether that network is available.
	 */
	public static boolean isNetWorkConnected(Context context) {
		if (context != null) {
			ConnectivityManager mConnectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
			if (mNetworkInfo != null) {
				return mNetworkInfo.isAvailable();
			}
		}
		return false;
	}

	public static boolean isExitsSdcard() {
		// True only for the exact MEDIA_MOUNTED state, so a read-only mount counts as absent.
		return Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED);
	}

	/**
	 * Reads only the most recent task. Returns an empty string when the system gives no list or an empty one.
	 */
	public static String getTopActivity(Context context) {
		ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> runningTaskInfos = mActivityManager.getRunningTasks(1);
		if (runningTaskInfos != null && !runningTaskInfos.isEmpty())
			return runningTaskInfos.get(0).topActivity.getClassName();
		else
			return "";
	}

	/**
	 * 判断服务是否开启
	 * 
	 * @return
	 */
	public static boolean isServiceRunning(Context mContext, String className) {
		boolean isRunning = false;
		ActivityManager activityManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
		// Integer.MAX_VALUE asks for every running service. Each one is matched by its fully
		// qualified class name, and the loop stops at the first match.
		List<ActivityManager.RunningServiceInfo> serviceList = activityManager.getRunningServices(Integer.MAX_VALUE);
		if (serviceList.size() > 0) {
			for (int i = 0; i < serviceList.size(); i++) {
				if (serviceList.get(i).service.getClassName().equals(className) == true) {
					isRunning = true;
					break;
				}
			}
			return isRunning;
		} else {
			return false;
		}
	}

	/**
	 * 判断Activity是否Running
	 * 
	 * @param mContext
	 * @param className
	 * @return
	 */
	public static boolean isActivityRunning(Context mContext, String className) {
		boolean isRunning = false;
		ActivityManager activityManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> appTask = activityManager.getRunningTasks(Integer.MAX_VALUE);
		if (appTask.size() > 0) {
			for (int i = 0; i < appTask.size(); i++) {
				// Compares each task's baseActivity, its root activity, not the one on top. The
				// loop does not break, but any single match still yields true.
				if (appTask.get(i).baseActivity.getClassName().equals(className) == true) {
					isRunning = true;
				}
			}
			return isRunning;
		} else {
			return false;
		}
	}

	/**
	 * 判断文件是否存在
	 */
	public static boolean fileIsExists(String strFile) {
		try {
			// A null path makes the File constructor throw, and the catch turns that into false.
			File f = new File(strFile);
			if (!f.exists()) {
				return false;
			}
		} catch (Exception e) {
			return false;
		}
		return true;
	}

	/**
	 * 创建并注册微信分享API
	 * 
	 * @param mContext
	 *            Context
	 * @return 微信API
	 */
	public static IWXAPI initWXshare(Context mContext) {

		String appId = "YOUR_WX_APP_ID";
		// The API is created with signature checking off; the registerApp result is only logged,
		// and the API is returned either way.
		IWXAPI api = WXAPIFactory.createWXAPI(mContext, appId, false);
		Boolean registFlag = api.registerApp(appId);
		Log.d(TAG, "registFlagWX +++ " + registFlag);
		return api;
	}

	public static void functionCallPhone(Context context, String num) {

		Uri uri = Uri.parse("tel:" + num);
		// ACTION_DIAL opens the dialer with the number filled in and leaves the user to place the
		// call.
		Intent intent = new Intent(Intent.ACTION_DIAL, uri);
		context.startActivity(intent);
	}

	public static void functionSendMessage(Context context, String num, String body) {
		Uri smsToUri = Uri.parse("smsto:" + num);
		Intent sendIntent = new Intent(Intent.ACTION_SENDTO, smsToUri);
		// The number goes both into the smsto URI and into the "address" extra; a null or empty
		// body becomes "", so sms_body is always set.
		sendIntent.putExtra("address", num);
		if (StringUtils.isEmpty(body)) {
			body = "";
		}
		sendIntent.putExtra("sms_body", body);
		context.startActivity(sendIntent);
	}

	public static boolean isStrictModeOpen() {
		return isStrictModeOpenFlag;
	}

	public static boolean isTestVersion() {
		return isTestVersionFlag;
	}

	public static boolean isCrashLogOpen() {
		return isCrashLogOpenFlag;
	}

	/**
	 * 获取APP当前所在城市定位
	 * 
	 * @param context
	 * @return
	 */
	public static String appCity(Context context) {
		// Returns "重庆" when no location has been stored.
		SharedPreferences sp = context.getSharedPreferences("cn.gardalio.yofangmobile_preferences", Context.MODE_PRIVATE);
		// Reads the file named after the package's default preferences, so the "location" value
		// has to be written there to be seen.
		String city = sp.getString("location", "重庆");
		return city;
	}

	/**
	 * 获取缓存目录
	 * 
	 * @param context
	 */
	public static String getCachePicPath(Context context) {
		String cachePicPath = "";
		// Prefers the external cache directory when storage is mounted and the directory exists,
		// and otherwise uses internal cache. Every branch assigns a path, so the initial "" is
		// never returned.
		if (isExitsSdcard()) {
			if (context.getExternalCacheDir() == null) {
				cachePicPath = context.getCacheDir().getAbsolutePath();
			} else {
				cachePicPath = context.getExternalCacheDir().getAbsolutePath();
			}
		} else {
			cachePicPath = context.getCacheDir().getAbsolutePath();
		}
		return cachePicPath;
	}

	/** 处理 区县 商圈 小区 输出字符串 */
	public static String districtHotAreaXiaoqu(String district, String hotArea, String xiaoqu) {
		// Joins the non-empty parts with "-" in the order district, hot area, estate: ("A", null,
		// "C") gives "A-C", ("", "B", "") gives "B", and all empty gives "".
		String areaxiaoqu = "";
		if (StringUtils.isEmpty(district)) {
			if (StringUtils.isEmpty(hotArea)) {
				if (StringUtils.isEmpty(xiaoqu)) {
					areaxiaoqu = "";
				} else {
					areaxiaoqu = xiaoqu;
				}
			} else {
				if (StringUtils.isEmpty(xiaoqu)) {
					areaxiaoqu = hotArea;
				} else {
					areaxiaoqu = hotArea + "-" + xiaoqu;
				}
			}
		} else {
			if (StringUtils.isEmpty(hotArea)) {
				if (StringUtils.isEmpty(xiaoqu)) {
					areaxiaoqu = district;
				} else {
					areaxiaoqu = district + "-" + xiaoqu;
				}
			} else {
				if (StringUtils.isEmpty(xiaoqu)) {
					areaxiaoqu = district + "-" + hotArea;
				} else {
					areaxiaoqu = district + "-" + hotArea + "-" + xiaoqu;
				}
			}
		}
		return areaxiaoqu;

	}

	public static String getAppVersion(Context context) {
		PackageManager pm = context.getPackageManager();
		String versionName = "";
		PackageInfo packageInfo = null;
		try {
			// Looks up this app's own package with no extra flags; if the lookup throws
			// NameNotFoundException, the empty string is returned.
			packageInfo = pm.getPackageInfo(context.getPackageName(), 0);
			versionName = packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionName;
	}

	public static void exitApplication() {
		// Kills the current process immediately by its own pid, without ending activities one by
		// one.
		android.os.Process.killProcess(android.os.Process.myPid());
	}
}
