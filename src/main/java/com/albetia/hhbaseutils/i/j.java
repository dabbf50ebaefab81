package com.albetia.hhbaseutils.i;

/** A page of a paged view; the library hands it to {@link com.albetia.hhbaseutils.g.j}. */
public class j {
}
