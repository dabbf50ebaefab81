/*
 * Runs a background loop that asks the server every 45 seconds whether this device's login is
 * still valid, and hands the result code to a main-thread handler. A code of 101 stops the loop
 * and opens DiaLogActivity with a push message of type "-1". The polling flag keeps repeated start
 * commands from launching a second loop, and it also stops the loop when the service is destroyed.
 */
package com.zenvirix.carguard.utils;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.zenvirix.carguard.api.JsonUtils;
import com.zenvirix.carguard.api.UserApi;
import com.zenvirix.carguard.ui.DiaLogActivity;
import com.zenvirix.carguard.utils.getui.PushMessage;

public class PollingService extends Service {
    /**
     * volatile because it is written on the main thread and read by the polling thread.
     */
    private volatile boolean polling;
    private boolean requesting = false;

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (polling) {
            return super.onStartCommand(intent, flags, startId);
        }
        polling = true;
        new Thread() {
            @Override
            public void run() {
                super.run();
                while (polling) {
                    try {
                        // Because the sleep comes first, the first check happens 45 seconds after
                        // start. Once polling turns false, the loop exits only after the current
                        // sleep and request finish.
                        Thread.sleep(45 * 1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    String userLoginResult = UserApi.verifyUserLogin(AppPrefs.getClientId(getBaseContext()), AppPrefs.getUserId(getBaseContext()));
                    int resultCode = JsonUtils.parseCode(userLoginResult);
                    MessageUtils.sendMessage(handler, 0, resultCode, "");
                }
            }
        }.start();
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        polling = false;
        stopSelf();
    }

    /**
     * Built with the no-argument constructor, so it is bound to the looper of the thread that
     * constructs the service, and handleMessage runs there.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    requesting = false;
                    // Only 101 ends polling; any other code leaves the loop running.
                    // FLAG_ACTIVITY_NEW_TASK is required because the activity is started from a
                    // service rather than an activity.
                    if (101 == msg.arg1) {
                        polling = false;
                        PushMessage pushMessage = new PushMessage();
                        pushMessage.setType("-1");
                        //开启弹出提示
                        Intent dialog = new Intent(getApplicationContext(), DiaLogActivity.class);
                        dialog.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        dialog.putExtra("model", pushMessage);
                        startActivity(dialog);
                    }
                    break;
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
