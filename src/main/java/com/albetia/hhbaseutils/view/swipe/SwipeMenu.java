package com.albetia.hhbaseutils.view.swipe;

import java.util.ArrayList;
import java.util.List;

/** The swipe menu of one list row: the items its creator added, left to right. */
public class SwipeMenu {
	final List<SwipeMenuItem> items = new ArrayList<>();

	/** Adds an item. */
	public void addMenuItem(SwipeMenuItem item) {
		items.add(item);
	}
}
