/*
 * Named color whose rgb value is kept as a string.
 */
package com.lorvelia.weishengjianzhuangxiu.bean;

import com.google.gson.annotations.Expose;

public class MColor {

	@Expose
	private String name;

	@Expose
	private String rgb;

	public String getName() {
		return name;
	}

	public String getRgb() {
		return rgb;
	}
}
