// Replacement of the Baidu map SDK's Marker: an icon drawn at a position of the map.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class Marker
{
	final MarkerOptions options;

	Marker(MarkerOptions options)
	{
		this.options = options;
	}

	public String getTitle()
	{
		return options.title;
	}

	public LatLng getPosition()
	{
		return options.position;
	}
}
