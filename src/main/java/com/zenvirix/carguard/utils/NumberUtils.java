/*
 * Static helpers that format a double to a fixed number of decimals, and parse strings to numbers
 * with a caller default for empty input and -100 for unparsable input.
 */
package com.zenvirix.carguard.utils;

import android.text.TextUtils;

import java.text.DecimalFormat;

/**
 * 数字类型转换相关
 */
public class NumberUtils {

    /**
     * 格式化数字
     */
    public static String formatDecimal(double value, int decimalNum) {//格式化
        // Builds a pattern with decimalNum zeros after the point. A count of 2 gives "0.00", so
        // 3.14159 formats as "3.14". A count of 0 or less gives "0", which rounds to a whole
        // number using DecimalFormat's half-even rounding.
        String format = decimalNum > 0 ? "0." : "0";
        for (int i = 0; i < decimalNum; i++) {
            format += "0";
        }
        DecimalFormat df = new DecimalFormat(format);
        return df.format(value);
    }

    /**
     * 转换整型，为空返回默认值，转换出错返回-100
     */
    public static int parseIntOrDefault(String number, int defaultValue) {
        if (TextUtils.isEmpty(number)) {
            return defaultValue;
        }
        // A parse failure yields -100, which cannot be told apart from a real input of "-100". For
        // example, "12.5" gives -100 here.
        int n;
        try {
            n = Integer.valueOf(number);
        } catch (Exception e) {
            n = -100;
        }
        return n;
    }

    /**
     * 转换浮点型，为空返回默认值，转换出错返回-100
     */
    public static float parseFloatOrDefault(String number, float defaultValue) {
        if (TextUtils.isEmpty(number)) {
            return defaultValue;
        }
        float n;
        try {
            n = Float.valueOf(number);
        } catch (Exception e) {
            n = -100;
        }
        return n;
    }

    /**
     * 转换Double类型，为空返回默认值，转换出错返回-100
     */
    public static double parseDoubleOrDefault(String number, double defaultValue) {
        if (TextUtils.isEmpty(number)) {
            return defaultValue;
        }
        double n;
        try {
            n = Double.valueOf(number);
        } catch (Exception e) {
            n = -100;
        }
        return n;
    }
}
