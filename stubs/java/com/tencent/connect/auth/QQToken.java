// Stand-in for the QQ connect SDK's QQToken (not served): the signed-in account's access token and
// open id.
package com.tencent.connect.auth;

public class QQToken {
	private String accessToken;
	private String openId;

	public String getAccessToken() {
		return accessToken;
	}

	public String getOpenId() {
		return openId;
	}

	public void setAccessToken(String accessToken, String expiresIn) {
		this.accessToken = accessToken;
	}

	public void setOpenId(String openId) {
		this.openId = openId;
	}
}
