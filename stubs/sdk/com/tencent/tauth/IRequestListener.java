/* Stand-in for the Tencent QQ open SDK: receives the answer of an OpenAPI request, on a background thread. */
package com.tencent.tauth;

import com.tencent.open.HttpStatusException;
import com.tencent.open.NetworkUnavailableException;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Tencent.requestAsync in these stubs only ever calls onComplete, on a new thread, never an
 * exception callback.
 */
public interface IRequestListener {

	void onComplete(JSONObject response, Object state);

	void onIOException(IOException e, Object state);

	void onMalformedURLException(MalformedURLException e, Object state);

	void onJSONException(JSONException e, Object state);

	void onConnectTimeoutException(ConnectTimeoutException e, Object state);

	void onSocketTimeoutException(SocketTimeoutException e, Object state);

	void onUnknowException(Exception e, Object state);

	void onHttpStatusException(HttpStatusException e, Object state);

	void onNetworkUnavailableException(NetworkUnavailableException e, Object state);
}
