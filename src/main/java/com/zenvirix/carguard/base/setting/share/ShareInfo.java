/*
 * Wraps a server response string and, once parse is called, holds the share link, text and title
 * read from it.
 */
package com.zenvirix.carguard.base.setting.share;

import com.zenvirix.carguard.model.BaseResponse2;

import org.json.JSONException;
import org.json.JSONObject;

/**<p>分享的实体类</p>*/
public class ShareInfo extends BaseResponse2 {

	/**分享的url*/
	private String shareUrl;
	/**分享的内容*/
	private String shareContent;
	/**分享的标题*/
	private String shareTitle;

	public ShareInfo() {
	}

	public ShareInfo(String result) {
		super(result);
	}

	/**
	 * Reads share_url, share_content and share_title through decode, with missing keys reaching
	 * decode as empty strings; invalid JSON is only printed and leaves the fields null, and this
	 * is returned either way so construction and parsing can chain.
	 */
	public ShareInfo parse() {
		try {
			JSONObject obj = new JSONObject(result);
			shareUrl = decode(obj.optString("share_url"));
			shareContent = decode(obj.optString("share_content"));
			shareTitle = decode(obj.optString("share_title"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return this;
	}

	public String getShareUrl() {
		return shareUrl;
	}

	public String getShareContent() {
		return shareContent;
	}

	public String getShareTitle() {
		return shareTitle;
	}
}
