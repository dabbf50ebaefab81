// Stand-in for the Baidu map SDK's BaiduMap (not served): keeps the map's type, status and overlays
// and draws nothing. A tap on its view reaches the click listener as the point under the finger.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {
	public static final int MAP_TYPE_NORMAL = 1;

	private final MapView view;
	final List<Overlay> overlays = new ArrayList<>();
	int mapType = MAP_TYPE_NORMAL;
	MapStatus status = new MapStatus(new LatLng(39.915, 116.404), 12f);
	boolean myLocationEnabled;
	private OnMapClickListener clickListener;

	public interface OnMapClickListener {
		void onMapClick(LatLng point);

		boolean onMapPoiClick(MapPoi poi);
	}

	BaiduMap(MapView view) {
		this.view = view;
	}

	public void setMapType(int mapType) {
		this.mapType = mapType;
	}

	public void setMapStatus(MapStatusUpdate update) {
		status = update.applyTo(status, view.getWidth(), view.getHeight());
	}

	/** There is no picture to animate: the status changes at once. */
	public void animateMapStatus(MapStatusUpdate update) {
		setMapStatus(update);
	}

	public void setMyLocationEnabled(boolean enabled) {
		myLocationEnabled = enabled;
	}

	public Overlay addOverlay(OverlayOptions options) {
		Overlay overlay = new Overlay(this, options);
		overlays.add(overlay);
		return overlay;
	}

	public void clear() {
		overlays.clear();
	}

	public void setOnMapClickListener(OnMapClickListener listener) {
		clickListener = listener;
	}

	/** A tap at view pixel (x, y): the point there, from the centre and zoom of the status. */
	void tap(float x, float y) {
		if (clickListener == null || status.target == null) {
			return;
		}
		double metresPerPixel = MapStatusUpdateFactory.EQUATOR_METRES_PER_PIXEL
				* Math.cos(Math.toRadians(status.target.latitude)) / Math.pow(2, status.zoom);
		double north = (view.getHeight() / 2f - y) * metresPerPixel;
		double east = (x - view.getWidth() / 2f) * metresPerPixel;
		double lat = status.target.latitude + Math.toDegrees(north / 6371008.8);
		double lng = status.target.longitude + Math.toDegrees(east / (6371008.8 * Math.cos(Math.toRadians(status.target.latitude))));
		clickListener.onMapClick(new LatLng(lat, lng));
	}
}
