package cn.gardalio.yofangmobile;

public final class BuildConfig {
	public final static boolean DEBUG = true;
}
