// Stand-in for the Baidu search SDK's GeoCoder (not served): reverse-geocodes a point from the table
// of places in stubs/places.txt (the nearest place gives the address, the five nearest are the POIs)
// and answers on the main thread.
package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.utils.StandInPlaces;

import java.util.ArrayList;
import java.util.List;

public class GeoCoder {
	private OnGetGeoCoderResultListener listener;
	private boolean destroyed;

	private GeoCoder() {
	}

	public static GeoCoder newInstance() {
		return new GeoCoder();
	}

	public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
		this.listener = listener;
	}

	/** Releases the coder: answers still on their way are not delivered. */
	public void destroy() {
		destroyed = true;
	}

	public boolean reverseGeoCode(ReverseGeoCodeOption option) {
		final ReverseGeoCodeResult result = new ReverseGeoCodeResult();
		List<StandInPlaces.Place> near = option.location == null ? new ArrayList<StandInPlaces.Place>()
				: StandInPlaces.nearest(option.location, 5);
		if (near.isEmpty()) {
			result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
		} else {
			result.location = option.location;
			result.address = near.get(0).address();
			result.businessCircle = near.get(0).businessCircle;
			result.poiList = new ArrayList<>();
			for (StandInPlaces.Place p : near) {
				PoiInfo poi = new PoiInfo();
				poi.name = p.name;
				poi.city = p.city;
				poi.address = p.street + " " + p.streetNumber;
				result.poiList.add(poi);
			}
		}
		final OnGetGeoCoderResultListener target = listener;
		new Handler(Looper.getMainLooper()).post(() -> {
			if (target != null && !destroyed) {
				target.onGetReverseGeoCodeResult(result);
			}
		});
		return true;
	}
}
