package com.albetia.hhbaseutils;

public class ValidateUtils {

	/** An 11-digit mobile number starting with 1. */
	public static boolean isPhone(String s) {
		return s.matches("1\\d{10}");
	}
}
