/*
 * Parses the home screen response. parseData reads result as a JSON object, stores the two counts,
 * and hands the text of each nested list or object to the matching type's parser, keeping what
 * each returns.
 */
package com.zenvirix.carguard.model.comment;

import com.zenvirix.carguard.model.Advert;
import com.zenvirix.carguard.model.BaseResponse2;
import com.zenvirix.carguard.model.car.CarInfo;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeData extends BaseResponse2 {
    private String commentCount, notReadCount;
    private List<Advert> advertList, centerAdvertList;
    private List<PackageItem> packageList;
    private List<Comment> commentList;
    private List<MainModule> moduleImgList;
    private CarInfo carInfo;

    public HomeData() {
    }

    public HomeData(String result) {
        super(result);
    }

    /**
     * Assignments run in order, so a JSONException from any step leaves the later fields null, and
     * text that is not a JSON object leaves every field null. Comment.parse and PackageItem.parse
     * catch their own errors and return an empty list for a missing key.
     */
    public void parseData() {
        try {
            JSONObject jsonObject = new JSONObject(result);
            commentCount = decode(jsonObject.optString("comment_count"));
            notReadCount = decode(jsonObject.optString("not_read_count"));
            advertList = new Advert().parse(jsonObject.optString("advert_list"));
            commentList = new Comment().parse(jsonObject.optString("comment_list"));
            centerAdvertList = new Advert().parse(jsonObject.optString("center_advert_list"));
            moduleImgList = new MainModule().parse(jsonObject.optString("module_img_list"));
            packageList = new PackageItem().parse(jsonObject.optString("package_list"));
            // The car_info text goes both to the constructor and to parse. This local carInfo
            // shadows the field until the last line.
            CarInfo carInfo = new CarInfo(jsonObject.optString("car_info"));
            carInfo.parse(jsonObject.optString("car_info"));
            this.carInfo = carInfo;
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getCommentCount() {
        return commentCount;
    }

    public List<Advert> getAdvertList() {
        return advertList;
    }

    public List<PackageItem> getPackageList() {
        return packageList;
    }

    public List<Comment> getCommentList() {
        return commentList;
    }

    public List<Advert> getCenterAdvertList() {
        return centerAdvertList;
    }

    public List<MainModule> getModuleImgList() {
        return moduleImgList;
    }

    public CarInfo getCarInfo() {
        return carInfo;
    }

    public String getNotReadCount() {
        return notReadCount;
    }
}
