/*
 * Saves the login string and social-account binding strings in a private SharedPreferences file
 * and reads them back. Each value is one '&'-joined string. A binding holds a token, an open id
 * and an expiry in milliseconds; the login holds a name, an avatar URL and a uid. Every write goes
 * through the single editor created in the constructor and is committed synchronously.
 */
package com.lorvelia.weishengjianzhuangxiu.utile;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.lorvelia.weishengjianzhuangxiu.To8toApplication;

import java.util.HashMap;
import java.util.Map;

/**
 * 登陆状态管理器
 */
public class LoginManager {
	private SharedPreferences mPreferences;
	private SharedPreferences.Editor mEditor;
	private Context context;

	public LoginManager(Context context) {
		this.context = context;
		mPreferences = context.getSharedPreferences("to8to_zxgj_sns",
				Context.MODE_PRIVATE);
		mEditor = mPreferences.edit();
	}

	public void snsBindQQ(String info) {
		mEditor.putString("snsbindqq", info);
		mEditor.commit();
	}

	public void snsDeBindQQ() {
		mEditor.remove("snsbindqq");
		mEditor.commit();
	}

	/**
	 * Returns null when nothing is bound or when the third field, the expiry, is earlier than now;
	 * for example "tok&id&1000" counts as expired. A value with fewer than three fields or a
	 * non-numeric expiry throws.
	 */
	public Map<String, String> getSnsQQinfo() {
		Map<String, String> hmp = new HashMap<String, String>();
		String info = mPreferences.getString("snsbindqq", "");
		if ("".equals(info)) {
			return null;
		} else {
			String[] params = info.split("&");
			long now = System.currentTimeMillis();
			long endtime = Long.parseLong(params[2]);
			if (endtime < now) {
				return null;
			}
			hmp.put("AccressToken", params[0]);
			hmp.put("OPenid", params[1]);
			hmp.put("expires_in", String.valueOf(endtime));
		}
		return hmp;
	}
	public void snsBindSina(String info) {
		mEditor.putString("snsbindsina", info);
		mEditor.commit();
	}

	public void snsDeBindSina() {
		mEditor.remove("snsbindsina");
		mEditor.commit();
	}
	/**
	 * Same stored format and expiry rule as the other binding.
	 */
	public Map<String, String> getSnsSinainfo() {
		Map<String, String> hmp = new HashMap<String, String>();
		String info = mPreferences.getString("snsbindsina", "");
		if ("".equals(info)) {
			return null;
		} else {
			String[] params = info.split("&");
			long now = System.currentTimeMillis();
			long endtime = Long.parseLong(params[2]);
			if (endtime < now) {
				return null;
			}
			hmp.put("AccressToken", params[0]);
			hmp.put("OPenid", params[1]);
			hmp.put("expires_in", String.valueOf(endtime));
		}
		return hmp;
	}

	public void saveLogin(String userinfo) {
		mEditor.putString("login", userinfo);
		Log.i("osme", "saveLogin:"+userinfo);
		mEditor.commit();
	}

	public void removeLogin() {
		mEditor.remove("login");
		mEditor.commit();
	}

	/**
	 * Copies the saved name, avatar URL and uid into static fields on the application class; does
	 * nothing when no login is saved. The name itself must not contain '&', or the fields shift.
	 */
	public void initlogin() {
		String userinfo = mPreferences.getString("login", "");
		if (!"".equals(userinfo)) {
			String[] params = userinfo.split("&");
			String username = params[0];
			String headurl = params[1];
			String uid = params[2];
			To8toApplication.uid = uid;
			To8toApplication.headurl = headurl;
			To8toApplication.username = username;
			Log.i("osme", "initlogin:"+uid);
		}
	}
}
