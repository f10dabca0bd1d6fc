package cn.gardalio.yofangmobile.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager of the vertical intro: it turns the pages on up and down swipes by handing the pager
 * each touch with its x and y swapped (scaled to the view's size).
 */
public class ViewPager extends android.support.v4.view.ViewPager {

	public ViewPager(Context context) {
		super(context);
	}

	public ViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private MotionEvent swapXY(MotionEvent ev) {
		float w = getWidth(), h = getHeight();
		ev.setLocation(ev.getY() / h * w, ev.getX() / w * h);
		return ev;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		boolean intercepted = super.onInterceptTouchEvent(swapXY(ev));
		swapXY(ev);
		return intercepted;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return super.onTouchEvent(swapXY(ev));
	}
}
