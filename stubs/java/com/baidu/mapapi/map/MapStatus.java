// Replacement of the Baidu map SDK's MapStatus: the map state reported to listeners (its centre).
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MapStatus
{
	public final LatLng target;

	MapStatus(LatLng target)
	{
		this.target = target;
	}
}
