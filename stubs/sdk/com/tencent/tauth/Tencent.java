/* Stand-in for the Tencent QQ open SDK: the authorisation dialog and the OpenAPI requests (user info, share to QQ zone),
 * answered from the one account a test signs in; shares are kept in Tencent.shares. */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Unlike the Tencent SDK, which sends OpenAPI requests over the network and shows a login dialog,
 * this stub answers from the account set by signInAccount: reAuth hands back its token without a
 * dialog (onCancel when none is signed in), and requestAsync checks the token and openid against
 * it, recording share/add_share params in shares.
 */
public class Tencent {

	public static List<Bundle> shares = Collections.synchronizedList(new ArrayList<Bundle>());

	private static final int EXPIRES_IN = 7776000;
	private static final int RET_NO_AUTH = 100030;

	private static volatile String signedOpenid, signedToken, signedNickname, signedFigureurl;

	private final String appId;
	private String accessToken;
	private String openId;
	private long expiresTime;

	private Tencent(String appId) {
		this.appId = appId;
	}

	public static void signInAccount(String openid, String token, String nickname, String figureurl) {
		signedOpenid = openid;
		signedToken = token;
		signedNickname = nickname;
		signedFigureurl = figureurl;
	}

	public static void signOutAccount() {
		signInAccount(null, null, null, null);
	}

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent(appId);
	}

	public boolean isSessionValid() {
		return accessToken != null && System.currentTimeMillis() < expiresTime;
	}

	public void reAuth(Activity activity, String scope, final IUiListener listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (signedToken == null) {
					listener.onCancel();
					return;
				}
				setAccessToken(signedToken, String.valueOf(EXPIRES_IN));
				setOpenId(signedOpenid);
				listener.onComplete(json("openid", openId, "access_token", accessToken, "expires_in", EXPIRES_IN));
			}
		});
	}

	public void logout(Context context) {
		accessToken = null;
		openId = null;
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	public String getAccessToken() {
		return accessToken;
	}

	public String getAppId() {
		return appId;
	}

	public String getOpenId() {
		return openId;
	}

	public void setAccessToken(String accessToken, String expiresIn) {
		this.accessToken = accessToken;
		expiresTime = System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000;
	}

	public void setOpenId(String openId) {
		this.openId = openId;
	}

	public void requestAsync(final String graphPath, final Bundle params, String httpMethod, final IRequestListener listener,
			final Object state) {
		new Thread() {
			@Override
			public void run() {
				if (!isSessionValid() || !accessToken.equals(signedToken) || !signedOpenid.equals(openId)) {
					listener.onComplete(json("ret", RET_NO_AUTH, "msg", "token invalid"), state);
				} else if ("share/add_share".equals(graphPath)) {
					shares.add(params);
					listener.onComplete(json("ret", 0, "msg", ""), state);
				} else {
					listener.onComplete(json("ret", 0, "msg", "", "nickname", signedNickname, "figureurl_2", signedFigureurl), state);
				}
			}
		}.start();
	}

	private static JSONObject json(Object... keysAndValues) {
		Map<String, Object> map = new HashMap<String, Object>();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			map.put((String) keysAndValues[i], keysAndValues[i + 1]);
		}
		return new JSONObject(map);
	}
}
