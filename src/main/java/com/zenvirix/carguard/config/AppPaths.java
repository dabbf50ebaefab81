/*
 * Builds the app's storage paths once, at class load: a root folder on external storage when it is
 * mounted, otherwise under the app's data directory. The log, APK and image paths derive from that
 * root, and the mount state is never checked again.
 */
package com.zenvirix.carguard.config;

import android.annotation.SuppressLint;
import android.os.Environment;

import com.albetia.hhbaseutils.StorageUtils;

public class AppPaths {

	/**
	 * Declared before the derived fields because static initializers run in textual order.
	 */
	public static final String rootPath = buildRootPath();
	
	/**日志缓存文件夹*/
	public static final String logPath = rootPath + "log/";
	/**APK文件路径*/
	public static final String apkPath = rootPath + "CarGuard.apk";
	/**图片保存路径*/
	public static final String imagePath = rootPath + "saveImage/";

	@SuppressLint("SdCardPath")
	private static String buildRootPath() {
		String basePath = "/CarGuard/";
		if (StorageUtils.isSdCardMounted()) {
			return Environment.getExternalStorageDirectory()
					.getAbsolutePath() + basePath;
		} else {
			return "/data/data/com.zenvirix.carguard" + basePath;
		}
	}
}
