/*
 * Holds the payment details of a placed order: the order id, the order sn and the amount still to
 * pay, all as decoded strings.
 */
package com.zenvirix.carguard.goodspackage;

import com.zenvirix.carguard.model.BaseResponse2;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderPayInfo extends BaseResponse2 {

	/** 需要支付的金额 */
	private String needPayPrice;
	/** 订单编号 */
	private String orderId;
	/** 订单号 */
	private String orderSn;

	private OrderPayInfo() {
		super();
	}

	public OrderPayInfo(String requestResult) {
		super(requestResult);
	}

	/**
	 * Fills and returns a new instance from result read as a JSON object, without checking
	 * getCode(). A parse error yields an instance whose fields are all null.
	 */
	public OrderPayInfo parseInfo() {
		OrderPayInfo order = new OrderPayInfo();
		try {
			JSONObject obj = new JSONObject(result);
			order.orderSn = decode(obj.optString("order_sn"));
			order.orderId = decode(obj.optString("order_id"));
			order.needPayPrice = decode(obj.optString("need_pay_price"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return order;
	}

	public String getNeedPayPrice() {
		return needPayPrice;
	}

	public String getOrderId() {
		return orderId;
	}

	public String getOrderSn() {
		return orderSn;
	}

}
