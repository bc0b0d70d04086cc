/*
 * One option for a Box, parsed with an id, name, icon and two int flags; boxid and boxtype are not
 * marked @Expose and are filled in through setters.
 */
package com.lorvelia.weishengjianzhuangxiu.bean;

import com.google.gson.annotations.Expose;

public class BoxReplacer {

	@Expose
	private String id;

	@Expose
	private String name;

	@Expose
	private String icon;

	/**
	 * iscolor and is_paper are ints, not booleans, and read 0 when absent.
	 */
	@Expose
	private int iscolor;

	@Expose
	private int is_paper;

	private String boxid;

	private int boxtype;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getIcon() {
		return icon;
	}

	public int getIscolor() {
		return iscolor;
	}

	public int getIs_paper() {
		return is_paper;
	}

	public String getBoxid() {
		return boxid;
	}

	public void setBoxid(String boxid) {
		this.boxid = boxid;
	}

	public int getBoxtype() {
		return boxtype;
	}

	public void setBoxtype(int boxtype) {
		this.boxtype = boxtype;
	}
}
