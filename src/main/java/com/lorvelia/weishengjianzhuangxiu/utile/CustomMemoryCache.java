/*
 * Process-wide bitmap LruCache behind a lazily built, synchronized singleton, with sizes counted
 * in kilobytes.
 */
package com.lorvelia.weishengjianzhuangxiu.utile;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

/** 图片内存缓存 */
public class CustomMemoryCache {
	private static CustomMemoryCache instance;
	private LruCache<String, Bitmap> cache;

	private CustomMemoryCache() {
		// The budget is one eighth of the max heap in KB: a 64 MiB heap gives 8192 KB, enough for
		// two 1000x1000 ARGB_8888 bitmaps of about 3906 KB each.
		cache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 1024 / 8)) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				return bitmap.getRowBytes() * bitmap.getHeight() / 1024;
			}
		};
	}

	public static synchronized CustomMemoryCache instance() {
		if (instance == null) {
			instance = new CustomMemoryCache();
		}
		return instance;
	}

	public Bitmap get(String key) {
		return cache.get(key);
	}

	public void put(String key, Bitmap bitmap) {
		cache.put(key, bitmap);
	}
}
