package com.albetia.hhbaseutils.state;

/** State of a page's content: being loaded, shown, empty, or failed to load. */
public enum LoadState {
	LOADING, SUCCESS, NODATA, FAILED
}
