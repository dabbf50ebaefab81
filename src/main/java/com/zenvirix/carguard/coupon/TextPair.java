/*
 * Holds two strings, first and second, with plain getters and setters and no other logic.
 */
package com.zenvirix.carguard.coupon;

public class TextPair {
    private String first, second;

    public String getFirst() {
        return first;
    }

    public void setFirst(String first) {
        this.first = first;
    }

    public String getSecond() {
        return second;
    }

    public void setSecond(String second) {
        this.second = second;
    }
}
