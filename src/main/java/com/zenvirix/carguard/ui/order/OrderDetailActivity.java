/*
 * Shows one service order, fetched by the "order_id" intent extra, and lets the user act on it
 * according to its state. loadOrderDetail fetches and parses the order on a worker thread and
 * posts what 0 to the handler. On success processHandlerMsg calls renderOrderDetail, which fills
 * every section and then calls updateActionButtons to label the bottom buttons. onClick dispatches
 * the two text-driven bottom buttons by their visible label, so the labels chosen in
 * updateActionButtons decide what a tap does. State changes go through submitOrderAction and
 * return as handler messages that reload or close the page; in state "3" a Baidu location client
 * places device and service markers and fits the map around both.
 */
package com.zenvirix.carguard.ui.order;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ZoomControls;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.utils.DistanceUtil;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.albetia.hhbaseutils.DateUtils;
import com.albetia.hhbaseutils.LocationUtils;
import com.albetia.hhbaseutils.LogUtils;
import com.albetia.hhbaseutils.TipUtils;
import com.albetia.hhbaseutils.ViewHelper;
import com.albetia.hhbaseutils.listener.DialogClickListener;
import com.albetia.hhbaseutils.state.LoadState;
import com.albetia.hhbaseutils.ui.BaseDataActivity;
import com.zenvirix.carguard.R;
import com.zenvirix.carguard.api.JsonUtils;
import com.zenvirix.carguard.api.OrderApi;
import com.zenvirix.carguard.coupon.OrderDetail;
import com.zenvirix.carguard.coupon.PackageGoods;
import com.zenvirix.carguard.coupon.TimeLog;
import com.zenvirix.carguard.ui.MainActivity;
import com.zenvirix.carguard.ui.PayActivity;
import com.zenvirix.carguard.ui.WebViewHelperActivity;
import com.zenvirix.carguard.ui.packagebag.PackageGoodsInfoActivity;
import com.zenvirix.carguard.ui.packagebag.PackageInfoActivity;
import com.zenvirix.carguard.utils.AppHelper;
import com.zenvirix.carguard.utils.AppPrefs;
import com.zenvirix.carguard.utils.DialogHelper;
import com.zenvirix.carguard.utils.MessageUtils;
import com.zenvirix.carguard.utils.NumberUtils;
import com.zenvirix.carguard.utils.image.CircleTransformation;
import com.zenvirix.carguard.utils.image.ImageLoader;
import com.zenvirix.view.MyMapView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * <p>
 * 订单详情
 */
public class OrderDetailActivity extends BaseDataActivity implements OnClickListener {

    private TextView stateView;
    private ImageView stateImage;
    private TextView appointmentPersonView;
    private TextView appointmentTelView;
    private TextView appointmentAddressView;
    private ImageView teacherHeadImage;
    private TextView teacherNameView;
    private ImageView oldTeacherHeadImage;
    /**
     * Holds getServiceCostTime for most states; renderOrderDetail shows it for appointment orders
     * ("1") in several states and always in state "4".
     */
    private TextView timerView;
    private TextView teacherTimeView;
    private ImageView carLogoImage;
    private TextView carInfoView;
    private TextView carLastTimeView;
    private ImageView maintenancePointImage;
    private TextView maintenancePointNameView;
    private TextView maintenancePointTelView;
    private TextView maintenancePointAddressView;
    private TextView labelView;
    private TextView packageNameView;
    private LinearLayout packageInfoLayout;
    private TextView orderNoView;
    private TextView totalNumView;
    private TextView totalMoneyView;
    private TextView orderMoneyView;
    private TextView actualPaymentView;
    private LinearLayout serverMoneyLayout;
    private LinearLayout couponLayout;
    private TextView couponView;
    private LinearLayout timeLayout;
    /**
     * The Baidu map itself; it is made visible in moveMapToFit after the first device fix, at the
     * same moment mapTintView is hidden.
     */
    private MapView mapView;
    private BaiduMap baiduMap;
    /**
     * Last device position whose reverse geocode succeeded; it is set only in LocationReceiver and
     * is passed to moveMapToFit on the first such fix.
     */
    private LatLng currentLatLng;
    /**
     * Shown only while the order state is "3", which is also the only state that starts location
     * updates.
     */
    private MyMapView customMapView;
    private TextView mapTintView;
    private LinearLayout transferLayout;
    private TextView newTeacherNameView;
    private TextView callPhoneView;
    private TextView transferMemoView;
    private LinearLayout masterInfoLayout;
    private LinearLayout pointAddressLayout;
    private LinearLayout appointmentPersonLayout;
    private View dividerView;
    /**
     * Bottom action row, inflated from view_order_btn and attached to the base activity's bottom
     * layout rather than to the content view.
     */
    private LinearLayout buttonLayout;
    /**
     * The helpers that set these buttons do not share an argument order: setButtonStyles takes
     * button1 first, while setButtonVisibility and setButtonTexts take button3 first.
     */
    private TextView button1;
    private TextView button2;
    private TextView button3;
    private TextView button4;
    private TextView otherMapView;

    /**
     * Null until the first load with code 100. It is assigned on the worker thread in
     * loadOrderDetail only on that code, so a failed reload keeps the order already on screen.
     */
    private OrderDetail orderInfo;
    /**
     * Service-address coordinates, set by locateServiceAddress and read by moveMapToFit as the
     * second point of the fitted bounds.
     */
    private LatLng serviceLatLng;
    /**
     * Replaced by each startLocationClient call after the old client is stopped; stopped once more
     * in onDestroy.
     */
    private LocationClient locationClient;
    /**
     * Overlay of the most recent device marker, kept so the next fix can remove it before adding a
     * new one; the service-address marker is never stored here.
     */
    private Overlay locationMarker;
    /**
     * Set false after the first successful device reverse geocode and never reset, so only the
     * first fix in the page's lifetime moves the map, even across reloads.
     */
    private boolean firstLocate = true;
    /**
     * Set by startLocationClient and cleared by the first successful fix, which is the only one
     * that adds the service-address marker.
     */
    private boolean needsLocate;

    @Override
    public boolean initOnCreate() {
        setPageTitle(R.string.order_detail);
        return false;
    }

    @Override
    public void onPageLoad() {
        // Also used for reloads: onActivityResult calls it for request codes 2, 3 and 5, and
        // processHandlerMsg calls it after message what 1 for anything but a delete, and after
        // what 6.
        loadOrderDetail();
    }

    @Override
    public View initContentView() {
        // Every field below is bound once here; later methods assume these references are
        // non-null.
        View view = View.inflate(getPageContext(), R.layout.activity_order_detail, null);
        stateView = getViewByID(view, R.id.tv_order_detail_state);
        stateImage = getViewByID(view, R.id.img_order_detail_state_img);
        appointmentPersonView = getViewByID(view, R.id.tv_order_detail_appointment_person);
        appointmentTelView = getViewByID(view, R.id.tv_order_detail_appointment_tel);
        appointmentAddressView = getViewByID(view, R.id.tv_order_detail_appointment_address);
        teacherHeadImage = getViewByID(view, R.id.img_order_detail_teacher_head);
        teacherNameView = getViewByID(view, R.id.tv_order_detail_teacher_name);
        oldTeacherHeadImage = getViewByID(view, R.id.img_order_detail_old_teacher_head);
        timerView = getViewByID(view, R.id.tv_order_timer);
        teacherTimeView = getViewByID(view, R.id.tv_order_detail_teacher_time);
        carLogoImage = getViewByID(view, R.id.img_order_detail_car_logo);
        carInfoView = getViewByID(view, R.id.tv_order_detail_car_info);
        carLastTimeView = getViewByID(view, R.id.tv_order_detail_car_last_time);
        maintenancePointImage = getViewByID(view, R.id.img_order_detail_maintenance_point);
        maintenancePointNameView = getViewByID(view, R.id.tv_order_detail_maintenance_point_name);
        maintenancePointTelView = getViewByID(view, R.id.tv_order_detail_maintenance_point_tel);
        maintenancePointAddressView = getViewByID(view, R.id.tv_order_detail_maintenance_point_address);
        labelView = getViewByID(view, R.id.tv_order_detail_label);
        packageNameView = getViewByID(view, R.id.tv_order_detail_package_name);
        packageInfoLayout = getViewByID(view, R.id.llayout_order_detail_package_info);
        orderNoView = getViewByID(view, R.id.tv_order_detail_order_no);
        totalNumView = getViewByID(view, R.id.tv_order_detail_order_total_num);
        totalMoneyView = getViewByID(view, R.id.tv_order_detail_order_total_money);
        orderMoneyView = getViewByID(view, R.id.tv_order_detail_order_order_money);
        actualPaymentView = getViewByID(view, R.id.tv_order_detail_order_actual_payment);
        serverMoneyLayout = getViewByID(view, R.id.llayout_server_money);
        couponLayout = getViewByID(view, R.id.llayout_coupon);
        couponView = getViewByID(view, R.id.tv_order_detail_order_coupon);
        timeLayout = getViewByID(view, R.id.llayout_order_detail_time);
        mapView = getViewByID(view, R.id.mv_order_detail);
        customMapView = getViewByID(view, R.id.mmv_order_detail);
        mapTintView = getViewByID(view, R.id.tv_map_tint);
        transferLayout = getViewByID(view, R.id.llayout_order_detail_tranfer);
        newTeacherNameView = getViewByID(view, R.id.tv_order_detail_new_teacher_name);
        callPhoneView = getViewByID(view, R.id.tv_order_detail_call_phone);
        transferMemoView = getViewByID(view, R.id.tv_order_detail_tranmemo);
        masterInfoLayout = getViewByID(view, R.id.llayout_master_info);
        pointAddressLayout = getViewByID(view, R.id.llayout_point_address);
        appointmentPersonLayout = getViewByID(view, R.id.llayout_appointment_person);
        dividerView = getViewByID(view, R.id.line);
        otherMapView = getViewByID(view, R.id.tv_order_detail_other_map);

        // The action buttons come from a separate layout added to getBottomLayout, so they sit
        // outside the scrollable content returned by this method.
        View btnView = View.inflate(getPageContext(), R.layout.view_order_btn, null);
        buttonLayout = getViewByID(btnView, R.id.llayout_order_detail_btn);
        button1 = getViewByID(btnView, R.id.tv_order_detail_btn_1);
        button2 = getViewByID(btnView, R.id.tv_order_detail_btn_2);
        button3 = getViewByID(btnView, R.id.tv_order_detail_btn_3);
        button4 = getViewByID(btnView, R.id.tv_order_detail_btn_4);
        getBottomLayout().addView(btnView);

        return view;
    }

    @Override
    public void initValues() {
        // Depends on mapView having been bound in initContentView; the starting zoom of 14 matches
        // the default that moveMapToFit uses for short distances.
        baiduMap = mapView.getMap();
        // 普通地图
        baiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
        // 设置放大级别(地图显示)
        MapStatus mapStatus = new MapStatus.Builder()
                .zoom(14f).build();
        // 设置要显示的方位、放大级别
        baiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(mapStatus));
        baiduMap.setMyLocationEnabled(true);
        // 获取百度地图LOGO
        View child = mapView.getChildAt(1);
        // The child at index 1 is hidden only when it is an ImageView or ZoomControls, so a
        // different view type at that position is left alone; INVISIBLE keeps its space in the
        // layout.
        if (child != null && (child instanceof ImageView || child instanceof ZoomControls)) {
            child.setVisibility(View.INVISIBLE);
        }
        // 隐藏比例尺
        mapView.showScaleControl(false);
        // 隐藏缩放控件
        mapView.showZoomControls(false);
    }

    @Override
    public void initListeners() {
        // All these views share onClick, which branches on the view id; buttons 1 and 2 branch
        // again on their current text.
        button1.setOnClickListener(this);
        button2.setOnClickListener(this);
        button3.setOnClickListener(this);
        button4.setOnClickListener(this);
        packageNameView.setOnClickListener(this);
        masterInfoLayout.setOnClickListener(this);
        maintenancePointAddressView.setOnClickListener(this);
        // The appointment address opens a help page, while the maintenance point address dials the
        // shop's number.
        appointmentAddressView.setOnClickListener(this);
        otherMapView.setOnClickListener(this);
        maintenancePointTelView.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The Baidu MapView must be driven by the hosting activity's lifecycle; the null check
        // covers a page whose content view was never built.
        if (mapView != null) {
            mapView.onResume();
        }
    }

    @Override
    protected void onPause() {
        // The map is paused before the base class handles the pause.
        if (mapView != null) {
            mapView.onPause();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // The map is destroyed before super.onDestroy releases the activity.
        if (mapView != null) {
            mapView.onDestroy();
        }
        // Stopping the client ends the periodic fixes; LocationReceiver also checks
        // isPageDestroyed for any fix that still arrives.
        if (locationClient != null) {
            locationClient.stop();
        }
        super.onDestroy();
    }

    public void dialPhone(String phoneNum) {

        // ACTION_DIAL only opens the dialer with the number filled in and the user places the
        // call, so no call permission is required.
        Intent intent = new Intent(Intent.ACTION_DIAL);
        Uri data = Uri.parse("tel:" + phoneNum);
        intent.setData(data);
        startActivity(intent);

    }

    /**
     * 是否要返回首页
     */
    private void showCompletionDialog() {
        // Shown after the comment screen returns RESULT_OK (request code 5). The first button
        // opens MainActivity without finishing this page; the second button's listener has an
        // empty body.
        DialogHelper.showSelectDialog(getPageContext(), 3, "", getString(R.string.comment_completion), new DialogClickListener() {

            @Override
            public void onClick(Dialog dialog, View v) {
                dialog.dismiss();
                Intent intent = new Intent(getPageContext(), MainActivity.class);
                startActivity(intent);
            }
        }, new DialogClickListener() {

            @Override
            public void onClick(Dialog dialog, View v) {

            }
        });

    }

    /**
     * 计算2个时间相差的天数
     */
    private int daysBetween(Date startDate, Date endDate) {
        // Both dates are truncated to midnight in the default time zone, so the result counts
        // calendar days, not elapsed 24-hour periods.
        Calendar startDay = Calendar.getInstance();
        startDay.setTime(startDate);
        startDay.set(Calendar.HOUR_OF_DAY, 0);
        startDay.set(Calendar.MINUTE, 0);
        startDay.set(Calendar.SECOND, 0);
        startDay.set(Calendar.MILLISECOND, 0);
        Calendar endDay = Calendar.getInstance();
        endDay.setTime(endDate);
        endDay.set(Calendar.HOUR_OF_DAY, 0);
        endDay.set(Calendar.MINUTE, 0);
        endDay.set(Calendar.SECOND, 0);
        endDay.set(Calendar.MILLISECOND, 0);
        long endMillis = endDay.getTime().getTime();
        long startMillis = startDay.getTime().getTime();
        // Example: a start at 22:30 on day A and an end at 08:00 on day A+2 gives two midnights 48
        // hours apart, so 2, although only 33.5 hours passed. An end before the start gives a
        // negative count.
        long days = (endMillis - startMillis) / (1000 * 3600 * 24);
        return (int) days;
    }

    /**
     * Runs the state change on a worker thread and reports back through the handler. On code 100,
     * type "2" (confirm finish) posts what 6 and every other type posts what 1. In both cases the
     * type is parsed into arg1, so processHandlerMsg can tell a delete (1) from the rest.
     */
    private void submitOrderAction(final String orderId, final String type) {
        // The dialog is closed in processHandlerMsg, which dismisses it for every message it
        // receives.
        TipUtils.getInstance().showProgressDialog(getPageContext(), R.string.waiting);
        new Thread(new Runnable() {

            @Override
            public void run() {
                // The network call runs off the main thread; the user id comes from AppPrefs, and
                // type is "1" for delete or "2" for confirm finish in this page's callers.
                String json = OrderApi.updateOrderState(orderId, AppPrefs.getUserId(getPageContext()), type);
                int code = JsonUtils.parseCode(json);
                String msg = MessageUtils.getMessage(json);
                // Code 100 is treated as success here, as in loadOrderDetail and
                // processHandlerMsg.
                if (100 == code) {
                    if (type.equals("2")) {
                        MessageUtils.sendMessage(getHandler(), 6, NumberUtils.parseIntOrDefault(type, 0), msg);
                    } else {
                        MessageUtils.sendMessage(getHandler(), 1, NumberUtils.parseIntOrDefault(type, 0), msg);
                    }
                } else {
                    // Non-success codes are passed to MessageUtils together with the server's
                    // message. processHandlerMsg handles only what 0, 1, 6 and 100, showing a
                    // network-error toast in case 100 when arg1 is -1.
                    MessageUtils.sendMessage(getHandler(), code, msg);
                }
            }
        }).start();

    }

    /**
     * 处理确认
     */
    private void confirmThenSubmit(String confirmMessage, final String type) {
        // The order id is read from orderInfo when the user confirms, not when the dialog opens;
        // the dialog is dismissed after the request thread has started.
        DialogHelper.showSingleButtonDialog(getPageContext(), confirmMessage, new DialogClickListener() {

            @Override
            public void onClick(Dialog dialog, View v) {
                submitOrderAction(orderInfo.getOrderId(), type);
                dialog.dismiss();
            }
        });
    }

    /**
     * <p>
     * Description: 装填订单详情数据<br>
     */
    private void renderOrderDetail() {
        // Without a parsed order nothing is rendered, so the layout keeps whatever it showed
        // before.
        if (orderInfo == null)
            return;
        // The state code picks the status image and the timer visibility. States "12" and "13" set
        // no image, so the previous one stays; unknown states get the waiting-for-visit image.
        switch (orderInfo.getOrderState()) {
            case "1":
                stateImage.setImageResource(R.drawable.wait_pay_1);
                break;
            case "2":
                stateImage.setImageResource(R.drawable.wait_door_1);
                break;
            case "3":
                // The timer is shown only for appointment orders (isAppoint "1"); state "4" below
                // shows it unconditionally.
                if ("1".equals(orderInfo.getIsAppoint())) {
                    timerView.setVisibility(View.VISIBLE);
                } else {
                    timerView.setVisibility(View.GONE);
                }
                timerView.setText(orderInfo.getServiceCostTime());
                stateImage.setImageResource(R.drawable.wait_sure_1);
                // 开始定位
                startLocating();
                break;
            case "4":
                timerView.setVisibility(View.VISIBLE);
                timerView.setText(orderInfo.getServiceCostTime());
                stateImage.setImageResource(R.drawable.wait_sure_1);
                break;
            case "5":
                if ("1".equals(orderInfo.getIsAppoint())) {
                    timerView.setVisibility(View.VISIBLE);
                } else {
                    timerView.setVisibility(View.GONE);
                }
                timerView.setText(orderInfo.getServiceCostTime());
                stateImage.setImageResource(R.drawable.wait_comment);
                break;
            case "6":
            case "10":
                if ("1".equals(orderInfo.getIsAppoint())) {
                    timerView.setVisibility(View.VISIBLE);
                } else {
                    timerView.setVisibility(View.GONE);
                }
                timerView.setText(orderInfo.getServiceCostTime());
                stateImage.setImageResource(R.drawable.have_finish);
                break;
            case "7":
                stateImage.setImageResource(R.drawable.have_cancel);
                break;
            case "9":
                if ("1".equals(orderInfo.getIsAppoint())) {
                    timerView.setVisibility(View.VISIBLE);
                } else {
                    timerView.setVisibility(View.GONE);
                }
                timerView.setText(orderInfo.getServiceCostTime());
                stateImage.setImageResource(R.drawable.refund);
                break;
            case "11":
                stateImage.setImageResource(R.drawable.wait_yuyue);
                break;
            case "12":
                if ("1".equals(orderInfo.getIsAppoint())) {
                    timerView.setVisibility(View.VISIBLE);
                } else {
                    timerView.setVisibility(View.GONE);
                }
                timerView.setText(orderInfo.getServiceCostTime());
                break;
            case "13":
                if ("1".equals(orderInfo.getIsAppoint())) {
                    timerView.setVisibility(View.VISIBLE);
                } else {
                    timerView.setVisibility(View.GONE);
                }
                timerView.setText(orderInfo.getServiceCostTime());
                break;
            default:
                stateImage.setImageResource(R.drawable.wait_door_1);
                break;
        }
        // 显示或隐藏地图
        if ("3".equals(orderInfo.getOrderState())) {
            customMapView.setVisibility(View.VISIBLE);
        } else {
            customMapView.setVisibility(View.GONE);
        }
        // 上门地址
        if ("0".equals(orderInfo.getIsAppoint())) {// 如果不是预约单，隐藏上门地址，师傅信息，上门时间
            pointAddressLayout.setVisibility(View.GONE);
            appointmentPersonLayout.setVisibility(View.GONE);
            appointmentAddressView.setVisibility(View.GONE);
            masterInfoLayout.setVisibility(View.GONE);
            teacherTimeView.setVisibility(View.GONE);
            dividerView.setVisibility(View.GONE);
        } else {// 1、显示上门地址 2、如果师傅信息存在显示师傅信息 3、显示预约人，预约时间，联系电话
            pointAddressLayout.setVisibility(View.VISIBLE);
            // The worker block is hidden until a worker name is present, because tapping it dials
            // the worker's phone.
            if (TextUtils.isEmpty(orderInfo.getAppointInfo().getWorkerName())) {
                masterInfoLayout.setVisibility(View.GONE);
            } else {
                masterInfoLayout.setVisibility(View.VISIBLE);
            }
            appointmentPersonView.setText(String.format(getString(R.string.appointment_person), orderInfo.getAppointInfo().getConsignee()));
            appointmentTelView.setText(orderInfo.getAppointInfo().getTelphone());
            appointmentAddressView.setText(String.format(getString(R.string.reservation_address), orderInfo.getAppointInfo().getAppointAddress()));
            teacherTimeView.setText(String.format(getString(R.string.appointment_time_1), orderInfo.getAppointInfo().getAppointmentTime()));
        }
        stateView.setText(orderInfo.getOrderStateName());
        // A transfer count that is missing or not an integer parses as 0 and takes the no-transfer
        // branch. With a transfer, teacherNameView and oldTeacherHeadImage show the previous
        // worker and newTeacherNameView shows the current one.
        if (NumberUtils.parseIntOrDefault(orderInfo.getAppointInfo().getTransfer(), 0) > 0) {// 如果订单有转单，顶部显示2张图片
            ImageLoader.getInstance().loadCircleImage(getPageContext(), R.drawable.default_head_circle, orderInfo.getAppointInfo().getWorkerHeadImg(), teacherHeadImage);
            ImageLoader.getInstance().loadCircleImage(getPageContext(), R.drawable.default_head_circle, orderInfo.getAppointInfo().getOldWorkerImg(), oldTeacherHeadImage);
            teacherNameView.setText(orderInfo.getAppointInfo().getOldWorkerName());
            newTeacherNameView.setText(orderInfo.getAppointInfo().getWorkerName());
            transferMemoView.setText(String.format(getString(R.string.order_transfer), orderInfo.getAppointInfo().getMemo()));
            transferLayout.setVisibility(View.VISIBLE);
            transferMemoView.setVisibility(View.VISIBLE);
        } else {
            // Without a transfer the current worker's head is drawn into oldTeacherHeadImage and
            // the current name into teacherNameView, and the transfer row and memo are hidden.
            oldTeacherHeadImage.setVisibility(View.VISIBLE);
            teacherNameView.setText(orderInfo.getAppointInfo().getWorkerName());
            transferLayout.setVisibility(View.GONE);
            transferMemoView.setVisibility(View.GONE);
            ImageLoader.getInstance().loadCircleImage(getPageContext(), R.drawable.default_head_circle, orderInfo.getAppointInfo().getWorkerHeadImg(), oldTeacherHeadImage);
        }
        // 装填车辆信息
        ImageLoader.getInstance().loadCircleImage(getPageContext(), R.drawable.default_img_circle, orderInfo.getCarInfo().getCarBrandLogo(), carLogoImage);
        carInfoView.setText(orderInfo.getCarInfo().getCarModelName());
        // 装填服务点信息
        maintenancePointNameView.setText(orderInfo.getServiceShop().getShopName());
        maintenancePointAddressView.setText(String.format(getString(R.string.contact_address), orderInfo.getServiceShop().getShopAddress()));

        // The recommendation label is shown only when the package has a non-empty tag.
        if (TextUtils.isEmpty(orderInfo.getPackageInfo().getRecommendTag())) {
            labelView.setVisibility(View.GONE);
        } else {
            labelView.setVisibility(View.VISIBLE);
            labelView.setText(orderInfo.getPackageInfo().getRecommendTag());
        }
        packageNameView.setText(orderInfo.getPackageInfo().getPackageName());
        // 商品信息
        packageInfoLayout.removeAllViews();
        // Both totals are computed on the client from the goods list rather than read from the
        // order; the server's order total and pay amount are shown separately below.
        int purchaseCount = 0;
        double totalMoney = 0.0;
        for (int i = 0; i < orderInfo.getPackageInfo().getPackageGoodsList().size(); i++) {
            View view = View.inflate(getPageContext(), R.layout.view_order_goods, null);
            final LinearLayout llGoods = ViewHelper.findView(view, R.id.llayout_order_goods);
            ImageView goodsImage = ViewHelper.findView(view, R.id.img_goods_img);
            TextView tvName = ViewHelper.findView(view, R.id.tv_goods_name);
            LinearLayout llTag = ViewHelper.findView(view, R.id.ll_order_detail_goods_tag);
            TextView tvVolume = ViewHelper.findView(view, R.id.tv_goods_volume);
            TextView tvPrice = ViewHelper.findView(view, R.id.tv_goods_price);
            TextView tvNum = ViewHelper.findView(view, R.id.tv_goods_num);

            final PackageGoods packageGoods = orderInfo.getPackageInfo().getPackageGoodsList().get(i);
            ImageLoader.getInstance().loadRoundImage(getPageContext(), R.drawable.default_img_round, packageGoods.getGoodsPhoto(), goodsImage);
            tvName.setText(packageGoods.getGoodsName());
            // Volume is shown with an "L" suffix only when it parses to a positive number; empty
            // or non-numeric text hides it.
            if (NumberUtils.parseDoubleOrDefault(packageGoods.getVolume(), 0.0) > 0) {
                tvVolume.setText(packageGoods.getVolume() + "L");
                tvVolume.setVisibility(View.VISIBLE);
            } else {
                tvVolume.setVisibility(View.GONE);
            }
            tvPrice.setText(getPageContext().getString(R.string.rmb) + packageGoods.getGoodsPrice());
            tvNum.setText("×" + packageGoods.getBuyNum());
            // Example: goods of 2 × 39.5 and 1 × 120 give a count of 3 and a total of 199.0. A
            // buyNum or price that cannot be parsed contributes 0.
            purchaseCount += NumberUtils.parseIntOrDefault(packageGoods.getBuyNum(), 0);
            totalMoney += (NumberUtils.parseDoubleOrDefault(packageGoods.getBuyNum(), 0) * NumberUtils.parseDoubleOrDefault(packageGoods.getGoodsPrice(), 0));
            LogUtils.log("OrderDetail", "goodsTags==" + packageGoods.getGoodsTags());
            AppHelper.fillTagLayout(getPageContext(), llTag, packageGoods.getGoodsTags());
            // The listener captures the row index and reads the goods id from orderInfo at tap
            // time, so it follows whatever order is loaded when the row is tapped.
            final int position = i;
            llGoods.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getPageContext(), PackageGoodsInfoActivity.class);
                    intent.putExtra("goodsId", orderInfo.getPackageInfo().getPackageGoodsList().get(position).getGoodsId());
                    startActivity(intent);
                }
            });
            packageInfoLayout.addView(view);
        }
        // 装填下单时间
        timeLayout.removeAllViews();
        // Each time log becomes one row reading "title:time", in list order.
        for (int i = 0; i < orderInfo.getOrderTimeLog().getTimeLogs().size(); i++) {
            TimeLog timeLog = orderInfo.getOrderTimeLog().getTimeLogs().get(i);
            View timeView = View.inflate(getPageContext(), R.layout.view_order_detail_time, null);
            TextView timeTextView = ViewHelper.findView(timeView, R.id.tv_order_detail_order_buy_time);
            timeTextView.setText(timeLog.getProcessTitle() + ":" + timeLog.getAddTime());
            timeLayout.addView(timeView);
        }
        // Buttons are relabelled on every render so their text always matches the state that
        // onClick dispatches on.
        updateActionButtons();
        // 优惠金额
        if (NumberUtils.parseDoubleOrDefault(orderInfo.getCouponAmount(), 0) > 0) {
            couponLayout.setVisibility(View.VISIBLE);
            couponView.setText("-" + getString(R.string.rmb) + orderInfo.getCouponAmount());
        } else {
            couponLayout.setVisibility(View.GONE);
        }
        orderNoView.setText(String.format(getString(R.string.order_number), orderInfo.getOrderNo()));
        // The count is turned into a String because the format resource expects a string argument.
        totalNumView.setText(String.format(getString(R.string.total_num), purchaseCount + ""));
        // formatDecimal is called with 2 on the client-side goods subtotal; the order total and
        // actual payment strings are shown exactly as the server sent them.
        totalMoneyView.setText(getString(R.string.rmb) + NumberUtils.formatDecimal(totalMoney, 2));
        orderMoneyView.setText(getString(R.string.rmb) + orderInfo.getOrderTotalFees());
        actualPaymentView.setText(getString(R.string.rmb) + orderInfo.getPayAmount());
        carLastTimeView.setText(String.format(getString(R.string.last_maintenance), orderInfo.getCarInfo().getLastAppointmentTime(), orderInfo.getCarInfo().getCurrentMileage()));
        serverMoneyLayout.removeAllViews();
        // A null fee list leaves the fee section empty after the clear above.
        if (orderInfo.getServiceFeeList() != null) {
            for (int i = 0; i < orderInfo.getServiceFeeList().size(); i++) {
                View view = View.inflate(getPageContext(), R.layout.view_server_money, null);
                TextView serverNameView = getViewByID(view, R.id.tv_order_detail_order_server_name);
                TextView serverMoneyView = getViewByID(view, R.id.tv_order_detail_order_server_money);
                serverMoneyView.setText(getString(R.string.rmb) + orderInfo.getServiceFeeList().get(i).getChargeAmount());
                serverNameView.setText(orderInfo.getServiceFeeList().get(i).getFeeName());
                serverMoneyLayout.addView(view);
            }
        }

    }

    /**
     * A true flag gives a button the red background with main_base_color text, and a false flag
     * the plain background with order_btn text; the arguments apply to button1, button2 and
     * button3 in that order.
     */
    private void setButtonStyles(boolean isRed1, boolean isRed2, boolean isRed3) {
        if (isRed3) {
            button3.setBackgroundResource(R.drawable.shape_order_red_btn_bg);
            button3.setTextColor(getPageContext().getResources().getColor(R.color.main_base_color));
        } else {
            button3.setBackgroundResource(R.drawable.shape_order_btn_bg);
            button3.setTextColor(getPageContext().getResources().getColor(R.color.order_btn));
        }

        if (isRed2) {
            button2.setBackgroundResource(R.drawable.shape_order_red_btn_bg);
            button2.setTextColor(getPageContext().getResources().getColor(R.color.main_base_color));
        } else {
            button2.setBackgroundResource(R.drawable.shape_order_btn_bg);
            button2.setTextColor(getPageContext().getResources().getColor(R.color.order_btn));
        }

        if (isRed1) {
            button1.setBackgroundResource(R.drawable.shape_order_red_btn_bg);
            button1.setTextColor(getPageContext().getResources().getColor(R.color.main_base_color));
        } else {
            button1.setBackgroundResource(R.drawable.shape_order_btn_bg);
            button1.setTextColor(getPageContext().getResources().getColor(R.color.order_btn));
        }
    }

    /**
     * 根据订单状态更新按钮
     */
    private void updateActionButtons() {
        // 状态为6或10时隐藏电话
        if ("6".equals(orderInfo.getOrderState()) || "10".equals(orderInfo.getOrderState())) {
            callPhoneView.setVisibility(View.GONE);
        }

        switch (orderInfo.getOrderState()) {
            // Pending payment: button2 shows the red pay action and button1 shows delete.
            case "1":
                buttonLayout.setVisibility(View.VISIBLE);
                setButtonVisibility(View.GONE, View.VISIBLE, View.VISIBLE);
                setButtonTexts("", getString(R.string.go_pay), getString(R.string.delete));
                setButtonStyles(false, true, false);
                break;
            // Awaiting comment: button3 shows after-sale, button2 delete and button1 a red
            // buy-again; button4 (evaluation) is added after the switch.
            case "5":
                buttonLayout.setVisibility(View.VISIBLE);
                setButtonVisibility(View.VISIBLE, View.VISIBLE, View.VISIBLE);
                setButtonTexts(getString(R.string.apply_for_after_sale), getString(R.string.delete), getString(R.string.buy_again));
                setButtonStyles(true, false, false);
                break;
            // Finished: button2 shows delete and button1 a red buy-again, and the phone shortcut
            // is hidden.
            case "6":
            case "10":
                buttonLayout.setVisibility(View.VISIBLE);
                setButtonVisibility(View.GONE, View.VISIBLE, View.VISIBLE);
                callPhoneView.setVisibility(View.GONE);
                setButtonTexts("", getString(R.string.delete), getString(R.string.buy_again));
                setButtonStyles(true, false, false);
                break;
            // States "2" and "3" offer only the refund request on button1, styled plain.
            case "3":
            case "2":
                buttonLayout.setVisibility(View.VISIBLE);
                setButtonVisibility(View.GONE, View.GONE, View.VISIBLE);
                setButtonTexts("", "", getString(R.string.request_refund));
                setButtonStyles(false, false, false);
                break;
            // State "11": button2 requests a refund and button1, in red, opens the
            // appointment-time screen; the appointment address line is also hidden.
            case "11":
                buttonLayout.setVisibility(View.VISIBLE);
                setButtonVisibility(View.GONE, View.VISIBLE, View.VISIBLE);
                appointmentAddressView.setVisibility(View.GONE);
                setButtonTexts("", getString(R.string.request_refund), getString(R.string.appointment_time));
                setButtonStyles(true, false, false);
                break;
            // State "4": button2 shows the red confirm-finish action and button1 shows after-sale.
            case "4":
                buttonLayout.setVisibility(View.VISIBLE);
                setButtonVisibility(View.GONE, View.VISIBLE, View.VISIBLE);
                setButtonTexts("", getString(R.string.sure_finish), getString(R.string.apply_for_after_sale));
                setButtonStyles(false, true, false);
                break;
            // Any other state hides the whole button row.
            default:
                buttonLayout.setVisibility(View.GONE);
                break;
        }

        // Button4 is the only evaluation entry; it is visible just in state "5" and opens the
        // comment screen with request code 5.
        if (orderInfo.getOrderState().equals("5")) {
            button4.setVisibility(View.VISIBLE);
            button4.setText(getString(R.string.evaluation));
            button4.setBackgroundResource(R.drawable.shape_order_red_btn_bg);
            button4.setTextColor(getPageContext().getResources().getColor(R.color.main_base_color));
        } else {
            button4.setVisibility(View.GONE);
        }

    }

    /**
     * The first argument goes to button3 and the last to button1, matching the order used in
     * updateActionButtons.
     */
    private void setButtonVisibility(int visibility1, int visibility2, int visibility3) {
        button3.setVisibility(visibility1);
        button2.setVisibility(visibility2);
        button1.setVisibility(visibility3);
    }

    /**
     * Same argument order as setButtonVisibility: text1 is applied to button3 and text3 to
     * button1.
     */
    private void setButtonTexts(String text1, String text2, String text3) {
        button3.setText(text1);
        button2.setText(text2);
        button1.setText(text3);
    }

    private void startLocating() {
        // Delegates to startLocationClient, which resets needsLocate and replaces any running
        // client.
        startLocationClient();
    }

    /**
     * 定位预约地址
     */
    private void locateServiceAddress() {
        // 解析预约地址的经纬度
        serviceLatLng = new LatLng(NumberUtils.parseDoubleOrDefault(orderInfo.getLocation().getLat(), 0),
                NumberUtils.parseDoubleOrDefault(orderInfo.getLocation().getLng(), 0));
        // 实例化地理编码类
        GeoCoder geoCoder = GeoCoder.newInstance();
        // The service coordinates come from the order's location strings, and unparsable values
        // become 0. On a failed reverse geocode a toast is shown and no marker is added; on
        // success a type-1 marker is placed with the appointment's address detail as its text.
        geoCoder.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {

            private String poiName;

            @Override
            public void onGetGeoCodeResult(GeoCodeResult result) {
                // 不使用
            }

            @Override
            public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
                // A null result or any error code counts as failure.
                if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
                    TipUtils.getInstance().showToast(getPageContext(), R.string.hh_location_failed);
                    return;
                }
                // The first POI name is used unless it is empty, in which case the second is
                // tried. For example, names "" and "Gate B" give "Gate B", while a single empty
                // name leaves poiName empty.
                if (result.getPoiList() != null && result.getPoiList().size() > 0) {
                    poiName = result.getPoiList().get(0).name;
                    if (TextUtils.isEmpty(poiName) && result.getPoiList().size() > 1) {
                        poiName = result.getPoiList().get(1).name;
                    }
                }
                // 增加地图上的Marker
                addMarker(serviceLatLng, orderInfo.getAppointInfo().getAddressDetail(), 1);
            }
        });
        // 反地理编码查询的选项
        ReverseGeoCodeOption reverseGeoCodeOption = new ReverseGeoCodeOption().location(serviceLatLng);
        // 发起反地理编码请求
        geoCoder.reverseGeoCode(reverseGeoCodeOption);

    }

    /**
     * 移动地图范围
     */
    private void moveMapToFit(LatLng currentLatLng) {
        // The distance is converted from metres to kilometres and bucketed into a zoom level. For
        // example, 15 km falls in (10, 20] and gives zoom 12; 0 km and anything up to 10 km keep
        // zoom 14; beyond 20 km gives 11.
        double distance = DistanceUtil.getDistance(serviceLatLng, currentLatLng);
        distance = distance / 1000;
        int zoom = 14;
        if (distance > 0 && distance <= 10) {
            zoom = 14;
        } else if (distance > 10 && distance <= 20) {
            zoom = 12;
        } else if (distance > 20) {
            zoom = 11;
        }
        LogUtils.log("OrderDetail", "distance==" + distance);
        // This update centres on the device position at the zoom chosen above.
        MapStatusUpdate zoomUpdate = MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder().target(currentLatLng).zoom(zoom).build());

        // The bounds cover the device and the service address, sized to the map view's current
        // pixel width and height.
        List<LatLng> points = new ArrayList<LatLng>();
        points.add(currentLatLng);
        points.add(serviceLatLng);
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for (LatLng latlng : points) {
            builder = builder.include(latlng);
        }
        MapStatusUpdate boundsUpdate = MapStatusUpdateFactory.newLatLngBounds(builder.build(), mapView.getWidth(), mapView.getHeight());

        // The bounds update is started as an animation, and then the centred zoom status is
        // applied directly.
        baiduMap.animateMapStatus(boundsUpdate);
        baiduMap.setMapStatus(zoomUpdate);

        // The map replaces the tint text only here, so it becomes visible after the first
        // successful device fix.
        mapTintView.setVisibility(View.GONE);
        mapView.setVisibility(View.VISIBLE);
    }

    /**
     * 添加地图标注
     *
     * @param location 地址经纬度
     * @param address  地址描述
     * @param type     标注类型，1：表示预约地址，2：表示用户当前地址
     */
    private void addMarker(LatLng location, String address, final int type) {

        // The inflated view is later rendered to a bitmap, so its text and head image must be set
        // before BitmapDescriptorFactory.fromView is called.
        View markView = View.inflate(getPageContext(), R.layout.map_mark_text, null);
        TextView contentView = getViewByID(markView, R.id.tv_map_marker_name);
        final ImageView headImage = getViewByID(markView, R.id.img_map_marker_head);
        String imgUrl;
        // For type 1 the given address is the label and the head image URL comes from the
        // "headImg" preference. Any other type uses the worker's name and head image, and the
        // address argument is not used.
        if (1 == type) {
            contentView.setText(address);
            imgUrl = AppPrefs.getPrefString(getPageContext(), "headImg");
        } else {
            contentView.setText(orderInfo.getAppointInfo().getWorkerName());
            imgUrl = orderInfo.getAppointInfo().getWorkerHeadImg();
        }

        // Glide loads the head image asynchronously as a 50 × 50 bitmap, centre-cropped and then
        // made circular. The overlay is added only in the ready callback, so markers appear after
        // the image arrives.
        Glide.with(getPageContext().getApplicationContext()).load(imgUrl).asBitmap().error(R.drawable.default_head_circle)
                .transform(new BitmapTransformation[]{new CenterCrop(this.getApplicationContext()), new CircleTransformation(this.getApplicationContext())})
                .into(new SimpleTarget<Bitmap>(50, 50) {
                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                        // The head must be set before fromView snapshots the view, or the marker
                        // would show the layout's placeholder.
                        headImage.setImageBitmap(resource);
                        BitmapDescriptor descriptor = BitmapDescriptorFactory.fromView(markView);
                        MarkerOptions options = new MarkerOptions().position(location).icon(descriptor);
                        // Only device markers (type 2) are remembered for removal on the next fix,
                        // so the service marker stays on the map.
                        if (2 == type) {
                            locationMarker = baiduMap.addOverlay(options);
                        } else {
                            baiduMap.addOverlay(options);
                        }
                    }
                });

    }

    /**
     * <p>
     * Description: 加载订单详情<br>
     */
    private void loadOrderDetail() {
        // The fetch runs off the main thread, and the order id is read from the "order_id" intent
        // extra each time.
        new Thread(new Runnable() {

            @Override
            public void run() {
                String json = OrderApi.getOrderDetail(getIntent().getStringExtra("order_id"));
                int code = JsonUtils.parseCode(json);
                if (100 == code) {
                    // orderInfo is replaced only on code 100, so NODATA and FAILED results keep
                    // the previous order object.
                    orderInfo = new OrderDetail(json).parseDetail();
                }
                // Every outcome posts what 0 with the code in arg1; processHandlerMsg maps 100 to
                // SUCCESS, 101 to NODATA and anything else to FAILED.
                MessageUtils.sendMessage(getHandler(), 0, code, "");
            }
        }).start();
    }

    private void showCommentPrompt(final String orderId) {
        // Shown after a successful confirm-finish. The first button opens MainActivity; the second
        // opens the comment screen with request code 5, whose RESULT_OK reload also shows
        // showCompletionDialog.
        DialogHelper.showTwoButtonDialog(getPageContext(), getString(R.string.back_to_home), getString(R.string.go_comment),
                getString(R.string.successful_completion), new DialogClickListener() {

                    @Override
                    public void onClick(Dialog dialog, View v) {
                        dialog.dismiss();
                        Intent intent = new Intent(getPageContext(), MainActivity.class);
                        startActivity(intent);

                    }
                }, new DialogClickListener() {

                    @Override
                    public void onClick(Dialog dialog, View v) {
                        dialog.dismiss();
                        Intent intent = new Intent(getPageContext(), UserCommentActivity.class).putExtra("order_id", orderId);
                        startActivityForResult(intent, 5);
                    }
                });

    }

    /**
     * <p>
     * Description: 开始定位当前位置<br>
     */
    private void startLocationClient() {
        // Set before the new client starts, so the next successful fix also places the
        // service-address marker.
        needsLocate = true;
        // A reload in state 3 starts a new client, so the one started by the previous load stops.
        if (locationClient != null) {
            locationClient.stop();
        }
        // 实例化定位类
        locationClient = new LocationClient(getApplicationContext());
        LocationClientOption locationClientOption = new LocationClientOption();
        LocationReceiver locationReceiver = new LocationReceiver();
        locationClient.registerLocationListener(locationReceiver);
        // 配置定位参数
        locationClientOption.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        // bd09ll is the Baidu map SDK's own lat/lng system, so fixes can be used directly for
        // LatLng markers and DistanceUtil.
        locationClientOption.setCoorType("bd09ll");
        // A 10,000 ms scan span repeats a fix every 10 seconds, and each fix triggers a reverse
        // geocode and a marker redraw.
        locationClientOption.setScanSpan(1000 * 10);
        locationClientOption.setIsNeedAddress(true);
        locationClientOption.setIsNeedLocationDescribe(true);
        locationClientOption.setNeedDeviceDirect(false);
        locationClientOption.setIsNeedLocationDescribe(true);
        locationClientOption.setIsNeedLocationPoiList(true);
        locationClientOption.SetIgnoreCacheException(false);
        locationClientOption.setOpenGps(true);
        locationClientOption.setIsNeedAltitude(false);
        // 设置自定义参数
        locationClient.setLocOption(locationClientOption);
        // 启动定位
        locationClient.start();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results are handled. This page then returns RESULT_OK to its own caller,
        // signalling that the order may have changed.
        if (resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            switch (requestCode) {
                // Code 2 is used for the refund, appointment-time and after-sale screens; code 3
                // gets the same reload.
                case 2:
                case 3:
                    setResult(RESULT_OK);
                    onPageLoad();
                    break;
                case 4: // 处理支付之后，更新订单状态
                    setResult(RESULT_OK);
                    // Only the base page state is switched to LOADING; this branch does not call
                    // onPageLoad.
                    changeLoadState(LoadState.LOADING);
                    break;
                // Code 5 comes from the comment screens; the page reloads and then offers a return
                // to the home screen.
                case 5:
                    setResult(RESULT_OK);
                    onPageLoad();
                    showCompletionDialog();
                    break;

            }

        }
    }

    @Override
    public void onClick(View v) {
        // A single intent variable is reused by whichever branch starts an activity.
        Intent intent = null;
        switch (v.getId()) {
            // The worker block dials the current worker's phone number.
            case R.id.llayout_master_info:
                dialPhone(orderInfo.getAppointInfo().getWorkerTel());
                break;
            case R.id.tv_order_detail_other_map:
                // The navigation dialog receives the order's latitude and longitude as strings
                // plus the appointment address.
                AppHelper.showNavigationDialog(getPageContext(), orderInfo.getLocation().getLat(), orderInfo.getLocation().getLng(), orderInfo.getAppointInfo().getAppointAddress());
                break;
            case R.id.tv_order_detail_btn_1:
            case R.id.tv_order_detail_btn_2:
                // The label is trimmed and compared with the same resource strings that
                // updateActionButtons assigned, so the label alone selects the action. A label
                // that matches none of them does nothing.
                String btnText = ((TextView) v).getText().toString().trim();
                if (btnText.equals(getString(R.string.delete))) {
                    confirmThenSubmit(getString(R.string.sure_delete), "1");
                } else if (btnText.equals(getString(R.string.go_pay))) {
                    // A pay amount of 0, a negative amount or an unparsable amount reopens this
                    // page for the same order and finishes this one instead of paying. Otherwise
                    // PayActivity receives "money", "order_sn" and pay_mark 1 in a bundle, under
                    // request code 4.
                    if (NumberUtils.parseDoubleOrDefault(orderInfo.getPayAmount(), 0) <= 0) {
                        intent = new Intent(getPageContext(), OrderDetailActivity.class);
                        intent.putExtra("order_id", orderInfo.getOrderId());
                        startActivity(intent);
                        finish();
                    } else {
                        intent = new Intent(getPageContext(), PayActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("money", orderInfo.getPayAmount());
                        bundle.putString("order_sn", orderInfo.getOrderNo());
                        bundle.putInt("pay_mark", 1);
                        intent.putExtra("bundle", bundle);
                        startActivityForResult(intent, 4);
                    }
                } else if (btnText.equals(getString(R.string.request_refund))) {
                    // A zero or unparsable refund amount stops the request with a toast before any
                    // screen opens.
                    if (NumberUtils.parseDoubleOrDefault(orderInfo.getRefundAmount(), 0) <= 0) {
                        TipUtils.getInstance().showToast(getPageContext(), R.string.no_back_money);
                        return;
                    }
                    // 状态为3时申请退款先弹窗确认
                    if ("3".equals(orderInfo.getOrderState())) {
                        DialogHelper.showTwoButtonDialog(getPageContext(), getString(R.string.cancel), getString(R.string.going_to_back_money),
                                getString(R.string.will_loss_go_door_money), new DialogClickListener() {

                                    @Override
                                    public void onClick(Dialog dialog, View v) {
                                        dialog.dismiss();
                                    }
                                }, new DialogClickListener() {

                                    @Override
                                    public void onClick(Dialog dialog, View v) {
                                        dialog.dismiss();
                                        Intent intent = new Intent(getPageContext(), UserApplyRefundActivity.class);
                                        intent.putExtra("order_id", orderInfo.getOrderId());
                                        intent.putExtra("refundMoney", orderInfo.getRefundAmount());
                                        startActivityForResult(intent, 2);
                                    }
                                });
                    } else {
                        intent = new Intent(getPageContext(), UserApplyRefundActivity.class);
                        intent.putExtra("order_id", orderInfo.getOrderId());
                        intent.putExtra("refundMoney", orderInfo.getRefundAmount());
                        startActivityForResult(intent, 2);
                    }
                } else if (btnText.equals(getString(R.string.sure_finish))) {
                    confirmThenSubmit(getString(R.string.sure_finish_hint), "2");
                } else if (btnText.equals(getString(R.string.buy_again))) {

                    // An account preference of "0" blocks reordering with a toast.
                    if ("0".equals(AppPrefs.getIsUse(getPageContext()))) {
                        TipUtils.getInstance().showToast(getPageContext(), R.string.account_disable);
                        return;
                    }

                    // Opens the same package screen as a tap on the package name, with mark "2".
                    intent = new Intent(getPageContext(), PackageInfoActivity.class);
                    intent.putExtra("orderId", orderInfo.getOrderId());
                    intent.putExtra("packageId", orderInfo.getPackageInfo().getPackageId());
                    intent.putExtra("mark", "2");
                    startActivity(intent);
                } else if (btnText.equals(getString(R.string.appointment_time))) {
                    // The appointment-time screen uses request code 2, so a RESULT_OK return
                    // reloads the order.
                    intent = new Intent(getPageContext(), UserSetTimeActivity.class);
                    intent.putExtra("order_id", orderInfo.getOrderId());
                    startActivityForResult(intent, 2);
                } else if (btnText.equals(getString(R.string.apply_for_after_sale))) {

                    // After-sale is allowed while daysBetween from the appointment date
                    // ("yyyy-MM-dd") to today is at most 7. For example, an appointment 7 calendar
                    // days ago is accepted and one 8 days ago shows cannot_after; an appointment
                    // still ahead gives a negative count and is accepted.
                    Date appointDate = DateUtils.parseDate(orderInfo.getAppointInfo().getAppointmentTime(), "yyyy-MM-dd");

                    Date endDate = new Date();

                    if (daysBetween(appointDate, endDate) <= 7) {
                        intent = new Intent(getPageContext(), UserAfterSaleActivity.class);
                        intent.putExtra("order_id", orderInfo.getOrderId());
                        startActivityForResult(intent, 2);
                    } else {
                        TipUtils.getInstance().showToast(getPageContext(), R.string.cannot_after);
                    }

                }

                break;
            case R.id.tv_order_detail_btn_3:

                // Button3 skips the label check because updateActionButtons shows it only in state
                // "5" with the after-sale label; the same 7-day window applies.
                Date appointDate = DateUtils.parseDate(orderInfo.getAppointInfo().getAppointmentTime(), "yyyy-MM-dd");

                Date endDate = new Date();

                if (daysBetween(appointDate, endDate) <= 7) {
                    intent = new Intent(getPageContext(), UserAfterSaleActivity.class);
                    intent.putExtra("order_id", orderInfo.getOrderId());
                    startActivityForResult(intent, 2);
                } else {
                    TipUtils.getInstance().showToast(getPageContext(), R.string.cannot_after);
                }

                break;
            // Tapping either the shop address or the shop phone dials the shop's mobile number.
            case R.id.tv_order_detail_maintenance_point_address:
                dialPhone(orderInfo.getServiceShop().getMobileTel());
                break;
            case R.id.tv_order_detail_maintenance_point_tel:
                dialPhone(orderInfo.getServiceShop().getMobileTel());
                break;
            // The comment screen uses request code 5, so its RESULT_OK triggers a reload and the
            // completion dialog.
            case R.id.tv_order_detail_btn_4:
                intent = new Intent(getPageContext(), UserCommentActivity.class);
                intent.putExtra("order_id", orderInfo.getOrderId());
                startActivityForResult(intent, 5);
                break;
            case R.id.tv_order_detail_appointment_address:
                // Opens help entry "7" in the web helper, titled with the parking notice string.
                intent = new Intent(getPageContext(), WebViewHelperActivity.class);
                intent.putExtra("title", getString(R.string.vehicle_parking_space_notice));
                intent.putExtra("helper_id", "7");
                startActivity(intent);
                break;
            case R.id.tv_order_detail_package_name:
                intent = new Intent(getPageContext(), PackageInfoActivity.class);
                intent.putExtra("orderId", orderInfo.getOrderId());
                intent.putExtra("packageId", orderInfo.getPackageInfo().getPackageId());
                intent.putExtra("mark", "2");
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    @Override
    public void processHandlerMsg(Message msg) {
        // Every message ends the progress dialog, including load results for which none was shown.
        TipUtils.getInstance().dismissProgressDialog();
        switch (msg.what) {
            case 0:
                // arg1 carries the load's response code: 100 renders, 101 shows the no-data state,
                // and anything else shows failure.
                if (100 == msg.arg1) {
                    changeLoadState(LoadState.SUCCESS);
                    renderOrderDetail();
                } else if (101 == msg.arg1) {
                    changeLoadState(LoadState.NODATA);
                } else {
                    changeLoadState(LoadState.FAILED);
                }
                break;
            // A successful state change shows the server's message. arg1 1 (delete) closes the
            // page; any other type reloads it.
            case 1:
                TipUtils.getInstance().showToast(getPageContext(), msg.obj.toString());
                setResult(RESULT_OK);
                if (msg.arg1 == 1) {
                    finish();
                } else {
                    onPageLoad();
                }
                break;
            // arg1 -1 shows the generic network error; any other code shows the message text
            // carried in obj.
            case 100:
                if (-1 == msg.arg1) {
                    TipUtils.getInstance().showToast(getPageContext(), R.string.hh_net_error);
                } else {
                    TipUtils.getInstance().showToast(getPageContext(), msg.obj.toString());
                }
                break;
            // Confirm-finish reloads and then prompts for a comment. The prompt uses the current
            // orderInfo id, which a reload of the same order leaves unchanged.
            case 6:
                TipUtils.getInstance().showToast(getPageContext(), msg.obj.toString());
                setResult(RESULT_OK);
                onPageLoad();
                showCommentPrompt(orderInfo.getOrderId());
                break;
            default:
                break;
        }
    }

    /**
     * @desc:定位回调
     */
    public class LocationReceiver implements BDLocationListener {

        @Override
        public void onReceiveLocation(final BDLocation location) {
            // Fixes that LocationUtils does not accept are only logged; no marker changes and no
            // toast.
            if (LocationUtils.isLocationSuccess(location)) {
                // Fixes arriving after the page is destroyed are ignored before they can touch the
                // map.
                if (isPageDestroyed()) {
                    return;
                }
                // Only the first accepted fix after each client start places the service-address
                // marker.
                if (needsLocate) {
                    locateServiceAddress();
                    needsLocate = false;
                }
                // The previous device marker is removed before the new fix's marker is added.
                // Because addMarker adds its overlay asynchronously, this is the last overlay
                // whose image has finished loading.
                if (locationMarker != null) {
                    locationMarker.remove();
                }
                // Each fix gets its own GeoCoder, so geocoders from overlapping fixes run
                // independently.
                final GeoCoder geoCoder = GeoCoder.newInstance();
                geoCoder.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {

                    @Override
                    public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
                        // Each fix makes its own coder, released once it has answered.
                        geoCoder.destroy();

                        if (result != null && result.error == SearchResult.ERRORNO.NO_ERROR) {
                            String poiName = null;
                            // Same POI choice as in locateServiceAddress: the first name, or the
                            // second when the first is empty; with no POIs the label stays null.
                            if (result.getPoiList() != null && result.getPoiList().size() > 0) {
                                poiName = result.getPoiList().get(0).name;
                                if (TextUtils.isEmpty(poiName) && result.getPoiList().size() > 1) {
                                    poiName = result.getPoiList().get(1).name;
                                }
                            }
                            // currentLatLng moves only after a successful reverse geocode, so a
                            // fix whose lookup fails leaves the previous position and shows a
                            // toast.
                            currentLatLng = new LatLng(location.getLatitude(), location.getLongitude());
                            // 在地图上增加Marker
                            addMarker(currentLatLng, poiName, 2);
                            LogUtils.log("OrderDetail", "定位成功=======");
                            // 第一次定位时移动地图中心点
                            if (firstLocate) {
                                moveMapToFit(currentLatLng);
                                firstLocate = false;
                            }
                        } else {
                            TipUtils.getInstance().showToast(getPageContext(), R.string.hh_location_failed);
                        }
                    }

                    @Override
                    public void onGetGeoCodeResult(GeoCodeResult arg0) {
                        // 不适用
                    }
                });
                // 反地理编码检索配置
                ReverseGeoCodeOption reverseGeoCodeOption = new ReverseGeoCodeOption().location(new LatLng(location.getLatitude(), location.getLongitude()));
                // 发起检索请求
                geoCoder.reverseGeoCode(reverseGeoCodeOption);
            } else {
                // The location type code from BDLocation is logged to help diagnose failed fixes.
                LogUtils.log("Location", "location failed.location type is:" + location.getLocType());
            }
        }

        @Override
        public void onConnectHotSpotMessage(String arg0, int arg1) {
            // 不适用
        }

    }

}
