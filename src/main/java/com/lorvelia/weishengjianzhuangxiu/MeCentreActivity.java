/*
 * Shows the user's profile screen, using the shared login state in To8toApplication (uid, user,
 * headurl) to choose between a login and a logout button and to fill in the name and avatar. When
 * a user is logged in but no User object is cached, AakTaskload fetches the profile from the
 * server and stores the parsed User back into To8toApplication. Login screens started from onClick
 * or OnKongjian report back through onActivityResult, which fetches the profile again. Logout and
 * exit go through confirmation dialogs built in onCreateDialog, while the other entries switch to
 * the download, collection, settings and other-app screens.
 */
package com.lorvelia.weishengjianzhuangxiu;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvelia.weishengjianzhuangxiu.api.To8toParameters;
import com.lorvelia.weishengjianzhuangxiu.api.To8toRequestInterfaceImp;
import com.lorvelia.weishengjianzhuangxiu.api.To8toResponseListener;
import com.lorvelia.weishengjianzhuangxiu.bean.User;
import com.lorvelia.weishengjianzhuangxiu.bitmapfun.util.ImageCache;
import com.lorvelia.weishengjianzhuangxiu.bitmapfun.util.ImageFetcher;
import com.lorvelia.weishengjianzhuangxiu.utile.JsonParserUtils;
import com.lorvelia.weishengjianzhuangxiu.utile.LoginManager;
import com.lorvelia.weishengjianzhuangxiu.utile.ScreenSwitch;
import com.lorvelia.weishengjianzhuangxiu.utile.Utils;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;

import org.json.JSONObject;

public class MeCentreActivity extends FragmentActivity implements
		View.OnClickListener {
	private TextView tv_user_name;
	private ImageView iv_user_head;
	/**
	 * Request code for the login screen started by the top-right button; onActivityResult matches
	 * it to fetch the profile again.
	 */
	private static final int requestCode_dl = 23;
	private static final int requestCode_wdj = 22;
	private TextView top_title;
	private ImageView btn_left;
	private Button btn_right;
	/**
	 * Shared by onCreate and AakTaskload to load avatar URLs into iv_user_head.
	 */
	private ImageFetcher imageFetcher;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mecentreactivity);
		ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(
				MeCentreActivity.this, Utils.dirname);
		// Limits the memory cache to 0.125, one eighth, of available memory through the bitmap
		// library's cache parameters.
		cacheParams.setMemCacheSizePercent(0.125f); 
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Decoded images are sized to half the longer screen side; on a 1080x1920 display wid is
		// 1920 and rwid is 960.
		int wid=dm.heightPixels > dm.widthPixels ? dm.heightPixels : dm.widthPixels;
		int rwid=wid/2;
		imageFetcher=new ImageFetcher(MeCentreActivity.this, rwid);
		imageFetcher.addImageCache(getSupportFragmentManager(), cacheParams);
		imageFetcher.setImageFadeIn(false);
		tv_user_name = (TextView) findViewById(R.id.tv_user_name);
		iv_user_head = (ImageView) findViewById(R.id.iv_user_head);
		top_title = (TextView) findViewById(R.id.title_tv);
		btn_left = (ImageView) findViewById(R.id.btn_left);
		btn_right = (Button) findViewById(R.id.btn_right);
		btn_right.setOnClickListener(MeCentreActivity.this);
		btn_left.setVisibility(View.GONE);
		tv_user_name.setText("未登录");
		top_title.setText("我的装修宝");
		// An empty uid means logged out, so the right button offers login and the default avatar
		// shows.
		if(TextUtils.isEmpty(To8toApplication.uid)){
			btn_right.setText(getString(R.string.denglv));
			iv_user_head.setImageResource(R.drawable.autouserbg);
		}else{
			btn_right.setText(getString(R.string.dengchu));
			User user=To8toApplication.user;
			// Logged in but no profile cached yet: a headurl shorter than five characters shows
			// the default avatar, then the fetched profile fills in the name and avatar.
			if(user==null){
				if(To8toApplication.headurl.length()<5){
					iv_user_head.setImageResource(R.drawable.autouserbg);
				}
				AakTaskload(0,To8toApplication.uid,To8toApplication.headurl);
			}else{
				// With a cached profile no request is made, and the name and the stored head URL
				// are used directly.
				tv_user_name.setText(user.getUsername());
			if(!TextUtils.isEmpty(To8toApplication.headurl)){
				imageFetcher.loadImage(To8toApplication.headurl, iv_user_head);
			}else{
				if(To8toApplication.headurl.length()<5){
					iv_user_head.setImageResource(R.drawable.autouserbg);
				}
			}
			}
		}
	}

	/**
	 * On a broadcast carrying uid and headurl extras, fetches the profile the same way as after a
	 * login.
	 */
	BroadcastReceiver userInfoReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String uid = intent.getStringExtra("uid");
			String headurl = intent.getStringExtra("headurl");
			Log.i("osme", "url:" + headurl);
			AakTaskload(0, uid, headurl);
		}
	};

	/**
	 * 下载管理
	 * 
	 * @param v
	 */
	public void OnXiaZai(View v) {
		// Switches through the parent activity rather than this one, as the collection, settings
		// and My Space entries also do.
		ScreenSwitch.switchActivity(getParent(), DownMangerActivity.class, null);
	}

	/**
	 * 我的空间
	 * 
	 * @param v
	 */
	public void OnKongjian(View v) {
		// Logged-out users go to login first with request code 1, and onActivityResult opens
		// MyDiyActivity once that login succeeds.
		if ("".equals(To8toApplication.uid)) {
			ScreenSwitch.switchActivity(MeCentreActivity.this,
					To8toLoginActivity.class, null, 1);
		} else {
			ScreenSwitch.switchActivity(getParent(), MyDiyActivity.class, null);
		}
	}

	/**
	 * 我的收藏
	 * 
	 * @param v
	 */
	public void OnSouChang(View v) {
		ScreenSwitch
				.switchActivity(getParent(), ShoucangActivitys.class, null);
	}

	/**
	 * 更多设置
	 * 
	 * @param v
	 */
	public void OnGengDuo(View v) {
		ScreenSwitch.switchActivity(getParent(), SetActivity.class, null);
	}

	@Override
	public void onClick(View v) {
		// Only the right title button uses this listener: it starts login when logged out, and
		// otherwise asks to confirm logout with dialog 0.
		if(TextUtils.isEmpty(To8toApplication.uid)){
			ScreenSwitch.switchActivity(MeCentreActivity.this,
					To8toLoginActivity.class, null, requestCode_dl);
		}else{
			showDialog(0);
		}

	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Id 0 confirms logout and id 1 confirms leaving; any other id returns null.
		Dialog dialog = null;
		AlertDialog.Builder builder;
		switch (id) {
		case 0:
			dialog = new AlertDialog.Builder(this)
					.setTitle("您确定要退出登录？")
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									// Logout clears the shared uid and the stored login, and
									// resets the button, name and avatar to the logged-out look.
									btn_right.setText(getString(R.string.denglv));
									To8toApplication.uid = "";
									tv_user_name.setText(getString(R.string.weidenglv));
									LoginManager m = new LoginManager(
											MeCentreActivity.this);
									m.removeLogin();
									iv_user_head.setImageResource(R.drawable.autouserbg);
								}
							})

					.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {

									/* User clicked Cancel */
								}
							}).create();
			break;
		case 1:

			builder = new AlertDialog.Builder(this);
			dialog = builder
					.setTitle("提示")
					.setMessage("您确定要退出体验馆？")
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									// Confirming closes this activity only.
									MeCentreActivity.this.finish();
								}
							})
					.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog,
										int whichButton) {

								}
							}).create();
			break;
		}
		return dialog;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a result code of 2 with a uid now set counts as a successful login; anything else
		// leaves the screen unchanged.
		if (resultCode == 2 && !TextUtils.isEmpty(To8toApplication.uid)) {
			btn_right.setText(getString(R.string.dengchu));
			switch (requestCode) {
			// Login asked for by My Space fetches the profile again when the login screen returned
			// data, then continues to MyDiyActivity.
			case 1:
				if (data != null) {
					String uid = data.getStringExtra("uid");
					String headurl = data.getStringExtra("headurl");
					Log.i("osme", "url:" + headurl);
					AakTaskload(0, uid, headurl);

				}
				ScreenSwitch.switchActivity(getParent(), MyDiyActivity.class,
						null);
				break;
			case requestCode_dl:
				Log.i("osme", "登录回来");

				if (data != null) {
					String uid = data.getStringExtra("uid");
					String headurl = data.getStringExtra("headurl");
					Log.i("osme", "url:" + headurl);
					AakTaskload(0, uid, headurl);

				}
				break;

			}
		}
	}

	/**
	 * Fetches the profile for uid with a GET request, passing tag as a string that comes back to
	 * the listener; headurl is the fallback avatar when the reply has no head image.
	 */
	public void AakTaskload(int tag, final String uid, final String headurl) {
		To8toParameters parameters = new To8toParameters();
		parameters.addParam("requestype", "get");
		parameters.addParam("url",
				"http://www.homeapp.example/mobileapp/zxhelper.php?action=getuserinfo");
		parameters.addParam("uid", uid);
		To8toRequestInterfaceImp rf = new To8toRequestInterfaceImp();
		rf.dorequest(parameters, new To8toResponseListener() {
			@Override
			public void onException(Exception e, String tag) {
				// An IOException, such as a network failure, is ignored so the user stays logged
				// in; any other failure counts as an invalid login and logs out just like dialog
				// 0.
				if (e instanceof IOException) {
					return;
				}
				btn_right.setText(getString(R.string.denglv));
				To8toApplication.uid = "";
				tv_user_name.setText(getString(R.string.weidenglv));
				LoginManager lm = new LoginManager(MeCentreActivity.this);
				lm.removeLogin();
				iv_user_head.setImageResource(R.drawable.autouserbg);
			}

			@Override
			public void onComplete(JSONObject json, String tag) {
				JsonParserUtils pares = JsonParserUtils.getInstance();
				User user = pares.getUserInfo(json);
				// Caching the User globally lets onCreate skip this request next time.
				To8toApplication.user = user;
				tv_user_name.setText(user.getUsername());
				// Avatar choice: the server's head image first, then the passed headurl, then the
				// default; for example, an empty server head and a null headurl give autouserbg.
				if (TextUtils.isEmpty(user.getUserhead())) {
					if (headurl == null || headurl.length() == 0) {
						iv_user_head.setImageResource(R.drawable.autouserbg);
					} else {
						imageFetcher.loadImage(headurl,iv_user_head);
					}
				} else {
					imageFetcher.loadImage(user.getUserhead(),iv_user_head);
				}
				btn_right.setText(getString(R.string.dengchu));
			}
		}, MeCentreActivity.this, String.valueOf(tag));

	}

	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(MeCentreActivity.this);
	}

	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(MeCentreActivity.this);
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back key event shows the exit dialog, and auto-repeats from holding the
		// key are ignored; the method returns false in every case.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			showDialog(1);
		}
		return false;
	}

	public void otherapp(View v) {
		Intent intent = new Intent(MeCentreActivity.this, OtherApp.class);
		startActivity(intent);
	}
}
