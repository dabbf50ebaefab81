package com.zenvirix.carguard.model2;

import com.zenvirix.carguard.model.BaseResponse2;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Response model for the user centre request. Its fields are filled only by parse(), from one JSON
 * object held in result.
 */
public class UserCenterInfo extends BaseResponse2 {
	private String userId;

	// 登录名
	private String loginName;

	private String nickName;

	private String headImg;

	private String serviceTel;

	private String appointmentNum;

	private String paymentNum;

	private String updoorNum;

	private String confirmNum;

	private String orderNum;

	private String isPush;

	private String couponAvailableNum;

	private String isUse;

	private String serviceQq;

	public UserCenterInfo() {
		super();
	}

	public UserCenterInfo(String result) {
		super(result);
	}

	/**
	 * Returns this only when the code is 100 and result parses as a JSON object. Any other code,
	 * or a JSONException, returns null, so callers must check for null. A missing key reaches
	 * decode as an empty string, because optString returns "" rather than null.
	 */
	public UserCenterInfo parse() {
		if (getCode() == 100) {
			try {
				JSONObject object = new JSONObject(result);
				// Only the JSONObject constructor above can throw; the optString reads do not. So
				// either every field below is set, or parse returns null and none are.
				userId = decode(object.optString("user_id"));
				loginName = decode(object.optString("login_name"));
				nickName = decode(object.optString("nick_name"));
				headImg = decode(object.optString("head_img"));
				serviceTel = decode(object.optString("service_tel"));// 客服电话
				// The counts, the push flag and the coupon number stay as the strings the server
				// sent. Code that turns them into numbers must cope with empty or non-numeric
				// text.
				appointmentNum = decode(object.optString("appointment_num"));
				paymentNum = decode(object.optString("payment_num"));
				updoorNum = decode(object.optString("updoor_num"));
				confirmNum = decode(object.optString("confirm_num"));
				orderNum = decode(object.optString("order_num"));
				isPush = decode(object.optString("is_push"));// 是否收到推送
				couponAvailableNum = decode(object
						.optString("coupon_available_num"));// 可用的优惠券
				isUse = decode(object.optString("is_use"));
				serviceQq = decode(object.optString("service_qq"));
				return this;
			} catch (JSONException e) {

			}
		}
		return null;
	}

	public String getCouponAvailableNum() {
		return couponAvailableNum;
	}

	public void setCouponAvailableNum(String couponAvailableNum) {
		this.couponAvailableNum = couponAvailableNum;
	}

	public String getServiceQq() {
		return serviceQq;
	}

	public String getIsUse() {
		return isUse;
	}

	public void setIsUse(String isUse) {
		this.isUse = isUse;
	}

	/**
	 * @return the userId
	 */
	public String getUserId() {
		return userId;
	}

	/**
	 * @param userId
	 *            the userId to set
	 */
	public void setUserId(String userId) {
		this.userId = userId;
	}

	/**
	 * @return the loginName
	 */
	public String getLoginName() {
		return loginName;
	}

	/**
	 * @param loginName
	 *            the loginName to set
	 */
	public void setLoginName(String loginName) {
		this.loginName = loginName;
	}

	/**
	 * @return the nickName
	 */
	public String getNickName() {
		return nickName;
	}

	/**
	 * @param nickName
	 *            the nickName to set
	 */
	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	/**
	 * @return the headImg
	 */
	public String getHeadImg() {
		return headImg;
	}

	/**
	 * @param headImg
	 *            the headImg to set
	 */
	public void setHeadImg(String headImg) {
		this.headImg = headImg;
	}

	/**
	 * @return the serviceTel
	 */
	public String getServiceTel() {
		return serviceTel;
	}

	/**
	 * @param serviceTel
	 *            the serviceTel to set
	 */
	public void setServiceTel(String serviceTel) {
		this.serviceTel = serviceTel;
	}

	/**
	 * @return the appointmentNum
	 */
	public String getAppointmentNum() {
		return appointmentNum;
	}

	/**
	 * @param appointmentNum
	 *            the appointmentNum to set
	 */
	public void setAppointmentNum(String appointmentNum) {
		this.appointmentNum = appointmentNum;
	}

	/**
	 * @return the paymentNum
	 */
	public String getPaymentNum() {
		return paymentNum;
	}

	/**
	 * @param paymentNum
	 *            the paymentNum to set
	 */
	public void setPaymentNum(String paymentNum) {
		this.paymentNum = paymentNum;
	}

	/**
	 * @return the updoorNum
	 */
	public String getUpdoorNum() {
		return updoorNum;
	}

	/**
	 * @param updoorNum
	 *            the updoorNum to set
	 */
	public void setUpdoorNum(String updoorNum) {
		this.updoorNum = updoorNum;
	}

	/**
	 * @return the confirmNum
	 */
	public String getConfirmNum() {
		return confirmNum;
	}

	/**
	 * @param confirmNum
	 *            the confirmNum to set
	 */
	public void setConfirmNum(String confirmNum) {
		this.confirmNum = confirmNum;
	}

	/**
	 * @return the orderNum
	 */
	public String getOrderNum() {
		return orderNum;
	}

	/**
	 * @param orderNum
	 *            the orderNum to set
	 */
	public void setOrderNum(String orderNum) {
		this.orderNum = orderNum;
	}

	/**
	 * @return the isPush
	 */
	public String getIsPush() {
		return isPush;
	}

	/**
	 * @param isPush
	 *            the isPush to set
	 */
	public void setIsPush(String isPush) {
		this.isPush = isPush;
	}

}
