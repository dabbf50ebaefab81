/*
 * Holds the package part of an order detail. OrderDetail.parseDetail fills it from package_info,
 * including the PackageGoods list built from its package_goods_list array.
 */
package com.zenvirix.carguard.coupon;

import java.util.List;

public class PackageInfo {
    private String packageId, packageName, packageImg, recommendTag;
    /**
     * parseDetail always sets this list, and it is empty when the array is missing. packageImg has
     * a setter but no getter.
     */
    private List<PackageGoods> packageGoodsList;

    public String getRecommendTag() {
        return recommendTag;
    }

    public void setPackageGoodsList(List<PackageGoods> packageGoodsList) {
        this.packageGoodsList = packageGoodsList;
    }

    public void setRecommendTag(String recommendTag) {
        this.recommendTag = recommendTag;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageId(String packageId) {
        this.packageId = packageId;
    }

    public List<PackageGoods> getPackageGoodsList() {
        return packageGoodsList;
    }

    public String getPackageId() {
        return packageId;
    }


    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setPackageImg(String packageImg) {
        this.packageImg = packageImg;
    }

}
