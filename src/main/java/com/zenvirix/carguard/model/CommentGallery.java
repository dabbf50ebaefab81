/*
 * One comment image with an id, a thumbnail URL and a large-image URL. The values are filled
 * through the setters and read through ImageInfo; getSourceImage gives the large-image URL.
 */
package com.zenvirix.carguard.model;

import com.albetia.hhbaseutils.image.ImageInfo;

import java.io.Serializable;

public class CommentGallery extends BaseResponse2 implements ImageInfo, Serializable {
	private String galleryId;
	private String thumbImg;
	private String bigImg;

	public void setGalleryId(String galleryId) {
		this.galleryId = galleryId;
	}

	public void setThumbImg(String thumbImg) {
		this.thumbImg = thumbImg;
	}

	public void setBigImg(String bigImg) {
		this.bigImg = bigImg;
	}

	@Override
	public String getThumbImage() {
		return thumbImg;
	}

	@Override
	public String getBigImage() {
		return thumbImg;
	}


	@Override
	public String getSourceImage() {
		return bigImg;
	}
}
