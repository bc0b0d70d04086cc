/*
 * Plain name, type and keycode strings with getters only; this class has no setter or constructor
 * that sets them.
 */
package com.lorvelia.weishengjianzhuangxiu.bean;

public class Recode {

	private String name;

	private String type;

	private String keycode;

	public String getName() {
		return name;
	}

	public String getType() {
		return type;
	}

	public String getKeycode() {
		return keycode;
	}
}
