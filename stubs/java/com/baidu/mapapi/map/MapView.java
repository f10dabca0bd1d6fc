// Replacement of the Baidu map SDK's MapView: a plain view that draws the markers of its BaiduMap
// on a blank ground, shows the info window above its position and takes drags and taps. It starts
// with three child views standing for the map's own surface, logo and zoom controls.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class MapView extends FrameLayout
{
	private final BaiduMap map = new BaiduMap(this);
	private float downX, downY, lastX, lastY;
	private boolean dragging;

	public MapView(Context context)
	{
		this(context, null);
	}

	public MapView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		setWillNotDraw(false);
		for (int i = 0; i < 3; i++) {
			addView(new View(context));
		}
	}

	public BaiduMap getMap()
	{
		return map;
	}

	public void onPause()
	{
	}

	public void onResume()
	{
	}

	public void onDestroy()
	{
		map.clear();
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		for (Marker marker : map.markers) {
			Bitmap icon = marker.options.icon == null ? null : marker.options.icon.getBitmap(getResources());
			if (icon != null) {
				Point p = map.getProjection().toScreenLocation(marker.options.position);
				// Only marker icons are drawn, each bottom-centred on its point, with no map tiles
				// behind them.
				canvas.drawBitmap(icon, p.x - icon.getWidth() / 2, p.y - icon.getHeight(), null);
			}
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom)
	{
		super.onLayout(changed, left, top, right, bottom);
		InfoWindow window = map.infoWindow;
		if (window != null) {
			Point p = map.getProjection().toScreenLocation(window.position);
			int w = window.view.getMeasuredWidth(), h = window.view.getMeasuredHeight();
			window.view.layout(p.x - w / 2, p.y - h - window.yOffset, p.x - w / 2 + w, p.y - window.yOffset);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = lastX = event.getX();
			downY = lastY = event.getY();
			dragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			// One pointer only, so there is no pinch zoom or rotation as in the Baidu MapView.
			if (!dragging && Math.hypot(event.getX() - downX, event.getY() - downY) > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
				dragging = true;
				map.drag(0, 0, 0);
			}
			if (dragging) {
				map.drag(1, lastX - event.getX(), lastY - event.getY());
				lastX = event.getX();
				lastY = event.getY();
			}
			break;
		case MotionEvent.ACTION_UP:
			if (dragging) {
				map.drag(2, 0, 0);
			} else {
				map.tap((int) event.getX(), (int) event.getY());
			}
			break;
		}
		return true;
	}
}
