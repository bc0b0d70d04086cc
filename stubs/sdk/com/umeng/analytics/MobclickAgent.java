/* Stand-in for the Umeng analytics SDK: page sessions go nowhere, custom events are counted by event id. */
package com.umeng.analytics;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class MobclickAgent {

	public static Map<String, Integer> events = new HashMap<String, Integer>();

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void onEvent(Context context, String eventId) {
		Integer count = events.get(eventId);
		events.put(eventId, count == null ? 1 : count + 1);
	}
}
