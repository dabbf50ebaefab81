/*
 * Describes one goods item inside a service package and offers three parsers that each build lists
 * of fresh instances. parseListWithKey and parse read a JSON array string passed in.
 * parseGoodsList reads the inherited result and checks getCode(). The parsers read different keys:
 * the quantity key in parseListWithKey is chosen by the caller, only parseGoodsList sets relation,
 * and only parse sets carModelId. Tags come from goods_tag in two parsers but from goods_tags in
 * parse.
 */
package com.zenvirix.carguard.goodspackage;

import android.text.TextUtils;

import com.zenvirix.carguard.model.BaseResponse2;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PackageGoods extends BaseResponse2 implements Serializable {

	/** 商品编号 */
	private String goodsId;
	/** 商品名称 */
	private String name;
	/** 图片地址 */
	private String imageUrl;
	/** 商品数量 */
	private String num;
	/** 商品价格 */
	private String price;
	/** 商品大类 */
	private String goodsType;
	/** 商品小类 */
	private String goodsClass;
	/** 排量 */
	private String volume;
	/** 车型id */
	private String carModelId;
	/** 商品品牌编号 */
	private String brandId;
	private String tags;
	private String relation;

	public PackageGoods() {
		super();
	}

	public PackageGoods(String requestResult) {
		super(requestResult);
	}

	/** 解析商品列表，数量字段由 key 指定 */
	public ArrayList<PackageGoods> parseListWithKey(String info, String key) {
		// Null or empty info returns null, and a JSON error keeps the items already added.
		// PackageDetail passes its own caller's count key here, while PackageListItem passes
		// goods_num.
		ArrayList<PackageGoods> list = null;
		if (!TextUtils.isEmpty(info)) {
			list = new ArrayList<PackageGoods>();
			try {
				JSONObject obj;
				JSONArray array = new JSONArray(info);
				for (int j = 0, y = array.length(); j < y; j++) {
					obj = array.optJSONObject(j);
					PackageGoods ship = new PackageGoods();
					ship.goodsId = decode(obj.optString("goods_id"));
					ship.name = decode(obj.optString("goods_name"));
					ship.price = decode(obj.optString("goods_price"));
					ship.volume = decode(obj.optString("volume"));
					ship.goodsType = decode(obj.optString("goods_type"));
					ship.goodsClass = decode(obj.optString("goods_class"));
					// The quantity comes from the caller's key. With goods_num this matches
					// parseGoodsList; with any other name the count is read from that field
					// instead.
					ship.num = decode(obj.optString(key));
					ship.brandId = decode(obj.optString("goods_brand_id"));
					ship.imageUrl = decode(obj.optString("goods_img"));
					ship.tags = decode(obj.optString("goods_tag"));
					list.add(ship);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return list;
	}

	/**
	 * Parses result only when getCode() is 100. Code 101 returns an empty list and any other code
	 * returns null. On a JSON error the items added so far are returned. This is the only parser
	 * that fills relation from goods_relation.
	 */
	public List<PackageGoods> parseGoodsList() {
		List<PackageGoods> packageGoodsList = null;
		if (100 == getCode()) {
			packageGoodsList = new ArrayList<PackageGoods>();
			try {
				JSONArray array = new JSONArray(result);
				for (int i = 0, length = array.length(); i < length; i++) {
					JSONObject obj = array.optJSONObject(i);
					PackageGoods packageGoods = new PackageGoods();
					packageGoods.goodsId = decode(obj.optString("goods_id"));
					packageGoods.name = decode(obj.optString("goods_name"));
					packageGoods.price = decode(obj.optString("goods_price"));
					packageGoods.volume = decode(obj.optString("volume"));
					packageGoods.goodsType = decode(obj
							.optString("goods_type"));
					packageGoods.goodsClass = decode(obj
							.optString("goods_class"));
					packageGoods.num = decode(obj.optString("goods_num"));
					packageGoods.brandId = decode(obj
							.optString("goods_brand_id"));
					packageGoods.imageUrl = decode(obj.optString("goods_img"));
					packageGoods.tags = decode(obj.optString("goods_tag"));
					packageGoods.relation = decode(obj.optString("goods_relation"));
					packageGoodsList.add(packageGoods);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else if (101 == getCode()) {
			return new ArrayList<PackageGoods>();
		}
		return packageGoodsList;
	}

	/**
	 * PackageOrderDetail uses this for its packagegoodslist value. It reads car_model_id but not
	 * goods_type or goods_brand_id, so those two fields stay null on its items.
	 */
	public ArrayList<PackageGoods> parse(String info) {
		ArrayList<PackageGoods> list = null;
		if (!TextUtils.isEmpty(info)) {
			list = new ArrayList<PackageGoods>();
			try {
				JSONObject obj;
				JSONArray array = new JSONArray(info);
				for (int j = 0, y = array.length(); j < y; j++) {
					obj = array.optJSONObject(j);
					PackageGoods ship = new PackageGoods();
					ship.goodsId = decode(obj.optString("goods_id"));
					ship.name = decode(obj.optString("goods_name"));
					ship.price = decode(obj.optString("goods_price"));
					ship.volume = decode(obj.optString("volume"));
					ship.goodsClass = decode(obj.optString("goods_class"));
					ship.num = decode(obj.optString("goods_num"));
					ship.imageUrl = decode(obj.optString("goods_img"));
					ship.carModelId = decode(obj.optString("car_model_id"));
					// Reads goods_tags, plural, whereas the other two parsers fill the same field
					// from goods_tag.
					ship.tags = decode(obj.optString("goods_tags"));
					list.add(ship);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return list;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public String getBrandId() {
		return brandId;
	}

	/**
	 * The only setter for a parsed field, letting callers change an item's quantity after parsing.
	 */
	public void setNum(String num) {
		this.num = num;
	}

	public String getNum() {
		return num;
	}

	public String getGoodsClass() {
		return goodsClass;
	}

	public String getVolume() {
		return volume;
	}

	public String getPrice() {
		return price;
	}

	public String getName() {
		return name;
	}

	public String getGoodsId() {
		return goodsId;
	}

	public String getTags() {
		return tags;
	}

	public String getRelation() {
		return relation;
	}
	
	
}
