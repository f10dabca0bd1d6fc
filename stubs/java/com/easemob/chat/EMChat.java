// Replacement of the Easemob chat SDK's EMChat: keeps the app Context that the in-memory chat
// service (EMChatManager) uses to deliver broadcasts and notifications.
package com.easemob.chat;

import android.content.Context;

import com.easemob.util.EMLog;

public class EMChat
{
	private static final EMChat instance = new EMChat();
	static Context appContext;

	public static EMChat getInstance()
	{
		return instance;
	}

	public void init(Context context)
	{
		appContext = context;
	}

	public void setDebugMode(boolean debugMode)
	{
		EMLog.debugMode = debugMode;
	}
}
