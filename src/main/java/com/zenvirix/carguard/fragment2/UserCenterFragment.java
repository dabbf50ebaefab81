/*
 * Builds the user center screen and routes its taps to the order, coupon, address, collection,
 * car, message, settings and contact screens. When the user is logged in, onResume starts a
 * background load of the user data. That thread stores the parsed result in userInfo and in
 * AppPrefs and posts message 0, and handleMessage then calls showUserInfo to fill in the head
 * image, names and order count badges. userInfo is shared by that thread and the click handlers.
 * While it is null, each login-gated entry opens LoginActivity with its own request code instead
 * of its target, and the contact entries do nothing.
 */
package com.zenvirix.carguard.fragment2;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.albetia.hhbaseutils.TipUtils;
import com.albetia.hhbaseutils.fragment.BaseDataFragment;
import com.zenvirix.carguard.R;
import com.zenvirix.carguard.api.JsonUtils;
import com.zenvirix.carguard.api.UserApi;
import com.zenvirix.carguard.base.setting.ui.SettingMainActivity;
import com.zenvirix.carguard.config.Permissions;
import com.zenvirix.carguard.model2.UserCenterInfo;
import com.zenvirix.carguard.ui.car.MyCarListActivity;
import com.zenvirix.carguard.ui.main.NewsListActivity;
import com.zenvirix.carguard.ui.order.OrderListActivity;
import com.zenvirix.carguard.ui.order.UserCouponListActivity;
import com.zenvirix.carguard.ui.user.UserAddressListActivity;
import com.zenvirix.carguard.ui.user.UserCollectListActivity;
import com.zenvirix.carguard.ui.user.UserInfoActivity;
import com.zenvirix.carguard.ui.user.login.LoginActivity;
import com.zenvirix.carguard.utils.AppPrefs;
import com.zenvirix.carguard.utils.MessageUtils;
import com.zenvirix.carguard.utils.NumberUtils;
import com.zenvirix.carguard.utils.image.ImageLoader;

/**
 * User Center fragment
 */
public class UserCenterFragment extends BaseDataFragment implements View.OnClickListener {
    /**
     * Null means no user data is held. It is set by the load thread, filled from the stored copy
     * in showUserInfo, and cleared in onResume when logged out.
     */
    private UserCenterInfo userInfo;
    private ImageView headImage, settingImage, callCustomImage, callQqImage;
    private TextView myOrderText, waitAppointmentText, waitAppointmentCount, waitPayText, waitPayCount, waitDoorText, waitDoorCount, waitSureText, waitSureCount,
            discountCouponText, addressText, collectText, carText, messageText, callCustomText;
    /**
     * Header area; a tap opens the user info screen, or login while no data is held.
     */
    private LinearLayout infoLayout;
    /**
     * Nick name, mobile phone number
     */
    private TextView nickText, phoneText;

    @Override
    public View initView() {
        // Inflated with a null parent, so the root's layout params from the XML are not resolved
        // against a container here.
        View infoView = View.inflate(getPageContext(), R.layout.fragment_user_center, null);
        // initListeners dereferences every field bound here, so initView must run before it.
        headImage = getViewByID(infoView, R.id.img_user_center_head);
        settingImage = getViewByID(infoView, R.id.img_user_center_setting);
        nickText = getViewByID(infoView, R.id.tv_user_center_nick);
        phoneText = getViewByID(infoView, R.id.tv_user_center_phone);

        myOrderText = getViewByID(infoView, R.id.tv_user_center_my_order);
        waitAppointmentText = getViewByID(infoView, R.id.tv_user_center_wait_appointment);
        waitAppointmentCount = getViewByID(infoView, R.id.tv_user_center_wait_appointment_count);
        waitPayText = getViewByID(infoView, R.id.tv_user_center_wait_pay);
        waitPayCount = getViewByID(infoView, R.id.tv_user_center_wait_pay_count);
        waitDoorText = getViewByID(infoView, R.id.tv_user_center_wait_door);
        waitDoorCount = getViewByID(infoView, R.id.tv_user_center_wait_door_count);
        waitSureText = getViewByID(infoView, R.id.tv_user_center_wait_sure);
        waitSureCount = getViewByID(infoView, R.id.tv_user_center_wait_sure_count);
        infoLayout = getViewByID(infoView, R.id.ll_user_center_info);
        discountCouponText = getViewByID(infoView, R.id.tv_user_center_my_discount_coupon);
        addressText = getViewByID(infoView, R.id.tv_user_center_my_address);
        collectText = getViewByID(infoView, R.id.tv_user_center_my_college);
        carText = getViewByID(infoView, R.id.tv_user_center_my_car);
        messageText = getViewByID(infoView, R.id.tv_user_center_my_message);
        callCustomText = getViewByID(infoView, R.id.tv_user_center_call_custom);
        callCustomImage = getViewByID(infoView, R.id.img_user_center_call_custom);
        callQqImage = getViewByID(infoView, R.id.img_user_center_call_qq);
        return infoView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Fetches fresh user data only when logged in; otherwise the user data held from before a
        // logout is dropped, so the login-gated entries ask for login again.
        if (AppPrefs.isLoggedIn(getPageContext())) {
            loadUserInfo();
        } else {
            userInfo = null;
        }
    }

    @Override
    public void initValues() {
        // Data is shown only when logged in, and showUserInfo can fall back to the stored copy
        // before the fresh load has finished.
        getBaseTopLayout().removeAllViews();
        if (AppPrefs.isLoggedIn(getPageContext())) {
            showUserInfo();
        }
    }

    @Override
    public void initListeners() {
        // Every clickable view routes to onClick, which switches on the view id.
        infoLayout.setOnClickListener(this);
        myOrderText.setOnClickListener(this);
        waitAppointmentText.setOnClickListener(this);
        waitPayText.setOnClickListener(this);
        waitDoorText.setOnClickListener(this);
        waitSureText.setOnClickListener(this);
        callCustomText.setOnClickListener(this);

        settingImage.setOnClickListener(this);

        discountCouponText.setOnClickListener(this);
        addressText.setOnClickListener(this);
        collectText.setOnClickListener(this);
        carText.setOnClickListener(this);
        messageText.setOnClickListener(this);

        callCustomImage.setOnClickListener(this);
        callQqImage.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        // Login-gated cases open LoginActivity and return early. Their request codes run from 10
        // to 21, and no case uses 16.
        switch (v.getId()) {
            case R.id.ll_user_center_info:
                // my information
                if (userInfo == null) {
                    startActivityForResult(new Intent(getPageContext(), LoginActivity.class), 10);
                    return;
                }
                startActivity(new Intent(getPageContext(), UserInfoActivity.class));
                break;
            case R.id.tv_user_center_my_order:
                if (userInfo == null) {
                    startActivityForResult(new Intent(getPageContext(), LoginActivity.class), 11);
                    return;
                }
                intent = new Intent(getPageContext(), OrderListActivity.class);
                // mark picks the order list view: 0 for this my-order entry, and 1 to 4 for the
                // appointment, payment, door and confirm entries below.
                intent.putExtra("mark", 0);
                startActivity(intent);
                break;
            case R.id.tv_user_center_wait_appointment:
                if (userInfo == null) {
                    startActivityForResult(new Intent(getPageContext(), LoginActivity.class), 12);
                    return;
                }
                intent = new Intent(getPageContext(), OrderListActivity.class);
                intent.putExtra("mark", 1);
                startActivity(intent);
                break;
            case R.id.tv_user_center_wait_pay:
                if (userInfo == null) {
                    startActivityForResult(new Intent(getPageContext(), LoginActivity.class), 13);
                    return;
                }
                intent = new Intent(getPageContext(), OrderListActivity.class);
                intent.putExtra("mark", 2);
                startActivity(intent);
                break;
            case R.id.tv_user_center_wait_door:
                if (userInfo == null) {
                    startActivityForResult(new Intent(getPageContext(), LoginActivity.class), 14);
                    return;
                }
                intent = new Intent(getPageContext(), OrderListActivity.class);
                intent.putExtra("mark", 3);
                startActivity(intent);
                break;
            case R.id.tv_user_center_wait_sure:
                if (userInfo == null) {
                    startActivityForResult(new Intent(getPageContext(), LoginActivity.class), 15);
                    return;
                }
                intent = new Intent(getPageContext(), OrderListActivity.class);
                intent.putExtra("mark", 4);
                startActivity(intent);
                break;
            case R.id.tv_user_center_call_custom:
                // With no user data the tap is ignored; the number comes from userInfo's service
                // phone.
                if (userInfo != null) {
                    callPhone(userInfo.getServiceTel());
                }
                break;
            case R.id.img_user_center_setting:
                // If requestPermissionsIfNeeded returns true, nothing opens on this tap and the user
                // must tap again.
                if (requestPermissionsIfNeeded(Permissions.storagePermissions, getString(R.string.please_open_read))) {
                    return;
                }
                intent = new Intent(getPageContext(), SettingMainActivity.class);
                // isHint is added whenever user data is held, even when the push flag is empty.
                // handleMessage case 1 adds it only when the flag is non-empty.
                if (userInfo != null) {
                    intent.putExtra("isHint", userInfo.getIsPush());
                }
                startActivity(intent);
                break;
            case R.id.img_user_center_call_custom:
                if (userInfo != null) {
                    callPhone(userInfo.getServiceTel());
                }
                break;
            case R.id.img_user_center_call_qq:
                if (userInfo != null) {
                    // An empty QQ number shows the busy toast. Otherwise the installed check
                    // chooses between opening the QQ chat URI, which carries the number as its uin
                    // parameter, and a not-installed toast.
                    if (TextUtils.isEmpty(userInfo.getServiceQq())) {
                        TipUtils.getInstance().showToast(getPageContext(), R.string.qq_servicer_busy);
                        return;
                    }
                    if (isAppInstalled(getPageContext(), "com.tencent.mobileqq")) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("mqqwpa://im/chat?chat_type=wpa&uin=" + userInfo.getServiceQq() + "&version=1")));
                    } else {
                        TipUtils.getInstance().showToast(getPageContext(), R.string.no_install_qq);
                    }
                }
                break;
            case R.id.tv_user_center_my_discount_coupon:
                if (userInfo == null) {
                    startActivityForResult(new Intent(getPageContext(), LoginActivity.class), 17);
                    return;
                }
                startActivity(new Intent(getPageContext(), UserCouponListActivity.class));
                break;
            case R.id.tv_user_center_my_address:
                if (userInfo == null) {
                    startActivityForResult(new Intent(getPageContext(), LoginActivity.class), 18);
                    return;
                }
                startActivity(new Intent(getPageContext(), UserAddressListActivity.class));
                break;
            case R.id.tv_user_center_my_college:
                if (userInfo == null) {
                    startActivityForResult(new Intent(getPageContext(), LoginActivity.class), 19);
                    return;
                }
                startActivity(new Intent(getPageContext(), UserCollectListActivity.class));
                break;
            case R.id.tv_user_center_my_car:
                if (userInfo == null) {
                    startActivityForResult(new Intent(getPageContext(), LoginActivity.class), 20);
                    return;
                }
                startActivity(new Intent(getPageContext(), MyCarListActivity.class));
                break;
            case R.id.tv_user_center_my_message:
                if (userInfo == null) {
                    startActivityForResult(new Intent(getPageContext(), LoginActivity.class), 21);
                    return;
                }
                startActivity(new Intent(getPageContext(), NewsListActivity.class));
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only forwards to super, so the login request codes from onClick get no handling here.
        // The next onResume reloads the data if the user is then logged in.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Opens the dialer with a phone number
     *
     * @param number phone number to dial
     */
    public void callPhone(String number) {
        // ACTION_DIAL only opens the dialer with the number filled in, and the user still places
        // the call.
        Intent intent = new Intent(Intent.ACTION_DIAL);
        Uri data = Uri.parse("tel:" + number);
        intent.setData(data);
        startActivity(intent);
    }

    /**
     * Checks whether an application is installed
     *
     * @param packageName package name of the application
     * @return true if installed, otherwise false
     */
    public boolean isAppInstalled(Context context, String packageName) {
        // Null or empty names are rejected before the lookup. getApplicationInfo throwing
        // NameNotFoundException means the package is not installed.
        if (packageName == null || "".equals(packageName))
            return false;
        try {
            // GET_UNINSTALLED_PACKAGES also matches packages that were removed but kept their
            // data.
            context.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        return true;
    }

    // show user information
    private void showUserInfo() {
        // The lines below dereference userInfo, so when it is null the stored copy from AppPrefs
        // must exist.
        if (null == userInfo) userInfo = AppPrefs.getUserCenterInfo(getPageContext());
        // head image
        ImageLoader.getInstance().loadCircleImage(getPageContext(), R.drawable.default_head_circle, userInfo.getHeadImg(), headImage);
        nickText.setText(userInfo.getNickName());
        phoneText.setText(userInfo.getLoginName());

        // The count and the hint are joined as text, for example "2" followed by the coupon_hint
        // string.
        discountCouponText.setText(userInfo.getCouponAvailableNum() + getString(R.string.coupon_hint));

        // Each badge shows the raw count string only when it parses above zero. For example, "3"
        // shows 3, while "0" sets GONE so the badge takes no space; the same rule repeats for the
        // payment, door and confirm counts.
        if (NumberUtils.parseIntOrDefault(userInfo.getAppointmentNum(), 0) > 0) {
            waitAppointmentCount.setVisibility(View.VISIBLE);
            waitAppointmentCount.setText(userInfo.getAppointmentNum());
        } else {
            waitAppointmentCount.setVisibility(View.GONE);
        }

        if (NumberUtils.parseIntOrDefault(userInfo.getPaymentNum(), 0) > 0) {
            waitPayCount.setVisibility(View.VISIBLE);
            waitPayCount.setText(userInfo.getPaymentNum());
        } else {
            waitPayCount.setVisibility(View.GONE);
        }

        if (NumberUtils.parseIntOrDefault(userInfo.getUpdoorNum(), 0) > 0) {
            waitDoorCount.setVisibility(View.VISIBLE);
            waitDoorCount.setText(userInfo.getUpdoorNum());
        } else {
            waitDoorCount.setVisibility(View.GONE);
        }

        if (NumberUtils.parseIntOrDefault(userInfo.getConfirmNum(), 0) > 0) {
            waitSureCount.setVisibility(View.VISIBLE);
            waitSureCount.setText(userInfo.getConfirmNum());
        } else {
            waitSureCount.setVisibility(View.GONE);
        }
    }

    // load user information
    private void loadUserInfo() {
        // The network call runs off the UI thread. userInfo is written on this thread and read by
        // the UI thread's click and message handlers.
        Thread loadThread = new Thread() {
            @Override
            public void run() {
                super.run();
                String json = UserApi.getUserCenterInfo(AppPrefs.getUserId(getPageContext()));
                // The code is parsed before the body and is sent along with the response message.
                int code = JsonUtils.parseCode(json);
                UserCenterInfo parsed = new UserCenterInfo(json).parse();
                // Only a non-null parse replaces userInfo and the stored copy and posts message 0.
                // Otherwise no message is sent and the screen keeps whatever it already shows.
                if (null != parsed) {
                    userInfo = parsed;
                    AppPrefs.saveUserCenterInfo(getPageContext(), userInfo);
                    MessageUtils.sendMessage(getHandler(), 0, code, MessageUtils.getMessage(json));
                }
            }
        };
        loadThread.start();
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            // Posted by loadUserInfo once userInfo has been replaced; it redraws every view from
            // that data.
            case 0:
                showUserInfo();
                break;
            case 1:
                // This case dereferences userInfo, so user data must already be loaded. isHint is
                // added only when the push flag is non-empty.
                Intent intent = new Intent(getPageContext(), SettingMainActivity.class);
                if (!TextUtils.isEmpty(userInfo.getIsPush())) {
                    intent.putExtra("isHint", userInfo.getIsPush());
                }
                startActivity(intent);
                break;
        }
    }
}
