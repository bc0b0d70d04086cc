/* Stand-in for the Sina Weibo SDK's users API: users/show, answered for the account signed in on Weibo. */
package weibo.sdk.android.api;

import android.os.Bundle;

import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.net.RequestListener;

import java.util.HashMap;
import java.util.Map;

/**
 * show answers only for the uid of the Weibo account signed in; any other uid gives onError.
 */
public class UsersAPI extends WeiboAPI {

	public UsersAPI(Oauth2AccessToken accessToken) {
		super(accessToken);
	}

	public void show(long uid, RequestListener listener) {
		Bundle params = new Bundle();
		params.putLong("uid", uid);
		request(params, listener);
	}

	@Override
	Map<String, Object> answer(Bundle params) throws WeiboException {
		long uid = params.getLong("uid");
		if (!String.valueOf(uid).equals(Weibo.signedUid)) {
			throw new WeiboException("User does not exists!");
		}
		Map<String, Object> user = new HashMap<String, Object>();
		user.put("id", uid);
		user.put("name", Weibo.signedScreenName);
		user.put("avatar_large", Weibo.signedAvatarUrl);
		return user;
	}
}
