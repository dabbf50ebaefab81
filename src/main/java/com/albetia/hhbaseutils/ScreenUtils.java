/*
 * Reads the display width in pixels from the resources' display metrics.
 */
package com.albetia.hhbaseutils;

import android.content.Context;

public class ScreenUtils {

	/** Display width in pixels. */
	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}
}
