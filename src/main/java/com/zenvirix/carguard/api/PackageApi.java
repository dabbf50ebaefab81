/*
 * Wraps package and goods calls. Most go through requestGoods or requestOrder, which only prefix
 * "goods/" or "order/" before calling ApiClient.request. Each public method builds a fresh map
 * whose keys can differ from the argument names, such as appointAddressDetail being sent as
 * appoint_address. Every method returns the raw response string unparsed.
 */
package com.zenvirix.carguard.api;

import java.util.HashMap;
import java.util.Map;

/**
 * 套餐接口 类
 *
 *
 */
public class PackageApi {
	/**
	 * 请求商品接口Url统一方法
	 * 
	 * @param method
	 * @param params
	 * @return
	 */
	private static String requestGoods(String method, Map<String, String> params) {
		// requestGoods("packagelist", p) posts to goods/packagelist with p plus the version entry.
		return ApiClient.request( "goods/" + method, params);
	}

	/**
	 * 请求订单接口Url统一方法
	 * 
	 * @param method
	 * @param params
	 * @return
	 */
	private static String requestOrder(String method, Map<String, String> params) {
		// requestOrder("appointtimelist", p) posts to order/appointtimelist.
		return ApiClient.request( "order/" + method, params);
	}

	/**
	 * discription:获取套餐列表接口
	 * 
	 * @param user_id
	 * @param car_modle_id
	 * @return
	 */
	public static String getPackageList(String user_id, String car_modle_id) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("user_id", user_id);
		// The argument named car_modle_id is sent under the key car_model_id.
		params.put("car_model_id", car_modle_id);
		return requestGoods("packagelist", params);
	}

	/**
	 * discription:更换商品接口
	 * 
	 * @param carModelId
	 * @param goodsId
	 * @param goodsClass
	 * @return
	 */
	public static String getReplaceGoodsList(String carModelId,
			String goodsId, String goodsClass) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("car_model_id", carModelId);
		params.put("goods_id", goodsId);
		// goodsClass is passed as given here, whereas getSelectGoodsList fixes it to "1".
		params.put("goods_class", goodsClass);
		return requestGoods("replacegoodslist", params);
	}

	/**
	 * discription:开通城市地址列表
	 * 
	 * @return
	 */
	public static String getOpenCityList() {
		Map<String, String> params = new HashMap<String, String>();
		// The map is empty, but the request still carries the "v" version entry that ApiClient
		// adds.
		return requestGoods("opencitylist", params);
	}

	/**
	 * discription:购买并预约确认信息
	 * 	order/buyandappointconfirminfo
	 * @return
	 */
	public static String buyAndAppointConfirmInfo(String userId,
			String packageId, String appointDay, String goods_ids,
			String openCityId, String appointLatitude, String appointLongitude) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("user_id", userId);
		params.put("package_id", packageId);
		params.put("appoint_day", appointDay);
		// goods_ids goes out as one string, so the caller joins several ids if needed.
		params.put("goods_ids", goods_ids);
		params.put("open_city_id", openCityId);
		params.put("appoint_latitude", appointLatitude);
		params.put("appoint_longitude", appointLongitude);
		return requestOrder("buyandappointconfirminfo", params);
	}

	/**
	 * discription:加入商品购买预约订单
	 * 	order/addorderbuyandappoint
	 * @param packageId
	 * @param userId
	 * @param carId
	 * @param openCityId
	 * @param couponId
	 * @param goodsStr
	 * @param consignee
	 * @param mobileTel
	 * @param appointAddressDetail
	 * @param addressDetail
	 * @param appointLongitude
	 * @param appointLatitude
	 * @param appointTime
	 * @param orderMemo
	 * @return
	 */
	public static String addOrderBuyAndAppoint(String packageId,
			String userId, String carId, String openCityId, String couponId,
			String goodsStr, String consignee, String mobileTel,
			String appointAddressDetail, String addressDetail,
			String appointLongitude, String appointLatitude,
			String appointTime, String orderMemo) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("package_id", packageId);
		params.put("user_id", userId);
		params.put("car_id", carId);
		params.put("open_city_id", openCityId);
		params.put("coupon_id", couponId);
		params.put("goods_str", goodsStr);
		params.put("consignee", consignee);
		params.put("mobile_tel", mobileTel);
		// appointAddressDetail is sent as appoint_address and addressDetail as address_detail, so
		// swapping these two arguments swaps the two fields.
		params.put("appoint_address", appointAddressDetail);
		params.put("address_detail", addressDetail);
		params.put("appoint_longitude", appointLongitude);
		params.put("appoint_latitude", appointLatitude);
		params.put("appoint_time", appointTime);
		params.put("order_memo", orderMemo);
		return requestOrder("addorderbuyandappoint", params);
	}

	/**
	 * discription:仅购买确认信息
	 * 	order/onlybuyconfirminfo
	 * @param userId
	 * @param packageId
	 * @param goodsIds
	 * @return
	 */
	public static String getOnlyBuyConfirmInfo(String userId,
			String packageId, String goodsIds) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("user_id", userId);
		params.put("package_id", packageId);
		params.put("goods_ids", goodsIds);
		return requestOrder("onlybuyconfirminfo", params);
	}

	/**
	 * discription:加入仅购买订单
	 * 	order/addorderonlybuy
	 * @param userId
	 * @param packageId
	 * @param carId
	 * @param openCityId
	 * @param couponId
	 * @param goodsStr
	 * @return
	 */
	public static String addOrderOnlyBuy(String userId, String packageId,
			String carId, String openCityId, String couponId,
			String goodsStr) {
		// Takes the package, car, city, coupon and goods fields of addOrderBuyAndAppoint but no
		// contact, address or time fields.
		Map<String, String> params = new HashMap<String, String>();
		params.put("user_id", userId);
		params.put("package_id", packageId);
		params.put("car_id", carId);
		params.put("open_city_id", openCityId);
		params.put("coupon_id", couponId);
		params.put("goods_str", goodsStr);
		return requestOrder("addorderonlybuy", params);
	}

	/**
	 * discription:获取预约日期可预约时间列表
	 *     order/appointtimelist
	 * @param appointDay
	 * @param openCityId
	 * @param appointLatitude
	 * @param appointLongitude
	 * @return
	 */
	public static String getAppointTimeList(String appointDay,
			String openCityId, String appointLatitude, String appointLongitude) {
		// Uses the same day, city and coordinate keys as buyAndAppointConfirmInfo, but without a
		// user or package id.
		Map<String, String> params = new HashMap<String, String>();
		params.put("appoint_day", appointDay);
		params.put("open_city_id", openCityId);
		params.put("appoint_latitude", appointLatitude);
		params.put("appoint_longitude", appointLongitude);
		return requestOrder("appointtimelist", params);
	}

	/**
	 * discription:获取套餐详情
	 * 	goods/packagedetails
	 * @param userId
	 * @param packageId
	 * @param carModelId
	 * @return
	 */
	public static String getPackageDetails(String userId, String packageId,
			String carModelId) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("user_id", userId);
		params.put("package_id", packageId);
		params.put("car_model_id", carModelId);
		return requestGoods("packagedetails", params);
	}

	/**
	 * discription:再次购买
	 * 
	 * @param orderId
	 * @param packageId
	 * @param car_model_id
	 * @return
	 */
	public static String buyPackageAgain(String orderId,
			String packageId,String car_model_id) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("order_id", orderId);
		params.put("package_id", packageId);
		params.put("car_model_id", car_model_id);
		// Goes through requestGoods, so the path is goods/packagebuyagain even though the call
		// takes an order id.
		return requestGoods("packagebuyagain", params);
	}

	/**
	 * discription:获取商品信息接口
	 * 
	 * @param GoodsId
	 * @return
	 */
	public static String getGoodsInfo(String GoodsId) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("goods_id", GoodsId);
		return requestGoods("getgoodsinfo", params);
	}

	/**
	 * discription:套餐收藏
	 * 
	 * @return
	 */
	public static String addPackageCollect(String id, String userId) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("package_id", id);
		params.put("user_id", userId);
		return requestGoods("addpackagecollect", params);
	}

	/**
	 * discription:取消套餐收藏
	 * 
	 * @return
	 */
	public static String deletePackageCollect(String packageId, String userId) {
		// UserApi has a method with the same name and path that takes userId first, so the
		// argument order depends on which class is called.
		Map<String, String> params = new HashMap<String, String>();
		params.put("package_id", packageId);
		params.put("user_id", userId);
		return requestGoods("delpackagecollect", params);
	}

	/**
	 * discription:商品详情接口
	 * 
	 * @param goodsId
	 * @return
	 */
	public static String getGoodsDetail(String goodsId) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("goods_id", goodsId);
		return requestGoods("goodsdetail", params);
	}

	public static String getCanUseCouponCount(String userId, double order_amount) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("user_id", userId);
		// The amount is built by double-to-string concatenation: 100 becomes "100.0", 12.5 stays
		// "12.5", and 1e7 becomes "1.0E7".
		params.put("order_amount", order_amount + "");
		return requestOrder("canusecouponcount", params);
	}
	/*
	 * 更换商品
	 */
	public static String getSelectGoodsList(String new_goods_brand_id,String new_goods_relation,String goodsId,String car_model_id,String engine_oil_volume){
		Map<String, String> params = new HashMap<String, String>();
		params.put("new_goods_brand_id", new_goods_brand_id);
		params.put("new_goods_relation", new_goods_relation);
		params.put("goods_id", goodsId);
		params.put("car_model_id", car_model_id);
		// This calls ApiClient directly with the goods/ prefix that requestGoods would add, and it
		// always sends goods_class "1".
		params.put("goods_class", "1");
		params.put("engine_oil_volume", engine_oil_volume);
		return ApiClient.request( "goods/selectgoodslist", params);
	}

}
