package com.lorvelia.weishengjianzhuangxiu.bean;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * Filter with an int id, name and keycode; being Serializable, it can be put into an Intent or
 * Bundle.
 */
public class SerchFilter implements Serializable {

	@Expose
	private int id;

	@Expose
	private String name;

	@Expose
	private String keycode;

	private boolean selected;

	public SerchFilter() {
	}

	public SerchFilter(int id, String name) {
		this.id = id;
		this.name = name;
	}

	/**
	 * The two-argument constructor leaves keycode null; this one sets all three fields.
	 */
	public SerchFilter(int id, String name, String keycode) {
		this.id = id;
		this.name = name;
		this.keycode = keycode;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
