package com.zenvirix.carguard.api;

import android.text.TextUtils;

import com.albetia.hhbaseutils.EncryptUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {
	/**
	 * 解析json返回状态码
	 * @param result
	 * @return
	 */
	public static int parseCode(String result){
		// Returns -1 when no code can be read, which callers cannot tell apart from a code of -1.
		return parseIntField(result,"code");
	};
	/**
	 * 解析出json中某一个字段对应的整型数据
	 * @param result
	 * @param field
	 * @return
	 */
	public static int parseIntField(String result,String field){
		int value = -1;
		if (!TextUtils.isEmpty(result)) {
			try {
				JSONObject object = new JSONObject(result);
				// Reads the field as a string, so both "200" and 200 in the JSON parse.
				value = Integer.valueOf(object.getString(field));
			} catch (JSONException | NumberFormatException e) {
				e.printStackTrace();
			}
		}
		return value;
	}
	/**
	 * 解析嵌套的json字符串
	 * @param json
	 * @param outerKey
	 * @param innerKey
	 * @return
	 */
	public static String getNestedString(String json,String outerKey,String innerKey){
		String result = "";
		try {
			result = new JSONObject(json).getString(outerKey);
			// With an empty innerKey, the outerKey value itself is decoded. Otherwise that value is
			// parsed as JSON and its innerKey field is decoded. Any failure gives "".
			if (TextUtils.isEmpty(innerKey)) {
				result = EncryptUtils.decode(result);
			}else {
				result = EncryptUtils.decode(new JSONObject(result).getString(innerKey));
			}
		} catch (Exception e) {
			e.printStackTrace();
			result = "";
		}
		return result;
	}
	/**
	 * 从jsonResult 中解析某一个字段的方法
	 * @param jsonResult
	 * @param field
	 * @return
	 */
	public static String getOptString(String jsonResult, String field) {
		String result = "";
		if (!TextUtils.isEmpty(jsonResult)) {
			try {
				JSONObject object = new JSONObject(jsonResult);
				result = object.optString(field);
				// A missing field or invalid JSON gives "".
				if (TextUtils.isEmpty(result)) {
					result = "";
				}
			} catch (JSONException e) {
				e.printStackTrace();
				result = "";
			}
		}
		return result;
	}
}
