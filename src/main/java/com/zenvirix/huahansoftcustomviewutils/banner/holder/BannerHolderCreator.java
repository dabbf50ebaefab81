package com.zenvirix.huahansoftcustomviewutils.banner.holder;

/** Makes a new holder for each banner page. */
public interface BannerHolderCreator {
	BannerViewHolder createViewHolder();
}
