/*
 * Gathers helpers used across the app: network checks, bitmap rounding, downloading and caching,
 * input validation, intents for calling and picking images, private config files, file size and
 * type detection, update checks and loading dialogs. Most methods stand alone; loadconfig chains
 * into updateConfigfile to store the server's JSON in the app's private files, and getbitmap hands
 * its result back through a Handler message. The non-static methods, such as updateConfigfile,
 * movefile and createDialog, need a ToolUtil instance, though the class has no instance fields.
 */
package com.lorvelia.weishengjianzhuangxiu.utile;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;

import com.lorvelia.weishengjianzhuangxiu.R;
import com.lorvelia.weishengjianzhuangxiu.To8toApplication;
import com.lorvelia.weishengjianzhuangxiu.api.To8toParameters;
import com.lorvelia.weishengjianzhuangxiu.api.To8toRequestInterfaceImp;
import com.lorvelia.weishengjianzhuangxiu.api.To8toResponseListener;
import com.lorvelia.weishengjianzhuangxiu.views.LoadingDialog;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class ToolUtil {
	/**
	 * Request codes for startActivityForResult; xiangce uses SDCARD_WITH_DATA, so the activity's
	 * onActivityResult must match it to read the picked image.
	 */
	public static final int CAMERA_WITH_DATA = 3023;
	public static final int SDCARD_WITH_DATA = 3024;
	public static File file = null;

	/**
	 * 判断网络是否可用
	 * 
	 * @param con
	 * @return
	 */
	public static boolean isNetworkAvailable(Context con) {
		// True only when an active network exists and reports connected; a missing
		// ConnectivityManager also gives false.
		boolean avildable = false;
		ConnectivityManager cm = (ConnectivityManager) con
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm != null) {
			NetworkInfo netinfo = cm.getActiveNetworkInfo();
			if (netinfo != null && netinfo.isConnected()) {
				avildable = true;
			}
		}
		return avildable;
	}

	/**
	 * 检查网络类型
	 * 
	 * @param context
	 * @return 1为wifi，2为移动网络，0为无网络
	 */
	public static int checkNetwork(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		// Wi-Fi is checked first, so with both Wi-Fi and mobile connected the result is 1.
		NetworkInfo wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

		if (!wifi.isConnected()) {

			NetworkInfo mobile = cm
					.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

			if (mobile != null && mobile.isConnected()) {
				return 2;
			} else
				return 0;

		} else
			return 1;

	}

	/**
	 * 
	 * Bitmap处理圆角
	 * 
	 * @param bitmap
	 * @param pixels
	 * @return
	 */

	public static Bitmap toRoundCorner(Bitmap bitmap, int pixels) {

		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(),
				bitmap.getHeight(), Bitmap.Config.ARGB_8888);

		Canvas canvas = new Canvas(output);

		Paint paint = new Paint();

		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());

		RectF rectF = new RectF(rect);

		float roundPx = pixels;

		paint.setAntiAlias(true);

		// The canvas starts fully transparent; the grey rounded rectangle then acts as a mask, and
		// SRC_IN keeps source pixels only where that mask is opaque, so corners outside the radius
		// stay transparent.
		canvas.drawARGB(0, 0, 0, 0);

		paint.setColor(0xff424242);

		canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

		canvas.drawBitmap(bitmap, rect, rect, paint);

		return output;

	}

	/**
	 * 
	 * 首次加载网络图片
	 * 
	 * @param url
	 * @param handler
	 */
	public static void getbitmap(String url, final Handler handler) {
		// Reads the whole response into memory on the calling thread, so calls belong off the main
		// thread; the result arrives on the handler's thread as message what=100 with the bitmap
		// in obj, or null when nothing was downloaded or decoding ran out of memory. A null url
		// sends no message.
		ByteArrayOutputStream out = null;
		if (url != null) {
			try {
				URL downURL = new URL(url);
				InputStream inputStream = (InputStream) downURL.getContent();
				BufferedInputStream bis = new BufferedInputStream(inputStream,
						2048);
				out = new ByteArrayOutputStream();
				int len = 0;
				byte[] isBuffer = new byte[2048];
				while ((len = bis.read(isBuffer)) != -1) {
					out.write(isBuffer, 0, len);
				}
				out.close();
				bis.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (out == null) {
				Message message = handler.obtainMessage();
				message.obj = null;
				message.what = 100;
				handler.sendMessage(message);
			} else {
				final byte[] data = out.toByteArray();
				BitmapFactory.Options options = new BitmapFactory.Options();
				// The first pass only reads the bounds; the sample size is then the height divided
				// by 150, e.g. 600 px high gives 4 (a quarter in each dimension), and anything
				// under 150 px gives 0, raised to 1.
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeByteArray(data, 0, data.length, options);
				options.inJustDecodeBounds = false;// 避免内存溢出
				final float VERY_HEIGH = 150;
				int be = (int) (options.outHeight / VERY_HEIGH);
				if (be <= 0) {
					be = 1;
				}
				options.inSampleSize = be;// 缩小相应的比例
				Bitmap bmp = null;
				try {
					bmp = BitmapFactory.decodeByteArray(data, 0, data.length,
							options);
				} catch (OutOfMemoryError e) {
					System.gc();
					bmp = null;
				}
				Message message = handler.obtainMessage();
				message.obj = bmp;
				message.what = 100;
				handler.sendMessage(message);
			}
		}

	}

	/**
	 * 验证手机格式
	 */
	public static boolean isMobileNO(String mobiles) {
		/*
		 * 移动：134、135、136、137、138、139、150、151、157(TD)、158、159、187、188
		 * 联通：130、131、132、152、155、156、185、186 电信：133、153、180、189、（1349卫通）
		 * 总结起来就是第一位必定为1，第二位必定为3或5或8，其他位置的可以为0-9
		 */
		String telRegex = "^((13[0-9])|(15[^4,\\D])|(18[0,5-9]))\\d{8}$";
		// Eleven digits in all: 13 followed by any digit, 15 followed by any digit but 4, or 18
		// followed by 0 or 5–9, then eight more digits; the whole string must match.
		Pattern p = Pattern.compile(telRegex);
		Matcher m = p.matcher(mobiles);
		return m.matches();
	}
    /**
     * 验证邮箱
     * @param emaile
     * @return
     */
	public static boolean isemail(String emaile) {
		// Accepts a local part of letters, digits, underscore, hyphen and dot; a domain that is
		// either a bracketed dotted IP start or dot-ended labels; and an ending of 2–4 letters or
		// 1–3 digits, with an optional closing bracket.
		Pattern pattern = Pattern.compile("^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$");
		Matcher m = pattern.matcher(emaile);
		return m.matches();
	}

	/**
	 * 验证QQ
	 * 
	 * @param qq
	 * @return
	 */
	public static boolean isQQ(String qq) {
		// A leading 1–9 plus 4 to 14 digits, so 5 to 15 digits with no leading zero.
		String qqReg = "[1-9]\\d{4,14}";
		Pattern pattern = Pattern.compile(qqReg);
		Matcher m = pattern.matcher(qq);
		return m.matches();
	}

	public static void calltelephone(String phonenumber, Context context) {
		// ACTION_CALL dials at once without showing the dialer, which needs the CALL_PHONE
		// permission.
		Intent phoneIntent = new Intent(Intent.ACTION_CALL,
				Uri.parse("tel:" + phonenumber));
		context.startActivity(phoneIntent);
	}

	public static void xiangce(Activity activity) {
		// Opens the gallery picker; the chosen image returns to the activity's onActivityResult
		// under request code SDCARD_WITH_DATA.
		Intent intent = new Intent(Intent.ACTION_PICK,
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		activity.startActivityForResult(intent, SDCARD_WITH_DATA);
	}

	/**
	 * 读取输入流为字符串
	 * 
	 * @param input
	 * @throws IOException
	 */
	public String getStringByInpuStream(InputStream input) throws IOException {
		// Copies the stream in 1024-byte chunks until read returns -1, then closes it; toString
		// decodes with the platform default charset.
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] data = new byte[1024];
		while (true) {
			int lenth = input.read(data);
			if (lenth != -1)
				out.write(data, 0, lenth);
			else
				break;
		}
		input.close();
		return out.toString();
	}

	/**
	 * 更新配置文件
	 * 
	 * @param string
	 *            JSONObjects
	 */
	public void updateConfigfile(String string) {
		// Null or empty text is skipped, leaving the previous config untouched; otherwise
		// MODE_PRIVATE replaces the file's whole content, and write errors are silently ignored.
		if (string != null && !"".equals(string)) {
			FileOutputStream out;
			try {
				out = To8toApplication.getInstance().openFileOutput(
						"to8toconfig.txt", Context.MODE_PRIVATE);
				byte[] buf = string.getBytes();
				out.write(buf);
				out.flush();
				out.close();
			} catch (FileNotFoundException e) {

			} catch (IOException e) {

			}
		}

	}

	/**
	 * 更新shenzhen.txt配置文件
	 * 
	 * @param string
	 */
	public void updateConfigfileShenzhen(String string) {
		// Unlike updateConfigfile, writes whatever is passed with no empty check, replacing the
		// previous content; IO errors are ignored.
		FileOutputStream out;
		try {
			out = To8toApplication.getInstance().openFileOutput("shenzhen.txt",
					Context.MODE_PRIVATE);
			byte[] buf = string.getBytes();
			out.write(buf);
			out.flush();
			out.close();
		} catch (FileNotFoundException e) {

		} catch (IOException e) {

		}
	}

	/**
	 * 移动文件
	 * 
	 * @param path
	 * @param topath
	 */
	public void movefile(String path, String topath) {
		// Copies the bytes of path into topath, creating or overwriting it, and leaves the source
		// file in place; errors are only logged.
		File inputfile = new File(path);
		File outputfile = new File(topath);
		try {
			InputStream inputstream = new FileInputStream(inputfile);
			OutputStream outputstream = new FileOutputStream(outputfile);
			byte[] buffer = new byte[10244];
			int length = 0;
			while ((length = inputstream.read(buffer)) != -1) {
				outputstream.write(buffer, 0, length);
			}
			outputstream.flush();
			outputstream.close();
			inputstream.close();
		} catch (FileNotFoundException e) {
			Log.i("osme", "厚厚:" + e.getMessage());
			e.printStackTrace();
		} catch (IOException e) {
			Log.i("osme", "sss:" + e.getMessage());
			e.printStackTrace();
		}

	}

	/**
	 * 保存图片到SD卡
	 * 
	 * @param url
	 * @param bmp
	 */
	public static void savetosdcard(String url, Bitmap bmp) {
		// The cache directory is created one level deep with mkdir, so its parent must already
		// exist.
		File dir = new File(Confing.to8to_cach);
		if (!dir.exists())
			dir.mkdir();
		if (url != null && bmp != null && !bmp.isRecycled()) {
			File file = null;
			if (!url.contains("?")) {
				// In either branch the file name is the text after the last '/', e.g.
				// .../img/a.jpg becomes a.jpg.
				String path = Confing.to8to_cach
						+ "/"
						+ url.substring(url.lastIndexOf("/") + 1, url.length());
				file = new File(path);
			}

			else {
				String path = Confing.to8to_cach
						+ "/"
						+ url.substring(url.lastIndexOf("/") + 1, url.length());
				file = new File(path);
			}
			FileOutputStream fileout = null;
			try {
				// Locking on the bitmap keeps two threads from saving the same bitmap at once and
				// rechecks that it was not recycled meanwhile; an existing file is never
				// overwritten, and the image is written as JPEG at quality 100.
				synchronized (bmp) {
					if (url == null || bmp == null || bmp.isRecycled()) {
						return;
					}
					if (!file.exists()) {
						fileout = new FileOutputStream(file);
						bmp.compress(Bitmap.CompressFormat.JPEG, 100, fileout);
						fileout.flush();
					}
				}
			} catch (FileNotFoundException e) {

				e.printStackTrace();
			} catch (IOException e) {

			} finally {
				if (fileout != null) {
					try {
						fileout.close();
					} catch (IOException e) {

						e.printStackTrace();
					}

				}
			}
		}

	}

	/**
	 * 获取SD卡缓存的size
	 * 
	 * @param file
	 * @return
	 */
	public static double getDirSize(File file) {
		// The result is in megabytes, summed recursively over a directory, e.g. a 3145728-byte
		// file counts as 3.0; a missing file counts 0.
		double size = 0.0;
		// 判断文件是否存在
		if (file.exists()) {
			// 如果是目录则递归计算其内容的总大小
			if (file.isDirectory()) {
				File[] children = file.listFiles();
				for (File f : children)
					size = size + getDirSize(f);
				return size;
			} else {// 如果是文件则直接返回其大小,以“兆”为单位
				size = (double) file.length() / 1024 / 1024;
				return size;
			}
		} else {
			return 0.0;
		}
	}

	public static int dip2px(Context context, float dpValue) {
		// Converts dp to pixels, rounding to nearest, e.g. 10 dp at density 2.75 gives 27.5 + 0.5
		// = 28.
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * 根据文件头获取文件的后缀名
	 * 
	 * @param bytes
	 * @return
	 */
	public static String getFileSuffix(byte[] bytes) {
		// Fewer than 10 bytes can't reach the JPEG check at offsets 6–9, so null is returned
		// early.
		if (bytes == null || bytes.length < 10) {
			return null;
		}

		// Signatures are tried in the order GIF, PNG, JPG, BMP; JPEG is recognised only by the
		// JFIF marker at offsets 6–9, and anything else gives null.
		if (bytes[0] == 'G' && bytes[1] == 'I' && bytes[2] == 'F') {
			return "GIF";
		} else if (bytes[1] == 'P' && bytes[2] == 'N' && bytes[3] == 'G') {
			return "PNG";
		} else if (bytes[6] == 'J' && bytes[7] == 'F' && bytes[8] == 'I'
				&& bytes[9] == 'F') {
			return "JPG";
		} else if (bytes[0] == 'B' && bytes[1] == 'M') {
			return "BMP";
		} else {
			return null;
		}
	}

	public static String getMimeType(byte[] bytes) {
		// Unrecognised or too-short data keeps the generic binary type.
		String mime = "application/octet-stream";
		String suffix = getFileSuffix(bytes);
		if ("JPG".equals(suffix)) {
			mime = "image/jpeg";
		} else if ("GIF".equals(suffix)) {
			mime = "image/gif";
		} else if ("PNG".equals(suffix)) {
			mime = "image/png";
		} else if ("BMP".equals(suffix)) {
			mime = "image/bmp";
		}
		return mime;
	}

	public void loadconfig() {
		To8toParameters paramater = new To8toParameters();
		// On completion the JSON text is stored through a new ToolUtil's updateConfigfile;
		// exceptions are ignored, so the previous config stays.
		paramater
				.addParam("url", "http://www.api.example/mobileapp/zxhelper.php?action=getconfig");
		paramater.addParam("requestype", "get");
		To8toRequestInterfaceImp dao = new To8toRequestInterfaceImp();
		dao.dorequest(paramater, new To8toResponseListener() {

			@Override
			public void onException(Exception e, String tag) {

			}

			@Override
			public void onComplete(JSONObject json, String tag) {
				if (json != null && !"".equals(json)) {
					new ToolUtil().updateConfigfile(json.toString());
				}

			}
		}, To8toApplication.getInstance().getApplicationContext(), "");
	}

	/**
	 * 自动友盟更新
	 * 
	 * @param context
	 */
	public static void update(Context context) {
		// Starts the update check, then sets it to run on any network and show its prompt
		// automatically, with a listener that ignores the result.
		UmengUpdateAgent.update(context);
		// 设置为非Wi-Fi网络是否可以更新
		UmengUpdateAgent.setUpdateOnlyWifi(false);
		// 自动弹出更新提示
		UmengUpdateAgent.setUpdateAutoPopup(true);
		UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
			@Override
			public void onUpdateReturned(final int updateStatus,
					UpdateResponse updateInfo) {
				// 更新结果不做处理
			}
		});
	}

	/**
	 * 判断应用程序是否已经启动
	 * 
	 * @param context
	 *            一个context
	 * @return boolean
	 */
	public boolean hasstartedapplication(Context context) {
		ActivityManager manager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		// Looks only at the base activity of the top running task and compares it with one fixed
		// class name.
		ActivityManager.RunningTaskInfo runningTaskInfo = manager
				.getRunningTasks(1).get(0);
		String topActivityClassName = runningTaskInfo.baseActivity
				.getClassName(); // 类名
		if (topActivityClassName.equals("com.lorvelia.tuku.MainActivity")) {
			return true;
		} else {
			return false;
		}
	}
    /**
     * 创建dialog
     * @param context 上下文
     * @param msg 加载提示信息
     * @return 返回创建的dialog对象
     */
	public LoadingDialog createDialog(Context context, String msg) {
		// The message goes to the constructor and, when not null, is set again; the dialog can be
		// dismissed by touching outside it.
		LoadingDialog loadingDialog = new LoadingDialog(context,
				R.style.loading_dialog, msg);
		if (msg != null)
			loadingDialog.setMessage(msg);
		loadingDialog.setCanceledOnTouchOutside(true);
		return loadingDialog;
	}
	

}
