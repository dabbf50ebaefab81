package com.albetia.hhbaseutils.model;

import android.graphics.Bitmap;

import java.io.Serializable;

/** Content of one share: title, description, link, image and thumbnail. */
public class ShareModel implements Serializable {
	private String title;
	private String description;
	private String linkUrl;
	private String imagePath;
	/** Not serialised: a page that receives the model sets it again. */
	private transient Bitmap bitmap;
	/** 0 or 1: which list of share targets the share page builds. */
	private int shareStyle;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getLinkUrl() {
		return linkUrl;
	}

	public void setLinkUrl(String linkUrl) {
		this.linkUrl = linkUrl;
	}

	public String getImagePath() {
		return imagePath;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	public int getShareStyle() {
		return shareStyle;
	}
}
