/*
 * Routes every touch through one GestureDetector whose listener drives the zoom and pan methods
 * inherited from MyImageView: a double tap picks a zoom level from the current scale, and a scroll
 * moves the picture with the finger.
 */
package cn.gardalio.yofangmobile.widget.photoview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

import cn.gardalio.yofangmobile.widget.MyImageView;

/**
 * Big picture view: a double tap toggles between fitted and maximum zoom, a drag pans it.
 */
public class PhotoView extends MyImageView {

	private GestureDetector detector;

	public PhotoView(Context context) {
		this(context, null);
	}

	public PhotoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// The down must be claimed, or the detector's false result would make the view
				// miss the rest of the gesture.
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				// Above the minimum zoom it returns to the minimum; at or below it, it goes to the
				// maximum.
				zoomTo(getScale() > getMiniZoom() ? getMiniZoom() : getMaxZoom());
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// Scroll distances are old minus new position, so they are negated to follow the
				// finger.
				panBy(-distanceX, -distanceY);
				return true;
			}
		});
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return detector.onTouchEvent(event);
	}
}
