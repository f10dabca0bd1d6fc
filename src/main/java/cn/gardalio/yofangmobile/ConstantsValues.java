/*
 * App-wide constants: the text encoding, third-party app identifiers, folders under external
 * storage, and fixed usernames for the special rows of the chat contact list.
 */
package cn.gardalio.yofangmobile;

import android.os.Environment;

public class ConstantsValues {
	//编码
	public static final String ENCODING = "UTF-8";
	
	public static final String TENCENT_API_ID = "YOUR_TENCENT_APP_ID";
	public static final String TENCENT_API_KEY = "YOUR_TENCENT_APP_KEY";
	
	//微信的app_id
	public static final String WX_API_ID = "YOUR_WX_APP_ID";
	
	/**
	 * 截图的路径
	 */
	public static final String SCREEN_CACHE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath()+"/yofangmobile/picture/sharecache/";
	
	
	/**
	 * 崩溃后的缓存文件
	 */
	public static final String CRASH_CACHE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath()+"/yofangmobile/crash/";
	
	/**
	 * Like the other paths, this one is resolved once when the class loads. Each path ends with a
	 * slash so callers can append a file name directly.
	 */
	public static final String FILE_CACHE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath()+"/yofangmobile/file/";
	
	public static final String GARDALIO_ICON_PATH = Environment.getExternalStorageDirectory().getAbsolutePath()+"/yofangmobile/picture/icon/";
	
	public static final String COOPERATION_IMAGE_TEMP_PATH = Environment.getExternalStorageDirectory().getAbsolutePath()+"/yofangmobile/picture/cooperationtemp/";
	
	/**
	 * 新的朋友环信id
	 */
	public static final String NEW_FRIENDS_USERNAME = "item_new_friends";
	
	/**
	 * Uses the same item_ naming as the other fixed usernames.
	 */
	public static final String HOUSE_SUBSCRIPTION_USERNAME = "item_house_subscription";
	/**
	 * 群组环信id
	 */
	public static final String GROUP_USERNAME = "item_groups";
	
	/**
	 * 有房小组
	 */
	public static final String GARDALIO_TEAM_USERNAME = "item_gardalio_team";
}
