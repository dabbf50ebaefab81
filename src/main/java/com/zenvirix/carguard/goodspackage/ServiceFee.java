/*
 * Describes one extra charge on an order, made of a fee name and an amount, both strings. parse
 * builds a list of new instances from a JSON array string, which PackageOrderDetail takes from
 * servicefeeslist.
 */
package com.zenvirix.carguard.goodspackage;

import com.zenvirix.carguard.model.BaseResponse2;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServiceFee extends BaseResponse2 {
	/** 附加费名称 */
	private String feeName;
	/** 附加费用金额 */
	private String chargeAmount;

	/**
	 * Null or empty info returns null. On a JSON error, the fees added before it are kept and
	 * returned.
	 */
	public List<ServiceFee> parse(String info) {
		List<ServiceFee> list = null;
		if (!TextUtils.isEmpty(info)) {
			list = new ArrayList<ServiceFee>();
			try {
				JSONObject obj;
				JSONArray array = new JSONArray(info);
				for (int j = 0, y = array.length(); j < y; j++) {
					obj = array.optJSONObject(j);
					ServiceFee ship = new ServiceFee();
					ship.feeName = decode(obj.optString("fees_name"));
					ship.chargeAmount = decode(obj.optString("charge_amount"));
					list.add(ship);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return list;
	}

	public String getChargeAmount() {
		return chargeAmount;
	}

	public String getFeeName() {
		return feeName;
	}

}
