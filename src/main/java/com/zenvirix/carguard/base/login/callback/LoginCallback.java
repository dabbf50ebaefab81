/*
 * Receives the outcome of a QQ or WeChat login: success with the filled LoginModel, a failure
 * description, or cancellation.
 */
package com.zenvirix.carguard.base.login.callback;

import com.zenvirix.carguard.base.login.model.LoginModel;

public interface LoginCallback {

    /**
     * 登录成功
     */
    void onLoginSuccess(LoginModel userInfo);

    /**
     * 登录失败
     *
     * @param errDesc
     */
    void onLoginFailed(String errDesc);

    /**
     * 登录取消
     */
    void onLoginCancel();
}
