/*
 * Holds one step of an order's history: a process title and the time it was added, both kept as
 * text.
 */
package com.zenvirix.carguard.coupon;

public class TimeLog {
    private String processTitle, addTime;

    public String getProcessTitle() {
        return processTitle;
    }

    public void setProcessTitle(String processTitle) {
        this.processTitle = processTitle;
    }

    public String getAddTime() {
        return addTime;
    }

    public void setAddTime(String addTime) {
        this.addTime = addTime;
    }
}
