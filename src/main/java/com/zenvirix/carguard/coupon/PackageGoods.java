/*
 * Holds one item of a package's goods list as text. OrderDetail.parseDetail fills it from each
 * element of package_goods_list, and the getters read the values back.
 */
package com.zenvirix.carguard.coupon;

public class PackageGoods {
    /**
     * Every field, including goodsPrice, buyNum and volume, is kept as the string the setter
     * received; nothing here parses them into numbers.
     */
    private String goodsPhoto, goodsId, goodsName, volume, goodsPrice, buyNum, goodsTags;

    public String getGoodsTags() {
        return goodsTags;
    }

    public void setGoodsTags(String goodsTags) {
        this.goodsTags = goodsTags;
    }

    public String getGoodsPhoto() {
        return goodsPhoto;
    }

    public void setGoodsPhoto(String goodsPhoto) {
        this.goodsPhoto = goodsPhoto;
    }

    public String getGoodsId() {
        return goodsId;
    }

    public void setGoodsId(String goodsId) {
        this.goodsId = goodsId;
    }

    public String getGoodsName() {
        return goodsName;
    }

    public void setGoodsName(String goodsName) {
        this.goodsName = goodsName;
    }

    public String getVolume() {
        return volume;
    }

    public void setVolume(String volume) {
        this.volume = volume;
    }

    public String getGoodsPrice() {
        return goodsPrice;
    }

    public void setGoodsPrice(String goodsPrice) {
        this.goodsPrice = goodsPrice;
    }

    public String getBuyNum() {
        return buyNum;
    }

    public void setBuyNum(String buyNum) {
        this.buyNum = buyNum;
    }
}
