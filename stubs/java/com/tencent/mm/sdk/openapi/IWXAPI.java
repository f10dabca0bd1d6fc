// Replacement of the WeChat SDK's IWXAPI: the app's handle to the WeChat share service.
package com.tencent.mm.sdk.openapi;

public interface IWXAPI
{
	boolean registerApp(String appId);

	boolean sendReq(SendMessageToWX.Req req);
}
