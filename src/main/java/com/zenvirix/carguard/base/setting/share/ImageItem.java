package com.zenvirix.carguard.base.setting.share;

import com.albetia.hhbaseutils.interfaces.ImageBrowseItem;
import com.zenvirix.carguard.base.common.GalleryItem;

public class ImageItem implements ImageBrowseItem, GalleryItem {

	private String localPath, remoteUrl, imagePath;

	public void setLocalPath(String localPath) {
		this.localPath = localPath;
	}

	@Override
	public String getImagePath() {
		return imagePath;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	public void setRemoteUrl(String remoteUrl) {
		this.remoteUrl = remoteUrl;
	}

	@Override
	public String getRemoteUrl() {
		return imagePath;
	}

	@Override
	public String getPreviewPath() {
		return remoteUrl;
	}

	@Override
	public String getLocalPath() {
		return localPath;
	}

}
