/*
 * Posts a share to Sina Weibo or to QQ's share API, using access tokens read from string maps
 * under the keys "AccressToken", "expires_in" and "OPenid". For Weibo, sendsina builds an
 * Oauth2AccessToken and either posts text or uploads a local image. For QQ, sendqqshar needs a
 * picture URL: when it gets null it calls savepicshareqq, which builds a URL, uploads the local
 * image to the server and, once that request completes, calls sendqqshar again with the URL. The
 * QQ path keeps the activity and Tencent instance in fields that sendsharelistener later reads to
 * ask for re-authorization on the UI thread. Failures are logged or ignored and never reported
 * back to the caller.
 */
package com.lorvelia.weishengjianzhuangxiu;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.tencent.open.HttpStatusException;
import com.tencent.open.NetworkUnavailableException;
import com.tencent.tauth.IRequestListener;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.lorvelia.weishengjianzhuangxiu.api.FileItem;
import com.lorvelia.weishengjianzhuangxiu.api.To8toParameters;
import com.lorvelia.weishengjianzhuangxiu.api.To8toRequestInterfaceImp;
import com.lorvelia.weishengjianzhuangxiu.api.To8toResponseListener;
import com.lorvelia.weishengjianzhuangxiu.utile.Confing;
import com.lorvelia.weishengjianzhuangxiu.utile.MD5Util;
import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.net.RequestListener;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.util.Map;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;
import org.json.JSONObject;

import weibo.sdk.android.api.StatusesAPI;

/**
 * 分享到新浪微博和QQ空间
 */
public class SNSPushutil {

	private static final String SCOPE = "get_user_info,get_simple_userinfo,get_user_profile,get_app_friends,set_user_face";
	/**
	 * Set by sendsina and sendqqshar; sendsharelistener uses it to run reAuth on this activity's
	 * UI thread, so it must be set before a QQ request is made.
	 */
	Activity context;
	/**
	 * Created in sendqqshar and read later by sendsharelistener, so the listener always works with
	 * the instance from the latest QQ share.
	 */
	Tencent mTencent;

	/**
	 * 发布到新浪微博
	 * 
	 * @param context
	 * @param navimgurl
	 * @param maps
	 */
	public void sendsina(Activity context, String navimgurl, String content,
			Map<String, String> maps) {
		this.context = context;
		// Remaining lifetime in seconds, taken as the stored expiry in milliseconds minus the
		// current time, divided by 1000; an expiry 7,200,000 ms ahead gives "7200". A missing or
		// non-numeric "expires_in" makes parseLong throw.
		String time = String.valueOf((Long.parseLong(maps.get("expires_in")) - System
				.currentTimeMillis()) / 1000);
		Oauth2AccessToken accesstoken = new Oauth2AccessToken(
				maps.get("AccressToken"), time);
		StatusesAPI wbapi = new StatusesAPI(accesstoken);
		// With no local image path the post is text only; otherwise the file at navimgurl is
		// uploaded with the text. Both pass "0.0" for the two coordinate arguments.
		if (navimgurl == null) {
			wbapi.update(content, "0.0", "0.0", new RequestListener() {

				@Override
				public void onIOException(IOException e) {
					Log.i("osme", "onIOException sina:" + e.getMessage());
				}

				@Override
				public void onError(WeiboException e) {
					Log.i("osme", "onError sina:" + e.getMessage());
				}

				@Override
				public void onComplete(String response) {
				}
			});
		} else {
			wbapi.upload(content, navimgurl, "0.0", "0.0", new RequestListener() {

				@Override
				public void onIOException(IOException e) {
					Log.i("osme", "onIOException sina:" + e.getMessage());
				}

				@Override
				public void onError(WeiboException e) {
					Log.i("osme", "pic +onError sina:" + e.getMessage());
				}

				@Override
				public void onComplete(String response) {
					Log.i("osme", "sina:" + response.toString());
				}
			});
		}

	}

	/**
	 * 将图片保存到服务器
	 * @param context
	 * @param content
	 * @param netshareurl
	 * @param picurl
	 * @param navimgurl 本地图片路径
	 */
	public String savepicshareqq(final Activity context,final String content,
			final String netshareurl,String picurl,final String title,final Map<String, String> mmaps,final String navimgurl) {
		// Both the activity and a local image path are needed to read the device id and to upload
		// the file; otherwise null is returned and no upload or share happens.
		if(context!=null&&navimgurl!=null){
			TelephonyManager tm = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			final String imei = tm.getDeviceId();
			// The file name joins the current milliseconds and the device id, so every call gets a
			// new name.
			final String filename = System.currentTimeMillis() + imei + ".png";
			final String md5name = MD5Util.getMD5String(filename);
			final String md5filename = md5name.substring(0, 6);
			// The URL is built on the device from the MD5 of that same file name: its first six
			// hex characters become three two-character folders, so a hash starting "a1b2c3" gives
			// .../vm/a1/b2/c3/<full hash>.png.
			picurl = "http://pic.decor-share.example/vm/" + md5filename.substring(0, 2) + "/"
					+ md5filename.substring(2, 4) + "/"
					+ md5filename.substring(4, 6) + "/" + md5name + ".png";
			To8toParameters paramsters = new To8toParameters();
			FileItem filitem = new FileItem(new File(navimgurl));
			paramsters.addAttachment("image", filitem);
			// The server receives the file name as a parameter, while the URL above is worked out
			// locally from that name and never read from the response.
			paramsters.addParam("filename", filename);
			paramsters.addParam("requestype", "post");
			paramsters
					.addParam("url",
							"http://www.decor-share.example/mobileapp/xnjz/index.php?controller=share&action=image");

			// Copy into a final local because the anonymous listener below can only capture final
			// variables, and picurl is a reassigned parameter.
			final String uploadedpicurl = picurl;
			new To8toRequestInterfaceImp().dorequest(paramsters,
					new To8toResponseListener() {

						@Override
						public void onException(Exception e, String tag) {
							Log.i("osme", e.getMessage());
						}

						@Override
						public void onComplete(JSONObject json, String tag) {
							// The QQ share is posted only once the upload completes; the non-null
							// URL makes sendqqshar skip the upload branch. An upload failure only
							// logs, so nothing is shared.
							sendqqshar(context, content, netshareurl, uploadedpicurl, title, mmaps, navimgurl);
						}
					}, context, "1");
			
			
		}else{
			picurl = null;
		}
		// The URL is returned straight away, before the upload has finished.
		return picurl;
	}
	
	/**
	 * qq分享
	 */
	public void sendqqshar(final Activity context,final String content,
			final String netshareurl,final String picurl,final String title,final Map<String, String> mmaps,final String navimgurl) {
		// A null URL sends control back through savepicshareqq, which calls back here with a URL
		// once the image is on the server.
		if(picurl==null){
			savepicshareqq(context,content,netshareurl,picurl,title,mmaps,navimgurl);
		}else{
			this.context = context;
			// A new Tencent instance is made on each share and given the stored token, its
			// remaining seconds and the open id before any request.
			mTencent = Tencent.createInstance(Confing.QQ_APPID, context);

			String time = String.valueOf((Long.parseLong(mmaps
					.get("expires_in")) - System.currentTimeMillis()) / 1000);
			mTencent.setAccessToken(mmaps.get("AccressToken"), time);
			mTencent.setOpenId(mmaps.get("OPenid"));
			// 默认分享到QQ空间
			Bundle bundle = new Bundle();
			// title    分享的标题
			bundle.putString("title", title);
			// images    分享图片的URL
			if(picurl!=null){
				bundle.putString("images", picurl);
			}
			bundle.putString("comment", content);
			// site    分享的发起站点的名称
			bundle.putString("site", "美家装修网");
			// Without a share URL, both link fields fall back to the fixed apps page.
			if(netshareurl!=null){
				bundle.putString("fromurl", netshareurl);
				bundle.putString("url", netshareurl);
			}else{
				bundle.putString("fromurl", "http://www.decor-share.example/apps/");
				bundle.putString("url", "http://www.decor-share.example/apps/");
			}
			// The share post and a profile query both run asynchronously; their results arrive in
			// the two listeners below and not in this method.
			mTencent.requestAsync(
					"share/add_share", bundle, "POST",
					new sendsharelistener(), null);
			mTencent.requestAsync("user/get_simple_userinfo", null,
					"GET", new BaseApiListener("get_simple_userinfo", false),
					null);
		}
	}

	/**
	 * Handles the add_share reply; apart from the re-auth case, each callback only logs.
	 */
	class sendsharelistener implements IRequestListener {
		@Override
		public void onComplete(JSONObject response, Object state) {
			Log.i("osme", "ffffff:" + response.toString());
			// When "ret" is 100030, reAuth is started; getInt throws JSONException if "ret" is
			// missing, and that is only printed.
			try {
				// 授权过期时重新授权
				if (response.getInt("ret") == 100030) {
					final Runnable r = new Runnable() {
						public void run() {
							mTencent.reAuth(context, "add_share",
									new IUiListener() {

										@Override
										public void onCancel() {
										}

										@Override
										public void onComplete(JSONObject jsonObject) {
											Log.i("osme",
													"reAuth:" + jsonObject.toString());

										}

										@Override
										public void onError(UiError uiError) {
										}
									});
						}
					};
					// The reAuth call is posted to the activity's UI thread, because this callback
					// may not run on that thread.
					context.runOnUiThread(r);
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onConnectTimeoutException(ConnectTimeoutException e,
				Object state) {
			Log.i("osme", e.getMessage());
		}

		@Override
		public void onHttpStatusException(HttpStatusException e, Object state) {
			Log.i("osme", e.getMessage());
		}

		@Override
		public void onIOException(IOException e, Object state) {
			Log.i("osme", e.getMessage());
		}

		@Override
		public void onJSONException(JSONException e, Object state) {
			Log.i("osme", e.getMessage());
		}

		@Override
		public void onMalformedURLException(MalformedURLException e,
				Object state) {
			Log.i("osme", e.getMessage());
		}

		@Override
		public void onNetworkUnavailableException(
				NetworkUnavailableException e, Object state) {
			Log.i("osme", e.getMessage());
		}

		@Override
		public void onSocketTimeoutException(SocketTimeoutException e,
				Object state) {
			Log.i("osme", e.getMessage());
		}

		@Override
		public void onUnknowException(Exception e, Object state) {
			Log.i("osme", e.getMessage());
		}

	}

	/**
	 * Listener for the profile query: it reads "ret", and all of its failure callbacks do nothing.
	 */
	private class BaseApiListener implements IRequestListener {

		private String mScope = "all";
		private Boolean mNeedReAuth = false;

		/**
		 * The scope and re-auth flag are only stored; doComplete reads the flag and nothing reads
		 * the scope.
		 */
		public BaseApiListener(String scope, boolean needReAuth) {
			mScope = scope;
			mNeedReAuth = needReAuth;
		}

		public void onComplete(JSONObject response, Object state) {
			Log.i("osme", "sssss:" + response.toString());
			doComplete(response, state);
		}

		protected void doComplete(JSONObject response, Object state) {
			try {
				int ret = response.getInt("ret");
				if (ret == 100030) {
					if (mNeedReAuth) {
					}
				}

			} catch (JSONException e) {
				e.printStackTrace();
				// If the reply lacks an integer "ret", the whole response is logged for
				// inspection.
				Log.e("toddtest", response.toString());
			}

		}

		@Override
		public void onIOException(final IOException e, final Object state) {
		}

		@Override
		public void onMalformedURLException(final MalformedURLException e,
				final Object state) {
		}

		@Override
		public void onJSONException(final JSONException e, final Object state) {
		}

		@Override
		public void onConnectTimeoutException(ConnectTimeoutException e,
				Object state) {
		}

		@Override
		public void onSocketTimeoutException(SocketTimeoutException e,
				Object state) {
		}

		@Override
		public void onUnknowException(Exception e, Object state) {
		}

		@Override
		public void onHttpStatusException(HttpStatusException e, Object state) {
		}

		@Override
		public void onNetworkUnavailableException(
				NetworkUnavailableException e, Object state) {
		}

	}

}
