/*
 * Reads three coupon tallies (overdue, used and available) from the inherited result text into
 * this same instance. The getters hold meaningful values only after parseCounts has returned
 * non-null.
 */
package com.zenvirix.carguard.coupon;

import com.zenvirix.carguard.model.BaseResponse2;

import org.json.JSONException;
import org.json.JSONObject;

public class CouponCount extends BaseResponse2 {
	/** 过期优惠券数量 */
	private String overdueCount;
	/** 已使用优惠券数量 */
	private String usedCount;
	/** 可使用优惠券数量 */
	private String availableCount;
	public CouponCount() {
		super();
	}

	public CouponCount(String requestResult) {
		super(requestResult);
	}

	/**
	 * Returns this only when getCode() is 100 and result parses as a JSON object. Any other code,
	 * or a parse error, returns null, and the counts stay as they were.
	 */
	public CouponCount parseCounts() {
		if(100==getCode()){
			try {
				JSONObject obj = new JSONObject(result);
				overdueCount = decode(obj.optString("coupon_overdue"));
				usedCount = decode(obj.optString("coupon_used"));
				availableCount = decode(obj.optString("coupon_available"));
			} catch (JSONException e) {
				e.printStackTrace();
				return null;
			}
		}else{
			return null;
		}
		return this;
	}

	public String getOverdueCount() {
		return overdueCount;
	}

	public String getUsedCount() {
		return usedCount;
	}

	public String getAvailableCount() {
		return availableCount;
	}
	
	
}
