// Replacement of the Baidu map SDK's Projection: converts between positions and MapView pixels,
// linearly around the map centre (BaiduMap.DEGREES_PER_PIXEL).
package com.baidu.mapapi.map;

import android.graphics.Point;

import com.baidu.mapapi.model.LatLng;

public class Projection
{
	private final BaiduMap map;

	Projection(BaiduMap map)
	{
		this.map = map;
	}

	public Point toScreenLocation(LatLng position)
	{
		return new Point((int) Math.round(map.view.getWidth() / 2.0 + (position.longitude - map.target.longitude) / BaiduMap.DEGREES_PER_PIXEL),
				(int) Math.round(map.view.getHeight() / 2.0 - (position.latitude - map.target.latitude) / BaiduMap.DEGREES_PER_PIXEL));
	}

	public LatLng fromScreenLocation(Point point)
	{
		return new LatLng(map.target.latitude - (point.y - map.view.getHeight() / 2.0) * BaiduMap.DEGREES_PER_PIXEL,
				map.target.longitude + (point.x - map.view.getWidth() / 2.0) * BaiduMap.DEGREES_PER_PIXEL);
	}
}
