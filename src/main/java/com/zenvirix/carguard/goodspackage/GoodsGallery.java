/*
 * Represents one image of a goods item and exposes its URLs through the ImageInfo interface. parse
 * turns a JSON array string, such as the goods_gallery value read by GoodsDetail, into a list of
 * new instances.
 */
package com.zenvirix.carguard.goodspackage;

import android.text.TextUtils;

import com.albetia.hhbaseutils.image.ImageInfo;
import com.zenvirix.carguard.model.BaseResponse2;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GoodsGallery extends BaseResponse2 implements ImageInfo {

	/** 商品相册编号 */
	private String galleryId;
	/** 商品编号 */
	private String goodsId;
	/** 小图地址 */
	private String thumbUrl;
	/** 大图地址 */
	private String bigUrl;

	/**
	 * Null or empty input returns null. On a JSON error, the images added before the error are
	 * kept and returned. The receiving instance only supplies decode.
	 */
	public ArrayList<GoodsGallery> parse(String info) {
		ArrayList<GoodsGallery> list = null;
		if (!TextUtils.isEmpty(info)) {
			list = new ArrayList<GoodsGallery>();
			try {
				JSONObject obj;
				JSONArray array = new JSONArray(info);
				for (int j = 0, y = array.length(); j < y; j++) {
					obj = array.optJSONObject(j);
					GoodsGallery ship = new GoodsGallery();
					ship.galleryId = decode(obj
							.optString("goods_gallery_id"));
					ship.goodsId = decode(obj.optString("goods_id"));
					ship.thumbUrl = decode(obj.optString("thumb_img"));
					ship.bigUrl = decode(obj.optString("big_img"));
					list.add(ship);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return list;
	}

	@Override
	public String getThumbImage() {
		return thumbUrl;
	}

	@Override
	public String getBigImage() {
		return bigUrl;
	}

	/**
	 * The source image is the thumbnail URL, the same value getThumbImage returns, not the big
	 * image.
	 */
	@Override
	public String getSourceImage() {
		return thumbUrl;
	}

}
