/*
 * Main screen that hosts three bottom tabs, supplied to the base activity through the drawable,
 * text, radio button and fragment hooks. On init it asks for location and storage permissions,
 * clears the top bar and adds a raised center image that selects the middle tab. It then starts a
 * background version check. When the server reports a higher version code, the check writes
 * updateInfo and posts message 0; the handler turns updateInfo into either an optional or a forced
 * update dialog. Pressing back twice within three seconds closes the screen.
 */
package com.zenvirix.carguard.ui;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;

import com.albetia.hhbaseutils.AppInfoUtils;
import com.albetia.hhbaseutils.DensityUtils;
import com.albetia.hhbaseutils.LogUtils;
import com.albetia.hhbaseutils.TipUtils;
import com.albetia.hhbaseutils.ui.HHBaseMainActivity;
import com.zenvirix.carguard.R;
import com.zenvirix.carguard.api.ApiClient;
import com.zenvirix.carguard.api.JsonUtils;
import com.zenvirix.carguard.config.Permissions;
import com.zenvirix.carguard.fragment.MainFragment;
import com.zenvirix.carguard.fragment2.FindFragment;
import com.zenvirix.carguard.fragment2.UserCenterFragment;
import com.zenvirix.carguard.utils.AppPrefs;
import com.zenvirix.carguard.utils.MessageUtils;
import com.zenvirix.carguard.utils.PollingService;
import com.zenvirix.carguard.utils.update.VersionInfo;
import com.zenvirix.update.UpdateDownloader;

import java.util.HashMap;
import java.util.Map;

/**
 * 首页
 */
public class MainActivity extends HHBaseMainActivity {

    /**
     * Time in milliseconds of the last back press that showed the exit toast. It starts at 0, so
     * the first press always shows the toast.
     */
    private long lastBackPressTime;
    /**
     * Written on the version-check thread before message 0 is posted, then read on the handler
     * thread by processHandlerMsg and showConstraintUpdate.
     */
    private VersionInfo updateInfo;

    /**
     * 获取底部单选格的图片id
     *
     * @return 图片id
     */
    @Override
    protected int[] getRadioButtonDrawableIds() {
        // The order here sets the tab indices 0 to 2 that getFragment maps to fragments, and it
        // must match the order of the main_bottom_array texts.
        return new int[]{R.drawable.main_selector_rb_bottom_1, R.drawable.main_selector_rb_bottom_2,
                R.drawable.main_selector_rb_bottom_3};
    }

    /**
     * 获取底部单选格文字
     *
     * @return 文字数组
     */
    @Override
    protected String[] getRadioButtonTexts() {
        return getResources().getStringArray(R.array.main_bottom_array);
    }

    /**
     * 初始化view的操作
     */
    @Override
    public void initValues() {
        super.initValues();
        requestPermissionsIfNeeded(Permissions.locationPermissions, getString(R.string.please_open_location));
        requestPermissionsIfNeeded(Permissions.storagePermissions, getString(R.string.please_open_read));
        // Empties the base top layout so this screen shows no title bar.
        getBaseTopLayout().removeAllViews();
        getRadioGroup().setBackgroundColor(Color.WHITE);
        addCenterButton();
        checkSoftVersion();
        // The client id is uploaded, and the login checked by PollingService, only for a
        // logged-in user.
        if (AppPrefs.isLoggedIn(getPageContext())) {
            // Sends the stored client id to the server together with the current user id.
            AppPrefs.uploadClientId(AppPrefs.getUserId(getPageContext()),AppPrefs.getClientId(getPageContext()));
            startService(new Intent(getPageContext(), PollingService.class));
        }
    }

    /**
     * Runs the blocking version request off the main thread. Only a response with code 100 and a
     * non-empty version number is compared against the installed version code; in every other case
     * nothing happens.
     */
    private void checkSoftVersion() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String json = requestVersionInfo();
                // 100 is the success code checked by every API response in these screens.
                int code = JsonUtils.parseCode(json);
                if (100 == code) {
                    updateInfo = VersionInfo.parse(json);
                    if (!TextUtils.isEmpty(updateInfo.getVersionNumber())) {
                        int oldCode = AppInfoUtils.getVersionCode(getPageContext(), null);
                        // The server's version number must be a numeric string, since
                        // Integer.valueOf throws otherwise. For example, installed 12 and server
                        // "13" gives 13 > 12, so the update message is posted; server "12" posts
                        // nothing.
                        int newCode = Integer.valueOf(updateInfo.getVersionNumber());
                        LogUtils.log("DevA","newCode=="+newCode);
                        if (newCode > oldCode) {
                            // Posts the message that processHandlerMsg treats as the update case.
                            MessageUtils.sendMessage(getHandler(), 0, 0, "");
                        }
                    }
                }
            }
        }).start();
    }

    /**
     * Blocking network call with category "1"; call it only from a background thread, as
     * checkSoftVersion does.
     */
    private String requestVersionInfo() {
        Map<String, String> params = new HashMap<>();
        params.put("category", "1");
        return ApiClient.request("app.system/checksoftversion", params);
    }

    /**
     * 添加底部中间的按钮
     */
    private void addCenterButton() {
        // Builds a 52dp square image pinned to the bottom center of the bottom layout and lifted
        // by a 20dp bottom margin, so it sits over the middle tab.
        ImageView imageView = new ImageView(getPageContext());
        imageView.setImageResource(R.drawable.main2_select);
        int width = DensityUtils.dip2px(getPageContext(), 52);
        int height = DensityUtils.dip2px(getPageContext(), 52);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params.setMargins(0, 0, 0, DensityUtils.dip2px(getPageContext(), 20));
        getBottomLayout().addView(imageView, params);
        imageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Tapping the center image selects index 1, the FindFragment tab, the same as
                // tapping the middle radio button.
                setCheckedIndex(1);
            }
        });
    }

    /**
     * 获取底部单选按钮
     *
     * @return 按钮
     */
    @Override
    protected RadioButton getRadioButton() {
        // Called once per tab. Every button gets 5dp vertical padding, 12sp text, a white
        // background and a state-dependent text color.
        RadioButton radioButton = new RadioButton(this);
        int paddingTop = DensityUtils.dip2px(this, 5);
        radioButton.setPadding(0, paddingTop, 0, paddingTop);
        radioButton.setTextColor(android.support.v4.content.ContextCompat.getColorStateList(getPageContext(), R.color.selector_color_main_bottom_text));
        radioButton.setTextSize(12);
        radioButton.setBackgroundColor(Color.WHITE);
        // Removes the default radio circle, leaving only the icon and the text.
        radioButton.setButtonDrawable(null);
        return radioButton;
    }

    /**
     * 通过下标,判断fragment
     *
     * @param index radiogroup中单选按钮的下标
     */
    @Override
    protected Fragment getFragment(final int index) {
        // Index 0 creates MainFragment and forwards the launching intent's "coupon" extra as its
        // argument; that argument is null when the extra is absent. Index 1 creates FindFragment.
        // Index 2, and any index outside 0 to 2, creates UserCenterFragment.
        Fragment fragment = null;
        switch (index) {
            case 0:
                fragment = new MainFragment();
                Bundle bundle=new Bundle();
                bundle.putSerializable("coupon",getIntent().getSerializableExtra("coupon"));
                fragment.setArguments(bundle);
                break;
            case 1:
                fragment = new FindFragment();
                break;
            case 2:
                fragment = new UserCenterFragment();
                break;
            default:
                fragment = new UserCenterFragment();
                break;
        }
        return fragment;
    }

    /**
     * 底部radiogroup的背景
     */
    @Override
    protected Drawable getRadioGroupBackground() {
        return getResources().getDrawable(R.drawable.main_bottom_bg);
    }

    @Override
    public void processHandlerMsg(Message msg) {
        // Any handler message closes the progress dialog first.
        TipUtils.getInstance().dismissProgressDialog();
        if (msg.what == 0) {
            // Fills the update parameters from updateInfo: the download URL, the forced flag ("1"
            // means forced), the version name and the update notes.
            com.vector.update_app.e updateParam = new com.vector.update_app.e();
            updateParam.d(updateInfo.getItunesUrl());
            updateParam.b("1".equals(updateInfo.getMustUpdate()));
            updateParam.e(false);
            updateParam.b("Yes");
            updateParam.c(updateInfo.getVersionName());
            updateParam.e(updateInfo.getUpdateContent());
            // Only a mustUpdate value of exactly "0" shows the optional dialog. Any other value,
            // including "1" or null, takes the forced path.
            if ("0".equals(updateInfo.getMustUpdate())) {
                showUpdateDialog(updateParam);
            } else {
                showConstraintUpdate(updateParam);
            }
        }
    }

    /**
     * Optional update dialog. It uses the fixed check URL, prints any exception raised by the
     * update flow, and downloads with UpdateDownloader.
     */
    public void showUpdateDialog(com.vector.update_app.e updateParam) {
        new com.vector.update_app.f.a_2()
                .a(this)
                .b(false)
                .o()
                .c("https://service.example/i/app.system/checksoftversion?para=nNI2Kxiv7FlXNUYhLfkxGmj5AqeBLx1B/2Qv63LRhVgNN3%2bMMWQOmiCPRsmOW1cf")
                .a(new com.vector.update_app.b.a_2() {
                    @Override
                    public void a(Exception e) {
                        e.printStackTrace();
                    }
                })
                .a(true)
                .a(new UpdateDownloader())
                .l()
                .a("", new com.vector.update_app.g(), updateParam);
    }

    /**
     * Forced update dialog. It uses updateInfo's download URL as its address and downloads with
     * UpdateDownloader.
     */
    public void showConstraintUpdate(com.vector.update_app.e updateParam) {
        LogUtils.log("DevA","constraintUpdate==");
        new com.vector.update_app.f.a_2()
                .a(this)
                .o()
                .c(updateInfo.getItunesUrl())
                .a(new UpdateDownloader())
                .a(true)
                .l()
                .a("", new com.vector.update_app.g(), updateParam);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first down event of a back press is consumed, so holding the key does not
        // repeat it. Every other key goes to the base activity.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN
                && event.getRepeatCount() == 0) {
            exitOnDoubleBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 两次退出软件
     */
    private void exitOnDoubleBack() {
        long currentTime = System.currentTimeMillis();
        // Example: a press at 10000 ms shows the toast and stores the time. A press at 12000 ms
        // (2000 ≤ 3000) finishes. A press at 14000 ms instead (4000 > 3000) shows the toast again
        // and restarts the window.
        if (currentTime - lastBackPressTime > 3000) {
            TipUtils.getInstance().showToast(getPageContext(), R.string.exit_soft);
            lastBackPressTime = currentTime;
        } else {
            finish();
        }
    }

}
