/* Stand-in for the Sina Weibo SDK's friendships API: friendships/create; each follow is kept in FriendshipsAPI.follows. */
package weibo.sdk.android.api;

import android.os.Bundle;

import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.net.RequestListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * create sends nothing over the network; it records the params in follows and echoes uid and
 * screen_name back.
 */
public class FriendshipsAPI extends WeiboAPI {

	public static List<Bundle> follows = Collections.synchronizedList(new ArrayList<Bundle>());

	public FriendshipsAPI(Oauth2AccessToken accessToken) {
		super(accessToken);
	}

	public void create(long uid, String screen_name, RequestListener listener) {
		Bundle params = new Bundle();
		params.putLong("uid", uid);
		params.putString("screen_name", screen_name);
		request(params, listener);
	}

	@Override
	Map<String, Object> answer(Bundle params) {
		follows.add(params);
		Map<String, Object> user = new HashMap<String, Object>();
		user.put("id", params.getLong("uid"));
		user.put("screen_name", params.getString("screen_name"));
		return user;
	}
}
