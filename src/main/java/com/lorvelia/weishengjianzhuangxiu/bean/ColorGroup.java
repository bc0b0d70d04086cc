/*
 * Named group of MColor entries; colors is null when the data has none.
 */
package com.lorvelia.weishengjianzhuangxiu.bean;

import com.google.gson.annotations.Expose;

import java.util.List;

public class ColorGroup {

	@Expose
	private String colorgroupname;

	@Expose
	private List<MColor> colors;

	public String getColorgroupname() {
		return colorgroupname;
	}

	public List<MColor> getColors() {
		return colors;
	}
}
