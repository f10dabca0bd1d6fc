// Replacement of the QQ SDK's QQShare: a stand-in that takes every share as done; the last share's
// parameters stay in lastParams, where a test can see what was shared.
package com.tencent.connect.share;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;

public class QQShare
{
	public static final String SHARE_TO_QQ_TARGET_URL = "targetUrl", SHARE_TO_QQ_IMAGE_URL = "imageUrl",
			SHARE_TO_QQ_IMAGE_LOCAL_URL = "imageLocalUrl", SHARE_TO_QQ_TITLE = "title", SHARE_TO_QQ_SUMMARY = "summary",
			SHARE_TO_QQ_APP_NAME = "appName", SHARE_TO_QQ_KEY_TYPE = "req_type", SHARE_TO_QQ_EXT_INT = "cflag";
	public static final int SHARE_TO_QQ_TYPE_DEFAULT = 1, SHARE_TO_QQ_TYPE_IMAGE = 2;
	public static Bundle lastParams;

	public QQShare(Context context, QQToken token)
	{
	}

	public void shareToQQ(Activity activity, Bundle params, IUiListener listener)
	{
		lastParams = params;
		listener.onComplete(new Bundle());
	}
}
