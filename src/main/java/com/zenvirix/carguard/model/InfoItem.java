/*
 * Parses the result field of a response envelope into a list of info entries. The public json
 * constructor fills code and result through the base class. parseList then reads result as a JSON
 * array and builds one entry per element with the private no-arg constructor, so entries carry
 * only decoded fields and no envelope of their own.
 */
package com.zenvirix.carguard.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InfoItem extends BaseResponse2 {

	private String typeImg;
	private String infoUrl;
	private String addTime;
	private String content;
	private String type;
	private String logoId;
	private String title;
	private String infoId;
	private String isRead;
	private String state;

	/**
	 * Kept private so entries are made only inside parseList, where they receive decoded fields
	 * but no envelope data.
	 */
	private InfoItem() {
	}

	public InfoItem(String json) {
		super(json);
	}

	public ArrayList<InfoItem> parseList() {

		ArrayList<InfoItem> result = new ArrayList<>();
		try {
			// A result that is not a JSON array throws here and leaves the list empty; this
			// includes the empty string the base class sets on bad input.
			JSONArray array = new JSONArray(this.result);

			for (int i = 0; i < array.length(); i++) {
				// getJSONObject throws on a non-object element and ends the loop; entries added
				// before that element are still returned.
				JSONObject tmp = array.getJSONObject(i);
				InfoItem item = new InfoItem();
				item.setTypeImg(decode(tmp.optString("type_img")));
				item.setInfoUrl(decode(tmp.optString("info_url")));
				item.setAddTime(decode(tmp.optString("add_time")));
				item.setContent(decode(tmp.optString("content")));
				item.setType(decode(tmp.optString("type")));
				item.setLogoId(decode(tmp.optString("logo_id")));
				item.setTitle(decode(tmp.optString("title")));
				item.setInfoId(decode(tmp.optString("info_id")));
				item.setIsRead(decode(tmp.optString("is_read")));
				item.setState(decode(tmp.optString("state")));
				result.add(item);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	public String getTypeImg() {
		return typeImg;
	}

	public String getInfoUrl() {
		return infoUrl;
	}

	public String getAddTime() {
		return addTime;
	}

	public String getContent() {
		return content;
	}

	public String getType() {
		return type;
	}

	public String getTitle() {
		return title;
	}

	public String getInfoId() {
		return infoId;
	}

	public String getState() {
		return state;
	}

	public void setTypeImg(String typeImg) {
		this.typeImg = typeImg;
	}

	public void setInfoUrl(String infoUrl) {
		this.infoUrl = infoUrl;
	}

	public void setAddTime(String addTime) {
		this.addTime = addTime;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setLogoId(String logoId) {
		this.logoId = logoId;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setInfoId(String infoId) {
		this.infoId = infoId;
	}

	public void setIsRead(String isRead) {
		this.isRead = isRead;
	}

	public void setState(String state) {
		this.state = state;
	}
}
