/*
 * Turns the JSON text of one order into a tree of plain holders. parseDetail first reads the
 * top-level order values, then builds a ServiceFee list, a Location, a CarSummary, an AppointInfo,
 * a ServiceShop, a PackageInfo with its PackageGoods, and an OrderTimeLog with its TimeLog
 * entries. A caller builds an OrderDetail from the response text and then calls parseDetail, which
 * returns a separate OrderDetail rather than filling the one it is called on. Every value passes
 * through decode before it is stored, and a missing nested object is read as an empty one, so each
 * holder is still created.
 */
package com.zenvirix.carguard.coupon;

import com.zenvirix.carguard.model.BaseResponse2;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * parseDetail never writes the fields of the instance it runs on, so getters on the instance built
 * from response text return null. Only the returned instance has its fields set.
 */
public class OrderDetail extends BaseResponse2 {
    /**
     * Top-level order values. Each is stored as the string read from the snake-case key of the
     * same name, for example orderTotalFees from order_total_fees.
     */
    private String orderId, orderNo, orderState, orderStateName, totalServiceTime, orderTotalFees, serviceFees, couponAmount, payAmount, serviceCostTime
            , orderType, recommendTag, isAppoint, appointAddress, refundAmount;
    private Location location;
    private CarSummary carInfo;
    private AppointInfo appointInfo;
    private ServiceShop serviceShop;
    private PackageInfo packageInfo;
    private OrderTimeLog orderTimeLog;
    private List<ServiceFee> serviceFeeList;

    public String getOrderStateName() {
        return orderStateName;
    }

    /**
     * Only parseDetail calls this, to create the holder it returns; no result text is passed to
     * it.
     */
    private OrderDetail() {

    }

    public OrderDetail(String result) {
        super(result);
    }


    /**
     * Among the org.json calls here, only the JSONObject constructor throws JSONException; the opt
     * reads return null or empty text for missing keys instead. So text that is not a JSON object
     * returns a detail with every field still null. A valid object with gaps returns a complete
     * tree whose missing values are built from empty text.
     */
    public OrderDetail parseDetail() {
        OrderDetail detail = new OrderDetail();
        try {
            JSONObject jsonObject = new JSONObject(result);
            // optJSONArray returns null when the key is absent or not an array. The loop condition
            // tests for null, so that case gives an empty fee list rather than a null one.
            JSONArray serviceFees = jsonObject.optJSONArray("service_fees_list");
            JSONObject feeJson;
            ServiceFee serviceFee;
            List<ServiceFee> fees = new ArrayList<ServiceFee>();
            for (int i = 0; serviceFees != null && i < serviceFees.length(); i++) {
                feeJson = serviceFees.optJSONObject(i);
                serviceFee = new ServiceFee();
                serviceFee.setChargeAmount(decode(feeJson.optString("charge_amount")));
                serviceFee.setFeeName(decode(feeJson.optString("fees_name")));
                fees.add(serviceFee);
            }
            detail.setServiceFeeList(fees);

            // optString returns empty text for a missing key, so an absent top-level value never
            // stops the parse.
            detail.refundAmount = decode(jsonObject.optString("refund_amount"));
            detail.isAppoint = decode(jsonObject.optString("is_appoint"));
            detail.appointAddress = decode(jsonObject.optString("appoint_address"));
            detail.recommendTag = decode(jsonObject.optString("recommend_tag"));
            detail.orderType = decode(jsonObject.optString("order_type"));
            detail.orderId = decode(jsonObject.optString("order_id"));
            detail.serviceCostTime = decode(jsonObject.optString("service_cost_time"));
            detail.orderNo = decode(jsonObject.optString("order_no"));
            detail.orderState = decode(jsonObject.optString("order_state"));
            detail.orderStateName = decode(jsonObject.optString("order_state_name"));
            detail.totalServiceTime = decode(jsonObject.optString("total_service_time"));
            detail.orderTotalFees = decode(jsonObject.optString("order_total_fees"));
            detail.serviceFees = decode(jsonObject.optString("service_fees"));
            detail.couponAmount = decode(jsonObject.optString("coupon_amount"));
            detail.payAmount = decode(jsonObject.optString("pay_amount"));

            // optObject substitutes an empty object when location_info is missing. The Location is
            // still created, and each of its fields is set from empty text.
            JSONObject jsonObject3 = optObject(jsonObject, "location_info");
            Location locationInfo = new Location();
            locationInfo.setDistance(decode(jsonObject3.optString("distance")));
            locationInfo.setLat(decode(jsonObject3.optString("lat")));
            locationInfo.setLatitude(decode(jsonObject3.optString("latitude")));
            locationInfo.setLng(decode(jsonObject3.optString("lng")));
            locationInfo.setLongitude(decode(jsonObject3.optString("longitude")));
            detail.location = locationInfo;


            JSONObject carJson = optObject(jsonObject, "car_info");
            CarSummary summary = new CarSummary();
            summary.setCarBrandLogo(decode(carJson.optString("car_brand_logo")));
            summary.setCarBrandName(decode(carJson.optString("car_brand_name")));
            summary.setCarModelName(decode(carJson.optString("car_model_name")));
            summary.setCurrentMileage(decode(carJson.optString("current_mileage")));
            summary.setLastAppointmentTime(decode(carJson.optString("last_appointment_time")));
            detail.carInfo = summary;

            // This block reads its own service_cost_time and appoint_address keys into
            // AppointInfo. They are separate from the top-level values of the same names read
            // above.
            JSONObject appointJson = optObject(jsonObject, "appoint_info");
            AppointInfo appointInfo = new AppointInfo();
            appointInfo.setAddressDetail(decode(appointJson.optString("address_detail")));
            appointInfo.setWorkerTel(decode(appointJson.optString("worker_tel")));
            appointInfo.setAppointmentTime(decode(appointJson.optString("appointment_time")));
            appointInfo.setConsignee(decode(appointJson.optString("consignee")));
            appointInfo.setHeadImg(decode(appointJson.optString("head_img")));
            appointInfo.setTransfer(decode(appointJson.optString("is_transfer")));
            appointInfo.setMemo(decode(appointJson.optString("memo")));
            appointInfo.setOldWorkerName(decode(appointJson.optString("old_worker_name")));
            appointInfo.setTelphone(decode(appointJson.optString("telphone")));
            appointInfo.setUserId(decode(appointJson.optString("user_id")));
            appointInfo.setWorkerHeadImg(decode(appointJson.optString("worker_head_img")));
            appointInfo.setWorkerId(decode(appointJson.optString("worker_id")));
            appointInfo.setWorkerName(decode(appointJson.optString("worker_name")));
            appointInfo.setServiceCostTime(decode(appointJson.optString("service_cost_time")));
            appointInfo.setOldWorkerImg(decode(appointJson.optString("old_worker_img")));
            appointInfo.setAppointAddress(decode(appointJson.optString("appoint_address")));
            detail.appointInfo = appointInfo;


            JSONObject shopJson = optObject(jsonObject, "service_shop_info");
            ServiceShop shop = new ServiceShop();
            shop.setMobileTel(decode(shopJson.optString("mobile_tel")));
            shop.setShopAddress(decode(shopJson.optString("service_shop_address")));
            shop.setShopId(decode(shopJson.optString("service_shop_id")));
            shop.setShopName(decode(shopJson.optString("service_shop_name")));
            detail.serviceShop = shop;


            // The package block has flat fields plus a nested goods array. Its recommend_tag is
            // stored in PackageInfo, apart from the top-level recommendTag.
            JSONObject packageJson = optObject(jsonObject, "package_info");
            PackageInfo packageInfo = new PackageInfo();
            packageInfo.setPackageId(decode(packageJson.optString("package_id")));
            packageInfo.setPackageImg(decode(packageJson.optString("package_img")));
            packageInfo.setPackageName(decode(packageJson.optString("package_name")));
            packageInfo.setRecommendTag(decode(packageJson.optString("recommend_tag")));
            // A missing or non-array package_goods_list gives an empty goods list, as with the fee
            // list.
            JSONArray packageGoodsList = packageJson.optJSONArray("package_goods_list");
            PackageGoods packageGoods;
            List<PackageGoods> packageGoodses = new ArrayList<PackageGoods>();
            for (int i = 0; packageGoodsList != null && i < packageGoodsList.length(); i++) {
                packageGoods = new PackageGoods();
                // jsonObject3 is reused for the current element here and in the time-log loop. The
                // Location was read from it before this point, so reassigning it changes nothing
                // already stored.
                jsonObject3 = packageGoodsList.optJSONObject(i);
                packageGoods.setBuyNum(decode(jsonObject3.optString("buy_num")));
                packageGoods.setGoodsId(decode(jsonObject3.optString("goods_id")));
                packageGoods.setGoodsName(decode(jsonObject3.optString("goods_name")));
                packageGoods.setGoodsPhoto(decode(jsonObject3.optString("goods_photo")));
                packageGoods.setGoodsPrice(decode(jsonObject3.optString("goods_price")));
                packageGoods.setVolume(decode(jsonObject3.optString("volume")));
                packageGoods.setGoodsTags(decode(jsonObject3.optString("goods_tags")));
                packageGoodses.add(packageGoods);
            }
            packageInfo.setPackageGoodsList(packageGoodses);
            detail.packageInfo = packageInfo;


            // The time log repeats the order number and carries a list of steps, each a title and
            // a time, kept in array order.
            JSONObject timeLogJson = optObject(jsonObject, "order_time_log");
            OrderTimeLog timeLog = new OrderTimeLog();
            timeLog.setOrderNo(decode(timeLogJson.optString("order_no")));
            JSONArray timeLogList = timeLogJson.optJSONArray("time_log_list");
            TimeLog logEntry;
            List<TimeLog> timeLogs = new ArrayList<TimeLog>();
            for (int i = 0; timeLogList != null && i < timeLogList.length(); i++) {
                logEntry = new TimeLog();
                jsonObject3 = timeLogList.optJSONObject(i);
                logEntry.setAddTime(decode(jsonObject3.optString("add_time")));
                logEntry.setProcessTitle(decode(jsonObject3.optString("process_title")));
                timeLogs.add(logEntry);
            }
            timeLog.setTimeLogs(timeLogs);
            detail.orderTimeLog = timeLog;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return detail;
    }

    /**
     * The named object, or an empty one when the order has none (a non-appointment order may send
     * no appoint_info), so its parts read as empty text and are never null.
     */
    private static JSONObject optObject(JSONObject parent, String name) {
        JSONObject object = parent.optJSONObject(name);
        return object == null ? new JSONObject() : object;
    }

    public String getServiceCostTime() {
        return serviceCostTime;
    }

    public List<ServiceFee> getServiceFeeList() {
        return serviceFeeList;
    }

    public void setServiceFeeList(List<ServiceFee> serviceFeeList) {
        this.serviceFeeList = serviceFeeList;
    }

    public String getIsAppoint() {
        return isAppoint;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public String getOrderState() {
        return orderState;
    }

    public String getOrderTotalFees() {
        return orderTotalFees;
    }

    public String getCouponAmount() {
        return couponAmount;
    }

    public String getPayAmount() {
        return payAmount;
    }

    public Location getLocation() {
        return location;
    }

    public CarSummary getCarInfo() {
        return carInfo;
    }

    public AppointInfo getAppointInfo() {
        return appointInfo;
    }

    public ServiceShop getServiceShop() {
        return serviceShop;
    }

    public PackageInfo getPackageInfo() {
        return packageInfo;
    }

    public OrderTimeLog getOrderTimeLog() {
        return orderTimeLog;
    }

    public String getRefundAmount() {
        return refundAmount;
    }
}
