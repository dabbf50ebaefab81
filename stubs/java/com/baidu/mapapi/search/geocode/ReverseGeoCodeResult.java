// Stand-in for the Baidu search SDK's ReverseGeoCodeResult (not served): the point looked up, the
// address and business circle of the nearest place, and the places around it, nearest first.
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.List;

public class ReverseGeoCodeResult extends SearchResult {
	LatLng location;
	String address;
	String businessCircle;
	List<PoiInfo> poiList;

	public LatLng getLocation() {
		return location;
	}

	public String getAddress() {
		return address;
	}

	public String getBusinessCircle() {
		return businessCircle;
	}

	public List<PoiInfo> getPoiList() {
		return poiList;
	}
}
