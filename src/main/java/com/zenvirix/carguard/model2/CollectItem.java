/*
 * Turns the base-class result text into the user's list of saved packages. When getCode() is 100,
 * parseList reads the text as a JSON array and creates one CollectItem per element, copying ten
 * keys through decode, including the package name, image, price, tags and car name. Items keep the
 * array's order.
 */
package com.zenvirix.carguard.model2;

import com.zenvirix.carguard.model.BaseResponse2;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 收藏列表、收藏
 *
 */
public class CollectItem extends BaseResponse2 {
	private String collectId;
	private String userId;
	private String packageId;
	private String packageName;
	private String packageImg;
	private String packagePrice;
	private String saleNum;
	private String addTime;
	private String packageTags;
	private String carName;

	public CollectItem() {
		super();
	}

	public CollectItem(String result) {
		super(result);
	}

	public List<CollectItem> parseList() {
		if (getCode() == 100) {
			try {
				List<CollectItem> list = new ArrayList<CollectItem>();
				JSONArray array = new JSONArray(result);
				for (int i = 0; i < array.length(); i++) {
					CollectItem item = new CollectItem();
					JSONObject object = array.optJSONObject(i);
					item.collectId = decode(object.optString("collect_id"));
					item.userId = decode(object.optString("user_id"));
					item.packageId = decode(object.optString("package_id"));
					item.packageName = decode(object.optString("package_name"));
					item.packageImg = decode(object.optString("package_img"));
					item.packagePrice = decode(object
							.optString("package_price"));
					item.saleNum = decode(object.optString("sale_num"));
					item.addTime = decode(object.optString("add_time"));
					item.packageTags = decode(object.optString("package_tags"));
					item.carName = decode(object.optString("car_name"));
					list.add(item);
				}
				return list;
			} catch (JSONException e) {

			}
		} else if (getCode() == 101) {
			// 没有数据的返回值
			return new ArrayList<>();
		}
		// Reached for any code other than 100 or 101, or when the array text fails to parse.
		return null;
	}

	public String getPackageTags() {
		return packageTags;
	}

	public String getPackageId() {
		return packageId;
	}

	public String getPackageName() {
		return packageName;
	}

	public String getPackageImg() {
		return packageImg;
	}

	public String getPackagePrice() {
		return packagePrice;
	}

	public String getSaleNum() {
		return saleNum;
	}

	public String getCarName() {
		return carName;
	}

}
