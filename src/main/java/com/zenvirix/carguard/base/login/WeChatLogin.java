/*
 * Starts WeChat login by sending an authorization request to the WeChat app, then waits for a
 * local broadcast carrying the finished LoginModel. The first login call registers the app and
 * LoginReceiver, and later calls reuse both. Whatever handles the WeChat response must broadcast
 * the success action with the model under the "para" extra. Only success reaches the callback from
 * here.
 */
package com.zenvirix.carguard.base.login;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.albetia.hhbaseutils.TipUtils;
import com.zenvirix.carguard.R;
import com.zenvirix.carguard.base.login.callback.LoginCallback;
import com.zenvirix.carguard.base.login.model.LoginModel;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WeChatLogin {
    private static WeChatLogin instance;
    private LoginCallback callback;
    /**
     * Replaced by the model taken from the success broadcast, so the instance changes after each
     * successful login.
     */
    private LoginModel userModel = new LoginModel();
    private LocalBroadcastManager broadcastManager;
    private Activity activity;
    private IWXAPI api;
    private LoginReceiver receiver;

    public static WeChatLogin getInstance() {
        if (instance == null) {
            synchronized (WeChatLogin.class) {
                if (instance == null) {
                    instance = new WeChatLogin();
                }
            }
        }
        return instance;
    }


    public void login(Activity activity, LoginCallback callback) {
        this.activity = activity;
        this.callback = callback;

        TipUtils.getInstance().showProgressDialog(activity, this.activity.getString(R.string.waiting), false);

        if (api == null) {
            api = WXAPIFactory.createWXAPI(this.activity, "YOUR_WX_APP_ID", false);
            api.registerApp("YOUR_WX_APP_ID");
        }
        // The receiver is registered only on the first login, through the first activity's
        // context. Later logins reuse it and change only the callback it reports to.
        if (broadcastManager == null) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.zenvirix.carguard_login_wx_chat_success");

            broadcastManager = LocalBroadcastManager.getInstance(this.activity);
            this.receiver = new LoginReceiver();
            broadcastManager.registerReceiver(receiver, filter);
        }
        // Without the app installed the flow stops before sending: the dialog is dismissed, a
        // toast is shown, and the callback is not called.
        if (!api.isWXAppInstalled()) {
            TipUtils.getInstance().dismissProgressDialog();

            TipUtils.getInstance().showToast(this.activity, R.string.install_wechat_please);

            return;
        }

        SendAuth.Req req = new SendAuth.Req();
        //授权读取用户信息
        req.scope = "snsapi_userinfo";
        //自定义信息
        req.state = "clothing_wechat_sdk";
        //向微信发送请求
        api.sendReq(req);
    }

    private class LoginReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Must match the action added to the filter in login.
            if ("com.zenvirix.carguard_login_wx_chat_success".equals(intent.getAction())) {
                // A broadcast without the "para" extra is dropped, and the callback gets no result
                // for that login.
                if (intent.getSerializableExtra("para") != null) {
                    userModel = (LoginModel) intent.getSerializableExtra("para");

                    callback.onLoginSuccess(userModel);
                }
            }
        }
    }
}
