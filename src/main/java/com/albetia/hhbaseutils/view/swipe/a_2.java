package com.albetia.hhbaseutils.view.swipe;

import java.util.ArrayList;
import java.util.List;

/** The swipe menu of one list row: the items its creator added, left to right. */
public class a_2 {
	final List<d> items = new ArrayList<>();

	/** Adds an item. */
	public void a(d item) {
		items.add(item);
	}
}
