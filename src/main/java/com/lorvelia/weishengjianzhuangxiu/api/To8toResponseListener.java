/*
 * Callback pair for To8toRequestInterfaceImp; both methods run on the main thread with the tag
 * that was passed to dorequest.
 */
package com.lorvelia.weishengjianzhuangxiu.api;

import org.json.JSONObject;

public interface To8toResponseListener {
	public void onComplete(JSONObject json, String tag);

	public void onException(Exception e, String tag);
}
