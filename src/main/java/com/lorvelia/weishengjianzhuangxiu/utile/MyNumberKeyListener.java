/*
 * Key listener that opens the phone keypad and lets only the digits 0 to 9 through, dropping any
 * other character.
 */
package com.lorvelia.weishengjianzhuangxiu.utile;

import android.text.InputType;
import android.text.method.NumberKeyListener;

/** 只能输入数字的电话号码输入 */
public class MyNumberKeyListener extends NumberKeyListener {
	@Override
	public int getInputType() {
		return InputType.TYPE_CLASS_PHONE;
	}

	@Override
	protected char[] getAcceptedChars() {
		return new char[] { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9' };
	}
}
