package com.albetia.hhbaseutils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

/**
 * The server's string codec: string values arrive URL-encoded (UTF-8) and are decoded here;
 * {@link #encrypt(String)} is its inverse for values the app sends encoded.
 */
public class EncryptUtils {

	public static String decode(String s) {
		if (s == null || s.length() == 0) {
			return "";
		}
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (IllegalArgumentException | UnsupportedEncodingException e) {
			return s;
		}
	}

	public static String encrypt(String s) {
		if (s == null) {
			return "";
		}
		try {
			return URLEncoder.encode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return s;
		}
	}
}
