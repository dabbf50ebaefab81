/*
 * Parses a service package's detail data from the inherited result, read as a JSON object, into a
 * new PackageDetail. Scalar fields are decoded strings. The goods, gallery and comment lists are
 * passed as nested JSON strings to PackageGoods, PackageGallery and Comment. The caller chooses
 * which key supplies each goods item's quantity, so one parser serves responses that name that
 * count differently.
 */
package com.zenvirix.carguard.goodspackage;

import com.zenvirix.carguard.model.BaseResponse2;
import com.zenvirix.carguard.model.comment.Comment;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PackageDetail extends BaseResponse2 {

	/** 商品套餐编号 */
	private String packageId;
	/** 商品套餐名称 */
	private String packageName;
	/** 商品套餐副标题 */
	private String subtitle;
	/** 商品套餐的价格 */
	private String price;
	/** 已售数量 */
	private String saleNum;
	/** 评论数量 */
	private String commentCount;
	/** 是否已收藏 */
	private String collected;
	/** 分享标题 */
	private String shareTitle;
	/** 分享内容 */
	private String shareDesc;
	/** 分享链接 */
	private String shareUrl;
	/** 套餐标签 */
	private String tags;
	/** 服务标签 */
	private String serviceTags;

	private String carName;
	/** 车辆模型id */
	private String carModelId;

	/** 商品集合 */
	private ArrayList<PackageGoods> goodsList;
	/** 图片集合 */
	private ArrayList<PackageGallery> galleries;
	/** 评论信息 */
	private List<Comment> comments;

	public PackageDetail() {
		super();
	}

	public PackageDetail(String requestResult) {
		super(requestResult);
	}

	/** countKey 为商品数量所用的字段名 */
	public PackageDetail parse(String countKey) {
		// Fills and returns a new object, never this, and does not check getCode(). If result is
		// not a JSON object, the catch returns that object with all fields null. A JSON error
		// inside the goods or gallery parser is caught there and does not stop the other lists
		// from being parsed.
		PackageDetail detail = new PackageDetail();
		try {
			JSONObject obj = new JSONObject(result);
			detail.carModelId = decode(obj.optString("car_model_id"));
			detail.carName = decode(obj.optString("car_name"));
			detail.packageId = decode(obj.optString("package_id"));
			detail.packageName = decode(obj.optString("package_name"));
			detail.subtitle = decode(obj.optString("subtitle"));
			detail.price = decode(obj.optString("package_price"));
			detail.saleNum = decode(obj.optString("sale_num"));
			detail.commentCount = decode(obj.optString("comment_count"));
			// Kept as the raw decoded is_collect text; nothing here turns it into a boolean.
			detail.collected = decode(obj.optString("is_collect"));
			detail.shareTitle = decode(obj.optString("share_title"));
			detail.shareDesc = decode(obj.optString("share_desc"));
			detail.shareUrl = decode(obj.optString("share_url"));
			detail.tags = decode(obj.optString("package_tags"));
			detail.serviceTags = decode(obj.optString("service_tags"));
			// The count key is passed on, so each goods num comes from that key rather
			// than from a fixed goods_num.
			detail.goodsList = new PackageGoods().parseListWithKey(
					obj.optString("package_goods_list"), countKey);
			// If package_gallery is absent, optString yields empty text, PackageGallery.parse
			// returns null for it, and galleries ends up null.
			detail.galleries = new PackageGallery().parse(obj
					.optString("package_gallery"));
			detail.comments = new Comment().parse(obj
					.optString("comment_list"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return detail;
	}

	public String getCarModelId() {
		return carModelId;
	}

	public String getCarName() {
		return carName;
	}

	public String getPackageId() {
		return packageId;
	}

	public String getPackageName() {
		return packageName;
	}

	public String getSubtitle() {
		return subtitle;
	}

	public String getPrice() {
		return price;
	}

	public String getSaleNum() {
		return saleNum;
	}

	public String getCommentCount() {
		return commentCount;
	}

	public String getCollected() {
		return collected;
	}

	public String getShareTitle() {
		return shareTitle;
	}

	public String getShareDesc() {
		return shareDesc;
	}

	public String getShareUrl() {
		return shareUrl;
	}

	public String getTags() {
		return tags;
	}

	public String getServiceTags() {
		return serviceTags;
	}

	public ArrayList<PackageGoods> getGoodsList() {
		return goodsList;
	}

	public ArrayList<PackageGallery> getGalleries() {
		return galleries;
	}

	public List<Comment> getComments() {
		return comments;
	}

}
