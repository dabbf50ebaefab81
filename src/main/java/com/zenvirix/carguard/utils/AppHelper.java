/*
 * Static, stateless helpers for UI screens: photo file paths, checks for installed apps, a popup
 * that hands a destination to a map app, title-bar styling, a location permission check, date
 * offsets and tag rendering. None of the methods keep state. Each reads only its arguments and the
 * context; navigation also reads two saved preference strings. fillTagLayout is the only caller of
 * createTagBackground, which draws each label's border in the same color as the label's text.
 */
package com.zenvirix.carguard.utils;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.PermissionChecker;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.albetia.hhbaseutils.AppUtils;
import com.albetia.hhbaseutils.DensityUtils;
import com.albetia.hhbaseutils.FileUtils;
import com.albetia.hhbaseutils.LogUtils;
import com.albetia.hhbaseutils.ScreenUtils;
import com.albetia.hhbaseutils.TipUtils;
import com.albetia.hhbaseutils.topbar.DefaultTopBar;
import com.zenvirix.carguard.R;
import com.zenvirix.carguard.base.popup.BottomListPopup;
import com.zenvirix.carguard.base.popup.PopupItemBean;
import com.zenvirix.carguard.config.AppPaths;
import com.zenvirix.carguard.listener.PositionCallback;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * APP工具类
 */

public class AppHelper {

    /**
     * 创建照片路径
     */
    public static String createPhotoFilePath() {
        // The image directory is created first so the returned path points into a folder that
        // exists. The file name is the current epoch milliseconds plus .jpg, so two calls in the
        // same millisecond return the same path.
        FileUtils.createDirectory(AppPaths.imagePath);
        return AppPaths.imagePath + System.currentTimeMillis() + ".jpg";
    }

    /**
     * 是否安装支付宝
     */
    public static boolean isAlipayInstalled(Context context) {
        // An app counts as installed when some activity resolves a VIEW intent for this
        // custom-scheme URI. resolveActivity returns null when none does, and nothing is launched
        // here.
        Uri uri = Uri.parse("alipays://platformapi/startApp");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        ComponentName componentName = intent.resolveActivity(context.getPackageManager());
        return componentName != null;
    }

    /**
     * 判断微信是否安装
     */
    public static boolean isWeixinInstalled(Context context) {
        // Same resolve-only check as above, with a different scheme.
        Uri uri = Uri.parse("weixin://platformapi/startApp");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        ComponentName componentName = intent.resolveActivity(context.getPackageManager());
        return componentName != null;
    }

    /**
     * Shows a bottom popup that lists only the map apps found installed, then launches the chosen
     * one with a route or location query for lat/lng. The context must be an Activity, because it
     * is cast to reach the window the popup is anchored to. lat, lng and name are concatenated
     * into the URIs exactly as given.
     */
    public static void showNavigationDialog(final Context context, final String lat, final String lng,
                                            final String name) {
        // Each item's value records which app it stands for. The list holds only installed apps,
        // so positions shift: with only the second and third apps installed, position 0 carries
        // value "1".
        final List<PopupItemBean> popupItems = new ArrayList<>();
        if (AppUtils.isAppInstalled(context, "com.baidu.BaiduMap")) {
            PopupItemBean popupItemBean = new PopupItemBean();
            popupItemBean.setValue("0");
            popupItemBean.setLabel(context.getString(R.string.baidu_map));
            popupItems.add(popupItemBean);
        }
        if (AppUtils.isAppInstalled(context, "com.google.android.apps.maps")) {
            PopupItemBean popupItemBean = new PopupItemBean();
            popupItemBean.setValue("1");
            popupItemBean.setLabel(context.getString(R.string.google_map));
            popupItems.add(popupItemBean);
        }
        if (AppUtils.isAppInstalled(context, "com.autonavi.minimap")) {
            PopupItemBean popupItemBean = new PopupItemBean();
            popupItemBean.setValue("2");
            popupItemBean.setLabel(context.getString(R.string.auto_navi_ap));
            popupItems.add(popupItemBean);
        }

        // With nothing to offer, a toast is shown and the popup is skipped.
        if (popupItems.size() == 0) {
            TipUtils.getInstance().showToast(context, R.string.no_map_can_use);
            return;
        }

        // The origin coordinates for the first app's route come from preferences under these keys.
        // They are read once, when the popup is built, not when an item is picked.
        String latitude = AppPrefs.getPrefString(context, "la");
        String longitude = AppPrefs.getPrefString(context, "lo");

        new BottomListPopup(context, popupItems, new PositionCallback() {
            @Override
            public void onPosition(int position) {
                // The switch uses the stored value rather than the position, so the launched app
                // always matches the label that was tapped.
                switch (popupItems.get(position).getValue()) {
                    case "0"://百度地图
                        // Launch failures, such as ActivityNotFoundException when no activity
                        // handles the intent, are printed and swallowed, so the popup callback
                        // does not throw.
                        try {
                            Intent intent = new Intent();
                            intent.setData(Uri.parse("baidumap://map/direction?origin=name:"
                                    + "我的位置" + "|latlng:" + latitude + "," + longitude
                                    + "&destination=" + lat + "," + lng + "&mode=driving&" +
                                    "sy=0&" +
                                    "index=0&target=1"));
                            // Restricting the intent to that package keeps the route request from
                            // going to any other handler of the scheme.
                            intent.setPackage("com.baidu.BaiduMap");
                            context.startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case "1"://谷歌地图
                        try {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://ditu" +
                                    ".google.cn/maps?hl=zh&mrt=loc&q=" + lat + "," + lng + "(" + name + ")"));
                            intent.addFlags(0);
                            // An explicit component sends the web-style URI straight to that app's
                            // activity instead of letting the system offer a browser.
                            intent.setClassName("com.google.android.apps.maps",
                                    "com.google.android.maps.MapsActivity");
                            context.startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case "2"://高德地图
                        try {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("androidamap://route?sourceApplication=DemoApp&dlat=" + lat + "&dlon=" + lng + "&dname=" + name +
                                    "&dev=0&t=0"));
                            context.startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                }
            }
        }).showAtLocation(((Activity) context).getWindow().getDecorView(), Gravity.CENTER_HORIZONTAL
                | Gravity.BOTTOM, 0, 0);

    }

    /**
     * 配置动态标题栏
     */
    public static void styleTitleBar(Context context, DefaultTopBar titleBarView, boolean addArrow) {
        // Applies the app's main color as the bar background, a white back arrow and white title
        // text to the given top bar.
        titleBarView.getTopView().setBackgroundColor(ContextCompat.getColor(context, R.color.main_base_color));
        titleBarView.getBackTextView().setCompoundDrawablesWithIntrinsicBounds(R.drawable.base_back_white, 0, 0, 0);
        titleBarView.setLineVisibility(0);
        TextView titleTextView = titleBarView.getTitleTextView();
        titleTextView.setTextColor(ContextCompat.getColor(context, R.color.white));
        // The title may take at most half the screen width. With setLines(1) and MIDDLE
        // ellipsizing below, a long title is cut in its middle so both ends stay visible.
        titleTextView.setMaxWidth(ScreenUtils.getScreenWidth(context) / 2);
        // addArrow places a small drawable to the right of the title, 5dp from the text.
        if (addArrow) {
            titleTextView.setCompoundDrawablePadding(DensityUtils.dip2px(context, 5));
            titleTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.package_triangle, 0);
        }
        titleTextView.setLines(1);
        titleTextView.setEllipsize(TextUtils.TruncateAt.MIDDLE);
    }

    /**
     * Below Android 6.0 there are no runtime permissions, so install-time grants count and the
     * method returns true. On 6.0 and later, an app targeting 6.0 or higher gets a plain
     * permission check. An app with an older target goes through PermissionChecker, which also
     * reflects the user revoking the permission in settings through app-ops.
     */
    public static boolean hasLocationPermission(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int targetSdkVersion = context.getApplicationInfo().targetSdkVersion;
            LogUtils.i("devlog_b", "targetSdkVersion==" + targetSdkVersion);
            if (targetSdkVersion >= Build.VERSION_CODES.M) {
                return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
            } else {
                return PermissionChecker.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
            }
        } else {
            return true;
        }
    }

    /**
     * 获取距今offset天的日期
     */
    public static String getDateOffset(int offset) {
        Calendar calendar = Calendar.getInstance();
        // This relies on the lenient Calendar rolling over. On Dec 31 an offset of 1 yields Jan 1
        // of the next year, and an offset of -1 on Jan 1 yields Dec 31 of the year before. The
        // time of day is kept but not printed.
        calendar.set(Calendar.DAY_OF_YEAR, calendar.get(Calendar.DAY_OF_YEAR) + offset);
        Date date = calendar.getTime();
        // A new formatter is built for each call and uses the default locale and time zone.
        return (new SimpleDateFormat("yyyy-MM-dd")).format(date);
    }

    /**
     * 填充标签布局
     *
     * @param context   上下文
     * @param tagLayout 标签图层
     * @param tagStr    标签字符串
     */
    public static void fillTagLayout(Context context, LinearLayout tagLayout, String tagStr) {
        // An empty or null tagStr hides the layout. Otherwise existing child views are removed
        // first, so repeated calls on the same layout do not pile up labels.
        if (!TextUtils.isEmpty(tagStr)) {
            tagLayout.setVisibility(View.VISIBLE);
            tagLayout.removeAllViews();
            int padding_h = DensityUtils.dip2px(context, 5);
            int padding_v = DensityUtils.dip2px(context, 2);
            // Tags are comma-separated, and each may carry a color after a colon. For example,
            // "New:#FF0000,Hot" gives a label "New" in #FF0000 and a label "Hot" in the default
            // color.
            String[] tags = tagStr.split(",");
            for (String tag : tags) {
                TextView tagView = new TextView(context);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout
                        .LayoutParams
                        .WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                params.rightMargin = DensityUtils.dip2px(context, 5);
                tagView.setLayoutParams(params);
                tagView.setLines(1);
                tagView.setPadding(padding_h, padding_v, padding_h, padding_v);

                //如果截取到标签中有颜色信息则代表使用自己的样式，否则是默认样式
                String color = "#323232";
                String title = tag;
                int index = tag.indexOf(":");
                // Because index must be greater than 0, the title cannot be empty. A tag starting
                // with a colon, such as ":x", is shown whole in the default color. "Sale:" keeps
                // the title "Sale" and falls back to the default because its color part is empty.
                // Only the first colon splits the tag.
                if (index > 0) {
                    title = tag.substring(0, index);
                    color = tag.substring(index + 1, tag.length());
                    if (TextUtils.isEmpty(color)) {
                        color = "#323232";
                    }
                }
                // setBackground exists only from API 16. Older versions use setBackgroundDrawable
                // with the same drawable.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    tagView.setBackground(createTagBackground(context, color));
                } else {
                    tagView.setBackgroundDrawable(createTagBackground(context, color));
                }
                // Color.parseColor throws IllegalArgumentException on text it cannot parse. A
                // malformed color in tagStr therefore already fails in createTagBackground above.
                tagView.setTextColor(Color.parseColor(color));
                // A bare number here is in scaled pixels, the TextView default unit.
                tagView.setTextSize(10);
                tagView.setText(title);

                tagLayout.addView(tagView);
            }
        } else {
            tagLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Builds a white rounded rectangle with a 5px corner radius and a 1dp border in the tag's
     * color. An empty or null colorStr falls back to the same default color string that
     * fillTagLayout uses.
     */
    private static GradientDrawable createTagBackground(Context context, String colorStr) {
        GradientDrawable background = new GradientDrawable();
        background.setCornerRadius(5f);
        background.setColor(ContextCompat.getColor(context, R.color.white));
        if (TextUtils.isEmpty(colorStr)) {
            colorStr = "#323232";
        }
        background.setStroke(DensityUtils.dip2px(context, 1), Color.parseColor(colorStr));
        return background;
    }
}
