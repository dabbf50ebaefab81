package com.zenvirix.carguard.api;

import java.util.HashMap;
import java.util.Map;

/**
 * 个人模块的接口
 *
 *
 */
public class UserApi {
	/**
	 * 获取首页的数据信息
	 * @param cityId
	 * @param modelId
	 * @param userId
	 * @return
	 */
	public static String getHomeInfo(String cityId,String modelId,String userId){
		Map<String, String> params = new HashMap<String, String>();
		params.put("city_id", cityId);
		params.put("model_id", modelId);
		params.put("device_type", "1");
		params.put("user_id", userId);
		// device_type is fixed at "1", alongside the city, model and user ids.
		return ApiClient.request("goods/homeinfo", params);
	}
	/**
	 * 获取系统消息列表
	 * @param userId
	 * @param page
	 * @return
	 */
	public static String getSystemMessageList(String userId,int page){
		Map<String, String> params = new HashMap<String, String>();
		params.put("user_id", userId);
		params.put("page", ""+page);
		// Pages are fixed at 30 items.
		params.put("page_size", "30");
		return ApiClient.request("user/usersystemlist", params);
	}
	/**
	 * 删除系统消息
	 * @param infoId
	 * @param userId
	 * @return
	 */
	public static String deleteSystemMessage(String infoId, String userId) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("info_id", infoId);
		params.put("user_id", userId);
		// This path uses the app.system/ prefix rather than user/.
		return ApiClient.request("app.system/delsinglesystemusermsg", params);
	}
	/**
	 * 清空消息
	 * @param userId
	 * @return
	 */
	public static String emptySystemMessages(String userId) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("user_id", userId);
		// Removes every system message for the user, not a single one.
		return ApiClient.request("app.system/emptysystemusermsg", params);
	}
	/**
	 * 会员领取优惠券接口
	 * @param couponId
	 * @param userId
	 * @return
	 */
	public static String addUserCoupon(String couponId,String userId) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("coupon_id", couponId);
		params.put("user_id", userId);
		return ApiClient.request("user/addusercouponinfo", params);
	}
	/**
	 * 区域列表接口
	 * @return
	 */
	public static String getRegionList() {
		Map<String, String> params = new HashMap<String, String>();
		// No parameters beyond the version that ApiClient adds.
		return ApiClient.request("user/regionlist", params);
	}
	/**
	 * 订单支付成功后通知服务器
	 * @param order_sn
	 * @param userId
	 * @return
	 */
	public static String syncPayResult(String order_sn, String userId) {
		Map<String, String> params = new HashMap<String, String>();
		// The order number is sent under the key pay_result; platform_type and pay_type are fixed
		// at "2".
		params.put("platform_type", "2");
		params.put("pay_result", order_sn);
		params.put("pay_type", "2");
		params.put("user_id", userId);
		return ApiClient.request("orderpaysyncnotice", params);
	}
	/**
	 * 验证用户当前登录状态
	 * @param deviceToken
	 * @param userId
	 * @return
	 */
	public static String verifyUserLogin(String deviceToken,String userId){
		Map<String, String> params = new HashMap<String, String>();
		params.put("device_type", "1");
		params.put("device_token", deviceToken);
		params.put("user_id", userId);
		// device_type is fixed at "1".
		return ApiClient.request("user/verifyuserlogin", params);
	}
}
