/*
 * Holds a user's profile, filled by one of two parse paths that read different key sets. parse()
 * reads the base-class result text as a JSON object and fills id, avatar, names, login name and
 * the WeChat and QQ binding and profile fields. parse(JSONObject) fills the smaller set found
 * nested in the home response, including is_bind and is_use, which parse() never reads. Setters
 * let callers overwrite fields after parsing.
 */
package com.zenvirix.carguard.model.user.home;

import com.zenvirix.carguard.model.BaseResponse2;

import org.json.JSONException;
import org.json.JSONObject;

public class UserProfile extends BaseResponse2 {
	private String userId;
	private String headImg;
	private String nickName;
	private String loginName;
	private String isBind;
	private String isBindWx;
	private String isBindQq;
	private String qqNickName;
	private String wxNickName;
	private String wxHeadImg;
	private String qqHeadImg;
	private String isUse;

	public UserProfile() {
		super();
	}

	public UserProfile(String result) {
		super(result);
	}

	/**
	 * Parses result whatever the response code, unlike the list and home parsers. Only the
	 * JSONObject constructor can throw here, so malformed text leaves every field as it was and
	 * still returns this, never null.
	 */
	public UserProfile parse() {
		try {
			JSONObject object = new JSONObject(result);
			userId = decode(object.optString("user_id"));
			headImg = decode(object.optString("head_img"));
			nickName = decode(object.optString("nick_name"));
			loginName = decode(object.optString("login_name"));
			isBindWx = decode(object.optString("is_bind_wx"));
			isBindQq = decode(object.optString("is_bind_qq"));
			qqNickName = decode(object.optString("qq_nick_name"));
			wxNickName = decode(object.optString("wx_nick_name"));
			wxHeadImg = decode(object.optString("wx_head_img"));
			qqHeadImg = decode(object.optString("qq_head_img"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return this;
	}

	/**
	 * Used for an object already extracted by the caller, which must not be null because optString
	 * is called on it directly. UserHomeInfo checks for null before calling.
	 */
	public UserProfile parse(JSONObject object) {
		userId = decode(object.optString("user_id"));
		headImg = decode(object.optString("head_img"));
		nickName = decode(object.optString("nick_name"));
		loginName = decode(object.optString("login_name"));
		isBind = decode(object.optString("is_bind"));
		isUse = decode(object.optString("is_use"));
		return this;
	}

	public String getIsUse() {
		return isUse;
	}

	public String getQqNickName() {
		return qqNickName;
	}

	public String getWxHeadImg() {
		return wxHeadImg;
	}

	public void setWxHeadImg(String wxHeadImg) {
		this.wxHeadImg = wxHeadImg;
	}

	public String getQqHeadImg() {
		return qqHeadImg;
	}

	public void setQqHeadImg(String qqHeadImg) {
		this.qqHeadImg = qqHeadImg;
	}

	public void setQqNickName(String qqNickName) {
		this.qqNickName = qqNickName;
	}

	public String getWxNickName() {
		return wxNickName;
	}

	public void setWxNickName(String wxNickName) {
		this.wxNickName = wxNickName;
	}

	public String getIsBind() {
		return isBind;
	}

	/**
	 * @param headImg
	 *            the headImg to set
	 */
	public void setHeadImg(String headImg) {
		this.headImg = headImg;
	}

	/**
	 * @param nickName
	 *            the nickName to set
	 */
	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getIsBindWx() {
		return isBindWx;
	}

	public void setIsBindWx(String isBindWx) {
		this.isBindWx = isBindWx;
	}

	/**
	 * @return the userId
	 */
	public String getUserId() {
		return userId;
	}

	/**
	 * @param loginName
	 *            the loginName to set
	 */
	public void setLoginName(String loginName) {
		this.loginName = loginName;
	}

	public String getIsBindQq() {
		return isBindQq;
	}

	public void setIsBindQq(String isBindQq) {
		this.isBindQq = isBindQq;
	}

	/**
	 * @return the headImg
	 */
	public String getHeadImg() {
		return headImg;
	}

	/**
	 * @return the nickName
	 */
	public String getNickName() {
		return nickName;
	}

	/**
	 * @return the loginName
	 */
	public String getLoginName() {
		return loginName;
	}

}
