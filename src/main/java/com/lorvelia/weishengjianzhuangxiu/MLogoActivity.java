/*
 * Splash screen that shows the logo full-screen for 1.5 seconds, then opens MainActivity and
 * finishes itself so Back does not return here.
 */
package com.lorvelia.weishengjianzhuangxiu;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

public class MLogoActivity extends Activity {
	static {
		try {
			// A missing webp native library is ignored so the splash still starts.
			System.loadLibrary("webp");
		} catch (java.lang.UnsatisfiedLinkError e) {
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉标题栏
		// 全屏设置
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.logo);

		// Alpha goes from 1.0 to 1.0, so the logo never changes; the animation only serves as a
		// 1500 ms timer whose end triggers the launch below.
		AlphaAnimation aa = new AlphaAnimation(1.0f, 1.0f);
		aa.setDuration(1500);
		ImageView img_logo = (ImageView) this.findViewById(R.id.img_logo);
		img_logo.setAnimation(aa);
		aa.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationEnd(Animation arg0) {

				SharedPreferences preferences = MLogoActivity.this
						.getSharedPreferences("count", MODE_PRIVATE);
				preferences.getBoolean("count", false);
				Intent intent = new Intent(MLogoActivity.this,
						MainActivity.class);
				startActivity(intent);
				finish();
			}

			@Override
			public void onAnimationRepeat(Animation arg0) {

			}

			@Override
			public void onAnimationStart(Animation arg0) {

			}
		});
	}

}
