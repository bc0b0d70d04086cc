/*
 * Gson data holder for one image entry: a file name, its pixel size, an old case id, a comment
 * count and a list of Pic items, each field read and written through a getter and setter pair.
 */
package com.lorvelia.weishengjianzhuangxiu.bean;

import com.google.gson.annotations.Expose;

import java.util.List;

public class Xiaoguotu {

	@Expose
	private String filename;

	@Expose
	private int width;

	@Expose
	private int height;

	@Expose
	private String oldcid;

	/**
	 * The comment count is kept as a String, so callers parse it themselves; width and height stay
	 * 0 and pics stays null when the JSON leaves them out.
	 */
	@Expose
	private String commentnum;

	@Expose
	private List<Pic> pics;

	public String getFilename() {
		return filename;
	}

	public void setFilename(String filename) {
		this.filename = filename;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public String getOldcid() {
		return oldcid;
	}

	public void setOldcid(String oldcid) {
		this.oldcid = oldcid;
	}

	public String getCommentnum() {
		return commentnum;
	}

	public void setCommentnum(String commentnum) {
		this.commentnum = commentnum;
	}

	public List<Pic> getPics() {
		return pics;
	}

	public void setPics(List<Pic> pics) {
		this.pics = pics;
	}
}
