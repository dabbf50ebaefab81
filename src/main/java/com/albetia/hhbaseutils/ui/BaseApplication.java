package com.albetia.hhbaseutils.ui;

import android.app.Application;
import android.graphics.Color;

/**
 * Application base of the library; the app supplies the default title-bar colour.
 */
public abstract class BaseApplication extends Application {
	/** Background colour of every page's default title bar, read by the bar when it is built. */
	public static int titleBarColor = Color.WHITE;

	@Override
	public void onCreate() {
		super.onCreate();
		titleBarColor = getTitleBarColor();
	}

	protected abstract int getTitleBarColor();
}
