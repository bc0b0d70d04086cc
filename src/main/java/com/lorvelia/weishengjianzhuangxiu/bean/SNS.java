/*
 * Pairs a display name with a drawable resource id that SNSAdapter sets as the row icon.
 */
package com.lorvelia.weishengjianzhuangxiu.bean;

public class SNS {

	private String name;

	private int icon;

	public SNS(String name, int icon) {
		this.name = name;
		this.icon = icon;
	}

	public String getName() {
		return name;
	}

	public int getIcon() {
		return icon;
	}
}
