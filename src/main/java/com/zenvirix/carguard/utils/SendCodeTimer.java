/*
 * Counts down on a verification-code button, disabling clicks and showing the seconds left once a
 * second. When time runs out it restores the send label and makes the button clickable again. Each
 * call starts a new, independent timer.
 */
package com.zenvirix.carguard.utils;

import android.content.Context;
import android.os.CountDownTimer;
import android.widget.TextView;

import com.zenvirix.carguard.R;

/**
 * 获取/发送验证码计时器
 */

public class SendCodeTimer {
    private static SendCodeTimer instance;

    public static SendCodeTimer getInstance() {
        if (instance == null) {
            instance = new SendCodeTimer();
        }
        return instance;
    }

    //开始倒数计时
    public void startCountDown(final TextView textView, int seconds, final Context context) {
        new CountDownTimer(seconds * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                textView.setClickable(false);
                // Seconds come from integer division, so 119999 ms left shows as 119.
                String text = String.format(context.getString(R.string.get_code_latter), millisUntilFinished / 1000);
                textView.setText(text);
            }

            @Override
            public void onFinish() {
                textView.setText(R.string.user_send_code);
                textView.setClickable(true);
            }
        }.start();
    }
}
