/*
 * Turns a JSON array string into a list of Advert items, passing each field through the inherited
 * decode before it is stored. It also exposes the three image addresses through the ImageInfo
 * getters, so image-loading code can read the big, thumbnail and source images.
 */
package com.zenvirix.carguard.model;

import android.text.TextUtils;

import com.albetia.hhbaseutils.image.ImageInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Advert extends BaseResponse2 implements ImageInfo {
	private String linkUrl;
	private String keyId;
	private String advertType;
	private String advertTitle;
	private String sourceImg;
	private String bigImg;
	private String thumbImg;
	private String advertId;

	/**
	 * Reads the json argument itself rather than the inherited result field. Empty or null input
	 * returns null; input that is not a valid JSON array fails in the JSONArray constructor and
	 * returns an empty list.
	 */
	public List<Advert> parse(String json) {
		List<Advert> list = null;
		if (!TextUtils.isEmpty(json)) {
			list = new ArrayList<>();
			try {
				JSONArray array = new JSONArray(json);
				for (int i = 0; i < array.length(); i++) {
					JSONObject obj = array.optJSONObject(i);
					Advert item = new Advert();
					item.linkUrl = decode(obj.optString("link_url"));
					item.keyId = decode(obj.optString("key_id"));
					item.advertType = decode(obj.optString("advert_type"));
					item.sourceImg = decode(obj.optString("source_img"));
					item.bigImg = decode(obj.optString("big_img"));
					item.thumbImg = decode(obj.optString("thumb_img"));
					item.advertTitle = decode(obj.optString("advert_title"));
					item.advertId = decode(obj.optString("advert_id"));
					list.add(item);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return list;
	}

	public String getLinkUrl() {
		return linkUrl;
	}

	public String getKeyId() {
		return keyId;
	}

	public String getAdvertType() {
		return advertType;
	}

	public String getAdvertTitle() {
		return advertTitle;
	}

	@Override
	public String getBigImage() {
		return bigImg;
	}

	@Override
	public String getThumbImage() {
		return thumbImg;
	}

	@Override
	public String getSourceImage() {
		return sourceImg;
	}
}
