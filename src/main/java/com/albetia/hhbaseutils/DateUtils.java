package com.albetia.hhbaseutils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtils {
	private static final String DEFAULT_PATTERN = "yyyy-MM-dd";

	/** Today in pattern; an empty pattern means yyyy-MM-dd. */
	public static String getCurrentDate(String pattern) {
		return formatDate(new Date(), pattern);
	}

	public static String formatDate(Date date, String pattern) {
		return format(pattern).format(date);
	}

	/** The date s names in pattern, or null when s does not match it. */
	public static Date parseDate(String s, String pattern) {
		try {
			return format(pattern).parse(s);
		} catch (ParseException e) {
			return null;
		}
	}

	public static Date convertToDate(String s, String pattern) {
		return parseDate(s, pattern);
	}

	private static SimpleDateFormat format(String pattern) {
		return new SimpleDateFormat(pattern == null || pattern.length() == 0 ? DEFAULT_PATTERN : pattern);
	}
}
