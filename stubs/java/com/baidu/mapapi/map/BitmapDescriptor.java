// Replacement of the Baidu map SDK's BitmapDescriptor: a marker icon, a bitmap or a drawable
// resource decoded when first drawn.
package com.baidu.mapapi.map;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class BitmapDescriptor
{
	private final int resId;
	private Bitmap bitmap;

	BitmapDescriptor(int resId, Bitmap bitmap)
	{
		this.resId = resId;
		this.bitmap = bitmap;
	}

	Bitmap getBitmap(Resources resources)
	{
		if (bitmap == null) {
			bitmap = BitmapFactory.decodeResource(resources, resId);
		}
		return bitmap;
	}
}
