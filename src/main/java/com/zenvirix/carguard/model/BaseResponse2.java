/*
 * Holds the code, msg and result envelope of a JSON response, filled by the json constructor, and
 * gives subclass parsers the shared decode helper.
 */
package com.zenvirix.carguard.model;

import android.text.TextUtils;

import com.albetia.hhbaseutils.EncryptUtils;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseResponse2<T> {
	private int code;
	public String result;
	private String msg;

	public BaseResponse2() {
	}

	public BaseResponse2(String json) {
		parse(json);
	}

	/**
	 * Empty, null or malformed input sets code to -1 with empty msg and result; a missing code
	 * reads as 0.
	 */
	private void parse(String json) {
		if (TextUtils.isEmpty(json)) {
			code = -1;
			msg = "";
			result = "";
		} else {
			try {
				JSONObject obj = new JSONObject(json);
				code = obj.optInt("code");
				msg = obj.optString("msg");
				result = obj.optString("result", "");
			} catch (JSONException e) {
				code = -1;
				msg = "";
				result = "";
			}
		}
	}

	public int getCode() {
		return code;
	}

	public String decode(String s) {
		return EncryptUtils.decode(s);
	}
}
