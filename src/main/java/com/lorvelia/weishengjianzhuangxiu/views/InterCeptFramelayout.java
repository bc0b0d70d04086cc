/*
 * Mirrors the horizontal touch position before this frame layout decides whether to intercept a
 * touch, but only while the fragment passed to setF reports its rotated flag. In every other case
 * the event goes to the superclass unchanged. Until setF is called, the layout behaves like a
 * plain FrameLayout.
 */
package com.lorvelia.weishengjianzhuangxiu.views;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.lorvelia.weishengjianzhuangxiu.NewCaseShowFragment;

/*
 * 自定义的FrameLayout。仅在关联的Fragment处于旋转状态时重设事件坐标，其余情况不进行处理
 */
public class InterCeptFramelayout  extends FrameLayout{
	NewCaseShowFragment f;


	public NewCaseShowFragment getF() {
		return f;
	}

	public void setF(NewCaseShowFragment f) {
		this.f = f;
	}

	public InterCeptFramelayout(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	public InterCeptFramelayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public InterCeptFramelayout(Context context) {
		super(context);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent mevent) {
		MotionEvent  event  = mevent;
		 
		// A null fragment means no rotation handling, so the original event is used.
		if(f!=null && f.roated) {
			float currentx = mevent.getX();
			float currenty = mevent.getY();
			int widh = 1280;
			// The copy is created at (1280 - rawX, rawY), so a rawX of 300 becomes 980.
			// setLocation then moves its reported X and Y back to the local values read from the
			// incoming event.
			MotionEvent mEvent = MotionEvent.obtain(mevent.getDownTime(), mevent.getEventTime(),
					mevent.getAction(), widh - mevent.getRawX(), mevent.getRawY(), mevent.getMetaState());
			mEvent.setLocation(currentx, currenty);  
			event = mEvent;
			Log.i("osme", "重新设置:"+event.getRawX()+"  "+(widh-mevent.getRawX())+" xx:"+event.getX()+" xx:"+mevent.getX());
		
		}
		return super.onInterceptTouchEvent(event);
	}
}
