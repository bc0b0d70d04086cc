/*
 * Background load of one case part image into a FrameLayout. doInBackground reads the frame, url,
 * size, context, fragment and an optional dialog from params by position. It loads the image
 * through loadCaseBitmap, scales it to the exact size, and mirrors it when the fragment's hasroted
 * flag is set. onPostExecute then closes the dialog and fills the frame's first child.
 */
package com.lorvelia.weishengjianzhuangxiu.utile;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.lorvelia.weishengjianzhuangxiu.OldCaseShowFragment;
import com.lorvelia.weishengjianzhuangxiu.To8toApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 旧案例更换零件产品：图片不在缓存中就先下载,然后显示到零件所在的帧布局
 */
public class ChangeCaseProductTask extends AsyncTask<Object, Integer, Bitmap> {
	private FrameLayout frame;
	private String url;
	private Dialog pdlog;

	@Override
	protected Bitmap doInBackground(Object... params) {
		frame = (FrameLayout) params[0];
		url = (String) params[1];
		int with = (Integer) params[2];
		int height = (Integer) params[3];
		OldCaseShowFragment f = (OldCaseShowFragment) params[5];
		// The dialog is an optional seventh parameter; without it onPostExecute has nothing to
		// dismiss.
		if (params.length > 6) {
			pdlog = (Dialog) params[6];
		}
		Bitmap b = loadCaseBitmap((Context) params[4], url, with, height);
		if (b == null) {
			return null;
		}
		b = BitmapUtile.zoomBitmap(b, with, height);
		return f.hasroted ? BitmapUtile.createIMGBitmap(b, 360) : b;
	}

	@Override
	protected void onPostExecute(Bitmap result) {
		if (pdlog != null) {
			pdlog.dismiss();
		}
		// The frame's tag must still equal this url; otherwise a later request has taken the frame
		// over and this result is dropped.
		if (result != null && url.equals(frame.getTag())) {
			((ImageView) frame.getChildAt(0)).setImageBitmap(result);
		}
	}

	/**
	 * 读取案例图片(缓存文件名同 DownThread)：不存在就下载保存为加密的 png;
	 * with 为 0 时原样解码,否则按 with*height 取样解码
	 */
	static Bitmap loadCaseBitmap(Context context, String url, int with, int height) {
		// The cache name is the url's last path segment with .webp turned into .png, e.g.
		// .../p/a12.webp becomes a12.png.
		File file = new File(Utils.getDiskCacheDir(context), url.substring(
				url.lastIndexOf("/") + 1).replace(".webp", ".png"));
		try {
			if (!file.exists()) {
				HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
				conn.setConnectTimeout(30 * 1000);
				InputStream inputStream = conn.getInputStream();
				Bitmap bitmap = BitmapUtile.createWebpBitmap(inputStream);
				inputStream.close();
				FileOutputStream fos = new FileOutputStream(file);
				// Stored as PNG whatever the source format; a null decode throws here and lands in
				// the catch.
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
				fos.close();
				if (To8toApplication.aesencode) {
					AESUtils.FastEncrypt(file);
				}
			}
			// When aesencode is set, FastEncrypt runs on the file right before the decode and
			// again in the finally block, whether or not the decode succeeds.
			if (To8toApplication.aesencode) {
				AESUtils.FastEncrypt(file);
			}
			try {
				return with == 0 ? BitmapUtile.createNormalBitmap(new FileInputStream(file))
						: BitmapUtile.decodeSampledBitmapFromFile(file.getPath(), with, height);
			} finally {
				if (To8toApplication.aesencode) {
					AESUtils.FastEncrypt(file);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Deleting on any failure keeps a partial or broken file from counting as cached on
			// the next call.
			file.delete();
			return null;
		}
	}
}
