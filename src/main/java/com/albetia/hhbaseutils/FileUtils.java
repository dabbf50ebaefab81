package com.albetia.hhbaseutils;

import java.io.File;

public class FileUtils {

	public static boolean exists(String path) {
		return new File(path).exists();
	}

	/** Creates the directory and its parents; an existing one is left as it is. */
	public static boolean createDirectory(String path) {
		return new File(path).mkdirs();
	}
}
