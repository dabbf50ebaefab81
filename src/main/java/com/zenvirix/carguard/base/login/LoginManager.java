/*
 * Routes a third-party login to the QQ or WeChat login singleton and remembers which one was
 * chosen. A later onActivityResult from the hosting activity then reaches only the QQ flow, so
 * callers must call login before forwarding results.
 */
package com.zenvirix.carguard.base.login;

import android.app.Activity;
import android.content.Intent;

import com.zenvirix.carguard.base.login.callback.LoginCallback;

/**
 * 描述：第三方登录管理类
 */
public class LoginManager {
    /**
     * 第三方登录类型
     */
    public enum LoginType {
        QQ /*QQ登录*/,
        WX_CHAT /*微信登录*/
    }

    /**
     * Set by each login call and read by onActivityResult. It is null until the first login, so
     * results that arrive earlier are ignored.
     */
    private LoginType loginType;

    private static LoginManager instance;

    public static LoginManager getInstance() {

        if (instance == null) {
            synchronized (LoginManager.class) {
                if (instance == null) {
                    instance = new LoginManager();
                }
            }
        }
        return instance;
    }

    /**
     * 执行登录操作
     *
     * @param loginType 登录类型，参照 LoginType
     * @param activity
     * @param callback
     */
    public void login(Activity activity, LoginType loginType, LoginCallback callback) {
        this.loginType = loginType;
        // A null loginType makes this switch throw NullPointerException, so callers must pass a
        // type.
        switch (this.loginType) {
            case QQ:
                QqLoginManager.getInstance().login(activity, callback);
                break;
            case WX_CHAT:
                WeChatLogin.getInstance().login(activity, callback);
                break;
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // WeChat results are not forwarded here, because that flow reports through the local
        // broadcast handled in WeChatLogin.
        if (loginType == LoginType.QQ) {
            QqLoginManager.getInstance().onActivityResult(requestCode, resultCode, data);
        }
    }
}
