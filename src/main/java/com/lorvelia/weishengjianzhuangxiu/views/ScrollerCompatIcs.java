/*
 * Static helper that returns a Scroller's current velocity, marked for API level 14.
 */
package com.lorvelia.weishengjianzhuangxiu.views;

import android.annotation.TargetApi;
import android.widget.Scroller;

class ScrollerCompatIcs {

	@TargetApi(14)
	public static float getCurrVelocity(Scroller scroller) {
		return scroller.getCurrVelocity();
	}
}
