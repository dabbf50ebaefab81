package com.albetia.hhbaseutils.listener;

import com.albetia.hhbaseutils.view.BasePager;

/** Told when a paged view shows another page. */
public interface OnPageChangedListener {
	void onPageChanged(BasePager pager, int page);
}
