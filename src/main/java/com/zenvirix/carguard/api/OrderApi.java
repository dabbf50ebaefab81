/*
 * Wraps order, refund, review and coupon calls as static methods. Each method builds a fresh
 * parameter map and returns the raw response string from ApiClient.request, or from
 * ApiClient.requestWithUploads when images are sent along. The two image methods compress the
 * chosen photos into files under AppPaths.imagePath before upload, which is why they need a
 * Context. No response is parsed here.
 */
package com.zenvirix.carguard.api;

import android.content.Context;

import com.albetia.hhbaseutils.FileUtils;
import com.albetia.hhbaseutils.ImageUtils;
import com.zenvirix.carguard.base.setting.share.ImageItem;
import com.zenvirix.carguard.config.AppPaths;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OrderApi {

	/**
	 * 申请退款
	 */
	public static String applyRefund(String userId,String orderId,String refundMark,String apply_reason){
		Map<String, String> params = new HashMap<String, String>();
		params.put("apply_reason", apply_reason);
		params.put("user_id", userId);
		params.put("refund_mark", refundMark);
		params.put("order_id", orderId);
		return ApiClient.request("order/applyorderrefund", params);
	}
	/**
	 * Sends the reason with the user and order ids, plus one compressed file per chosen image.
	 */
	public static String applyCustomerService(String userId,String orderId,String apply_reason,List<ImageItem> images,Context context){
		Map<String, String> params = new HashMap<String, String>();
		params.put("apply_reason", apply_reason);
		params.put("user_id", userId);
		params.put("order_id", orderId);
		Map<String, String> uploads = new HashMap<String, String>();
		// An empty list sends a plain request. A non-empty list always takes the upload path, even
		// when every entry is "add" and uploads ends up empty.
		if (images.size() > 0) {
			for (int i = 0; i < images.size(); i++) {
				// Entries whose path is exactly "add" are skipped. Each other image is sent under
				// its list index, so the list [x, "add", y] uploads keys "0" and "2".
				if (!"add".equals(images.get(i).getImagePath())) {
					// The directory is checked before each compression so compressImage has a
					// folder to write into.
					if (!FileUtils.exists(AppPaths.imagePath)) {
						FileUtils.createDirectory(AppPaths.imagePath);
					}
					// The output file is named after the current time in milliseconds with a .jpg
					// suffix.
					String thumbPath = AppPaths.imagePath+System.currentTimeMillis()+".jpg";
					uploads.put(""+i, ImageUtils.getInstance().compressImage(context, images.get(i).getImagePath(), thumbPath));
				}
			}
			return ApiClient.requestWithUploads("order/applycustomerservice", params, uploads);
		}else{
			return ApiClient.request("order/applycustomerservice", params);
		}
	}
	/**
	 * 获取可用优惠券总数量接口
	 */
	public static String getUserCouponCount(String userId) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("user_id", userId);
		return ApiClient.request("user/usercouponcount", params);
	}
	/**
	 * 会员优惠券列表接口
	 */
	public static String getUserCouponList(String user_id, String coupon_type,
			int page) {
		// coupon_type is passed as given, and the list is paged at 30 per page.
		Map<String, String> params = new HashMap<String, String>();
		params.put("user_id", user_id);
		params.put("coupon_type", coupon_type);
		params.put("page", ""+page);
		params.put("page_size", "30");
		return ApiClient.request("user/usercouponlist", params);
	}
	/**
	 * 获取订单评价标签接口
	 * 
	 * @return
	 */
	public static String getCommentTagList() {
		Map<String, String> params = new HashMap<String, String>();
		return ApiClient.request("order/commenttaglist", params);

	}

	/**
	 * 添加订单评论接口
	 * 
	 * @return
	 */
	public static String addOrderComment(String orderId,String totalScore, String serviceScore,
			String speedScore, String technologyScore, String scoreTagId,String commentContent,List<ImageItem> images,Context context) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("service_score", serviceScore);
		params.put("total_score", totalScore);
		params.put("order_id", orderId);
		params.put("speed_score", speedScore);
		params.put("technology_score",technologyScore);
		params.put("score_tag_id", scoreTagId);
		params.put("comment_content", commentContent);
		Map<String, String> uploads = new HashMap<String, String>();
		// Uses the same image handling as applyCustomerService: "add" entries are skipped, keys
		// are list indexes, and an empty list falls back to a plain request.
		if (images.size()>0) {
			for (int i = 0; i < images.size(); i++) {
				if (!"add".equals(images.get(i).getImagePath())) {
					if (!FileUtils.exists(AppPaths.imagePath)) {
						FileUtils.createDirectory(AppPaths.imagePath);
					}
					String thumbPath = AppPaths.imagePath+System.currentTimeMillis()+".jpg";
					uploads.put(""+i, ImageUtils.getInstance().compressImage(context, images.get(i).getImagePath(), thumbPath));
				}
			}
			return ApiClient.requestWithUploads("order/addordercomment", params, uploads);
		}else{
			return ApiClient.request("order/addordercomment", params);
		}
		
	}

	public static String getUserOrderList(String userId, String orderState,
			int page) {
		// The page is sent as its decimal string, so 3 becomes "3", with a fixed page size of 30.
		Map<String, String> params = new HashMap<String, String>();
		params.put("user_id", userId);
		params.put("order_state", orderState);
		params.put("page", page + "");
		params.put("page_size", "30");
		return ApiClient.request("order/userorderlist", params);

	}

	/**
	 * 修改商品购买订单状态
	 * 
	 * @param orderId
	 * @param userId
	 * @param mark
	 *            操作
	 * @return
	 */
	public static String updateOrderState(String orderId, String userId,
			String mark) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("order_id", orderId);
		params.put("user_id", userId);
		// mark is passed through unchanged and is not checked here.
		params.put("mark", mark);
		return ApiClient.request("order/updateorderstate", params);

	}

	/**
	 * 获取订单详情
	 * 
	 * @param orderId
	 * @return
	 */
	public static String getOrderDetail(String orderId) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("order_id", orderId);
		return ApiClient.request("order/orderdetail", params);
	}

	/**
	 * 设置预约时间
	 * 
	 * @param openCityId
	 * @param orderMemo
	 * @param appointLatitude
	 * @param appointLongitude
	 * @param addressDetail
	 * @param appointAddress
	 * @param mobileTel
	 * @param consignee
	 * @param appointTime
	 * @param orderId
	 * @param userId
	 * @return
	 */
	public static String setAppointTime(String openCityId, String orderMemo,
			String appointLatitude, String appointLongitude,
			String addressDetail, String appointAddress, String mobileTel,
			String consignee, String appointTime, String orderId, String userId) {
		// All eleven arguments go out unchanged under snake_case keys, and none of them is checked
		// here.
		Map<String, String> params = new HashMap<String, String>();
		params.put("open_city_id", openCityId);
		params.put("order_memo", orderMemo);
		params.put("appoint_latitude", appointLatitude);
		params.put("appoint_longitude", appointLongitude);
		params.put("address_detail", addressDetail);
		params.put("appoint_address", appointAddress);
		params.put("mobile_tel", mobileTel);
		params.put("consignee", consignee);
		params.put("appoint_time", appointTime);
		params.put("order_id", orderId);
		params.put("user_id", userId);
		return ApiClient.request("order/appointtime", params);
	}

	/**
	 * 获取可以使用的优惠券列表
	 * 
	 * @param userId
	 * @param orderPrice
	 * @return
	 */
	public static String getCanUseCouponList(String userId, String orderPrice) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("user_id", userId);
		// orderPrice is sent under the key order_amount.
		params.put("order_amount", orderPrice);
		return ApiClient.request("order/canusecouponlist", params);
	}

	public static String editUserCoupon(String userId, String relationId) {
		// This call posts to a user/ path rather than an order/ path.
		Map<String, String> params = new HashMap<String, String>();
		params.put("user_id", userId);
		params.put("relation_id", relationId);
		return ApiClient.request("user/editusercouponinfo", params);
	}
}
