/*
 * Read-only pair of an id and its isnew string, both marked @Expose for Gson.
 */
package com.lorvelia.weishengjianzhuangxiu.bean;

import com.google.gson.annotations.Expose;

public class Anchor {

	@Expose
	private String id;

	@Expose
	private String isnew;

	public String getId() {
		return id;
	}

	public String getIsnew() {
		return isnew;
	}
}
