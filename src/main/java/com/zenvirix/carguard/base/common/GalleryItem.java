package com.zenvirix.carguard.base.common;

/**
 * <p>
 * Title: GalleryItem
 * </p>
 * <p>
 * Description:公共适配器需要的类使用实现的接口
 * </p>
 */
public interface GalleryItem {

	/**
	 * 获得图片的路径或者网络地址
	 * */
	public String getImageUrl();
}
