package com.zenvirix.carguard.model;

import com.albetia.hhbaseutils.image.ImageInfo;

import java.io.Serializable;

/**
 * BaseResponse2 is not Serializable, so code, msg and result come back as 0 and null after
 * deserialization.
 */
public class ProfileExtra extends BaseResponse2 implements ImageInfo, Serializable {
	private String firstValue;
	private String secondValue;
	private String thirdValue;

	/**
	 * Stores the string unchanged; no JSON is read.
	 */
	public void parse(String json) {
		this.firstValue = json;
	}

	public void setSecondValue(String secondValue) {
		this.secondValue = secondValue;
	}

	public void setThirdValue(String thirdValue) {
		this.thirdValue = thirdValue;
	}

	@Override
	public String getThumbImage() {
		return secondValue;
	}

	@Override
	public String getBigImage() {
		return secondValue;
	}


	@Override
	public String getSourceImage() {
		return thirdValue;
	}
}
