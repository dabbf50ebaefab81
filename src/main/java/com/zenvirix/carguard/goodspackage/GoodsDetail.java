/*
 * Parses one goods item's detail from the inherited result, read as a JSON object, into a new
 * GoodsDetail. The gallery list inside it is parsed by GoodsGallery. Only name, subtitle, price,
 * link URL, tag and gallery have getters; the other parsed fields are not exposed.
 */
package com.zenvirix.carguard.goodspackage;

import com.zenvirix.carguard.model.BaseResponse2;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class GoodsDetail extends BaseResponse2 {

	/** 商品编号 */
	private String goodsId;
	/** 商品名称 */
	private String name;
	/** 商品副标题 */
	private String subtitle;
	/** 商品小类 */
	private String goodsClass;
	/** 排量 */
	private String volume;
	/** 燃油类型 */
	private String fuelType;
	/** 商品单价 */
	private String price;
	/** 商品类型 */
	private String goodsType;
	/** 链接地址 */
	private String linkUrl;
	/** 商品标签 */
	private String tag;
	/** 商品相册 */
	private ArrayList<GoodsGallery> gallery;

	/**
	 * Private, so outside code obtains instances only through the String constructor. parseDetail
	 * uses this constructor for the object it fills.
	 */
	private GoodsDetail() {
		super();
	}

	public GoodsDetail(String requestResult) {
		super(requestResult);
	}

	/**
	 * Always returns a new object, never this, and does not check getCode(). If result is not a
	 * JSON object, the catch returns that object with every field null.
	 */
	public GoodsDetail parseDetail() {
		GoodsDetail detail = new GoodsDetail();
		try {
			JSONObject obj = new JSONObject(result);
			detail.goodsId = decode(obj.optString("goods_id"));
			detail.name = decode(obj.optString("goods_name"));
			detail.subtitle = decode(obj.optString("subtitle"));
			detail.goodsClass = decode(obj.optString("goods_class"));
			detail.goodsType = decode(obj.optString("goods_type"));
			detail.volume = decode(obj.optString("volume"));
			detail.price = decode(obj.optString("goods_price"));
			detail.fuelType = decode(obj.optString("fuel_type"));
			detail.linkUrl = decode(obj.optString("link_url"));
			detail.tag = decode(obj.optString("goods_tag"));
			// The nested array is passed on as text and re-parsed. If goods_gallery is absent,
			// optString yields empty text, and gallery becomes null rather than an empty list.
			detail.gallery = new GoodsGallery().parse(obj
					.optString("goods_gallery"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return detail;
	}

	public String getName() {
		return name;
	}

	public String getSubtitle() {
		return subtitle;
	}

	public String getPrice() {
		return price;
	}

	public String getLinkUrl() {
		return linkUrl;
	}

	public String getTag() {
		return tag;
	}

	public ArrayList<GoodsGallery> getGallery() {
		return gallery;
	}

}
