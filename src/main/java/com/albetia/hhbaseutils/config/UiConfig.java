package com.albetia.hhbaseutils.config;

import android.graphics.Color;

/** Settings the app writes at start-up and the library's pages read. */
public class UiConfig {

	public static class Settings {
		/** Title text size in sp. */
		public static int titleTextSize = 18;
		public static int titleTextColor = Color.BLACK;
		/** Drawable of the title bar's back view; 0 for none. */
		public static int backIconRes;
		public static int webViewBackgroundColor = Color.WHITE;
		public static int videoPlayType = 1;
	}
}
