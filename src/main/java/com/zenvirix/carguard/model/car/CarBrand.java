/*
 * Parses several shapes of car catalogue responses into CarBrand objects, reusing the same brandId
 * and brandName fields for brands, brand groups and models. Each parser reads the result string
 * that the json constructor stored through the base class. parseBrandLists fills this instance's
 * two lists in place. parseBrandGroups, parseBrands and parseModels return new lists and use the
 * response code to choose between parsed data, an empty list and null.
 */
package com.zenvirix.carguard.model.car;

import com.zenvirix.carguard.model.BaseResponse2;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CarBrand extends BaseResponse2 {
	private String brandId;
	private String brandName;
	private String brandLogo;
	private String firstLetter;
	/**
	 * Both lists are created with the object, so their getters never return null. parseBrandLists
	 * appends to them, so a second call duplicates every entry.
	 */
	private List<CarBrand> carBrandList = new ArrayList<>();
	private List<CarBrand> brandList = new ArrayList<>();

	public CarBrand() {
	}

	public CarBrand(String json) {
		super(json);
	}

	public void parseBrandLists(){
		try {
			// Expects result to be a JSON object holding a carbrand_list array and a brand_list
			// array; firstLetter is set only for carbrand_list entries.
			JSONObject obj = new JSONObject(result);
			JSONArray carBrandArray = obj.optJSONArray("carbrand_list");
			for (int i = 0; i < carBrandArray.length(); i++) {
				JSONObject carBrandObj = carBrandArray.optJSONObject(i);
				CarBrand carBrand = new CarBrand();
				carBrand.brandId = decode(carBrandObj.optString("car_brand_id"));
				carBrand.brandName = decode(carBrandObj.optString("car_brand_name"));
				carBrand.brandLogo = decode(carBrandObj.optString("car_brand_logo"));
				carBrand.firstLetter = decode(carBrandObj.optString("first_letter"));
				carBrandList.add(carBrand);
			}
			JSONArray brandArray = obj.optJSONArray("brand_list");
			for (int i = 0; i < brandArray.length(); i++) {
				JSONObject brandObj = brandArray.optJSONObject(i);
				CarBrand brand = new CarBrand();
				brand.brandId = decode(brandObj.optString("brand_id"));
				brand.brandName = decode(brandObj.optString("brand_name"));
				brand.brandLogo = decode(brandObj.optString("brand_logo"));
				brandList.add(brand);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 解析品牌分组
	 */
	public List<CarBrand> parseBrandGroups() {
		List<CarBrand> groupList = null;
		// Code 100 parses the array, 101 gives an empty list, and any other code, such as the -1
		// set after a bad response, returns null.
		if (100 == getCode()) {
			groupList = new ArrayList<>();
			try {
				JSONArray array = new JSONArray(result);
				for (int i = 0; i < array.length(); i++) {
					JSONObject obj = array.optJSONObject(i);
					CarBrand group = new CarBrand();
					group.brandId = decode(obj.optString("car_brand_id"));
					group.brandName = decode(obj.optString("car_brand_name"));
					JSONArray brandArray = obj.optJSONArray("brand_list");
					for (int j = 0; j < brandArray.length(); j++) {
						CarBrand brand = new CarBrand();
						JSONObject brandObj = brandArray.optJSONObject(j);
						brand.brandId = decode(brandObj.optString("brand_id"));
						brand.brandName = decode(brandObj.optString("brand_name"));
						// Each group keeps its own nested brands in its brandList field, so a
						// group with three brand_list entries holds three CarBrand children.
						group.brandList.add(brand);
					}
					groupList.add(group);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else if (101 == getCode()) {
			groupList = new ArrayList<>();
		}
		return groupList;
	}

	/**
	 * 解析品牌列表
	 */
	public List<CarBrand> parseBrands() {
		List<CarBrand> groupList = null;
		if (100 == getCode()) {
			groupList = new ArrayList<>();
			try {
				// Each element yields a flat brand with id and name only; logo and first letter
				// stay null.
				JSONArray array = new JSONArray(result);
				for (int i = 0; i < array.length(); i++) {
					JSONObject obj = array.optJSONObject(i);
					CarBrand brand = new CarBrand();
					brand.brandId = decode(obj.optString("car_brand_id"));
					brand.brandName = decode(obj.optString("car_brand_name"));
					groupList.add(brand);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else if (101 == getCode()) {
			groupList = new ArrayList<>();
		}
		return groupList;
	}

	public List<CarBrand> parseModels() {
		List<CarBrand> groupList = null;
		if (100 == getCode()) {
			groupList = new ArrayList<>();
			try {
				JSONArray array = new JSONArray(result);
				for (int i = 0; i < array.length(); i++) {
					JSONObject obj = array.optJSONObject(i);
					CarBrand brand = new CarBrand();
					// Model id and name are stored in the brand fields, so callers read a model
					// through getBrandId and getBrandName.
					brand.brandId = decode(obj.optString("car_model_id"));
					brand.brandName = decode(obj.optString("car_model_name"));
					groupList.add(brand);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else if (101 == getCode()) {
			groupList = new ArrayList<>();
		}

		return groupList;
	}

	public String getBrandId() {
		return brandId;
	}

	public String getBrandName() {
		return brandName;
	}

	public String getBrandLogo() {
		return brandLogo;
	}

	public List<CarBrand> getCarBrandList() {
		return carBrandList;
	}

	public List<CarBrand> getBrandList() {
		return brandList;
	}

	public String getFirstLetter() {
		return firstLetter;
	}
}
