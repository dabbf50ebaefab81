package com.zenvirix.huahansoftcustomviewutils.flowlayout;

import android.view.View;

import java.util.List;

/** A {@link TagAdapter} whose tag views are made by {@link #a(a_2, int, Object)}. */
public abstract class b<T> extends TagAdapter<T> {

	public b(List<T> data) {
		super(data);
	}

	public abstract View a(a_2 parent, int position, T t);

	@Override
	public View getView(FlowLayout parent, int position, T t) {
		return a((a_2) parent, position, t);
	}
}
