/* Stand-in for the Sina Weibo SDK's statuses API: statuses/update and statuses/upload; each post is kept in StatusesAPI.posts. */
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
 * Nothing is posted: update and upload record their params in posts and answer with the list size
 * as the status id.
 */
public class StatusesAPI extends WeiboAPI {

	public static List<Bundle> posts = Collections.synchronizedList(new ArrayList<Bundle>());

	public StatusesAPI(Oauth2AccessToken accessToken) {
		super(accessToken);
	}

	public void update(String content, String lat, String lon, RequestListener listener) {
		upload(content, null, lat, lon, listener);
	}

	public void upload(String content, String file, String lat, String lon, RequestListener listener) {
		Bundle params = new Bundle();
		params.putString("status", content);
		params.putString("pic", file);
		params.putString("lat", lat);
		params.putString("long", lon);
		request(params, listener);
	}

	@Override
	Map<String, Object> answer(Bundle params) {
		posts.add(params);
		Map<String, Object> status = new HashMap<String, Object>();
		status.put("id", posts.size());
		status.put("text", params.getString("status"));
		return status;
	}
}
