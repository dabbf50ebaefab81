/*
 * Finds a child view by id, with the cast inferred from the caller's target type.
 */
package com.albetia.hhbaseutils;

import android.view.View;

public class ViewHelper {

	public static <T extends View> T findView(View parent, int id) {
		return parent.findViewById(id);
	}
}
