/*
 * Reports the device manufacturer and model from Build constants.
 */
package com.albetia.hhbaseutils;

import android.os.Build;

public class PhoneInfoUtils {

	public static String getPhoneMaker() {
		return Build.MANUFACTURER;
	}

	public static String getPhoneModel() {
		return Build.MODEL;
	}
}
