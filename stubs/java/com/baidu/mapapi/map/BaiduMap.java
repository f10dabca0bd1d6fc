// Replacement of the Baidu map SDK's BaiduMap: the state of a stand-in MapView (centre, markers,
// info window, listeners). A drag on the view moves the centre and reports the status change; a tap
// goes to the marker under it, else to the map click listener.
package com.baidu.mapapi.map;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.widget.FrameLayout;

import com.baidu.mapapi.model.LatLng;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class BaiduMap
{
	public interface OnMapClickListener
	{
		void onMapClick(LatLng position);

		boolean onMapPoiClick(MapPoi poi);
	}

	public interface OnMarkerClickListener
	{
		boolean onMarkerClick(Marker marker);
	}

	public interface OnMapStatusChangeListener
	{
		void onMapStatusChangeStart(MapStatus status);

		void onMapStatusChange(MapStatus status);

		void onMapStatusChangeFinish(MapStatus status);
	}

	static final double DEGREES_PER_PIXEL = 0.00001;
	final MapView view;
	LatLng target = new LatLng(39.915, 116.404);
	final List<Marker> markers = new CopyOnWriteArrayList<Marker>();
	InfoWindow infoWindow;
	private OnMapClickListener mapClickListener;
	private OnMarkerClickListener markerClickListener;
	private OnMapStatusChangeListener statusListener;

	BaiduMap(MapView view)
	{
		this.view = view;
	}

	/** The stand-in has no location layer. */
	public void setMyLocationEnabled(boolean enabled)
	{
	}

	public void setOnMapClickListener(OnMapClickListener listener)
	{
		mapClickListener = listener;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener)
	{
		markerClickListener = listener;
	}

	public void setOnMapStatusChangeListener(OnMapStatusChangeListener listener)
	{
		statusListener = listener;
	}

	public Projection getProjection()
	{
		return new Projection(this);
	}

	public Marker addOverlay(OverlayOptions options)
	{
		// Only MarkerOptions work here: any other OverlayOptions throws ClassCastException,
		// whereas the Baidu SDK also adds polylines, circles and other overlays.
		Marker marker = new Marker((MarkerOptions) options);
		markers.add(marker);
		view.postInvalidate();
		return marker;
	}

	public void clear()
	{
		markers.clear();
		hideInfoWindow();
		view.postInvalidate();
	}

	public void showInfoWindow(InfoWindow window)
	{
		hideInfoWindow();
		infoWindow = window;
		view.addView(window.view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
	}

	public void hideInfoWindow()
	{
		if (infoWindow != null) {
			view.removeView(infoWindow.view);
			infoWindow = null;
		}
	}

	/** 0 starts a drag, 1 moves the centre by the pixels dragged, 2 ends it. */
	void drag(int phase, float dx, float dy)
	{
		if (phase == 1) {
			// Each pixel moves a fixed 0.00001 degrees on either axis, so there is no zoom level,
			// unlike the Baidu map, whose scale depends on its zoom.
			target = new LatLng(target.latitude - dy * DEGREES_PER_PIXEL, target.longitude + dx * DEGREES_PER_PIXEL);
			view.invalidate();
			view.requestLayout();
		}
		if (statusListener != null) {
			MapStatus status = new MapStatus(target);
			if (phase == 0) {
				statusListener.onMapStatusChangeStart(status);
			} else if (phase == 1) {
				statusListener.onMapStatusChange(status);
			} else {
				statusListener.onMapStatusChangeFinish(status);
			}
		}
	}

	void tap(int x, int y)
	{
		Marker hit = null;
		for (Marker marker : markers) {
			Point p = getProjection().toScreenLocation(marker.options.position);
			Bitmap icon = marker.options.icon == null ? null : marker.options.icon.getBitmap(view.getResources());
			int w = icon == null ? 40 : icon.getWidth(), h = icon == null ? 40 : icon.getHeight();
			if (x >= p.x - w / 2 && x <= p.x + w / 2 && y >= p.y - h && y <= p.y && (hit == null || marker.options.zIndex >= hit.options.zIndex)) {
				hit = marker;
			}
		}
		if (hit != null && markerClickListener != null && markerClickListener.onMarkerClick(hit)) {
			return;
		}
		if (hit == null && mapClickListener != null) {
			mapClickListener.onMapClick(getProjection().fromScreenLocation(new Point(x, y)));
		}
	}
}
