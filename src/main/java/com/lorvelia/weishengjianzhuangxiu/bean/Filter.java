/*
 * Name and id pair that Gson or the constructor can build; FilterPopAdapter shows its name.
 */
package com.lorvelia.weishengjianzhuangxiu.bean;

import com.google.gson.annotations.Expose;

public class Filter {

	@Expose
	private String name;

	@Expose
	private String id;

	public Filter(String name, String id) {
		this.name = name;
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public String getId() {
		return id;
	}
}
