/*
 * Static bitmap helpers used by the image loaders and case screens. They decode from streams and
 * from files with sampling, scale, mirror, tint, and save a window capture as a PNG.
 */
package com.lorvelia.weishengjianzhuangxiu.utile;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class BitmapUtile {

	public static Bitmap createNormalBitmap(InputStream in) {
		Bitmap bitmap = BitmapFactory.decodeStream(in);
		try {
			// Closes the stream even when decoding failed; createWebpBitmap below leaves closing
			// to its caller.
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	/** 解码网络或文件流中的 webp / png / jpg 图片 */
	public static Bitmap createWebpBitmap(InputStream in) {
		return BitmapFactory.decodeStream(in);
	}

	/** 按需要的宽高取样解码,节省内存 */
	public static Bitmap decodeSampledBitmapFromFile(String path, int reqWidth, int reqHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// Bounds-only pass: it fills outWidth and outHeight without allocating pixels. For an
		// unreadable file both stay -1, the loop never runs and the final decode returns null.
		BitmapFactory.decodeFile(path, options);
		options.inSampleSize = 1;
		// Doubles the sample size while both halved sides stay above the request: 4000x3000 asked
		// for 1000x1000 stops at 2 and decodes 2000x1500.
		while (options.outWidth / (options.inSampleSize * 2) > reqWidth
				&& options.outHeight / (options.inSampleSize * 2) > reqHeight) {
			options.inSampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}

	public static Bitmap zoomBitmap(Bitmap bitmap, int width, int height) {
		return Bitmap.createScaledBitmap(bitmap, width, height, true);
	}

	/** 视角转换：旋转 degree 度后水平翻转 */
	public static Bitmap createIMGBitmap(Bitmap bitmap, int degree) {
		Matrix matrix = new Matrix();
		matrix.setRotate(degree);
		// Mirrors after the rotation, and createBitmap shifts the result back to a positive
		// origin. Callers pass 360, so there the net effect is a horizontal flip.
		matrix.postScale(-1, 1);
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

	/** 换颜色：保留透明度和明暗,用 color 着色 */
	public static Bitmap createRGBImage(Bitmap bitmap, int color) {
		ColorMatrix cm = new ColorMatrix();
		cm.setSaturation(0);
		ColorMatrix tint = new ColorMatrix();
		// Grayscale first, then each channel is scaled by the color's fraction and alpha is kept:
		// a gray 200 pixel with color (255,128,0) becomes about (200,100,0).
		tint.setScale(Color.red(color) / 255f, Color.green(color) / 255f, Color.blue(color) / 255f, 1);
		cm.postConcat(tint);
		Paint paint = new Paint();
		paint.setColorFilter(new ColorMatrixColorFilter(cm));
		Bitmap out = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		new Canvas(out).drawBitmap(bitmap, 0, 0, paint);
		return out;
	}

	/** 截取窗口中从 left 开始宽 width 高 height 的区域保存为图片,返回路径,失败返回 null */
	public static String shotScreen(Activity activity, int left, int width, int height) {
		try {
			View view = activity.getWindow().getDecorView();
			Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
			view.draw(new Canvas(bitmap));
			int x = Math.max(left, 0);
			// Clamps the crop to the captured bitmap: a 1080-wide window with left 200 and width
			// 1000 gives 880. A left past the right edge makes a non-positive width, createBitmap
			// throws, and the method returns null.
			Bitmap shot = Bitmap.createBitmap(bitmap, x, 0, Math.min(width, bitmap.getWidth() - x),
					Math.min(height, bitmap.getHeight()));
			// Uses the same file name on each call, so a new shot replaces the previous one.
			File file = new File(Confing.to8to_cach, "shotscreen.png");
			file.getParentFile().mkdirs();
			FileOutputStream fos = new FileOutputStream(file);
			shot.compress(Bitmap.CompressFormat.PNG, 100, fos);
			fos.close();
			return file.getPath();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
