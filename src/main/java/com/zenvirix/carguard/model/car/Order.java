/*
 * Parses a list of service orders, each with its goods, from the result string that the json
 * constructor stored through the base class. Every field is decoded through the base class helper,
 * and each goods entry becomes a PackageGoods filled through its setters.
 */
package com.zenvirix.carguard.model.car;

import com.zenvirix.carguard.model.BaseResponse2;
import com.zenvirix.carguard.coupon.PackageGoods;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Order extends BaseResponse2 {
	private String orderId;
	private String currentMileage;
	private String orderTotalFees;
	private String payAmount;
	private String dayDiff;
	private String appointmentTime;
	private String addressDetail;
	private String lat;
	private String lng;
	private String packageId;
	private String recommendTag;
	private String packageName;

	/**
	 * Set only by parseOrderList. An Order created any other way, including the one parseOrderList
	 * is called on, returns null from getGoodsList.
	 */
	private List<PackageGoods> goodsList;

	public Order() {
	}

	public Order(String json) {
		super(json);
	}


	public List<Order> parseOrderList() {
		List<Order> list = null;
		// Code 100 parses the array, 101 yields an empty list, and any other code returns null.
		// Under code 100, a result that is not a valid array gives an empty list.
		if (100 == getCode()) {
			list = new ArrayList<>();
			try {
				JSONArray array = new JSONArray(result);
				for (int i = 0; i < array.length(); i++) {
					JSONObject obj = array.optJSONObject(i);
					// Each order is built with the no-arg constructor, so its code is 0 and its
					// result null; only the envelope object holds response data.
					Order order = new Order();
					order.orderId = decode(obj.optString("order_id"));
					order.currentMileage = decode(obj.optString("current_mileage"));
					order.orderTotalFees = decode(obj.optString("order_total_fees"));
					order.payAmount = decode(obj.optString("pay_amount"));
					order.appointmentTime = decode(obj.optString("appointment_time"));
					order.dayDiff = decode(obj.optString("day_diff"));

					order.recommendTag = decode(obj.optString("recommend_tag"));
					order.packageName = decode(obj.optString("package_name"));
					order.addressDetail = decode(obj.optString("address_detail"));
					order.lat = decode(obj.optString("lat"));
					order.lng = decode(obj.optString("lng"));
					order.packageId = decode(obj.optString("package_id"));

					JSONArray arrayGoods = obj.optJSONArray("goods_list");
					List<PackageGoods> goodsList = new ArrayList<PackageGoods>();
					// The null check makes a missing goods_list produce an empty goods list rather
					// than an exception, so parsed orders always have a non-null list.
					for (int j = 0; arrayGoods != null && j < arrayGoods.length(); j++) {
						PackageGoods goods = new PackageGoods();
						JSONObject objGoods = arrayGoods.optJSONObject(j);
						goods.setBuyNum(decode(objGoods.optString("buy_num")));
						goods.setGoodsId(decode(objGoods.optString("goods_id")));
						goods.setGoodsName(decode(objGoods.optString("goods_name")));
						goods.setGoodsPhoto(decode(objGoods.optString("goods_photo")));
						goods.setGoodsPrice(decode(objGoods.optString("goods_price")));
						goods.setVolume(decode(objGoods.optString("volume")));
						goods.setGoodsTags(decode(objGoods.optString("goods_tags")));
						goodsList.add(goods);
					}
					// Each order gets its own list, so changing one order's goods leaves the other
					// orders unchanged.
					order.goodsList = goodsList;

					list.add(order);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else if (101 == getCode()) {
			list = new ArrayList<>();
		}
		return list;
	}

	public String getRecommendTag() {
		return recommendTag;
	}

	public String getPackageName() {
		return packageName;
	}

	public String getOrderId() {
		return orderId;
	}

	public String getCurrentMileage() {
		return currentMileage;
	}

	public String getOrderTotalFees() {
		return orderTotalFees;
	}

	public String getPayAmount() {
		return payAmount;
	}

	public String getDayDiff() {
		return dayDiff;
	}

	public String getAppointmentTime() {
		return appointmentTime;
	}

	public String getAddressDetail() {
		return addressDetail;
	}

	public String getPackageId() {
		return packageId;
	}

	public List<PackageGoods> getGoodsList() {
		return goodsList;
	}
}
