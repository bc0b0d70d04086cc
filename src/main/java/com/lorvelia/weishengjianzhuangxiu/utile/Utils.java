/*
 * Chooses the directory that image files are cached in.
 */
package com.lorvelia.weishengjianzhuangxiu.utile;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class Utils {
	/** 图片缓存目录名 */
	public static final String dirname = "images";

	public static File getDiskCacheDir(Context context) {
		File externalCacheDir = context.getExternalCacheDir();
		// Uses the external cache when storage is mounted or built in and the external directory
		// exists, and the internal cache otherwise. The images subfolder is only named here, not
		// created.
		String cachePath = (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
				|| !Environment.isExternalStorageRemovable()) && externalCacheDir != null ? externalCacheDir.getPath()
				: context.getCacheDir().getPath();
		return new File(cachePath + File.separator + dirname);
	}
}
