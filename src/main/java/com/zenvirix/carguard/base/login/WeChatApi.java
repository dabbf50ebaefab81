/*
 * Builds the two OAuth requests of the WeChat login. One trades the authorization code for an
 * access token; the other reads the profile for that token and open ID.
 */
package com.zenvirix.carguard.base.login;

import com.albetia.hhbaseutils.HttpUtils;

/**
 * Both methods perform the HTTP GET and return its response.
 */
public class WeChatApi {

    /**
     * 拼接获取accesstoken字符
     */
    public static String getAccessToken(String code) {
        // Values are concatenated without URL encoding, so code, accessToken and openId must
        // already be URL-safe.
        String url = "https://api.weixin.qq.com/sns/oauth2/access_token?appid=" +
                "YOUR_WX_APP_ID" +
                "&secret=YOUR_WX_APP_SECRET&code=" +
                code +
                "&grant_type=authorization_code";
        return HttpUtils.get(url);
    }

    /**
     * 拼接获取用户信息字符
     */
    public static String getUserInfo(String accessToken, String openId) {
        String url = "https://api.weixin.qq.com/sns/userinfo?access_token=" + accessToken
                + "&openid=" + openId;
        return HttpUtils.get(url);
    }
}
