/*
 * Builds the launch-page and cashier payment requests and sends them through ApiClient.request,
 * returning the raw response string.
 */
package com.zenvirix.carguard.api;

import com.albetia.hhbaseutils.EncryptUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * app相关接口
 *
 *
 */
public class AppApi {
	
	/**
	 * 获取启动页信息
	 * @return
	 */
	public static String getStartPageInfo(){
		Map<String, String> params = new HashMap<String, String>();
		// Both values are fixed strings, and the method takes no arguments.
		params.put("timestamp", "0");
		params.put("device_type", "1");
		return ApiClient.request( "startpageinfo", params);
	}
	/**
	 * 获取支付信息
	 * @param orderSn 订单号
	 * @param payMark 标识
	 * @param payType 支付类型
	 * @param pay_pwd 支付密码
	 * @return
	 */
	public static String payCashier(String orderSn,String payMark, String payType,String pay_pwd){
		Map<String, String> params = new HashMap<String, String>();
		params.put("order_sn", orderSn);
		params.put("pay_mark", payMark);
		params.put("pay_type", payType);
		// Only pay type "1" sends the password after two passes of EncryptUtils.encrypt. Any other
		// type sends the password as given.
		if("1".equals(payType)){
			params.put("pay_pwd", EncryptUtils.encrypt(EncryptUtils.encrypt(pay_pwd)));
		}else{
			params.put("pay_pwd", pay_pwd);
		}
		
		return ApiClient.request( "hybridpaycashier", params);
		
	}
}
