/*
 * Root of a parsed case: lists of Box, Subbox and Scene, plus a roted flag.
 */
package com.lorvelia.weishengjianzhuangxiu.bean;

import com.google.gson.annotations.Expose;

import java.util.List;

public class NewCase {

	@Expose
	private List<Box> boxs;

	@Expose
	private List<Subbox> subboxs;

	@Expose
	private List<Scene> scenes;

	/**
	 * Primitive boolean, so it reads false when absent; setRoted can change it after parsing.
	 */
	@Expose
	private boolean roted;

	public List<Box> getBoxs() {
		return boxs;
	}

	public List<Subbox> getSubboxs() {
		return subboxs;
	}

	public List<Scene> getScenes() {
		return scenes;
	}

	public boolean isRoted() {
		return roted;
	}

	public void setRoted(boolean roted) {
		this.roted = roted;
	}
}
