/*
 * Holds one vrid string marked @Expose, with a getter and no setter.
 */
package com.lorvelia.weishengjianzhuangxiu.bean;

import com.google.gson.annotations.Expose;

public class BaseInfo {

	@Expose
	private String vrid;

	public String getVrid() {
		return vrid;
	}
}
