/*
 * Building an instance is enough to show a short toast with the given text, centred on the screen.
 */
package com.lorvelia.weishengjianzhuangxiu.utile;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

public class MyToast {
	public Context context;
	public String str;
	public MyToast(Context context,String str){
		this.context=context;
		this.str=str;
		Toast toast=Toast.makeText(context, str, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}
}
