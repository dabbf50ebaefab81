/*
 * Carries the appointment part of an order detail as plain text fields. OrderDetail.parseDetail
 * fills it through the setters from its appoint_info object, and the getters read the values back.
 * Each field keeps whatever string the parse passed in, with no checking or conversion done here.
 */
package com.zenvirix.carguard.coupon;

public class AppointInfo {
    /**
     * All sixteen fields are strings that only their setters write. userId, headImg, workerId and
     * serviceCostTime can be set but have no getter in this class.
     */
    private String workerTel, userId, headImg, appointmentTime, consignee, isTransfer, telphone, addressDetail, workerId, workerName, workerHeadImg, memo, oldWorkerName, oldWorkerImg, appointAddress, serviceCostTime;

    public void setServiceCostTime(String serviceCostTime) {
        this.serviceCostTime = serviceCostTime;
    }

    public String getWorkerTel() {
        return workerTel;
    }

    public void setWorkerTel(String workerTel) {
        this.workerTel = workerTel;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setHeadImg(String headImg) {
        this.headImg = headImg;
    }

    public String getAppointmentTime() {
        return appointmentTime;
    }

    public void setAppointmentTime(String appointmentTime) {
        this.appointmentTime = appointmentTime;
    }

    public String getConsignee() {
        return consignee;
    }

    public void setConsignee(String consignee) {
        this.consignee = consignee;
    }

    public String getTelphone() {
        return telphone;
    }

    public void setTelphone(String telphone) {
        this.telphone = telphone;
    }

    public String getAddressDetail() {
        return addressDetail;
    }

    public void setAddressDetail(String addressDetail) {
        this.addressDetail = addressDetail;
    }

    public String getWorkerName() {
        return workerName;
    }

    public void setWorkerId(String workerId) {
        this.workerId = workerId;
    }

    public String getWorkerHeadImg() {
        return workerHeadImg;
    }

    public void setWorkerName(String workerName) {
        this.workerName = workerName;
    }

    /**
     * Returns the isTransfer field. This accessor pair drops the "is" prefix, so parseDetail
     * writes the is_transfer key through setTransfer and callers read it here.
     */
    public String getTransfer() {
        return isTransfer;
    }

    public void setWorkerHeadImg(String workerHeadImg) {
        this.workerHeadImg = workerHeadImg;
    }

    public String getMemo() {
        return memo;
    }

    public void setTransfer(String isTransfer) {
        this.isTransfer = isTransfer;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }

    public String getOldWorkerName() {
        return oldWorkerName;
    }

    public void setOldWorkerName(String oldWorkerName) {
        this.oldWorkerName = oldWorkerName;
    }

    public String getOldWorkerImg() {
        return oldWorkerImg;
    }

    public void setOldWorkerImg(String oldWorkerImg) {
        this.oldWorkerImg = oldWorkerImg;
    }

    public String getAppointAddress() {
        return appointAddress;
    }

    public void setAppointAddress(String appointAddress) {
        this.appointAddress = appointAddress;
    }
}
