/*
 * Holds the car part of an order detail, filled by OrderDetail.parseDetail from its car_info
 * object.
 */
package com.zenvirix.carguard.coupon;

public class CarSummary {
    private String lastAppointmentTime;

    public String getLastAppointmentTime() {
        return lastAppointmentTime;
    }

    public void setLastAppointmentTime(String lastAppointmentTime) {
        this.lastAppointmentTime = lastAppointmentTime;
    }

    /**
     * The accessors use longer names than these fields: getCarBrandLogo reads brandLogo,
     * getCarModelName reads modelName and getCurrentMileage reads mileage. brandName has a setter
     * only.
     */
    private String brandLogo, brandName, modelName, mileage;

    public String getCarBrandLogo() {
        return brandLogo;
    }

    public void setCarBrandLogo(String brandLogo) {
        this.brandLogo = brandLogo;
    }

    public void setCarBrandName(String brandName) {
        this.brandName = brandName;
    }

    public String getCarModelName() {
        return modelName;
    }

    public void setCarModelName(String modelName) {
        this.modelName = modelName;
    }

    public String getCurrentMileage() {
        return mileage;
    }

    public void setCurrentMileage(String mileage) {
        this.mileage = mileage;
    }
}
