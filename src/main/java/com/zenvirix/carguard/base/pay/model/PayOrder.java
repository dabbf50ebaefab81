/*
 * Holds the seven WeChat app-pay fields that the server returns for an order. A PayOrder built
 * around the server's result text calls parseParams, which makes a second, filled PayOrder. Read
 * the getters on that second instance: the one holding result keeps its own fields null.
 */
package com.zenvirix.carguard.base.pay.model;

import com.zenvirix.carguard.model.BaseResponse2;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 微信支付参数
 */
public class PayOrder extends BaseResponse2 {
	private String appId;
	private String partnerId;
	private String prepayId;
	private String packageValue;
	private String nonceStr;
	private String timeStamp;
	private String sign;

	public PayOrder() {
	}

	public PayOrder(String result) {
		super(result);
	}

	/**
	 * Reads the WeChat app-pay parameters from result into a new instance; a result that is not a
	 * JSON object gives null.
	 */
	public PayOrder parseParams() {
		try {
			JSONObject obj = new JSONObject(result);
			// A fresh instance is filled, so the receiver keeps only result. A key that is absent
			// gives optString's empty string before decode.
			PayOrder order = new PayOrder();
			order.appId = decode(obj.optString("appid"));
			order.partnerId = decode(obj.optString("partnerid"));
			order.prepayId = decode(obj.optString("prepayid"));
			order.packageValue = decode(obj.optString("package"));
			order.nonceStr = decode(obj.optString("noncestr"));
			order.timeStamp = decode(obj.optString("timestamp"));
			order.sign = decode(obj.optString("sign"));
			return order;
		} catch (JSONException e) {
			return null;
		}
	}

	public String getAppId() {
		return appId;
	}

	public String getPartnerId() {
		return partnerId;
	}

	public String getPrepayId() {
		return prepayId;
	}

	public String getPackageValue() {
		return packageValue;
	}

	public String getNonceStr() {
		return nonceStr;
	}

	public String getTimeStamp() {
		return timeStamp;
	}

	public String getSign() {
		return sign;
	}
}
