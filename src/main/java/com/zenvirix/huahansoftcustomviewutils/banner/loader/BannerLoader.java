package com.zenvirix.huahansoftcustomviewutils.banner.loader;

import com.zenvirix.huahansoftcustomviewutils.banner.holder.BannerViewHolder;

/** Loads one banner page; see {@link BannerViewHolder}. */
public interface BannerLoader<T> extends BannerViewHolder<T> {
}
