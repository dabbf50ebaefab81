/*
 * Runs QQ login in two steps, first authorization through the Tencent SDK and then a user-info
 * query, filling one shared LoginModel and reporting through the caller's LoginCallback. login
 * stores the activity and callback, shows a progress dialog, creates the SDK instance and both
 * listeners once, and starts authorization. The hosting activity must pass its results to
 * onActivityResult so the SDK can deliver them to AuthListener. AuthListener stores the token and
 * open ID, then starts the query that UserInfoListener completes with avatar and nickname. Both
 * listeners read the activity and callback fields, so each new login changes where any pending
 * response reports.
 */
package com.zenvirix.carguard.base.login;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.albetia.hhbaseutils.LogUtils;
import com.albetia.hhbaseutils.TipUtils;
import com.zenvirix.carguard.R;
import com.zenvirix.carguard.base.login.callback.LoginCallback;
import com.zenvirix.carguard.base.login.model.LoginModel;
import com.tencent.connect.UserInfo;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

public class QqLoginManager {
    /**
     * One model is reused across logins. Its open ID is set during authorization and the other
     * fields during the user-info step, so values from a previous login stay until they are
     * overwritten.
     */
    private LoginModel userModel;

    private static QqLoginManager instance;
    private LoginCallback callback;
    private Activity activity;

    public QqLoginManager() {
        userModel = new LoginModel();
    }

    public static QqLoginManager getInstance() {

        if (instance == null) {
            synchronized (QqLoginManager.class) {
                if (instance == null) {
                    instance = new QqLoginManager();
                }
            }
        }
        return instance;
    }

    private Tencent tencent;
    private AuthListener authListener;
    private UserInfoListener userInfoListener;

    public void login(Activity activity, LoginCallback callback) {
        this.activity = activity;
        this.callback = callback;

        TipUtils.getInstance().showProgressDialog(this.activity, this.activity.getString(R.string.waiting), false);
        // Created only on the first login and kept afterwards, bound to that first call's
        // activity.
        if (tencent == null) {
            tencent = Tencent.createInstance("YOUR_QQ_APP_ID", this.activity);
        }
        if (authListener == null) {
            authListener = new AuthListener();
        }
        if (userInfoListener == null) {
            userInfoListener = new UserInfoListener();
        }


        // "all" is the requested permission scope. The outcome reaches authListener only after
        // onActivityResult hands the result back to the SDK.
        tencent.login(this.activity, "all", authListener);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtils.log("QQLogin", "resultCode========" + resultCode);
        // QQ SDK login and app bar request codes
        if (requestCode == 11101 ||
                requestCode == 10102) {
            LogUtils.log("QQLogin", "loginListener========" + authListener);

            // The SDK calls back the same authListener instance that was passed to tencent.login.
            Tencent.onActivityResultData(requestCode, resultCode, data, authListener);
        }
    }

    public class AuthListener implements IUiListener {

        @Override
        public void onComplete(Object response) {
            // A null or empty response ends the flow as a failure, without any user-info query.
            if (response == null) {
                callback.onLoginFailed("AuthorizeListener response== null" + activity.getString(R.string.privilege_grant_failed));
                return;
            }
            // The response must be a JSONObject; any other type throws ClassCastException here.
            JSONObject jsonResponse = (JSONObject) response;
            if (null != jsonResponse && jsonResponse.length() == 0) {
                callback.onLoginFailed("AuthorizeListener response length==0" + activity.getString(R.string.privilege_grant_failed));
                return;
            }
            // Token and open ID must be set on the SDK instance before UserInfo is built from its
            // QQ token.
            parseToken(jsonResponse);
            UserInfo info = new UserInfo(activity.getApplicationContext(), tencent.getQQToken());
            info.getUserInfo(userInfoListener);
        }

        @Override
        public void onError(UiError uiError) {
            callback.onLoginFailed(activity.getString(R.string.privilege_grant_failed) + uiError.errorDetail);
        }

        @Override
        public void onCancel() {
            callback.onLoginCancel();
        }

        /**
         * The token is applied only when all three values are non-empty. Otherwise the SDK keeps
         * whatever token it held, and onComplete still starts the user-info query.
         */
        private void parseToken(JSONObject jsonResponse) {
            try {
                String token = jsonResponse.getString("access_token");
                String expires = jsonResponse.getString("expires_in");
                String openId = jsonResponse.getString("openid");
                if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(expires) && !TextUtils.isEmpty(openId)) {
                    tencent.setAccessToken(token, expires);
                    tencent.setOpenId(openId);

                    // Only the open ID goes into the model; the token and expiry stay on the SDK
                    // instance.
                    userModel.setOpenId(openId);
                }
            } catch (Exception e) {
            }
        }
    }

    public class UserInfoListener implements IUiListener {

        @Override
        public void onComplete(Object response) {
            if (response == null) {
                callback.onLoginFailed(activity.getString(R.string.privilege_grant_failed));
                return;
            }
            try {
                JSONObject jsonObject = (JSONObject) response;
                // Both keys are required. A missing key throws JSONException, which is reported as
                // a failure that includes its message.
                String avatar = jsonObject.getString("figureurl_qq_2");
                String nickName = jsonObject.getString("nickname");
                userModel.setAvatar(avatar);
                userModel.setNickName(nickName);
                // The type is set just before the success callback, so the model it receives is
                // marked as a QQ login.
                userModel.setType(LoginManager.LoginType.QQ);
                callback.onLoginSuccess(userModel);
            } catch (Exception e) {
                callback.onLoginFailed(activity.getString(R.string.privilege_grant_failed) + "e==" + e.getMessage());
            }
        }

        @Override
        public void onError(UiError uiError) {
            callback.onLoginFailed(activity.getString(R.string.privilege_grant_failed) + uiError.errorDetail);
        }

        @Override
        public void onCancel() {
            callback.onLoginCancel();
        }

    }
}
