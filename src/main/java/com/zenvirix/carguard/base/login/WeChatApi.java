package com.zenvirix.carguard.base.login;

import com.albetia.hhbaseutils.HttpUtils;

/**
 * Despite their names, both methods perform the HTTP GET and return its response, not the URL.
 */
public class WeChatApi {

    /**
     * 拼接获取accesstoken字符
     */
    public static String getAccessTokenUrl(String code) {
        // code is appended as given, with no URL encoding.
        String str = "https://api.weixin.qq.com/sns/oauth2/access_token?appid=" +
                "YOUR_WX_APP_ID" +
                "&secret=YOUR_WX_APP_SECRET&code=" +
                code +
                "&grant_type=authorization_code";
        return HttpUtils.get(str);
    }

    /**
     * 拼接获取用户信息字符
     */
    public static String getUserInfoUrl(String accessToken, String openId) {
        String str = "https://api.weixin.qq.com/sns/userinfo?access_token=" + accessToken
                + "&openid=" + openId;
        return HttpUtils.get(str);
    }
}
