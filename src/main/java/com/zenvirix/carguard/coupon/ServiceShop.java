/*
 * Holds the service shop part of an order detail, filled by OrderDetail.parseDetail from
 * service_shop_info.
 */
package com.zenvirix.carguard.coupon;

public class ServiceShop {
    /**
     * shopId can be set but cannot be read back through this class.
     */
    private String shopId, shopName, shopAddress, mobileTel;

    public void setShopId(String shopId) {
        this.shopId = shopId;
    }

    public String getShopName() {
        return shopName;
    }

    public void setShopName(String shopName) {
        this.shopName = shopName;
    }

    public String getShopAddress() {
        return shopAddress;
    }

    public void setShopAddress(String shopAddress) {
        this.shopAddress = shopAddress;
    }

    public String getMobileTel() {
        return mobileTel;
    }

    public void setMobileTel(String mobileTel) {
        this.mobileTel = mobileTel;
    }
}
