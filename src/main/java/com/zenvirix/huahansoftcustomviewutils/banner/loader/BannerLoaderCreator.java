package com.zenvirix.huahansoftcustomviewutils.banner.loader;

/** Makes a new loader for each banner page. */
public interface BannerLoaderCreator {
	BannerLoader createLoader();
}
