// Stand-in for the Baidu map SDK's SDKInitializer (not served): keeps the application context that
// the map stand-ins (BitmapDescriptorFactory) use; no key check, no native libraries.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
	private static Context context;

	public static void initialize(Context context) {
		SDKInitializer.context = context.getApplicationContext();
	}

	public static Context getContext() {
		return context;
	}
}
