// Replacement of the WeChat SDK's WXMediaMessage: the shared content (title, text, thumbnail, object).
package com.tencent.mm.sdk.openapi;

public class WXMediaMessage
{
	public interface IMediaObject
	{
	}

	public String title, description;
	public byte[] thumbData;
	public IMediaObject mediaObject;

	public WXMediaMessage()
	{
	}

	public WXMediaMessage(IMediaObject mediaObject)
	{
		this.mediaObject = mediaObject;
	}
}
