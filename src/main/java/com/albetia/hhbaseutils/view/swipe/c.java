package com.albetia.hhbaseutils.view.swipe;

/** Builds the swipe menu of the rows of one view type. */
public interface c {
	/** Adds items to {@code menu}; false gives those rows no menu. */
	boolean a(a_2 menu, int viewType);
}
