/* Stand-in for the Sina Weibo SDK: OAuth2 authorisation answered from the one account a test signs in
 * (the weibo.sdk.android.api stand-ins check tokens against it). */
package com.weibo.sdk.android;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

/**
 * authorize shows no dialog: on the main thread it gives onComplete the signed-in account's token
 * and uid, or calls onCancel when none is signed in.
 */
public class Weibo {

	private static final String EXPIRES_IN = "2592000";

	public static volatile String signedUid, signedToken, signedScreenName, signedAvatarUrl;

	private static Weibo instance;

	public Oauth2AccessToken accessToken;

	public static void signInAccount(String uid, String token, String screenName, String avatarUrl) {
		signedUid = uid;
		signedToken = token;
		signedScreenName = screenName;
		signedAvatarUrl = avatarUrl;
	}

	public static void signOutAccount() {
		signInAccount(null, null, null, null);
	}

	public static synchronized Weibo getInstance(String appKey, String redirectUrl) {
		if (instance == null) {
			instance = new Weibo();
		}
		return instance;
	}

	public void authorize(Context context, final WeiboAuthListener listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (signedToken == null) {
					listener.onCancel();
					return;
				}
				accessToken = new Oauth2AccessToken(signedToken, EXPIRES_IN);
				Bundle values = new Bundle();
				values.putString("access_token", signedToken);
				values.putString("expires_in", EXPIRES_IN);
				values.putString("uid", signedUid);
				listener.onComplete(values);
			}
		});
	}
}
