/*
 * Groups the permission names for file read and write, and for fine location, as arrays.
 */
package com.zenvirix.carguard.config;

import android.Manifest;

public class Permissions {
	/**文件读写权限*/
	public static String[] storagePermissions={
			Manifest.permission.READ_EXTERNAL_STORAGE,
			Manifest.permission.WRITE_EXTERNAL_STORAGE};
	/**定位权限*/
	public static String[] locationPermissions={
			Manifest.permission.ACCESS_FINE_LOCATION};
}
