/*
 * Sends phone login, verification-code, third-party login and system-setting requests through
 * ApiClient.request, returning the raw response strings. Neither login method stores the result.
 */
package com.zenvirix.carguard.api;

import java.util.HashMap;
import java.util.Map;

/**
 * 登录注册模块
 * 
 *
 */
public class LoginApi {
	public static String login(String loginName,String verifyCode,String deviceToken){
		Map<String, String> params = new HashMap<String, String>();
		params.put("login_name", loginName);
		// device_type is the fixed string "1" here, as it is in thirdPartyLogin.
		params.put("device_type", "1");
		params.put("device_token",deviceToken);
		params.put("verify_code", verifyCode);
		return ApiClient.request("user/login", params);
	};
	/**
	 * 获取验证码
	 * @param userTel
	 * @param type
	 * @return
	 */
	public static String getVerifyCode(String userTel,String type){
		Map<String, String> params = new HashMap<String, String>();
		params.put("user_tel", userTel);
		// The type argument is sent unchanged under oper_type.
		params.put("oper_type",type);
		return ApiClient.request("getverifycodebyusertel", params);
	}
	/**
	 * 第三方登录接口
	 * @param loginType
	 * @param deviceToken
	 * @param headImg
	 * @param nickName
	 * @param thirdPartyCode
	 * @return
	 */
	public static String thirdPartyLogin(String loginType, String deviceToken, String headImg, String nickName, String thirdPartyCode) {
		Map<String, String> params = new HashMap<String, String>();
		// The nickname, head image and code from the third party go out unchanged under
		// thirdparty_ keys.
		params.put("login_type", loginType);
		params.put("device_type", "1");
		params.put("device_token", deviceToken);
		params.put("thirdparty_headimg", headImg);
		params.put("thirdparty_nickname", nickName);
		params.put("thirdparty_code", thirdPartyCode);
		return ApiClient.request( "user/thirdpartylogin", params);
	}
	/**
	 * 获取系统设置参数
	 * 
	 * @return
	 */
	public static String getSystemSetting() {
		Map<String, String> params = new HashMap<String, String>();
		// The setting id is fixed at "5", and the method takes no arguments.
		params.put("setting_id", "5");
		return ApiClient.request( "user/systemsetting", params);
	}
}
