// Stand-in for the Baidu location SDK's BDLocation (not served): a network fix at the stand-in
// device position, with the address fields of the nearest place in stubs/places.txt and the places
// around it as POIs (each only when the option asked for it); or, for a device that gets no fix, the
// SDK's failed fix (server error, no position, no address).
package com.baidu.location;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.StandInPlaces;

import java.util.ArrayList;
import java.util.List;

public class BDLocation {
	public static final int TypeGpsLocation = 61;
	public static final int TypeOffLineLocation = 66;
	public static final int TypeNetWorkLocation = 161;
	public static final int TypeServerError = 167;

	private final LatLng position;
	private final int locType;
	private String province, city, district, street, streetNumber;
	private Address address;
	private List<Poi> poiList;

	BDLocation(LocationClientOption option) {
		LatLng device = StandInPlaces.devicePosition();
		locType = device == null ? TypeServerError : TypeNetWorkLocation;
		position = device == null ? new LatLng(4.9E-324, 4.9E-324) : device;
		List<StandInPlaces.Place> near = device == null ? new ArrayList<StandInPlaces.Place>()
				: StandInPlaces.nearest(position, 5);
		if (option.needAddress && !near.isEmpty()) {
			StandInPlaces.Place p = near.get(0);
			province = p.province;
			city = p.city;
			district = p.district;
			street = p.street;
			streetNumber = p.streetNumber;
			address = new Address(p.address());
		}
		if (option.needPoiList) {
			poiList = new ArrayList<>();
			for (StandInPlaces.Place p : near) {
				poiList.add(new Poi(p.name));
			}
		}
	}

	public double getLatitude() {
		return position.latitude;
	}

	public double getLongitude() {
		return position.longitude;
	}

	public int getLocType() {
		return locType;
	}

	public String getLocTypeDescription() {
		return locType == TypeServerError ? "Server location failed" : "NetWork location successful!";
	}

	public String getProvince() {
		return province;
	}

	public String getCity() {
		return city;
	}

	public String getDistrict() {
		return district;
	}

	public String getStreet() {
		return street;
	}

	public String getStreetNumber() {
		return streetNumber;
	}

	public Address getAddress() {
		return address;
	}

	public List<Poi> getPoiList() {
		return poiList;
	}
}
