/*
 * Lazily created singleton that passes device id and app version name lookups straight to the
 * shared utility classes, adding no caching of its own.
 */
package com.zenvirix.carguard.utils.update;

import android.content.Context;

import com.albetia.hhbaseutils.AppInfoUtils;
import com.albetia.hhbaseutils.DeviceUtils;

public class DeviceHelper {
	public static final String TAG = "com.zenvirix.carguard.utils.d.b";
	private static DeviceHelper instance;
	private boolean initialized = false;

	public static DeviceHelper getInstance() {
		if (instance == null) {
			instance = new DeviceHelper();
		}
		return instance;
	}

	public String getDeviceId(Context context) {
		return DeviceUtils.getDeviceId(context);
	}

	public String getVersionName(Context context) {
		return AppInfoUtils.getVersionName(context);
	}

}
