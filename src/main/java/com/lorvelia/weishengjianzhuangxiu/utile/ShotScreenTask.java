/*
 * Calls BitmapUtile.shotScreen on a background thread. Then, on the main thread, it dismisses the
 * loading dialog and passes the returned path string to the callback.
 */
package com.lorvelia.weishengjianzhuangxiu.utile;

import android.app.Activity;
import android.os.AsyncTask;

import com.lorvelia.weishengjianzhuangxiu.views.LoadingDialog;

/**
 * 截屏
 */
public class ShotScreenTask extends AsyncTask<Object, Integer, String> {
	ShotScreenInterface shotScreenInterface;
	LoadingDialog pdlog;

	@Override
	protected String doInBackground(Object... params) {
		Activity activity = (Activity) params[0];
		int screenwith = (Integer) params[1];
		int displayScreenwith = (Integer) params[2];
		int screenheight = (Integer) params[3];
		pdlog = (LoadingDialog) params[4];
		shotScreenInterface = (ShotScreenInterface) params[5];

		return BitmapUtile.shotScreen(activity, (screenwith - displayScreenwith)/2,
				displayScreenwith, screenheight);
	}

	public interface ShotScreenInterface {
		public void complete(String path);
	}

	@Override
	protected void onPostExecute(String result) {
		pdlog.dismiss();
		shotScreenInterface.complete(result);
		super.onPostExecute(result);
	}

}
