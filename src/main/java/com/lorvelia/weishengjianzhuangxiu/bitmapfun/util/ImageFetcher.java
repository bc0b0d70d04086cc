/*
 * Loads a url into an ImageView. A memory hit is shown at once. Otherwise a pooled AsyncTask
 * downloads the image to its disk cache file if that file is absent, decodes it sampled toward
 * imageSize, stores it in memory and hands it back to the main thread. addImageCache must run
 * before loadImage, since both paths read imageCache. The requests map ties each view to its
 * latest url, so late results for reused views are dropped.
 */
package com.lorvelia.weishengjianzhuangxiu.bitmapfun.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.AsyncTask;
import android.support.v4.app.FragmentManager;
import android.widget.ImageView;

import com.lorvelia.weishengjianzhuangxiu.utile.BitmapUtile;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * 在后台线程下载图片到磁盘缓存并解码，在主线程显示到 ImageView
 */
public class ImageFetcher {
	private Resources resources;
	private int imageSize;
	private ImageCache imageCache;
	private boolean fadeIn = true;
	/** 每个 ImageView 最后一次请求的 url，防止复用的 View 显示旧图 */
	private Map<ImageView, String> requests = new WeakHashMap<ImageView, String>();

	public ImageFetcher(Context context, int imageSize) {
		resources = context.getResources();
		this.imageSize = imageSize;
	}

	public void addImageCache(FragmentManager fragmentManager,
			ImageCache.ImageCacheParams cacheParams) {
		imageCache = new ImageCache(cacheParams);
	}

	public void setImageFadeIn(boolean fadeIn) {
		this.fadeIn = fadeIn;
	}

	public void loadImage(final String url, final ImageView imageView) {
		if (url == null) {
			return;
		}
		// Recorded before the memory check, so a hit also overrides any earlier url still loading
		// for this view.
		requests.put(imageView, url);
		Bitmap bitmap = imageCache.getBitmapFromMemCache(url);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
			return;
		}
		new AsyncTask<Void, Void, Bitmap>() {
			@Override
			protected Bitmap doInBackground(Void... params) {
				File file = imageCache.getDiskCacheFile(url);
				// Each worker writes to the cache path plus its thread id and then renames into
				// place. Two tasks fetching one url therefore never write the same file, and a
				// half-written download never sits under the final name.
				File tmp = new File(file.getPath() + Thread.currentThread().getId());
				try {
					if (!file.exists()) {
						URLConnection conn = new URL(url).openConnection();
						conn.setConnectTimeout(30000);
						conn.setReadTimeout(30000);
						FileUtils.copyInputStreamToFile(conn.getInputStream(), tmp);
						tmp.renameTo(file);
					}
				} catch (IOException e) {
					// On a failed download the temp file is removed, and the null result makes
					// onPostExecute do nothing.
					tmp.delete();
					return null;
				}
				Bitmap bitmap = BitmapUtile.decodeSampledBitmapFromFile(file.getPath(), imageSize, imageSize);
				if (bitmap != null) {
					imageCache.addBitmapToCache(url, bitmap);
				}
				return bitmap;
			}

			@Override
			protected void onPostExecute(Bitmap bitmap) {
				// A newer loadImage for this view replaced the url, so this late result is
				// dropped.
				if (bitmap == null || !url.equals(requests.get(imageView))) {
					return;
				}
				if (fadeIn) {
					TransitionDrawable td = new TransitionDrawable(new Drawable[] {
							new ColorDrawable(Color.TRANSPARENT), new BitmapDrawable(resources, bitmap) });
					imageView.setImageDrawable(td);
					// Fades from transparent to the bitmap over 200 ms.
					td.startTransition(200);
				} else {
					imageView.setImageBitmap(bitmap);
				}
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
}
