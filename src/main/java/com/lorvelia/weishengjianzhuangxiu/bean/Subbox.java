/*
 * Named sub-box holding its list of Factory groups, each of which holds Goods; read-only after
 * parsing.
 */
package com.lorvelia.weishengjianzhuangxiu.bean;

import com.google.gson.annotations.Expose;

import java.util.List;

public class Subbox {

	@Expose
	private String id;

	@Expose
	private String box_name;

	@Expose
	private List<Factory> factorys;

	public String getId() {
		return id;
	}

	public String getBox_name() {
		return box_name;
	}

	public List<Factory> getFactorys() {
		return factorys;
	}
}
