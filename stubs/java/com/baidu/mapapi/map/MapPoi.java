// Stand-in for the Baidu map SDK's MapPoi (not served). The stand-in map shows no POIs, so none is
// ever tapped; the type is what BaiduMap.OnMapClickListener names.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class MapPoi {
	private final LatLng position;

	MapPoi(LatLng position) {
		this.position = position;
	}

	public LatLng getPosition() {
		return position;
	}
}
