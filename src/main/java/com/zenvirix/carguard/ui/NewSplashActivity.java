/*
 * Full-screen splash that creates the app directories and fades in the cached splash image. A
 * one-second timer counts down three ticks and then opens MainActivity. Two background requests
 * run alongside it: one refreshes the splash image and link, the other reads a setting that, when
 * "1", stops the countdown and shows an agreement dialog. Tapping the image opens the link in
 * WebViewHelperActivity, and MainActivity follows once that page returns RESULT_OK. The jump text
 * skips the countdown. Background threads write startPage, linkUrl and settingValue, and the
 * handler reads them: message 1 is a tick, 2 loads the new image and 0 carries the setting result.
 */
package com.zenvirix.carguard.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.albetia.hhbaseutils.FileUtils;
import com.albetia.hhbaseutils.LogUtils;
import com.albetia.hhbaseutils.listener.DialogClickListener;
import com.albetia.hhbaseutils.ui.BaseActivity;
import com.zenvirix.carguard.R;
import com.zenvirix.carguard.api.AppApi;
import com.zenvirix.carguard.api.JsonUtils;
import com.zenvirix.carguard.api.LoginApi;
import com.zenvirix.carguard.config.AppPaths;
import com.zenvirix.carguard.utils.AppPrefs;
import com.zenvirix.carguard.utils.CrashHandler;
import com.zenvirix.carguard.utils.DialogHelper;
import com.zenvirix.carguard.utils.MessageUtils;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 闪屏页
 *
 */
public class NewSplashActivity extends BaseActivity implements View.OnClickListener {

    private ImageView splashImage;
    private TextView jumpText;

    private AlphaAnimation fadeAnimation;
    /**
     * Number shown on the jump text; it drops by one on each tick, and reaching 0 leaves the
     * splash.
     */
    private int countdown = 3;
    private String startPage;
    private String linkUrl;
    /**
     * Set to 1 once the link page is opened. After that the timer and the jump text no longer
     * start MainActivity; onActivityResult does.
     */
    private int linkClicked = 0;
    /**
     * Set to null when the agreement dialog is shown.
     */
    private Timer splashTimer;
    private String settingValue;

    /**
     * Runs on the Timer's thread, so it only posts what = 1 and leaves the view update to the
     * handler.
     */
    TimerTask countdownTask = new TimerTask() {
        @Override
        public void run() {
            Message message = new Message();
            message.what = 1;
            getHandler().sendMessage(message);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features are requested before super.onCreate, because requestWindowFeature must
        // run before any content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
    }

    /**
     * 获取显示的view
     *
     * @return 返回显示的view
     */
    @Override
    public View initContentView() {
        View view = View.inflate(getPageContext(), R.layout.activity_new_splash, null);
        splashImage = getViewByID(view, R.id.img_splash);
        jumpText = getViewByID(view, R.id.tv_splash_jump);
        return view;
    }

    /**
     * 初始化view的操作
     */
    @Override
    public void initValues() {
        getBaseTopLayout().removeAllViews();
        //创建目录
        FileUtils.createDirectory(AppPaths.rootPath);
        FileUtils.createDirectory(AppPaths.imagePath);
        FileUtils.createDirectory(AppPaths.logPath);

        // Shows whatever image the previous launch cached, then starts the refresh request.
        loadLocalSplash();
        // Fades from 20% to full opacity over 3 seconds, the length of the countdown. Fill-after
        // keeps the image opaque when the animation ends.
        fadeAnimation = new AlphaAnimation(0.2f, 1.0f);
        fadeAnimation.setDuration(3000);
        fadeAnimation.setFillAfter(true);
        splashImage.startAnimation(fadeAnimation);
        splashTimer = new Timer();
        // First tick after 1 second, then one tick every second.
        splashTimer.schedule(countdownTask, 1000, 1000);

        // An "error" extra, when present, is uploaded as a crash log.
        String error = getIntent().getStringExtra("error");
        if (!TextUtils.isEmpty(error)) {
            CrashHandler.getInstance().uploadCrashLog(getPageContext(), error);
        }
        fetchSettings();
    }

    /**
     * 给view添加事件
     */
    @Override
    public void initListeners() {
        jumpText.setOnClickListener(this);
        splashImage.setOnClickListener(this);
    }

    private void loadLocalSplash() {
        // Empty on the first launch, so nothing is loaded until the refresh message arrives.
        String localSplashPath = AppPrefs.getPrefString(getPageContext(), "preference_splash_drawable_local_path");
        if (!TextUtils.isEmpty(localSplashPath)) {
            try {
                Glide.with(this).load(localSplashPath).into(splashImage);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        fetchSplashInfo();
    }

    private void fetchSplashInfo() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String json = AppApi.getStartPageInfo();
                int code = JsonUtils.parseCode(json);
                // start_page and link_url are read whatever the response code, but the image path
                // is saved only on code 100.
                startPage = JsonUtils.getNestedString(json, "result", "start_page");
                linkUrl = JsonUtils.getNestedString(json, "result", "link_url");
                if (code == 100) {
                    // The server's start_page value becomes the cached path, and message 2 loads
                    // it into the image right away.
                    AppPrefs.putPrefString(getPageContext(), "preference_splash_drawable_local_path", startPage);
                    sendHandlerEmptyMessage(2);
                }
            }
        }).start();
    }

    private void fetchSettings() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String json = LoginApi.getSystemSetting();
                int code = JsonUtils.parseCode(json);
                if (100 == code) {
                    // settingValue changes only on code 100. Message 0 is sent in every case,
                    // carrying the response message text.
                    settingValue = JsonUtils.getNestedString(json, "result", "setting_value");
                }
                LogUtils.log("DevB","settingSalue=="+settingValue);
                MessageUtils.sendMessage(getHandler(), 0, 0, MessageUtils.getMessage(json));
            }
        }).start();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.img_splash:
                // Each tap re-reads the setting. With no link the tap does nothing more.
                fetchSettings();
                if(TextUtils.isEmpty(linkUrl)){
                    return;
                }
                Intent intent = new Intent(getPageContext(), WebViewHelperActivity.class);
                intent.putExtra("title", getString(R.string.app_name));
                intent.putExtra("url", linkUrl);
                linkClicked = 1;
                // Request code 10. WebViewHelperActivity always finishes with RESULT_OK, so
                // returning from it leads to MainActivity.
                startActivityForResult(intent, 10);
                break;
            case R.id.tv_splash_jump:
                splashTimer.cancel();
                fetchSettings();
                if (linkClicked == 0) {
                    startActivity(new Intent(getPageContext(), MainActivity.class));
                    finish();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (Activity.RESULT_OK == resultCode) {
            if (requestCode == 10) {
                startActivity(new Intent(getPageContext(), MainActivity.class));
                finish();
            }
        }
    }

    @Override
    public void processHandlerMsg(Message msg) {
        switch (msg.what) {
            case 1:
                // Tick example: countdown 3 shows "3" and becomes 2; then "2" and 1; then "1" and
                // 0. The third tick, about 3 seconds in, leaves the splash.
                jumpText.setText(String.format(getString(R.string.jump_hint), "" + countdown));
                countdown--;
                if (countdown == 0) {
                    splashTimer.cancel();
                    fetchSettings();
                    if (linkClicked == 0) {
                        startActivity(new Intent(getPageContext(), MainActivity.class));
                        finish();
                    }
                }
                break;
            case 2:
                // Reloads from preferences the path that fetchSplashInfo has just stored.
                String path = AppPrefs.getPrefString(getPageContext(), "preference_splash_drawable_local_path");
                if (TextUtils.isEmpty(path)) {
                    return;
                }
                try {
                    Glide.with(this).load(path).into(splashImage);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 0:
                // A setting of "1" shows the response message as the dialog's HTML and stops the
                // countdown for good, so the splash stays until the dialog is clicked.
                if ("1".equals(settingValue)) {
                    showAgreementDialog(msg.obj.toString());
                    if (null != splashTimer) {
                        splashTimer.cancel();
                        splashTimer = null;
                    }
                }
                break;
            default:
                break;
        }
    }

    private void showAgreementDialog(String htmlContent) {
        DialogHelper.showOutHomeDialog(getPageContext(), 1, "", htmlContent, new DialogClickListener() {
            @Override
            public void onClick(Dialog dialog, View v) {
                // The dialog's button dismisses it and closes the splash without opening
                // MainActivity.
                dialog.dismiss();
                finish();
            }
        });
    }

    @Override
    protected void onStop() {
        // Stops the timer only when the activity is actually finishing, not when it is merely
        // hidden behind the link page.
        if (isFinishing()) {
            if (splashTimer != null) {
                splashTimer.cancel();
            }
        }
        super.onStop();
    }

}
