// Replacement of the Baidu map SDK's MarkerOptions: builder of a Marker.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MarkerOptions extends OverlayOptions
{
	LatLng position;
	BitmapDescriptor icon;
	int zIndex;
	String title;

	public MarkerOptions position(LatLng position)
	{
		this.position = position;
		return this;
	}

	public MarkerOptions icon(BitmapDescriptor icon)
	{
		this.icon = icon;
		return this;
	}

	public MarkerOptions zIndex(int zIndex)
	{
		this.zIndex = zIndex;
		return this;
	}

	/** The stand-in map is flat; the flag is ignored. */
	public MarkerOptions perspective(boolean perspective)
	{
		return this;
	}

	public MarkerOptions title(String title)
	{
		this.title = title;
		return this;
	}
}
