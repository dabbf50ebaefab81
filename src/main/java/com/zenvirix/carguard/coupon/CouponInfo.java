/*
 * Holds one coupon's fields and turns the inherited result text into lists of coupons. Both
 * parsers read result as a JSON array, build a fresh CouponInfo for each element and copy decoded
 * strings into it. The receiving object only supplies the code and the text and is never filled
 * itself. parseShareCoupons also copies the share title, text and URL and takes the id from
 * relation_id. parseCoupons takes the id from coupon_id and leaves the share fields null.
 */
package com.zenvirix.carguard.coupon;

import com.zenvirix.carguard.model.BaseResponse2;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CouponInfo extends BaseResponse2 implements Serializable {
	/** 优惠券ID */
	private String couponId;
	/** 优惠券有效期-结束时间 */
	private String endTime;
	/** 优惠券有效期-开始时间 */
	private String startTime;
	/** 优惠券名称 */
	private String couponName;
	/** 满多少钱 */
	private String useLimitFees;
	/** 减多少钱 */
	private String couponAmount;
	/** 优惠券标签 */
	private String couponTag;
	/** 分享地址 */
	private String shareUrl;
	/** 分享描述 */
	private String shareContent;
	/** 分享标题 */
	private String shareTitle;
	/** 使用类型 */
	private String useType;

	public CouponInfo() {
		super();
	}

	public CouponInfo(String requestResult) {
		super(requestResult);
	}

	/**
	 * 解析可分享优惠券列表
	 * 
	 * @return 优惠券集合
	 */
	public List<CouponInfo> parseShareCoupons() {
		// Code 100 parses, code 101 returns an empty list and any other code falls through to
		// null. Callers therefore see null and an empty list as separate outcomes.
		if (100 == getCode()) {
			List<CouponInfo> infos = new ArrayList<CouponInfo>();
			try {
				JSONObject obj;
				// A JSON error anywhere discards the whole list, because the catch returns null
				// rather than the items parsed so far. For example, an array of two objects yields
				// a list of two coupons in array order.
				JSONArray array = new JSONArray(result);
				for (int i = 0, length = array.length(); i < length; i++) {
					CouponInfo coupon = new CouponInfo();
					obj = array.optJSONObject(i);
					// In this parser the id comes from relation_id, while parseCoupons fills the
					// same field from coupon_id.
					coupon.couponId = decode(obj
							.optString("relation_id"));
					coupon.endTime = decode(obj
							.optString("end_time"));
					coupon.startTime = decode(obj
							.optString("start_time"));
					coupon.couponName = decode(obj
							.optString("coupon_name"));
					coupon.useLimitFees = decode(obj
							.optString("uselimit_fees"));
					coupon.couponAmount = decode(obj
							.optString("coupon_amount"));
					coupon.couponTag = decode(obj
							.optString("coupon_tag"));
					coupon.useType = decode(obj
							.optString("use_type"));
					coupon.shareUrl = decode(obj
							.optString("share_url"));
					coupon.shareContent = decode(obj
							.optString("share_content"));
					coupon.shareTitle = decode(obj
							.optString("share_title"));
					infos.add(coupon);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				return null;
			}
			return infos;
		} else if (101 == getCode()) {
			return new ArrayList<CouponInfo>();
		}
		return null;
	}

	/**
	 * 解析优惠券列表
	 * 
	 * @return 优惠券集合
	 */
	public List<CouponInfo> parseCoupons() {
		if (100 == getCode()) {
			List<CouponInfo> infos = new ArrayList<CouponInfo>();
			try {
				JSONObject obj;
				JSONArray array = new JSONArray(result);
				for (int i = 0, length = array.length(); i < length; i++) {
					CouponInfo coupon = new CouponInfo();
					obj = array.optJSONObject(i);
					// The id is read from coupon_id here. shareUrl, shareContent and shareTitle
					// are not set, so those getters return null for coupons built by this parser.
					coupon.couponId = decode(obj
							.optString("coupon_id"));
					coupon.endTime = decode(obj
							.optString("end_time"));
					coupon.startTime = decode(obj
							.optString("start_time"));
					coupon.couponName = decode(obj
							.optString("coupon_name"));
					coupon.useLimitFees = decode(obj
							.optString("uselimit_fees"));
					coupon.couponAmount = decode(obj
							.optString("coupon_amount"));
					coupon.couponTag = decode(obj
							.optString("coupon_tag"));
					coupon.useType = decode(obj
							.optString("use_type"));
					infos.add(coupon);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				return null;
			}
			return infos;
		} else if (101 == getCode()) {
			return new ArrayList<CouponInfo>();
		}
		return null;
	}

	public String getCouponId() {
		return couponId;
	}

	public String getEndTime() {
		return endTime;
	}

	public String getStartTime() {
		return startTime;
	}

	public String getCouponName() {
		return couponName;
	}

	public String getUseLimitFees() {
		return useLimitFees;
	}

	public String getCouponAmount() {
		return couponAmount;
	}

	public String getCouponTag() {
		return couponTag;
	}

	public String getUseType() {
		return useType;
	}

	/**
	 * Set only by parseShareCoupons; it is null for coupons produced by parseCoupons.
	 */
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
