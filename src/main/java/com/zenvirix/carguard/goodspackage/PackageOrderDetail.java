/*
 * Parses a service package's order confirmation data from the inherited result, read as a JSON
 * object, into a new PackageOrderDetail. Besides its scalar fields, it holds three nested lists:
 * goods from PackageGoods.parse, fees from ServiceFee.parse and time slots from AppointTime.parse.
 * parseDetail and parseDetailFromJson read the same keys in the same order.
 */
package com.zenvirix.carguard.goodspackage;

import com.zenvirix.carguard.model.BaseResponse2;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PackageOrderDetail extends BaseResponse2 {

	/** 商品套餐编号 */
	private String packageId;
	/** 商品套餐名称 */
	private String packageName;
	/** 商品套餐的价格 */
	private String packagePrice;
	/** 推荐标签 */
	private String recommendTag;
	/** 可用优惠券数量 */
	private String usableCouponCount;
	/** 车辆车型id */
	private String carModelId;
	/** 商品列表 */
	private ArrayList<PackageGoods> goodsList;
	/** 商品附加费列表 */
	private List<ServiceFee> serviceFees;
	/**
	 * 可预约时间
	 */
	private List<AppointTime> appointTimes;

	public PackageOrderDetail() {
		super();
	}

	public PackageOrderDetail(String requestResult) {
		super(requestResult);
	}

	/**
	 * The object is created inside the try before parsing starts, so the return value is never
	 * null. A result that is not a JSON object yields a detail with every field null. getCode() is
	 * not checked.
	 */
	public PackageOrderDetail parseDetail() {
		PackageOrderDetail detail = null;
		try {
			detail = new PackageOrderDetail();
			JSONObject obj = new JSONObject(result);
			detail.packageId = decode(obj.optString("package_id"));
			detail.packageName = decode(obj.optString("package_name"));
			detail.packagePrice = decode(obj.optString("package_price"));
			detail.carModelId = decode(obj.optString("car_model_id"));
			detail.recommendTag = decode(obj.optString("recommend_tag"));
			detail.usableCouponCount = decode(obj.optString("usecoupon_count"));
			detail.recommendTag = decode(obj.optString("recommend_tag"));
			// If any nested key is absent or empty, the matching list is null, because each called
			// parser returns null for empty text.
			detail.goodsList = new PackageGoods().parse(obj
					.optString("packagegoodslist"));
			detail.serviceFees = new ServiceFee().parse(obj
					.optString("servicefeeslist"));
			detail.appointTimes = new AppointTime().parse(obj
					.optString("timelist"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return detail;
	}

	/**
	 * Runs the same keys and steps as parseDetail, so for the same result both calls produce equal
	 * field values.
	 */
	public PackageOrderDetail parseDetailFromJson() {
		PackageOrderDetail detail = null;
		try {
			detail = new PackageOrderDetail();
			JSONObject obj = new JSONObject(result);
			detail.packageId = decode(obj.optString("package_id"));
			detail.packageName = decode(obj.optString("package_name"));
			detail.packagePrice = decode(obj.optString("package_price"));
			detail.carModelId = decode(obj.optString("car_model_id"));
			detail.recommendTag = decode(obj.optString("recommend_tag"));
			detail.usableCouponCount = decode(obj.optString("usecoupon_count"));
			detail.recommendTag = decode(obj.optString("recommend_tag"));
			detail.goodsList = new PackageGoods().parse(obj
					.optString("packagegoodslist"));
			detail.serviceFees = new ServiceFee().parse(obj
					.optString("servicefeeslist"));
			detail.appointTimes = new AppointTime().parse(obj
					.optString("timelist"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return detail;
	}

	public String getUsableCouponCount() {
		return usableCouponCount;
	}

	public String getRecommendTag() {
		return recommendTag;
	}

	public String getPackageName() {
		return packageName;
	}

	public String getPackageId() {
		return packageId;
	}

	public ArrayList<PackageGoods> getGoodsList() {
		return goodsList;
	}

	public List<ServiceFee> getServiceFees() {
		return serviceFees;
	}

	public List<AppointTime> getAppointTimes() {
		return appointTimes;
	}

	/**
	 * The coupon count can be replaced after parsing; no other field has a setter.
	 */
	public void setUsableCouponCount(String usableCouponCount) {
		this.usableCouponCount = usableCouponCount;
	}

}
