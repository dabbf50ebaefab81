/*
 * Lists service packages from the inherited result. Each package has an id, a name, a recommend
 * tag and its own goods list, which is parsed by PackageGoods.
 */
package com.zenvirix.carguard.goodspackage;

import com.zenvirix.carguard.model.BaseResponse2;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PackageListItem extends BaseResponse2 {
	/** 商品套餐编号 */
	private String packageId;
	/** 商品套餐名称 */
	private String packageName;
	/** 商品所包含的商品 */
	private ArrayList<PackageGoods> goodsList;
	/** 推荐标签 */
	private String recommendTag;
	/**
	 * parseList never sets this field; only setNote writes it.
	 */
	private String note;
	
	private PackageListItem() {
		super();
	}

	public PackageListItem(String requestResult) {
		super(requestResult);
	}

	public List<PackageListItem> parseList() {
		List<PackageListItem> list = null;
		// Code 100 parses result as a JSON array, code 101 returns an empty list, and any other
		// code returns null. On a JSON error the packages added before it are still returned.
		if (100 == getCode()) {
			list = new ArrayList<PackageListItem>();
			try {
				JSONObject obj;
				JSONArray array = new JSONArray(result);
				for (int j = 0, y = array.length(); j < y; j++) {
					obj = array.optJSONObject(j);
					PackageListItem ship = new PackageListItem();
					ship.packageId = decode(obj.optString("package_id"));
					ship.packageName = decode(obj.optString("package_name"));
					ship.recommendTag = decode(obj.optString("recommend_tag"));
					// Each package's goods come from a nested JSON string, with quantities read
					// from goods_num. A package whose package_goods_list is absent gets a null
					// goods list.
					ship.goodsList = new PackageGoods().parseListWithKey(
							obj.optString("package_goods_list"), "goods_num");
					list.add(ship);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else if (101 == getCode()) {
			return new ArrayList<PackageListItem>();
		}
		return list;
	}

	public String getPackageId() {
		return packageId;
	}

	public String getPackageName() {
		return packageName;
	}

	public String getRecommendTag() {
		return recommendTag;
	}

	public ArrayList<PackageGoods> getGoodsList() {
		return goodsList;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

}
