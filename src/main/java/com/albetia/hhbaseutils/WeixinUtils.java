/*
 * Checks whether the com.tencent.mm package is installed, via AppUtils.
 */
package com.albetia.hhbaseutils;

import android.content.Context;

public class WeixinUtils {

	public static boolean isWeixinInstalled(Context context) {
		return AppUtils.isAppInstalled(context, "com.tencent.mm");
	}
}
