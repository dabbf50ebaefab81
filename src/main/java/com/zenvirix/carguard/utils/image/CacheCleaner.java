package com.zenvirix.carguard.utils.image;

import android.content.Context;

import com.bumptech.glide.Glide;

/**
 * 清除图片缓存
 */
public class CacheCleaner {
	private static CacheCleaner instance;

	private CacheCleaner() {
	}

	public static CacheCleaner getInstance() {
		if (instance == null) {
			instance = new CacheCleaner();
		}
		return instance;
	}

	/**
	 * Clears Glide's memory cache at once (main thread) and its disk cache on a worker thread.
	 */
	public void clear(final Context context) {
		Glide.get(context).clearMemory();
		new Thread(new Runnable() {
			@Override
			public void run() {
				Glide.get(context).clearDiskCache();
			}
		}).start();
	}
}
