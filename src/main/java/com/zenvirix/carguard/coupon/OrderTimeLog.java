/*
 * Holds an order's step history: the order number and a list of TimeLog entries, in the order
 * OrderDetail.parseDetail read them.
 */
package com.zenvirix.carguard.coupon;

import java.util.List;

public class OrderTimeLog {
    private String orderNo;
    private List<TimeLog> timeLogs;

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public List<TimeLog> getTimeLogs() {
        return timeLogs;
    }

    public void setTimeLogs(List<TimeLog> timeLogs) {
        this.timeLogs = timeLogs;
    }
}
