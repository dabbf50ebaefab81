/*
 * Holds one picture as three path strings behind the ImageInfo and GalleryItem getters: image URL
 * and thumbnail both return imagePath, the big image returns remoteUrl, and the source image
 * returns localPath.
 */
package com.zenvirix.carguard.base.setting.share;

import com.albetia.hhbaseutils.image.ImageInfo;
import com.zenvirix.carguard.base.common.GalleryItem;

public class ImageItem implements ImageInfo, GalleryItem {

	private String localPath, remoteUrl, imagePath;

	public void setLocalPath(String localPath) {
		this.localPath = localPath;
	}

	public String getImagePath() {
		return imagePath;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	@Override
	public String getImageUrl() {
		return imagePath;
	}

	public void setRemoteUrl(String remoteUrl) {
		this.remoteUrl = remoteUrl;
	}

	@Override
	public String getThumbImage() {
		return imagePath;
	}

	@Override
	public String getBigImage() {
		return remoteUrl;
	}

	@Override
	public String getSourceImage() {
		return localPath;
	}

}
