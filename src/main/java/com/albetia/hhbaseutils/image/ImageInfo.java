package com.albetia.hhbaseutils.image;

import java.io.Serializable;

/** One image of a banner, gallery or the image browser: thumbnail, big and source URL or path. */
public interface ImageInfo extends Serializable {
	String getThumbImage();

	String getBigImage();

	String getSourceImage();
}
