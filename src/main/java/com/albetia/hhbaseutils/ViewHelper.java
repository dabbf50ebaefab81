package com.albetia.hhbaseutils;

import android.view.View;

public class ViewHelper {

	@SuppressWarnings("unchecked")
	public static <T extends View> T findView(View parent, int id) {
		return (T) parent.findViewById(id);
	}
}
