/*
 * Turns a JSON array of packages into PackageItem objects; HomeData uses it for package_list.
 */
package com.zenvirix.carguard.model.comment;

import com.zenvirix.carguard.model.BaseResponse2;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PackageItem extends BaseResponse2 {
    private String packageId, packageName, packagePrice, saleNum, recommendTag, packageImg, carModelId;

    /**
     * There is no constructor taking response text, because parse takes the text as its argument
     * instead of reading result.
     */
    public PackageItem() {
    }

    /**
     * Returns one new PackageItem per element, in array order, with each value passed through
     * decode. Text that is not a JSON array returns an empty list, including the empty text given
     * for a missing key, and no JSONException reaches the caller. carModelId is parsed but has no
     * getter here.
     */
    public List<PackageItem> parse(String result) {
        List<PackageItem> packageItems = new ArrayList<PackageItem>();
        try {
            JSONArray jsonArray = new JSONArray(result);
            JSONObject jsonObject;
            PackageItem packageItem;
            for (int i = 0; i < jsonArray.length(); i++) {
                jsonObject = jsonArray.optJSONObject(i);
                packageItem = new PackageItem();
                packageItem.packageId = decode(jsonObject.optString("package_id"));
                packageItem.carModelId = decode(jsonObject.optString("car_model_id"));
                packageItem.packageName = decode(jsonObject.optString("package_name"));
                packageItem.packagePrice = decode(jsonObject.optString("package_price"));
                packageItem.saleNum = decode(jsonObject.optString("sale_num"));
                packageItem.recommendTag = decode(jsonObject.optString("recommend_tag"));
                packageItem.packageImg = decode(jsonObject.optString("package_img"));
                packageItems.add(packageItem);

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return packageItems;
    }

    public String getPackageId() {
        return packageId;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getPackagePrice() {
        return packagePrice;
    }

    public String getSaleNum() {
        return saleNum;
    }

    public String getRecommendTag() {
        return recommendTag;
    }

    public String getPackageImg() {
        return packageImg;
    }
}
