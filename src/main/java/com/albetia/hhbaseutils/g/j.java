package com.albetia.hhbaseutils.g;

/** Told when a paged view shows another page. */
public interface j {
	void a(com.albetia.hhbaseutils.i.j pager, int page);
}
