package com.albetia.hhbaseutils;

import android.content.Context;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

/**
 * Baidu location helpers: whether a fix succeeded, and a one-shot locator that asks for the address,
 * hands the first fix to its listener and stops.
 */
public class LocationUtils {
	private final LocationClient client;

	public interface OnLocationListener {
		void onLocation(BDLocation location);
	}

	private LocationUtils(Context context, int scanSpan) {
		client = new LocationClient(context.getApplicationContext());
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
		option.setCoorType("bd09ll");
		option.setScanSpan(scanSpan);
		option.setIsNeedAddress(true);
		client.setLocOption(option);
	}

	/** A non-null fix from GPS, the network or the offline data. */
	public static boolean isLocationSuccess(BDLocation location) {
		if (location == null) {
			return false;
		}
		int type = location.getLocType();
		return type == BDLocation.TypeGpsLocation || type == BDLocation.TypeNetWorkLocation
				|| type == BDLocation.TypeOffLineLocation;
	}

	public static LocationUtils with(Context context, int scanSpan) {
		return new LocationUtils(context, scanSpan);
	}

	public LocationUtils startLocation(final OnLocationListener listener) {
		client.registerLocationListener(new BDLocationListener() {
			@Override
			public void onReceiveLocation(BDLocation location) {
				client.stop();
				listener.onLocation(location);
			}

			@Override
			public void onConnectHotSpotMessage(String connectWifiMac, int hotSpotState) {
			}
		});
		client.start();
		return this;
	}
}
