package cn.gardalio.yofangmobile.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Gallery;

/**
 * Full-screen picture gallery: one picture per fling. A zoomed MyImageView is panned instead and
 * the gallery moves on only when it is dragged past the picture's edge. Touches also go to the
 * detector set by the screen (double tap zoom).
 */
public class PicGallery extends Gallery {

	private GestureDetector detector;

	public PicGallery(Context context) {
		super(context);
	}

	public PicGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setDetector(GestureDetector detector) {
		this.detector = detector;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (detector != null) {
			detector.onTouchEvent(event);
		}
		return super.onTouchEvent(event);
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		View v = getSelectedView();
		if (v instanceof MyImageView && ((MyImageView) v).getScale() > ((MyImageView) v).getMiniZoom()
				&& ((MyImageView) v).panBy(-distanceX, -distanceY)) {
			return true;
		}
		return super.onScroll(e1, e2, distanceX, distanceY);
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		View v = getSelectedView();
		if (!(v instanceof MyImageView) || ((MyImageView) v).getScale() <= ((MyImageView) v).getMiniZoom()) {
			onKeyDown(velocityX > 0 ? KeyEvent.KEYCODE_DPAD_LEFT : KeyEvent.KEYCODE_DPAD_RIGHT, null);
		}
		return true;
	}
}
