/*
 * Reads the user's saved addresses from a server answer. An AddressInfo built around the answer
 * text uses getCode to pick the branch in parseList. Its result is then parsed as a bare JSON
 * array into new AddressInfo items, whose decoded fields the getters return.
 */
package com.zenvirix.carguard.model2;

import com.zenvirix.carguard.model.BaseResponse2;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户地址列表
 */
public class AddressInfo extends BaseResponse2 {
	private String id;
	private String consignee;
	private String telphone;
	private String appointAddress;
	private String addressDetail;
	private String openCityId;
	private String latitude;
	private String longitude;

	public AddressInfo() {
		super();
	}

	public AddressInfo(String result) {
		super(result);
	}

	/**
	 * Code 100 gives one item per array element, code 101 (no data) an empty list, anything else
	 * null.
	 */
	public List<AddressInfo> parseList() {
		if (getCode() == 100) {
			try {
				List<AddressInfo> list = new ArrayList<AddressInfo>();
				// result is read here as the array itself, with no wrapping object. A
				// JSONException leaves the try without returning, so the method falls through to
				// the final null.
				JSONArray array = new JSONArray(result);
				for (int i = 0; i < array.length(); i++) {
					AddressInfo item = new AddressInfo();
					JSONObject object = array.optJSONObject(i);
					// Keys are the server's snake_case names, and user_address_id feeds id.
					// Latitude and longitude stay strings, read with optString like the rest.
					item.id = decode(object.optString("user_address_id"));
					item.consignee = decode(object.optString("consignee"));
					item.telphone = decode(object.optString("telphone"));
					item.appointAddress = decode(object.optString("appoint_address"));
					item.addressDetail = decode(object.optString("address_detail"));
					item.openCityId = decode(object.optString("open_city_id"));
					item.latitude = decode(object.optString("latitude"));
					item.longitude = decode(object.optString("longitude"));
					list.add(item);
				}
				return list;
			} catch (JSONException e) {

			}
		} else if (getCode() == 101) {
			return new ArrayList<>();
		}
		return null;
	}

	public String getId() {
		return id;
	}

	public String getConsignee() {
		return consignee;
	}

	public String getTelphone() {
		return telphone;
	}

	public String getAppointAddress() {
		return appointAddress;
	}

	public String getAddressDetail() {
		return addressDetail;
	}

	public String getOpenCityId() {
		return openCityId;
	}

	public String getLatitude() {
		return latitude;
	}

	public String getLongitude() {
		return longitude;
	}
}
