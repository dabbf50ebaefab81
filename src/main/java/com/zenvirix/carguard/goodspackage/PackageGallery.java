/*
 * Represents one image of a service package and exposes its thumbnail and large URLs through
 * ImageInfo. parse builds a list of new instances from a JSON array string, which PackageDetail
 * supplies from its package_gallery field.
 */
package com.zenvirix.carguard.goodspackage;

import android.text.TextUtils;

import com.albetia.hhbaseutils.image.ImageInfo;
import com.zenvirix.carguard.model.BaseResponse2;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PackageGallery extends BaseResponse2 implements ImageInfo {

	/** 相册编号 */
	private String galleryId;
	/** 商品套餐编号 */
	private String packageId;
	/** 小图地址 */
	private String thumbUrl;
	/** 大图地址 */
	private String bigUrl;

	/**
	 * Null or empty input returns null rather than an empty list. On a JSON error the catch keeps
	 * the images added so far. For example, a two-element array yields two entries in array order.
	 */
	public ArrayList<PackageGallery> parse(String info) {
		ArrayList<PackageGallery> list = null;
		if (!TextUtils.isEmpty(info)) {
			list = new ArrayList<PackageGallery>();
			try {
				JSONObject obj;
				JSONArray array = new JSONArray(info);
				for (int j = 0, y = array.length(); j < y; j++) {
					obj = array.optJSONObject(j);
					PackageGallery ship = new PackageGallery();
					ship.galleryId = decode(obj
							.optString("package_gallery_id"));
					ship.packageId = decode(obj.optString("package_id"));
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

	@Override
	public String getSourceImage() {
		// Returns the thumbnail URL, so the source image and the thumbnail share the same address.
		return thumbUrl;
	}

}
