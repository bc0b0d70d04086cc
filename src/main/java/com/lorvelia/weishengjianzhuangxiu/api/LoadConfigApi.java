/*
 * Fetches one kind of configuration list (style, house type or part), parses it into filters and
 * hands them, with the type, to the LoadCallback.
 */
package com.lorvelia.weishengjianzhuangxiu.api;

import android.content.Context;

import com.lorvelia.weishengjianzhuangxiu.LoadCallback;
import com.lorvelia.weishengjianzhuangxiu.utile.Confing;
import com.lorvelia.weishengjianzhuangxiu.utile.JsonParserUtils;

import org.json.JSONObject;

public class LoadConfigApi {
	public static final int STYLE = 1;
	public static final int HOUSE_TYPE = 2;
	public static final int PART = 3;
	/**
	 * Index 0 is empty so STYLE, HOUSE_TYPE and PART index directly, e.g. PART (3) gives action
	 * "part"; a type outside 0 to 3 throws ArrayIndexOutOfBoundsException.
	 */
	private static final String[] ACTIONS = { "", "style", "housetype", "part" };

	private LoadCallback callback;

	public void load(final int type, Context context) {
		To8toParameters params = new To8toParameters();
		params.addParam("url", Confing.xnjz + "controller=config&action=" + ACTIONS[type]);
		params.addParam("requestype", "get");
		new To8toRequestInterfaceImp().dorequest(params, new To8toResponseListener() {
			// A failed request is dropped and the callback is not called.
			@Override
			public void onException(Exception e, String tag) {
			}

			@Override
			public void onComplete(JSONObject json, String tag) {
				// setCallback must run before the reply arrives, because callback is read here on
				// the main thread.
				callback.callback(JsonParserUtils.getInstance().parseFilter(json), type);
			}
		}, context, String.valueOf(type));
	}

	public void setCallback(LoadCallback callback) {
		this.callback = callback;
	}
}
