// Stand-in for the QQ connect SDK's UserInfo (not served): the profile of the stand-in account,
// answered on the main thread to a token that holds its access token and open id.
package com.tencent.connect;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo {
	private final QQToken token;

	public UserInfo(Context context, QQToken token) {
		this.token = token;
	}

	public void getUserInfo(final IUiListener listener) {
		new Handler(Looper.getMainLooper()).post(() -> {
			if (TextUtils.isEmpty(token.getAccessToken()) || TextUtils.isEmpty(token.getOpenId())) {
				listener.onError(new UiError(100030, "not signed in", "the token has no access token or open id"));
				return;
			}
			try {
				listener.onComplete(new JSONObject().put("ret", 0).put("nickname", "QQ Stand-in")
						.put("figureurl_qq_2", "https://qq.example/avatar/stand-in/100.png"));
			} catch (JSONException e) {
				listener.onError(new UiError(-4, "bad profile", e.getMessage()));
			}
		});
	}
}
