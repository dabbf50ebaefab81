/*
 * Lists the service cities carried in the inherited result, each with an id, a name and a first
 * letter, all stored as decoded strings. parseList builds a fresh OpenCity for every array
 * element.
 */
package com.zenvirix.carguard.goodspackage;

import com.zenvirix.carguard.model.BaseResponse2;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OpenCity extends BaseResponse2 {

	/** 城市首字母 */
	private String firstLetter;
	/** 城市名称 */
	private String cityName;
	/** 城市编号 */
	private String cityId;

	public OpenCity() {
		super();
	}

	public OpenCity(String requestResult) {
		super(requestResult);
	}

	public List<OpenCity> parseList() {
		List<OpenCity> cities = null;
		// Code 100 parses result as a JSON array, code 101 returns an empty list, and any other
		// code returns null.
		if (100 == getCode()) {
			cities = new ArrayList<OpenCity>();
			try {
				JSONObject obj;
				JSONArray array = new JSONArray(result);
				for (int i = 0, length = array.length(); i < length; i++) {
					obj = array.optJSONObject(i);
					OpenCity city = new OpenCity();
					city.cityId = decode(obj
							.optString("open_city_id"));
					city.cityName = decode(obj
							.optString("open_city_name"));
					city.firstLetter = decode(obj
							.optString("first_letter"));
					cities.add(city);
				}
			} catch (JSONException e) {
				// Unlike CouponInfo, a parse error does not return null. The cities added before
				// the error are still returned.
				e.printStackTrace();
			}
		} else if (101 == getCode()) {
			return new ArrayList<OpenCity>();
		}
		return cities;
	}

	public String getFirstLetter() {
		return firstLetter;
	}

	public String getCityName() {
		return cityName;
	}

	public String getCityId() {
		return cityId;
	}

}
