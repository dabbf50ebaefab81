/*
 * Requests an SMS verification code on a background thread and reports the outcome on the main
 * thread through a static handler. sendVerifyCodeWithView stores the button and context in static
 * fields before calling sendVerifyCode. The handler's success branch uses those fields to start
 * the countdown, so they must be set before a successful result arrives. A progress dialog covers
 * the request and is dismissed whichever way it ends.
 */
package com.zenvirix.carguard.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.TextView;

import com.albetia.hhbaseutils.TipUtils;
import com.zenvirix.carguard.R;
import com.zenvirix.carguard.api.JsonUtils;
import com.zenvirix.carguard.api.LoginApi;

/**
 * 网络获取验证码业务类
 */

public class SmsCodeHelper {
    @SuppressLint("StaticFieldLeak")
    private static Context context;
    @SuppressLint("StaticFieldLeak")
    private static TextView textView;
    /**
     * The handler is created when the class loads, using the no-argument constructor, so it runs
     * on the looper of the thread that first loads this class.
     */
    @SuppressLint("HandlerLeak")
    private static Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            TipUtils.getInstance().dismissProgressDialog();
            switch (msg.what) {
                // On success, the server message is shown and the countdown starts for the number
                // of seconds carried in arg1.
                case 0:
                    TipUtils.getInstance().showToast(context, (String) msg.obj);
                    textView.setEnabled(true);
                    SendCodeTimer.getInstance().startCountDown(textView, msg.arg1, context);
                    break;
                case 1:
                    // arg1 holds the parsed code. A code of -1 shows the generic network-error
                    // text instead of the server message.
                    if (msg.arg1 != -1) {
                        TipUtils.getInstance().showToast(context, (String) msg.obj);
                    } else {
                        TipUtils.getInstance().showToast(context, R.string.hh_net_error);
                    }
                    break;
            }
        }
    };

    /**
     * 网络获取短信验证码
     *
     * @param mContext     上下文对象
     * @param phoneNumber  手机号
     * @param operateType  操作类型
     * @param leftTime     总倒计时时间
     * @param messagesType 发送方式，为0时校验手机号并联网发送
     */
    public static void sendVerifyCode(final Context mContext, final String phoneNumber, final String operateType, final int leftTime,
                                      final int messagesType) {
        //验证手机号码是否合法
        if (messagesType == 0) {//手机号校验
            // Only emptiness and a minimum length of 11 characters are checked. On failure a toast
            // is shown, and neither the request nor the progress dialog starts.
            if (TextUtils.isEmpty(phoneNumber)) {
                TipUtils.getInstance().showToast(mContext, R.string.input_phone);
                return;
            } else if (phoneNumber.length() < 11) {
                TipUtils.getInstance().showToast(mContext, R.string.input_true_phone);
                return;
            }
        }
        //联网发送验证码
        TipUtils.getInstance().showProgressDialog(mContext, R.string.hh_loading, false);
        new Thread() {
            @Override
            public void run() {
                //发送短信
                String json = "";
                // For any messagesType other than 0, no request is sent and the empty string is
                // parsed as the response.
                if (messagesType == 0) {// 接口发送短信
                    json = LoginApi.getVerifyCode(phoneNumber, operateType);
                }
                int code = JsonUtils.parseCode(json);
                String msg = MessageUtils.getMessage(json);
                Message message = new Message();
                // 100 is treated as success, and arg1 then carries the countdown length. For any
                // other code, arg1 carries the code itself.
                if (100 == code) {
                    message.what = 0;
                    message.arg1 = leftTime;
                } else {
                    message.what = 1;
                    message.arg1 = code;
                }
                message.obj = msg;
                handler.sendMessage(message);
            }
        }.start();
    }

    /**
     * 用于直接修改短信验证按钮的上下文和文本
     *
     * @param mContext    View所在的上下文
     * @param phoneNumber 手机号
     * @param operateType 操作类型
     * @param mVerifyBtn  验证按钮
     */
    public static void sendVerifyCodeWithView(Context mContext, String phoneNumber, String operateType, TextView mVerifyBtn) {//获取验证码
        context = mContext;
        textView = mVerifyBtn;
        // Fixed to a 120-second countdown and messagesType 0, so the phone number is always
        // validated first.
        sendVerifyCode(mContext, phoneNumber, operateType, 120, 0);
    }

}
