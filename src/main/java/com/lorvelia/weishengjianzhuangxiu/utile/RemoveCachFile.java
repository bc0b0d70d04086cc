/*
 * Background thread that sorts the cache directory's entries oldest first and calls delete on each
 * one. Then, if ToolUtil.getDirSize reports more than 30, it deletes again the first up to 80
 * entries of that sorted array.
 */
package com.lorvelia.weishengjianzhuangxiu.utile;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.util.Arrays;

import org.apache.commons.io.comparator.LastModifiedFileComparator;

//清除缓存数据
public class RemoveCachFile extends Thread {
	Context context;

	public RemoveCachFile(Context context) {
		this.context = context;
	}

	@Override
	public void run() {
		File file = Utils.getDiskCacheDir(context);
		if (file.exists()) {
			File[] files = file.listFiles();
			Arrays.sort(files, new LastModifiedFileComparator());
			for (File f : files) {
				Log.i("osme", f.lastModified() + "");
				f.delete();
			}

			int size=files.length;
			if ((ToolUtil.getDirSize(file)) > 30) {
				for (int i = 0; i < 80; i++) {
					// Checking size keeps the index inside the array when there are fewer than 80
					// entries.
					if(size>i){
					files[i].delete();
					}
				}
			}
		}
		super.run();
	}
}
