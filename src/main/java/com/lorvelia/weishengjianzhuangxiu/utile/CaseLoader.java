/*
 * Background thread that walks a URL list in order and, for each image not yet in the disk cache
 * directory, downloads it, decodes it with BitmapUtile and saves it as a PNG. When
 * To8toApplication.aesencode is set, it also inverts the file's leading bytes with AESUtils.
 * Clearing canload from another thread stops the loop after the current item.
 */
package com.lorvelia.weishengjianzhuangxiu.utile;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.Log;

import com.lorvelia.weishengjianzhuangxiu.To8toApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

public class CaseLoader extends Thread{
	public Handler handler;
	private Context context;
	public List<String> urls;
	File foler;
	public String caseid;

	public boolean canload = true;

	public CaseLoader(Handler handler,List<String> urls,Context context){
		this.handler = handler;
		this.urls = urls;
		this.context = context;
		foler = Utils.getDiskCacheDir(context);

		if(!foler.exists()){
			foler.mkdir();
		}
	}
	@Override
	public void run() {
		super.run();

		// An empty list returns at once, because get(0) below would throw.
		if (urls.size() == 0) {
			return;
		}else{

		int currone = 0;

		while (canload) {
			String urlString = urls.get(currone);
			File filew = new File(foler, getFileName(urlString));
			try {
				// An existing file counts as cached, and a failed download deletes its file so a
				// later run tries it again.
				if (!filew.exists()) {
					filew.createNewFile();
					down(urlString, filew);
				}
			} catch (Exception e) {
				filew.delete();
				e.printStackTrace();
			}
			currone++;
			if (currone == urls.size()) {
				canload = false;
			}
		}
		}
	}

	public void down(String url, File dest) {
		try {
			URL urlw = new URL(url);
			HttpURLConnection conn = (HttpURLConnection) urlw.openConnection();
			// 设置超时间为30秒
			conn.setRequestMethod("GET");
			conn.setConnectTimeout(30 * 1000);
			// 得到输入流
			InputStream inputStream = conn.getInputStream();
			Bitmap bitmap = BitmapUtile.createWebpBitmap(inputStream);

			FileOutputStream fos = new FileOutputStream(dest);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);

			fos.flush();
			fos.close();
			inputStream.close();

			// Runs only after the stream is closed, so the PNG is complete before its bytes are
			// inverted.
			if(To8toApplication.aesencode) {
				AESUtils.FastEncrypt(dest);
			}
			bitmap.recycle();
			System.gc();
			Log.i("osme","gc");
		} catch (MalformedURLException e) {
			dest.delete();
		} catch (IOException e) {
			dest.delete();
		}
	}


	private  String getFileName(String url) {
		return url.substring(url.lastIndexOf("/")+1).replace(".webp",".png");
	}
}
