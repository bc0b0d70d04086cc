/*
 * Off the main thread, builds a bitmap with CaseUtile.resetview for the given fragment and box. On
 * the main thread, it shows that bitmap when one was made and always sends message 100 to the
 * handler, even when no bitmap came back.
 */
package com.lorvelia.weishengjianzhuangxiu.utile;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Handler;

import com.lorvelia.weishengjianzhuangxiu.NewCaseShowFragment;
import com.lorvelia.weishengjianzhuangxiu.bean.Box;
import com.lorvelia.weishengjianzhuangxiu.views.ScaleMoveImageView;

public class ResetCaseStateTask extends AsyncTask<Object, Integer, Bitmap> {
	private NewCaseShowFragment f;
	private Box box;
	private Handler handler;
	private ScaleMoveImageView imgview;

	@Override
	protected Bitmap doInBackground(Object... params) {
		imgview = (ScaleMoveImageView) params[0];
		f = (NewCaseShowFragment) params[1];
		box = (Box) params[2];
		handler = (Handler) params[3];
		Bitmap bmp=f==null?null:CaseUtile.resetview(f, box);
		 return bmp;
	}

	@Override
	protected void onPostExecute(Bitmap result) {
		if(result!=null)
		imgview.setImageBitmap(result);
		handler.sendEmptyMessage(100);
		super.onPostExecute(result);
	}

}
