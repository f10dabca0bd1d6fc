/*
 * Hands an apk file to the system installer through a VIEW intent with the Android package-archive
 * MIME type.
 */
package cn.gardalio.yofangmobile.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

/**
 * 应用安装
 */
public class AppUtils {
	/** 调起系统安装界面安装apk文件 */
	public static void installApplication(Context context, File file) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// NEW_TASK is needed when the context is not an Activity, for example an application
		// context.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		context.startActivity(intent);
	}
}
