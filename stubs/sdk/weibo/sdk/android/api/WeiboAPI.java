/* Stand-in for the Sina Weibo SDK's API base: runs a request on a background thread for a token of the account signed in on Weibo. */
package weibo.sdk.android.api;

import android.os.Bundle;

import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.net.RequestListener;

import java.util.Map;

import org.json.JSONObject;

abstract class WeiboAPI {

	private final Oauth2AccessToken accessToken;

	WeiboAPI(Oauth2AccessToken accessToken) {
		this.accessToken = accessToken;
	}

	abstract Map<String, Object> answer(Bundle params) throws WeiboException;

	/**
	 * Never calls onIOException, as nothing goes over the network.
	 */
	void request(final Bundle params, final RequestListener listener) {
		new Thread() {
			@Override
			public void run() {
				try {
					if (!accessToken.isSessionValid() || !accessToken.getToken().equals(Weibo.signedToken)) {
						throw new WeiboException("invalid_access_token");
					}
					listener.onComplete(new JSONObject(answer(params)).toString());
				} catch (WeiboException e) {
					listener.onError(e);
				}
			}
		}.start();
	}
}
