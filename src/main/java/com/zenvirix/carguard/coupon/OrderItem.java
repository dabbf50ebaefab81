/*
 * Turns a list response into OrderItem rows. An OrderItem is built from the response text, then
 * parseOrders reads result as a JSON array and builds one new OrderItem per element, passing each
 * value through decode.
 */
package com.zenvirix.carguard.coupon;

import com.zenvirix.carguard.model.BaseResponse2;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The string fields are written only by parseOrders, on the row instances it creates.
 */
public class OrderItem extends BaseResponse2 {
    private String orderId, orderNo, orderState, payAmount, packageId, packageImg, packageName, packageTag, carBrandLogo,
            carBrandName, carModelName, currentMileage, orderStateName, appointmentTime, refundAmount;

    public OrderItem() {
    }

    public OrderItem(String result) {
        super(result);
    }

    /**
     * There are three outcomes. With code 100, result is parsed as a JSON array, so two elements
     * give a list of two items. With code 101, an empty list is returned without reading result.
     * Any other code returns null. Under code 100, a result that is not a JSON array also returns
     * null, so null and an empty list mean different things.
     */
    public List<OrderItem> parseOrders() {
        if (100 == getCode()) {

            try {
                List<OrderItem> orderItems = new ArrayList<OrderItem>();
                JSONArray jsonArray = new JSONArray(result);
                JSONObject jsonObject;
                OrderItem orderItem;
                // Rows keep the array's order. Each row reads the same fifteen keys, and a missing
                // key gives that field a value built from empty text.
                for (int i = 0; i < jsonArray.length(); i++) {
                    orderItem = new OrderItem();
                    jsonObject = jsonArray.optJSONObject(i);
                    orderItem.orderId = decode(jsonObject.optString("order_id"));
                    orderItem.orderNo = decode(jsonObject.optString("order_no"));
                    orderItem.orderState = decode(jsonObject.optString("order_state"));
                    orderItem.payAmount = decode(jsonObject.optString("pay_amount"));
                    orderItem.packageId = decode(jsonObject.optString("package_id"));
                    orderItem.packageImg = decode(jsonObject.optString("package_img"));
                    orderItem.packageName = decode(jsonObject.optString("package_name"));
                    orderItem.packageTag = decode(jsonObject.optString("package_tag"));
                    orderItem.carBrandLogo = decode(jsonObject.optString("car_brand_logo"));
                    orderItem.carBrandName = decode(jsonObject.optString("car_brand_name"));
                    orderItem.carModelName = decode(jsonObject.optString("car_model_name"));
                    orderItem.currentMileage = decode(jsonObject.optString("current_mileage"));
                    orderItem.orderStateName = decode(jsonObject.optString("order_state_name"));
                    orderItem.refundAmount = decode(jsonObject.optString("refund_amount"));
                    orderItem.appointmentTime = decode(jsonObject.optString("appointment_time"));
                    orderItems.add(orderItem);
                }
                return orderItems;
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Reached only after a JSONException inside the code-100 branch.
            return null;
        } else if (101 == getCode()) {
            return new ArrayList<OrderItem>();
        } else {
            return null;
        }
    }

    public String getRefundAmount() {
        return refundAmount;
    }

    public String getAppointmentTime() {
        return appointmentTime;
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

    public String getPayAmount() {
        return payAmount;
    }

    public String getPackageId() {
        return packageId;
    }

    public String getPackageImg() {
        return packageImg;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getPackageTag() {
        return packageTag;
    }

    public String getCarBrandLogo() {
        return carBrandLogo;
    }

    public String getCarModelName() {
        return carModelName;
    }

    public String getOrderStateName() {
        return orderStateName;
    }
}
