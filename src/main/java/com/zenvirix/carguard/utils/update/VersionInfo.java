/*
 * Parses an app version check response into a version record. The response JSON carries a "result"
 * field whose string value is itself JSON. Each field of that inner JSON is decoded with
 * EncryptUtils.decode before it is stored.
 */
package com.zenvirix.carguard.utils.update;

import android.text.TextUtils;

import com.albetia.hhbaseutils.EncryptUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class VersionInfo {

	private String mustUpdate;
	private String updateTime;
	private String itunesUrl;
	private String updateContent;
	private String versionNumber;
	private String versionName;

	/**
	 * Returns null for empty input, for a missing or empty "result", or when the outer JSON fails
	 * to parse.
	 */
	public static VersionInfo parse(String result) {
		VersionInfo versionInfo = null;
		if (!TextUtils.isEmpty(result)) {
			try {
				JSONObject jsonObject = new JSONObject(result);
				// optString returns an empty string when "result" is absent, and the next check
				// treats that as no result.
				String resultJson = jsonObject.optString("result");
				if (!TextUtils.isEmpty(resultJson)) {
					versionInfo = new VersionInfo();
					// If this inner parse fails, the instance already created here is returned
					// with every field null.
					JSONObject jsonObj = new JSONObject(resultJson);
					// A missing key comes back from optString as "" before it is passed to
					// EncryptUtils.decode.
					versionInfo.setVersionNumber(EncryptUtils.decode(jsonObj.optString("version_num")));
					versionInfo.setVersionName(EncryptUtils.decode(jsonObj.optString("version_name")));
					versionInfo.setUpdateContent(EncryptUtils.decode(jsonObj.optString("update_content")));
					versionInfo.setItunesUrl(EncryptUtils.decode(jsonObj.optString("itunes_url")));
					versionInfo.setUpdateTime(EncryptUtils.decode(jsonObj.optString("update_time")));
					// is_must_update is kept as the decoded string; no boolean conversion happens
					// here.
					versionInfo.setMustUpdate(EncryptUtils.decode(jsonObj.optString("is_must_update")));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return versionInfo;

	}

	public String getMustUpdate() {
		return mustUpdate;
	}

	public void setMustUpdate(String mustUpdate) {
		this.mustUpdate = mustUpdate;
	}

	public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}

	public String getItunesUrl() {
		return itunesUrl;
	}

	public void setItunesUrl(String itunesUrl) {
		this.itunesUrl = itunesUrl;
	}

	public String getUpdateContent() {
		return updateContent;
	}

	public void setUpdateContent(String updateContent) {
		this.updateContent = updateContent;
	}

	public String getVersionNumber() {
		return versionNumber;
	}

	public void setVersionNumber(String versionNumber) {
		this.versionNumber = versionNumber;
	}

	public String getVersionName() {
		return versionName;
	}

	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}
}
