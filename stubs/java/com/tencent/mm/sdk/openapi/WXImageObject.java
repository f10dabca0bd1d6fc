// Replacement of the WeChat SDK's WXImageObject: a shared image (file path and bytes).
package com.tencent.mm.sdk.openapi;

public class WXImageObject implements WXMediaMessage.IMediaObject
{
	public String imagePath;
	public byte[] imageData;
}
