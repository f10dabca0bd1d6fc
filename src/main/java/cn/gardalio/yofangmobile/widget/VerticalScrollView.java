/*
 * Decides interception by comparing each move's offset from the last down point: a move that has
 * gone farther sideways than vertically is left to the children, and any other event goes to
 * ScrollView's usual check.
 */
package cn.gardalio.yofangmobile.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * ScrollView that takes over only vertical drags, so sideways drags stay with its children.
 */
public class VerticalScrollView extends ScrollView {

	private float downX, downY;

	public VerticalScrollView(Context context) {
		super(context);
	}

	public VerticalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			downX = ev.getX();
			downY = ev.getY();
		} else if (ev.getAction() == MotionEvent.ACTION_MOVE
				&& Math.abs(ev.getX() - downX) > Math.abs(ev.getY() - downY)) {
			// Example: down at (0,0) and a move to (30,10) returns false without consulting
			// ScrollView.
			return false;
		}
		return super.onInterceptTouchEvent(ev);
	}
}
