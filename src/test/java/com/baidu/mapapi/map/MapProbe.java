package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/** Test helper: what the map stand-in holds (its markers' positions and its status). */
public final class MapProbe {
	private MapProbe() {
	}

	public static List<LatLng> markers(MapView view) {
		List<LatLng> out = new ArrayList<>();
		for (Overlay o : view.getMap().overlays) {
			out.add(((MarkerOptions) o.options).position);
		}
		return out;
	}

	public static MapStatus status(MapView view) {
		return view.getMap().status;
	}
}
