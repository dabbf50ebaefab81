package com.albetia.hhbaseutils.view.swipe;

/** Builds the swipe menu of the rows of one view type. */
public interface SwipeMenuCreator {
	/** Adds items to {@code menu}; false gives those rows no menu. */
	boolean create(SwipeMenu menu, int viewType);
}
