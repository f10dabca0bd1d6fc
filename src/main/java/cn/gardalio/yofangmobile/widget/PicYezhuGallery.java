package cn.gardalio.yofangmobile.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Full-screen gallery of the owner-house pictures; it behaves as PicGallery.
 */
public class PicYezhuGallery extends PicGallery {

	public PicYezhuGallery(Context context) {
		super(context);
	}

	public PicYezhuGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
