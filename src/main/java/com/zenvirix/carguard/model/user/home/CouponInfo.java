/*
 * Holds one coupon read from a JSON object: parse copies five string keys, each passed through the
 * inherited decode, into fields that only getters expose. It returns the same instance, so it can
 * be chained right after construction, as in new CouponInfo().parse(json).
 */
package com.zenvirix.carguard.model.user.home;

import com.zenvirix.carguard.model.BaseResponse2;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 优惠券实体类
 */
public class CouponInfo extends BaseResponse2 implements Serializable {

	private String couponId;
	private String couponName;
	private String couponAmount;
	private String useLimitFees;
	private String couponTag;

	public CouponInfo parse(JSONObject object) {
		couponId = decode(object.optString("coupon_id"));
		couponName = decode(object.optString("coupon_name"));
		couponAmount = decode(object.optString("coupon_amount"));
		useLimitFees = decode(object.optString("use_limit_fees"));
		couponTag = decode(object.optString("coupon_tag"));
		return this;
	}

	public String getCouponId() {
		return couponId;
	}

	public String getCouponName() {
		return couponName;
	}

	public String getCouponAmount() {
		return couponAmount;
	}

	public String getUseLimitFees() {
		return useLimitFees;
	}


	public String getCouponTag() {
		return couponTag;
	}

}
