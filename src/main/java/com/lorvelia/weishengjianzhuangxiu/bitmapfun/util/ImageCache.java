/*
 * Two-level image cache. In memory, bitmaps sit in an LruCache keyed by url and weighed in bytes.
 * On disk, each url maps to a file in one directory, named by the url's MD5 hex plus ".0".
 * ImageCacheParams carries the directory and the memory budget into the constructor. The cache
 * only hands out the disk File, and leaves download and decode to its caller.
 */
package com.lorvelia.weishengjianzhuangxiu.bitmapfun.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.lorvelia.weishengjianzhuangxiu.utile.Utils;

import java.io.File;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 图片缓存：内存 LruCache + 磁盘目录 Utils.getDiskCacheDir 下的 hashKeyForDisk(url) + ".0"
 */
public class ImageCache {
	private LruCache<String, Bitmap> memCache;
	private File diskCacheDir;

	public ImageCache(ImageCacheParams params) {
		diskCacheDir = params.diskCacheDir;
		diskCacheDir.mkdirs();
		memCache = new LruCache<String, Bitmap>(params.memCacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				// Weighs each entry by its pixel bytes, so the LruCache limit acts as a byte
				// budget.
				return bitmap.getByteCount();
			}
		};
	}

	public Bitmap getBitmapFromMemCache(String url) {
		return memCache.get(url);
	}

	public void addBitmapToCache(String url, Bitmap bitmap) {
		memCache.put(url, bitmap);
	}

	public File getDiskCacheFile(String url) {
		return new File(diskCacheDir, hashKeyForDisk(url) + ".0");
	}

	/** 磁盘缓存文件名：url 的 MD5 */
	public static String hashKeyForDisk(String key) {
		try {
			// BigInteger drops leading zeros, so %032x pads the digest back to a fixed 32 hex
			// digits.
			return String.format("%032x", new BigInteger(1, MessageDigest
					.getInstance("MD5").digest(key.getBytes())));
		} catch (NoSuchAlgorithmException e) {
			return String.valueOf(key.hashCode());
		}
	}

	public static class ImageCacheParams {
		File diskCacheDir;
		int memCacheSize = 5 * 1024 * 1024;

		public ImageCacheParams(Context context, String uniqueName) {
			diskCacheDir = Utils.getDiskCacheDir(context);
		}

		public void setMemCacheSizePercent(float percent) {
			// The budget is a fraction of the max heap in bytes: 0.25 with a 64 MiB heap gives 16
			// MiB.
			memCacheSize = Math.round(percent * Runtime.getRuntime().maxMemory());
		}
	}
}
