/*
 * Runs a QQ login through the Tencent SDK and hands the result back to the calling activity. The
 * steps are chained through callbacks: authorization in BaseUiListener stores the token lifetime
 * and calls LoadUserinfo, userinfoCallback stores the nickname and avatar URL, and the handler
 * then runs getTo8Touid to exchange the QQ openid for this app's uid. The activity finishes with
 * result code 2 on both success and failure; only success attaches uid, username and headurl
 * extras. The fields expires_in and nick are filled by earlier steps and read by later ones, so
 * the order of the chain matters.
 */
package com.lorvelia.weishengjianzhuangxiu;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.TextView;

import com.tencent.open.HttpStatusException;
import com.tencent.open.NetworkUnavailableException;
import com.tencent.tauth.IRequestListener;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.lorvelia.weishengjianzhuangxiu.api.To8toParameters;
import com.lorvelia.weishengjianzhuangxiu.api.To8toRequestInterfaceImp;
import com.lorvelia.weishengjianzhuangxiu.api.To8toResponseListener;
import com.lorvelia.weishengjianzhuangxiu.utile.Confing;
import com.lorvelia.weishengjianzhuangxiu.utile.LoginManager;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;
import org.json.JSONObject;

public class QQLoginActivity extends Activity {

	private TextView mMessageText, mBaseMessageText;

	private Tencent mTencent;

	private Handler mHandler;

	private Dialog mProgressDialog;

	private int mNeedInputParams = 1;

	/**
	 * SCOPE lists the QQ permissions requested during authorization.
	 */
	private static final String APP_ID = Confing.QQ_APPID;
	private static final String SCOPE = "get_user_info,get_simple_userinfo,get_user_profile,get_app_friends,set_user_face";

	private boolean isbindshare;

	private String nick;

	private String headurl;

	private String expires_in;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.qqlogin);
		isbindshare = getIntent().getBooleanExtra("isbindshare", false);
		// With no valid session the QQ authorization screen is started; with a valid one the SDK
		// is only logged out.
		mTencent = Tencent.createInstance(APP_ID, getApplicationContext());
		if (!mTencent.isSessionValid()) {
			mTencent.reAuth(this, SCOPE, new BaseUiListener());
		} else {
			mTencent.logout(this);
		}
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwarding the result lets the SDK deliver the authorization outcome to BaseUiListener.
		mTencent.onActivityResult(requestCode, resultCode, data);
	}

	public void LoadUserinfo() {
		Bundle bundle = new Bundle();
		bundle.putString("access_token", mTencent.getAccessToken());
		bundle.putString("oauth_consumer_key", mTencent.getAppId());
		bundle.putString("openid", mTencent.getOpenId());
		// Fetches the user's basic profile asynchronously with the current token, app id and
		// openid; userinfoCallback receives the outcome.
		mTencent.requestAsync("user/get_simple_userinfo", bundle, "GET", new userinfoCallback(), "userinfo");

	}

	/**
	 * Receives the result of the QQ authorization: on success the token lifetime
	 * is kept and the user info is requested, on cancel the login is aborted.
	 */
	private class BaseUiListener implements IUiListener {

		@Override
		public void onComplete(final JSONObject response) {
			doComplete(response);
		}

		protected void doComplete(final JSONObject values) {

			try {
				// Kept for loginsuccrss, which converts it into an expiry time; if it is missing
				// the exception is printed and the chain still goes on.
				expires_in = values.getString("expires_in");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			LoadUserinfo();

		}

		@Override
		public void onError(final UiError e) {

			Log.i("osme", e.errorMessage);
			loginerror(e.errorMessage);

		}

		@Override
		public void onCancel() {
			loginerror("");

		}
	}

	/**
	 * Receives the profile request; every failure type ends the login through loginerror.
	 */
	class userinfoCallback implements IRequestListener {

		@Override
		public void onComplete(final JSONObject json, final Object state) {
			Log.i("osme", json.toString());
			try {
				nick = json.getString("nickname");
				Log.i("osme", nick);
				// Both fields must be present; a missing one raises JSONException and ends the
				// login.
				headurl = json.getString("figureurl_2");
				// Moves the next step onto the handler's thread, the thread that created this
				// activity.
				handler.sendEmptyMessage(1);
			} catch (JSONException e) {
				loginerror(e.getMessage());
				e.printStackTrace();
			}

		}

		@Override
		public void onIOException(final IOException e, final Object state) {
			loginerror(e.getMessage());

		}

		@Override
		public void onMalformedURLException(final MalformedURLException e, final Object state) {
			loginerror(e.getMessage());

		}

		@Override
		public void onJSONException(final JSONException e, final Object state) {
			loginerror(e.getMessage());
		}

		@Override
		public void onConnectTimeoutException(final ConnectTimeoutException e, final Object state) {
			loginerror("超时");

		}

		@Override
		public void onSocketTimeoutException(final SocketTimeoutException e, final Object state) {
			loginerror("超时");
		}

		@Override
		public void onUnknowException(final Exception e, final Object state) {
			loginerror(e.getMessage());
		}

		@Override
		public void onHttpStatusException(final HttpStatusException e, final Object state) {

			loginerror(e.getMessage());

		}

		@Override
		public void onNetworkUnavailableException(final NetworkUnavailableException e, final Object state) {

			loginerror(e.getMessage());

		}

	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(final Message msg) {
			if (msg.what == 1) {
				getTo8Touid();
			}
		}
	};

	/**
	 * Asks the app server to match the QQ openid and nickname to a local uid; only status "ok"
	 * with data.uid counts as success.
	 */
	public void getTo8Touid() {
		To8toParameters parameters = new To8toParameters();
		parameters.addParam("url", "http://www.app-host.example/mobileapp/ask_model.php");
		parameters.addParam("requestype", "get");
		parameters.addParam("openid", mTencent.getOpenId());
		parameters.addParam("action", "verify_qq_ask");
		parameters.addParam("username", nick);

		To8toRequestInterfaceImp imp = new To8toRequestInterfaceImp();
		imp.dorequest(parameters, new To8toResponseListener() {

			@Override
			public void onException(final Exception e, final String tag) {
				Log.i("osme", e.getMessage() + "dsfsdfsf");
				loginerror("登录失败");
			}

			@Override
			public void onComplete(final JSONObject json, final String tag) {
				Log.i("osme", json.toString() + "sdsdsdsdsdsdsdsd");
				try {
					if (!json.isNull("status") && json.getString("status").equals("ok")) {
						String uid = json.getJSONObject("data").getString("uid");
						loginsuccrss(uid);
					} else {
						loginerror("登录失败");
					}
				} catch (JSONException e) {
					loginerror("登录失败");
				}
			}
		}, this, "");
	}

	/**
	 * The info text is not used; result code 2 with no data intent marks failure.
	 */
	public void loginerror(final String info) {
		setResult(2);
		finish();
	}

	/**
	 * Stores the QQ token, openid and expiry through LoginManager, then returns the uid and
	 * profile fields to the caller.
	 */
	public void loginsuccrss(final String uid) {
		LoginManager manager = new LoginManager(this);

		// The expiry time is now plus expires_in seconds in milliseconds, e.g. 7776000 adds
		// 7776000000 ms; it needs expires_in from doComplete, or Long.parseLong throws
		// NumberFormatException.
		long endtime = System.currentTimeMillis() + Long.parseLong(expires_in) * 1000;
		// Stored as token, openid and expiry time joined with "&".
		String info = mTencent.getAccessToken() + "&" + mTencent.getOpenId() + "&" + endtime;
		manager.snsBindQQ(info);
		Log.i("osme", "等率成功");
		Intent intent = new Intent();
		intent.putExtra("uid", uid);
		intent.putExtra("username", nick);
		intent.putExtra("headurl", headurl);
		setResult(2, intent);
		finish();
	}

}
