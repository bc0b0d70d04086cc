/* Stand-in for the Tencent QQ open SDK: receives the result of the authorisation dialog. */
package com.tencent.tauth;

import org.json.JSONObject;

public interface IUiListener {

	void onComplete(JSONObject values);

	void onError(UiError e);

	void onCancel();
}
