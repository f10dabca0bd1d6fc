/*
 * Mutable static state shared across the app: proxy address, login flags, stored credentials,
 * version-update details, a first-use counter and the group refresh time. Each field starts empty,
 * zero or false and keeps its value only for the life of the process.
 */
package cn.gardalio.yofangmobile;

public class GlobalParameters {
	
	/**
	 * 本地代理服务器Ip
	 */
	public static String PROXY_IP = "";
	
	/**
	 * 本地代理服务器端口号
	 */
	public static int PROXY_PORT = 0;
	
	/**
	 * 用户是否登录
	 */
	public static boolean IS_LOGIN = false;
	
	/**
	 * 是否在环信上登录
	 */
	public static boolean IS_LOGIN_CHAT = false;
	
	/**
	 * 注册用户名
	 */
	public static String USER_NAME = "";
	
	/**
	 * 注册用户的密码
	 */
	public static String USER_PASSWORD = "";
	
	/**
	 * 版本更新标志
	 */
	public static boolean VERSION_UPDATA_FLAG_COM = false;
	
	/**
	 * 版本更新重要标志
	 */
	public static boolean VERSION_UPDATA_FLAG_IMP = false;
	
	/**
	 * 版本更新的Url
	 */
	public static String VERSION_UPDATA_FLAG_URL = "";
	
	/**
	 * 版本更新的描述
	 */
	public static String VERSION_UPDATE_FLAG_DESCRIPTION = "";
		
	/**
	 * 是否是第一次使用
	 */
	public static int IS_FIRST_USE = 0;
	
	/**
	 * 分组的更新time
	 */
	public static long GROUPINFO_UPDATE_TIME = 0;
}
