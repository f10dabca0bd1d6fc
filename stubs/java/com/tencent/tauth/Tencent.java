// Replacement of the QQ SDK's Tencent: entry of the stand-in QQ share service.
package com.tencent.tauth;

import android.content.Context;

import com.tencent.connect.auth.QQToken;

public class Tencent
{
	private final QQToken token = new QQToken();

	public static Tencent createInstance(String appId, Context context)
	{
		return new Tencent();
	}

	public QQToken getQQToken()
	{
		return token;
	}
}
