/*
 * Runs a background download of the image URLs in a stack, keyed by SingleString. Each loop pass
 * pops one URL. If the PNG file is missing, it fetches the image with GET, decodes it through
 * BitmapUtile, saves it as PNG and optionally encrypts it, then reports progress to the handler.
 * downstate switches between working (start) and idling in 5-second sleeps. isdown ends the loop
 * and is cleared when the stack empties. A failed image is pushed back and downstate set to stop,
 * so work resumes only after setDownstate(start).
 */
package com.lorvelia.weishengjianzhuangxiu.download;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.lorvelia.weishengjianzhuangxiu.To8toApplication;
import com.lorvelia.weishengjianzhuangxiu.utile.AESUtils;
import com.lorvelia.weishengjianzhuangxiu.utile.BitmapUtile;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.Stack;

public class DownThread extends Thread {

	/**
	 * Receives one progress message per processed URL, plus a completion message when the stack
	 * runs out.
	 */
	public Handler handler;
	/** 线程启动 */
	public static final int start = 0;
	/** 线程暂停 */
	public static final int stop = 1;
	/** 删除线程 */
	public static final int delect = 2;
	/** 下载线程状态  定义为 start,stop,delect  */
	public int downstate = start;
	/**
	 * Popped from the top, so the last URL pushed is downloaded first.
	 */
	public Stack<String> stacks;
	public boolean isdown = true;
	/**
	 * Stack size captured once in the constructor. Progress messages pair it with the remaining
	 * size: with 10 URLs, the first message carries total 10 and size 9.
	 */
	private int total;
	
	/** 记录该线程的Key */
	public String SingleString;
	
	Map<String,DownThread> DownThreadmap;
	
	public DownThread(Stack<String> stacks,Handler handler,String SingleString,Map<String,DownThread> DownThreadmap) {
		super();
		this.stacks = stacks;
		this.handler = handler;
		this.SingleString = SingleString;
		total = stacks.size();
		this.DownThreadmap = DownThreadmap;
	}

	public int getDownstate() {
		return downstate;
	}

	public void setDownstate(int downstate) {
		this.downstate = downstate;
	}

	/**
	 * Thread.start may only be called once per thread, so a stopped download needs a new
	 * DownThread.
	 */
	public void downstart() {
		this.start();
	}

	/**
	 * 停止线程
	 * 
	 * @param isdown
	 */
	public void setIsdown(boolean isdown) {
		this.isdown = isdown;
		
	}

	@Override
	public void run() {
		// isdown is checked only between passes, so setIsdown(false) takes effect after the
		// current image or sleep finishes.
		while (isdown) {
			if (downstate == start) {
				// 下载
				if (!stacks.empty()) {
					String surl = stacks.pop();
					try {
						
						/** 判断文件是否存在*/
						File imageFile = new File(To8toApplication.file,getFilename(surl));
						
						if(!imageFile.exists()){
							URL url = new URL(surl);
							HttpURLConnection conn = (HttpURLConnection) url.openConnection();
							conn.setRequestMethod("GET");
							conn.setConnectTimeout(30000);
							conn.setReadTimeout(100000);
							conn.setRequestProperty("Connection", "Kepp-Alive");
							conn.setUseCaches(true);
							InputStream inStream = null;
							if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
								inStream = conn.getInputStream();
							}
							// A non-200 response leaves inStream null. The popped URL is then
							// dropped without a progress message or a push-back.
							if(inStream==null) continue;
							Bitmap bitmap =  BitmapUtile.createWebpBitmap(inStream);
							Log.i("osme", imageFile.getPath());
							imageFile.createNewFile();
							
							
							FileOutputStream fos = new FileOutputStream(imageFile);
							// saved is false when decoding returned null or compress failed. The
							// throw below then sends control to the catch, which deletes the file
							// just created. For PNG, Android ignores the quality value 80.
							boolean saved = bitmap != null && bitmap.compress(Bitmap.CompressFormat.PNG, 80, fos);
							fos.flush();
							fos.close();
							if (!saved) throw new IOException("图片解码或保存失败: " + surl);
							
							/** 关闭InputSteam */
							inStream.close();
							
							conn.disconnect();
							/** 回收Bitmap Surl清理GC */
							bitmap.recycle();
							/** GC */
							System.gc();
							
							/** 加密 */
							if(To8toApplication.aesencode) AESUtils.FastEncrypt(imageFile);
						}
						
						// Progress messages reuse the stop code (1) as their what value and carry
						// total, remaining size and key in the bundle.
						Message message = handler.obtainMessage();
						Bundle bundle = message.getData();
						bundle.putInt("total", total);
						bundle.putInt("size", stacks.size());
						bundle.putString("SingleString", SingleString);
						message.what = stop;
						handler.sendMessage(message);
						// Completion uses the delect code (2) and carries the key in obj.
						if (stacks.isEmpty()) {
							isdown = false;
							Message msg = handler.obtainMessage();
							msg.obj = SingleString;
							msg.what = delect;
							handler.sendMessage(msg);
						}
						
					} catch (Exception e) {
						e.printStackTrace();
						// 这张没下成：删掉没写完的文件，放回去并暂停，继续下载时再下
						new File(To8toApplication.file, getFilename(surl)).delete();
						stacks.push(surl);
						downstate = stop;
					}

				} else {
					// An empty stack while still running sleeps in 5-second steps until more URLs
					// appear or isdown is cleared.
					try {
						Thread.sleep(5000);
					} catch (InterruptedException e) {
						// An interrupt removes this thread's key from the shared map, but the loop
						// keeps running while isdown is true.
						DownThreadmap.remove(SingleString);
					}

				}
			} else {

				try {
					Thread.sleep(5000);
				} catch (InterruptedException e) {
					DownThreadmap.remove(SingleString);
				}

			}

		}
	}
	
	/**
	 * Reads the stream to its end in 1024-byte chunks, closes it and returns all the bytes.
	 */
	public byte[] readInputStream(InputStream inStream) throws Exception {
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len = 0;
		// 读取长度
		while ((len = inStream.read(buffer)) != -1) {
			outStream.write(buffer, 0, len);
		}
		// 关闭流
		inStream.close();
		// 把outStream里的数据写入内存
		return outStream.toByteArray();
	}
	
	/**
	 * Takes everything after the last slash and replaces every ".webp" with ".png":
	 * ".../img/123.webp" becomes "123.png". A URL without a slash gives lastIndexOf -1, so the
	 * whole string is used.
	 */
	public String getFilename(String url) {
		return url.substring(url.lastIndexOf('/') + 1, url.length()).replace(
				".webp", ".png");
	}
}
