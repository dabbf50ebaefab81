package com.zenvirix.huahansoftcustomviewutils.banner.holder;

import android.content.Context;
import android.view.View;

/** Makes the view of one banner page and fills it with that page's data. */
public interface BannerViewHolder<T> {
	View createView(Context context);

	void updateView(Context context, int position, T data);
}
