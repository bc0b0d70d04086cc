/*
 * The number of params picks one of three outputs: 6 gives the screen-sized base image, 8 a part
 * scaled by the two floats, and 10 a wallpaper multiplied onto a base bitmap. onPostExecute
 * resizes and recenters the part view and sets the image. For type "0" boxes outside the wallpaper
 * case, it also records the result in the fragment's two bitmap maps under the box id.
 */
package com.lorvelia.weishengjianzhuangxiu.utile;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.os.AsyncTask;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lorvelia.weishengjianzhuangxiu.NewCaseShowFragment;
import com.lorvelia.weishengjianzhuangxiu.bean.Box;
import com.lorvelia.weishengjianzhuangxiu.views.ScaleMoveImageView;

/**
 * 新案例更换产品/壁纸：图片不在缓存中就先下载。
 * 参数：帧布局, url, context, fragment, box, 是否翻转 [, 横向缩放, 纵向缩放 [, 是否壁纸, 壁纸底图]]
 * 没有缩放参数时为整屏底图,有缩放参数时为定位的零件,壁纸时把图片平铺到底图的形状上。
 */
public class ChangeNewCaseProductTask extends AsyncTask<Object, Integer, Bitmap> {
	private FrameLayout frame;
	private String url;
	private NewCaseShowFragment f;
	private Box box;
	/**
	 * Holds params.length so that onPostExecute can tell the three cases apart.
	 */
	private int count;

	@Override
	protected Bitmap doInBackground(Object... params) {
		frame = (FrameLayout) params[0];
		url = (String) params[1];
		f = (NewCaseShowFragment) params[3];
		box = (Box) params[4];
		boolean roated = (Boolean) params[5];
		count = params.length;
		Context context = (Context) params[2];
		if (count == 6) {
			// Sampled near the display size first, then scaled to it exactly below.
			Bitmap b = ChangeCaseProductTask.loadCaseBitmap(context, url,
					f.displayScreenwith, f.displayScreenheight);
			if (b == null) {
				return null;
			}
			b = BitmapUtile.zoomBitmap(b, f.displayScreenwith, f.displayScreenheight);
			return roated ? BitmapUtile.createIMGBitmap(b, 360) : b;
		}
		// Passing 0 makes loadCaseBitmap decode at full size, since the scale factors below decide
		// the final size.
		Bitmap b = ChangeCaseProductTask.loadCaseBitmap(context, url, 0, 0);
		if (b == null) {
			return null;
		}
		Matrix matrix = new Matrix();
		// The same matrix scales the part in the 8-parameter case and the wallpaper tile in the
		// 10-parameter case.
		matrix.setScale((Float) params[6], (Float) params[7]);
		if (count == 8) {
			b = Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), matrix, true);
			return roated ? BitmapUtile.createIMGBitmap(b, 360) : b;
		}
		// 壁纸：底图去色后与平铺的壁纸相乘,保留底图的形状和明暗
		Bitmap src = (Bitmap) params[9];
		Bitmap out = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(out);
		ColorMatrix cm = new ColorMatrix();
		cm.setSaturation(0);
		Paint paint = new Paint();
		paint.setColorFilter(new ColorMatrixColorFilter(cm));
		canvas.drawBitmap(src, 0, 0, paint);
		BitmapShader shader = new BitmapShader(b, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
		shader.setLocalMatrix(matrix);
		paint = new Paint();
		paint.setShader(shader);
		// MULTIPLY sets alpha to source times destination alpha, so the wallpaper shows only where
		// the base is opaque. Its colors are darkened by the base's gray shading.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY));
		canvas.drawRect(0, 0, src.getWidth(), src.getHeight(), paint);
		return out;
	}

	@Override
	protected void onPostExecute(Bitmap result) {
		// Dismissed before the checks, so the dialog closes even when the result is null or stale.
		f.pdlog.dismiss();
		if (result == null || !url.equals(frame.getTag())) {
			return;
		}
		// Expects the frame's first child to be a LinearLayout whose first child is the ImageView;
		// in the 8-parameter case that view must be a ScaleMoveImageView.
		ImageView img = (ImageView) ((LinearLayout) frame.getChildAt(0)).getChildAt(0);
		if (count == 8) {
			// 新产品以零件当前的中心点为中心
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) img.getLayoutParams();
			// Shifts by half the size change to keep the center: an old width of 200 and a new one
			// of 300 move leftMargin by -50.
			lp.leftMargin += (img.getWidth() - result.getWidth()) / 2;
			lp.topMargin += (img.getHeight() - result.getHeight()) / 2;
			lp.width = result.getWidth();
			lp.height = result.getHeight();
			img.setLayoutParams(lp);
			((ScaleMoveImageView) img).setOriginalWith(result.getWidth());
			((ScaleMoveImageView) img).setOriginalHeight(result.getHeight());
		}
		img.setImageBitmap(result);
		// Only results from 6 or 8 parameters are stored, and only for boxes of type "0".
		if (count < 10 && box.getType().equals("0")) {
			f.bizhiringalBitmaps.put(box.getBox_id(), result);
			f.colororingalBitmaps.put(box.getBox_id(), result);
		}
	}
}
