/*
 * Holds one named charge from an order's service_fees_list, with the amount kept as the text
 * parseDetail set.
 */
package com.zenvirix.carguard.coupon;

public class ServiceFee {
    private String feeName, chargeAmount;

    public String getFeeName() {
        return feeName;
    }

    public void setFeeName(String feeName) {
        this.feeName = feeName;
    }

    public String getChargeAmount() {
        return chargeAmount;
    }

    public void setChargeAmount(String chargeAmount) {
        this.chargeAmount = chargeAmount;
    }
}
