/*
 * Builds the home-screen response from the raw text the base class holds. When getCode() is 100,
 * parse reads that text as one JSON object: it fills the user and coupon models from nested
 * objects and hands the car model the car_model value as a string. Any other code returns this
 * with all three models unset. A JSON error in the top-level text yields null.
 */
package com.zenvirix.carguard.model.user.home;

import com.zenvirix.carguard.model.BaseResponse2;
import com.zenvirix.carguard.model.car.CarInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户首页信息实体类
 */
public class UserHomeInfo extends BaseResponse2 {

	private CouponInfo couponModel;
	private UserProfile userModel;
	private CarInfo carModel;
	public UserHomeInfo() {
		super();
	}
	public UserHomeInfo(String result) {
		super(result);
	}

	public UserHomeInfo parse() {
		if (getCode() == 100) {
			try {
				JSONObject object = new JSONObject(result);
				JSONObject userJson = object.optJSONObject("user_model");
				JSONObject couponJson = object.optJSONObject("coupon_model");
				// An absent or null model stays null.
				userModel = null == userJson ? null : new UserProfile().parse(userJson);
				couponModel = null == couponJson ? null : new CouponInfo().parse(couponJson);
				carModel = new CarInfo().parse(object.optString("car_model"));
				return this;
			} catch (JSONException e) {

			}
		} else {
			return this;
		}
		return null;
	}

	public CarInfo getCarModel() {
		return carModel;
	}

	public UserProfile getUserModel() {
		return userModel;
	}

	public CouponInfo getCouponModel() {
		return couponModel;
	}
}
