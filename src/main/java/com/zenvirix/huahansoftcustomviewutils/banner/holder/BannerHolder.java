package com.zenvirix.huahansoftcustomviewutils.banner.holder;

import com.zenvirix.huahansoftcustomviewutils.banner.loader.BannerLoader;

/** A banner page view holder that serves both kinds of creator. */
public interface BannerHolder<T> extends BannerLoader<T> {
}
