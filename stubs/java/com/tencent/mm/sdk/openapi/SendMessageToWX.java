// Replacement of the WeChat SDK's SendMessageToWX: the share request (to a chat or the timeline).
package com.tencent.mm.sdk.openapi;

public class SendMessageToWX
{
	public static class Req
	{
		public static final int WXSceneSession = 0, WXSceneTimeline = 1;
		public String transaction;
		public WXMediaMessage message;
		public int scene;
	}
}
