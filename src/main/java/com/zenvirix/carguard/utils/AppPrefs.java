/*
 * Keeps the signed-in user's profile, order counters, car details and push client id as strings in
 * one private SharedPreferences file named "AdPlatform", and reports device state to the server
 * through SettingApi. Save methods copy the fields of a model object into that file in one commit.
 * Get methods rebuild a model from the file, with a default for each key. The clear methods write
 * those defaults back rather than removing keys. The user id doubles as the login flag, where "0"
 * means logged out, so clearUserInfo is what makes isLoggedIn report false. logout runs both
 * clears and then notifies the server on a background thread.
 */
package com.zenvirix.carguard.utils;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Handler;
import android.text.TextUtils;

import com.zenvirix.carguard.R;
import com.zenvirix.carguard.base.setting.SettingApi;
import com.zenvirix.carguard.listener.DataCallback;
import com.zenvirix.carguard.model.car.CarInfo;
import com.zenvirix.carguard.model2.UserCenterInfo;
import com.zenvirix.carguard.model.user.home.UserProfile;

/**
 * 所有与本地存储相关的类
 *
 */
@SuppressWarnings("unused")
public class AppPrefs {
    /**
     * Every accessor here opens this same file. The save and clear methods open it directly with
     * Activity.MODE_PRIVATE, which is the same constant as Context.MODE_PRIVATE, so all of them
     * share one store.
     */
    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences("AdPlatform", Context.MODE_PRIVATE);
    }

    private static SharedPreferences.Editor getPrefsEditor(Context context) {
        return getPrefs(context).edit();
    }

    /**
     * A missing key yields the default "0", so a fresh install counts as logged out. An empty id
     * also counts as logged out, and clearUserInfo writes "0" back.
     */
    public static boolean isLoggedIn(Context context) {
        String userId = getPrefs(context).getString("userId", "0");
        return !TextUtils.isEmpty(userId) && !"0".equals(userId);
    }

    public static String getUserId(Context context) {
        //用户ID
        return getPrefs(context).getString("userId", "0");
    }

    public static String getCityId(Context context) {
        //当前用户所在城市ID
        return getPrefs(context).getString("city_id", "0");
    }

    public static String getCityName(Context context) {
        //当前用户所在城市名称
        return getPrefs(context).getString("city_name", "");
    }

    public static String getIsUse(Context context) {
        //用户是否为新用户
        return getPrefs(context).getString("is_use", "1");
    }

    /**
     * Returns "" for a key that was never stored.
     */
    public static String getPrefString(Context context, String key) {
        return getPrefs(context).getString(key, "");
    }

    /**
     * commit blocks the calling thread until the write is done and returns whether it succeeded;
     * that result is ignored here.
     */
    public static void putPrefString(Context context, String key, String value) {
        SharedPreferences.Editor editor = getPrefsEditor(context);
        editor.putString(key, value);
        editor.commit();
    }

    /**
     * Returns the push client id stored under "clientid", or "" when none is stored. logout and
     * PollingService send this value to the server.
     */
    public static String getClientId(Context context) {
        String clientId = getPrefs(context).getString("clientid", "");
        if (TextUtils.isEmpty(clientId)) {
            return "";
        }
        return clientId;//返回推送CID
    }

    // 保存用户信息
    public static void saveUserProfile(Context context, UserProfile userProfile) {
        // A null profile is ignored. Only these six keys change, so the order counters written by
        // saveUserCenterInfo keep their old values.
        if (userProfile != null) {
            Editor editor = context.getSharedPreferences("AdPlatform", Activity.MODE_PRIVATE).edit();
            editor.putString("userId", userProfile.getUserId());
            editor.putString("headImg", userProfile.getHeadImg());
            editor.putString("nickName", userProfile.getNickName());
            editor.putString("loginName", userProfile.getLoginName());
            editor.putString("isBind", userProfile.getIsBind());
            editor.putString("is_use", userProfile.getIsUse());
            editor.commit();
        }
    }

    /**
     * 保存车辆信息
     */
    public static void saveCarInfo(Context context, CarInfo carInfo) {
        // Writes all eight car keys in one commit. getCarInfo reads the same keys back and
        // clearCarInfo resets them. A null car is ignored.
        if (carInfo != null) {
            Editor editor = context.getSharedPreferences("AdPlatform", Activity.MODE_PRIVATE).edit();
            editor.putString("car_model_id", carInfo.getCarModelId());//车型
            editor.putString("car_id", carInfo.getCarId());//车牌号
            editor.putString("engine_oil_volume", carInfo.getEngineOilVolume());//机油容量
            editor.putString("appointment_time", carInfo.getAppointmentTime());//预约时间
            editor.putString("last_appointment_days", carInfo.getLastAppointmentDays());//预约剩余天数
            editor.putString("car_brand_name", carInfo.getCarBrandName());//车品牌
            editor.putString("car_name", carInfo.getCarName());//汽车名称
            editor.putString("current_mileage", carInfo.getCurrentMileage());//当前里程
            editor.commit();
        }
    }

    /**
     * 保存用户信息
     */
    public static void saveUserCenterInfo(Context context, UserCenterInfo userInfo) {
        // Overwrites the profile keys shared with saveUserProfile, plus the counters and service
        // contacts. service_qq is stored here but is not among the keys getUserCenterInfo reads
        // back.
        if (userInfo != null) {
            Editor editor = context.getSharedPreferences("AdPlatform", Activity.MODE_PRIVATE).edit();
            editor.putString("userId", userInfo.getUserId());
            editor.putString("headImg", userInfo.getHeadImg());
            editor.putString("nickName", userInfo.getNickName());
            editor.putString("appointmentNum", userInfo.getAppointmentNum());
            editor.putString("confirmNum", userInfo.getConfirmNum());
            editor.putString("isPush", userInfo.getIsPush());
            editor.putString("orderNum", userInfo.getOrderNum());
            editor.putString("paymentNum", userInfo.getPaymentNum());
            editor.putString("serviceTel", userInfo.getServiceTel());
            editor.putString("loginName", userInfo.getLoginName());
            editor.putString("updoorNum", userInfo.getUpdoorNum());
            editor.putString("couponAvailableNum", userInfo.getCouponAvailableNum());
            editor.putString("is_use", userInfo.getIsUse());
            editor.putString("service_qq", userInfo.getServiceQq());
            editor.commit();
        }
    }

    // 获取用户的订单信息
    public static UserCenterInfo getUserCenterInfo(Context context) {
        // Always returns a new object, never null. Most missing keys fall back to the values
        // clearUserInfo writes. The nickname falls back to the app name, so a logged-out user
        // shows the app's name.
        UserCenterInfo user = new UserCenterInfo();
        SharedPreferences sp = context.getSharedPreferences("AdPlatform", Activity.MODE_PRIVATE);
        user.setUserId(sp.getString("userId", "0"));
        String appName = context.getResources().getString(R.string.app_name);
        user.setNickName(sp.getString("nickName", appName));
        user.setAppointmentNum(sp.getString("appointmentNum", "0"));
        user.setConfirmNum(sp.getString("confirmNum", "0"));
        user.setIsPush(sp.getString("isPush", "0"));
        user.setOrderNum(sp.getString("orderNum", "0"));
        user.setPaymentNum(sp.getString("paymentNum", "0"));
        user.setServiceTel(sp.getString("serviceTel", ""));
        user.setUpdoorNum(sp.getString("updoorNum", "0"));
        user.setHeadImg(sp.getString("headImg", ""));
        user.setLoginName(sp.getString("loginName", ""));
        user.setCouponAvailableNum(sp.getString("couponAvailableNum", ""));
        user.setIsUse(sp.getString("is_use", "1"));//默认不是新用户
        return user;
    }

    /**
     * 清除订单信息sharedPreferences的数据
     */
    public static void clearUserInfo(Context context) {
        // Writes logged-out values instead of removing keys, so getUserCenterInfo returns the same
        // defaults afterwards and isLoggedIn sees "0".
        Editor editor = context.getSharedPreferences("AdPlatform", Activity.MODE_PRIVATE).edit();
        editor.putString("userId", "0");
        editor.putString("headImg", "");
        String appName = context.getResources().getString(R.string.app_name);
        editor.putString("nickName", appName);
        editor.putString("appointmentNum", "0");
        editor.putString("confirmNum", "0");
        editor.putString("isPush", "0");
        editor.putString("orderNum", "0");
        editor.putString("paymentNum", "0");
        editor.putString("serviceTel", "");
        editor.putString("loginName", "");
        editor.putString("updoorNum", "0");
        editor.putString("couponAvailableNum", "0");
        editor.putString("is_use", "1");
        editor.commit();
    }

    /**
     * 清除车辆信息sharedPreferences的数据
     */
    public static void clearCarInfo(Context context) {
        // Resets each key that saveCarInfo writes: numeric fields go back to "0" and text fields
        // to "".
        Editor editor = context.getSharedPreferences("AdPlatform", Activity.MODE_PRIVATE).edit();
        editor.putString("car_model_id", "");//汽车型号
        editor.putString("car_id", "");//车牌号
        editor.putString("engine_oil_volume", "0");//机油容量
        editor.putString("appointment_time", "");//提前预约时间
        editor.putString("last_appointment_days", "0");//预约剩余天数
        editor.putString("car_brand_name", "");//汽车品牌
        editor.putString("car_name", "");//汽车名称
        editor.putString("current_mileage", "0");//当前里程
        editor.commit();
    }

    /**
     * 注销
     */
    public static void logout(final Context context, final DataCallback callback, final Handler handler) {
        // Local data is cleared synchronously on the calling thread before the server is told, so
        // the app counts as logged out as soon as this returns.
        clearUserInfo(context);
        clearCarInfo(context);

        // Without a callback, all of the app's notifications are cancelled and the server update
        // runs fire-and-forget. Notifications are cancelled only on this path.
        if (callback == null) {
            ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // The first argument is "", whereas uploadClientId passes its own key. The
                    // second is the push client id, which the two clears above leave in place.
                    SettingApi.updateDeviceState("", AppPrefs.getPrefString(context, "clientid"));
                }
            }).start();
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                SettingApi.updateDeviceState("", AppPrefs.getPrefString(context, "clientid"));
                // The callback reaches the caller only through the handler, so it runs on that
                // handler's thread after the server call returns. With a null handler it is not
                // invoked.
                if (handler != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onResult(null);
                            }
                        }
                    });
                }
            }
        }).start();

    }

    // 获取车辆信息
    public static CarInfo getCarInfo(Context context) {
        // Returns a new CarInfo, never null. Numeric fields default to "0" and the rest to "",
        // matching what clearCarInfo writes.
        CarInfo car = new CarInfo();
        SharedPreferences sp = context.getSharedPreferences("AdPlatform", Activity.MODE_PRIVATE);
        car.setCarModelId(sp.getString("car_model_id", ""));
        car.setCarId(sp.getString("car_id", ""));
        car.setCarName(sp.getString("car_name", ""));
        car.setCarBrandName(sp.getString("car_brand_name", ""));
        car.setAppointmentTime(sp.getString("appointment_time", ""));
        car.setLastAppointmentDays(sp.getString("last_appointment_days", "0"));
        car.setEngineOilVolume(sp.getString("engine_oil_volume", "0"));//机油容量
        car.setCurrentMileage(sp.getString("current_mileage", "0"));//当前里程
        return car;
    }

    //上传ClientId到服务器
    public static void uploadClientId(final String key, final String clientId) {
        // An empty or null client id sends nothing. Otherwise the value is reported on a new
        // thread and is not written to local storage.
        if (TextUtils.isEmpty(clientId)) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                SettingApi.updateDeviceState(key, clientId);
            }
        }).start();
    }

}
