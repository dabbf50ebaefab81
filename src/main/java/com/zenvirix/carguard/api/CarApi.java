/*
 * Wraps car calls as static methods: listing, setting a default, adding and deleting a user's
 * cars, and three levels of brand lookup plus a model list. Each method builds a new HashMap of
 * snake_case keys and returns the raw string from ApiClient.request without parsing it.
 */
package com.zenvirix.carguard.api;

import java.util.HashMap;
import java.util.Map;

/**
 * 车辆接口
 *
 *
 */
public class CarApi {
	/**
	 * 获取车辆列表
	 * @param userId
	 * @param page
	 * @return
	 */
	public static String getCarList(String userId,int page){
		Map<String, String> params = new HashMap<String, String>();
		params.put("user_id", userId);
		// The page number becomes its decimal string, so 2 is sent as "2". The page size is fixed
		// at 30.
		params.put("page", ""+page);
		params.put("page_size", "30");
		return ApiClient.request("user/carlist", params);
	}
	/**
	 * 设置默认车辆
	 * @param userId
	 * @param carId
	 * @return
	 */
	public static String setDefaultCar(String userId,String carId){
		Map<String, String> params = new HashMap<String, String>();
		params.put("user_id", userId);
		params.put("car_id", carId);
		return ApiClient.request("user/isdefaultcar", params);
	}
	/**
	 * 获取车辆品牌第一层列表
	 * @return
	 */
	public static String getCarBrandFirstList(){
		Map<String, String> params = new HashMap<String, String>();
		// The map is empty but must stay mutable, because ApiClient adds the version entry to it.
		return ApiClient.request("user/carbrandfirstlist", params);
	}
	/**
	 * 获取车辆品牌第二层列表
	 * @param carBrandId
	 * @return
	 */
	public static String getCarBrandSecondList(String carBrandId){
		Map<String, String> params = new HashMap<String, String>();
		params.put("car_brand_id", carBrandId);
		// The brand id is sent unchanged. It is the only parameter apart from the version entry.
		return ApiClient.request("user/carbrandsecondlist", params);
	}
	/**
	 * 获取车辆品牌第三层列表接口
	 * @param layerType
	 * @param carBrandId
	 * @return
	 */
	public static String getCarThirdSecondList(String layerType,String carBrandId){
		Map<String, String> params = new HashMap<String, String>();
		// Unlike the second-level call, this one also sends layer_type together with the brand id.
		params.put("layer_type", layerType);
		params.put("car_brand_id", carBrandId);
		return ApiClient.request("user/carthirdsecondlist", params);
	}
	/**
	 * 获取车型列表
	 * @param carBrandId
	 * @return
	 */
	public static String getCarModelList(String carBrandId){
		Map<String, String> params = new HashMap<String, String>();
		params.put("car_brand_id", carBrandId);
		return ApiClient.request("user/carmodellist", params);
	}
	/**
	 * 添加车辆接口
	 * @param carModelId
	 * @param userId
	 * @param isDefault
	 * @return
	 */
	public static String addCar(String carModelId,String userId,String isDefault){
		Map<String, String> params = new HashMap<String, String>();
		params.put("car_model_id", carModelId);
		params.put("user_id", userId);
		// isDefault is sent as given, and no value is checked here.
		params.put("is_default",isDefault );
		return ApiClient.request("user/addcarinfo", params);
	}
	/**
	 * 删除汽车
	 * @param carId
	 * @return
	 */
	public static String deleteCar(String carId){
		Map<String, String> params = new HashMap<String, String>();
		// Only the car id is sent. No user id goes with the delete request.
		params.put("car_id", carId);
		return ApiClient.request("user/delcarinfo", params);
	}
}
