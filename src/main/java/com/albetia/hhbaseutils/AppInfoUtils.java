package com.albetia.hhbaseutils;

import android.content.Context;
import android.content.pm.PackageManager;

public class AppInfoUtils {

	public static String getVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	/** Version code of packageName, or of this app when it is null; 0 when not installed. */
	public static int getVersionCode(Context context, String packageName) {
		try {
			return context.getPackageManager().getPackageInfo(
					packageName == null ? context.getPackageName() : packageName, 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return 0;
		}
	}
}
