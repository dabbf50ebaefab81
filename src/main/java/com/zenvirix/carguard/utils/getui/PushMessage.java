/*
 * Holds one push payload parsed from JSON. It is Serializable so it can travel as the "model"
 * Intent extra to the dialog screen.
 */
package com.zenvirix.carguard.utils.getui;

import com.zenvirix.carguard.model.BaseResponse2;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Describe:推送消息
 */

public class PushMessage extends BaseResponse2 implements Serializable {
	private String title;
	private String content;
	private String messageId;
	private String type;
	private String logId;
	private String infoUrl;

	/**
	 * optString turns each missing key into an empty string. Malformed JSON is printed and leaves
	 * the fields unchanged, which is null on a new instance.
	 */
	public void parse(String json) {
		try {
			JSONObject jsonObject = new JSONObject(json);
			this.title = jsonObject.optString("title");
			this.content = jsonObject.optString("content");
			this.messageId = jsonObject.optString("id");
			this.type = jsonObject.optString("type");
			this.logId = jsonObject.optString("logid");
			this.infoUrl = jsonObject.optString("info_url");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public String getInfoUrl() {
		return infoUrl;
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

}
