// Replacement of the WeChat SDK's WXAPIFactory: makes a stand-in share service that takes every
// request as sent and keeps the last one in lastReq, where a test can see what was shared, and the
// id of the last registerApp in registeredAppId.
package com.tencent.mm.sdk.openapi;

import android.content.Context;

public class WXAPIFactory
{
	public static SendMessageToWX.Req lastReq;
	public static String registeredAppId;

	public static IWXAPI createWXAPI(Context context, String appId)
	{
		return createWXAPI(context, appId, false);
	}

	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature)
	{
		return new IWXAPI() {
			public boolean registerApp(String appId)
			{
				registeredAppId = appId;
				return true;
			}

			public boolean sendReq(SendMessageToWX.Req req)
			{
				lastReq = req;
				return true;
			}
		};
	}
}
