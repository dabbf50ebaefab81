// Stand-in for the Baidu map SDK's MapStatusUpdateFactory (not served). Zoom levels are those of a
// 256-pixel web-mercator map (level z: 156543 m per pixel at the equator / 2^z), clamped to 3..21.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.baidu.mapapi.utils.DistanceUtil;

public final class MapStatusUpdateFactory {
	static final double EQUATOR_METRES_PER_PIXEL = 156543.03;

	private MapStatusUpdateFactory() {
	}

	public static MapStatusUpdate newMapStatus(final MapStatus status) {
		return new MapStatusUpdate() {
			@Override
			MapStatus applyTo(MapStatus current, int w, int h) {
				return new MapStatus(status.target != null ? status.target : current.target,
						Float.isNaN(status.zoom) ? current.zoom : status.zoom);
			}
		};
	}

	public static MapStatusUpdate newLatLng(final LatLng target) {
		return new MapStatusUpdate() {
			@Override
			MapStatus applyTo(MapStatus current, int w, int h) {
				return new MapStatus(target, current.zoom);
			}
		};
	}

	public static MapStatusUpdate zoomTo(final float zoom) {
		return new MapStatusUpdate() {
			@Override
			MapStatus applyTo(MapStatus current, int w, int h) {
				return new MapStatus(current.target, zoom);
			}
		};
	}

	public static MapStatusUpdate zoomBy(final float amount) {
		return new MapStatusUpdate() {
			@Override
			MapStatus applyTo(MapStatus current, int w, int h) {
				return new MapStatus(current.target, current.zoom + amount);
			}
		};
	}

	/** Centres the bounds and picks the largest zoom that shows them in width x height pixels. */
	public static MapStatusUpdate newLatLngBounds(final LatLngBounds bounds, final int width, final int height) {
		return new MapStatusUpdate() {
			@Override
			MapStatus applyTo(MapStatus current, int w, int h) {
				LatLng center = bounds.getCenter();
				double spanX = DistanceUtil.getDistance(new LatLng(center.latitude, bounds.southwest.longitude),
						new LatLng(center.latitude, bounds.northeast.longitude));
				double spanY = DistanceUtil.getDistance(new LatLng(bounds.southwest.latitude, center.longitude),
						new LatLng(bounds.northeast.latitude, center.longitude));
				double metresPerPixel = Math.max(spanX / Math.max(1, width), spanY / Math.max(1, height));
				float zoom = metresPerPixel <= 0 ? current.zoom : (float) (Math.log(EQUATOR_METRES_PER_PIXEL
						* Math.cos(Math.toRadians(center.latitude)) / metresPerPixel) / Math.log(2));
				return new MapStatus(center, zoom);
			}
		};
	}
}
