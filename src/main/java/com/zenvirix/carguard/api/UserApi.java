package com.zenvirix.carguard.api;

import java.util.HashMap;
import java.util.Map;

/**
 * 个人模块的接口
 * 用户相关的接口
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
	/**
	 * 获取文章列表
	 *
	 *
	 * @param page
	 *            分页页数
	 * @return json格式字符串
	 */
	public static String getArticleList(int page) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("page", "" + page);
		params.put("page_size", "30");
		return ApiClient.request("user/articlelist", params);
	}

	/**
	 * 获取用户地址列表
	 *
	 * @param userId
	 *            用户Id
	 * @param page
	 *            分页页数
	 * @return json格式字符串
	 */
	public static String getUserAddressList(String userId, int page) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("page", "" + page);
		params.put("user_id", userId);
		params.put("page_size", "30");
		return ApiClient.request("user/useraddresslist", params);
	}

	/**
	 * 删除地址
	 *
	 * @param userAddressId
	 *            地址id
	 * @return json格式字符串
	 */
	public static String deleteUserAddress(String userAddressId) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("user_address_id", userAddressId);
		return ApiClient.request("user/deluseraddressinfo", params);
	}

	/**
	 * 获取用户中心的信息
	 *
	 * @param userId
	 *            用户Id
	 * @return json格式字符串
	 */
	public static String getUserCenterInfo(String userId) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("user_id", userId);
		return ApiClient.request("user/usercenterinfo", params);
	}

	/**
	 * 设置用户设备推送
	 *
	 * @param userId
	 *            用户Id
	 * @param type
	 *            推送方式
	 * @return json格式字符串
	 */
	public static String setUserDevicePush(String userId, String type) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("user_id", userId);
		params.put("push_type", type);
		params.put("user_type", "0");
		return ApiClient.request("user/setuserdevicepush", params);
	}

	/**
	 * 获取用户信息
	 *
	 * @param userId
	 *            用户Id
	 * @return json格式字符串
	 */
	public static String getUserInfo(String userId) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("user_id", userId);
		return ApiClient.request("user/userinfo", params);
	}

	/**
	 * 修改个人资料
	 *
	 * @param userId
	 *            用户Id
	 * @param modifyType
	 *            修改类型 0：用户头像
	 * @param modifyValue
	 *            值
	 * @return json格式字符串
	 */
	public static String editUserInfo(String userId,
									  String modifyType, String modifyValue) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("user_id", userId);
		params.put("modify_type", modifyType);
		if (modifyType.equals("0")) {
			params.put("modify_key", "");
			Map<String, String> uploads = new HashMap<String, String>();
			uploads.put("user_head", modifyValue);
			return ApiClient.requestWithUploads("user/singleedituserinfo", params, uploads);
		}else {
			params.put("modify_key", modifyValue);
			return ApiClient.request("user/singleedituserinfo", params);
		}
	}

	/**
	 * 绑定手机号
	 *
	 * @param userId
	 *            用户id
	 * @param loginName
	 *            登录名字即手机号码
	 * @param verifyCode
	 *            验证码
	 * @return json格式字符串
	 */
	public static String bindTelephone(String userId,
			String loginName, String verifyCode) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("user_id", userId);
		params.put("login_name", loginName);
		params.put("verify_code", verifyCode);
		return ApiClient.request("user/bindtelphone", params);
	}

	/**
	 * 获取套餐收藏列表
	 *
	 * @param userId
	 *            用户id
	 * @param page
	 *            页码
	 * @return json格式字符串
	 */
	public static String getPackageCollectList(String userId, int page) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("user_id", userId);
		params.put("page_size", "30");
		params.put("page", "" + page);
		return ApiClient.request("goods/packagecollectlist", params);
	}

	/**
	 * 删除套餐收藏
	 *
	 * @param userId
	 *            用户id
	 * @param packageId
	 *            套餐id
	 * @return json格式字符串
	 */
	public static String deletePackageCollect(String userId, String packageId) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("user_id", userId);
		params.put("package_id", packageId);
		return ApiClient.request("goods/delpackagecollect", params);
	}

	/**
	 * 获取评论列表
	 *
	 * @param packageId
	 *            套餐id
	 * @param page
	 *            页码
	 * @return json格式字符串
	 */
	public static String getCommentList(String packageId, int page) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("package_id", packageId);
		params.put("page", "" + page);
		params.put("page_size", "30");
		return ApiClient.request("goods/commentlist", params);
	}

	/**
	 * 绑定第三方信息
	 *
	 * @param type
	 *            第三方类型
	 * @param userId
	 *            用户id
	 * @param keyId
	 *            第三方凭证
	 * @param nickName
	 *            昵称
	 * @param headImg
	 *            头像
	 * @return json格式字符串
	 */
	public static String bindThirdInfo(String type, String userId,
			String keyId, String nickName, String headImg) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("user_id", userId);
		params.put("key_id", keyId);
		params.put("key_type", type);
		params.put("head_img", headImg);
		params.put("nick_name", nickName);
		return ApiClient.request("user/bindthirdinfo", params);
	}

	/**
	 * 获取订单记录
	 *
	 * @param userId
	 *            用户id
	 * @param page
	 *            页码
	 * @param carId
	 *            车辆id
	 * @return json格式字符串
	 */
	public static String getOrderRecord(String userId, int page, String carId) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("user_id", userId);
		params.put("car_id", carId);
		params.put("page", "" + page);
		params.put("page_size", "30");
		return ApiClient.request("order/orderrecord", params);
	}
}
