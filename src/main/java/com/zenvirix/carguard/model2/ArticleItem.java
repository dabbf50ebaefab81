/*
 * Turns the base-class result text into a list of articles. When getCode() is 100, parseList reads
 * the text as a JSON array and builds one fresh ArticleItem per element, reading seven keys
 * through decode. Code 101 yields an empty list and any other code yields null, so callers can
 * tell "no data" from failure.
 */
package com.zenvirix.carguard.model2;

import com.zenvirix.carguard.model.BaseResponse2;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ArticleItem extends BaseResponse2 {
	private String articleId;
	private String articleTitle;
	private String articleSubtitle;
	private String coverMap;
	private String linkAddress;
	private String isHot;
	private String addTime;
	

	public ArticleItem() {
		super();
	}

	public ArticleItem(String result) {
		super(result);
	}

	public List<ArticleItem> parseList() {
		if (getCode() == 100) {
			try {
				List<ArticleItem> list = new ArrayList<ArticleItem>();
				// The top level must be an array. An object here raises JSONException, and the
				// method then falls through to return null.
				JSONArray array = new JSONArray(result);
				for (int i = 0; i < array.length(); i++) {
					ArticleItem item = new ArticleItem();
					JSONObject object = array.optJSONObject(i);
					item.articleId = decode(object.optString("article_id"));
					item.articleTitle = decode(object.optString("article_title"));
					item.articleSubtitle = decode(object.optString("article_subtitle"));
					item.coverMap = decode(object.optString("cover_map"));
					item.linkAddress = decode(object.optString("link_address"));
					item.isHot = decode(object.optString("is_hot"));
					item.addTime = decode(object.optString("add_time"));;
					list.add(item);
				}
				return list;
			} catch (JSONException e) {

			}
		} else if (getCode() == 101) {
			// 没有数据的返回值
			return new ArrayList<>();
		}
		return null;
	}

	public String getArticleTitle() {
		return articleTitle;
	}

	public String getArticleSubtitle() {
		return articleSubtitle;
	}

	public String getCoverMap() {
		return coverMap;
	}

	public String getLinkAddress() {
		return linkAddress;
	}

	public String getIsHot() {
		return isHot;
	}
	
	

}
