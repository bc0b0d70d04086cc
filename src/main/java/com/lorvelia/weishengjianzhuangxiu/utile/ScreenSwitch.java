/*
 * Starts and finishes activities with the app's slide animations, passing an optional Bundle as
 * extras.
 */
package com.lorvelia.weishengjianzhuangxiu.utile;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.lorvelia.weishengjianzhuangxiu.R;

public class ScreenSwitch {

	public static void switchActivity(Context context, Class<?> cls, Bundle bundle) {
		Intent intent = new Intent(context, cls);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		// Only an Activity can take the pending transition; any other context needs
		// FLAG_ACTIVITY_NEW_TASK to start an activity at all.
		if (context instanceof Activity) {
			context.startActivity(intent);
			((Activity) context).overridePendingTransition(R.anim.push_right_in2, 0);
		} else {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
	}

	public static void switchActivity(Activity activity, Class<?> cls, Bundle bundle, int requestCode) {
		Intent intent = new Intent(activity, cls);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		activity.startActivityForResult(intent, requestCode);
		activity.overridePendingTransition(R.anim.push_right_in2, 0);
	}

	public static void finish(Activity activity) {
		activity.finish();
		// The transition override must follow finish directly to apply to this switch.
		activity.overridePendingTransition(0, R.anim.push_right_out2);
	}
}
