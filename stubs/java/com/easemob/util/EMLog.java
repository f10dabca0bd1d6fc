// Replacement of the Easemob chat SDK's EMLog: debug log, written to android.util.Log in debug mode
// (EMChat.setDebugMode).
package com.easemob.util;

import android.util.Log;

public class EMLog
{
	public static boolean debugMode;

	public static void d(String tag, String msg)
	{
		if (debugMode) {
			Log.d(tag, msg);
		}
	}
}
