// Replacement of the WeChat SDK's platformtools.Util: a bitmap as PNG bytes (recycled if asked).
package com.tencent.mm.sdk.platformtools;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class Util
{
	public static byte[] bmpToByteArray(Bitmap bitmap, boolean needRecycle)
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		if (needRecycle) {
			bitmap.recycle();
		}
		return out.toByteArray();
	}
}
