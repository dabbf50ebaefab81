package com.albetia.hhbaseutils.view;

/**
 * A page of a paged view; the library hands it to
 * {@link com.albetia.hhbaseutils.listener.OnPageChangedListener}.
 */
public class BasePager {
}
