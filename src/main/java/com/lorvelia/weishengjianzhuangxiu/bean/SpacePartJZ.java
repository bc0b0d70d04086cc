/*
 * One case entry: vrid, title, style name, and product, like and comment counts as strings, plus
 * isnew. hasliked and hxid are not marked @Expose and are set locally. likenum and hasliked have
 * setters, so both can change after parsing.
 */
package com.lorvelia.weishengjianzhuangxiu.bean;

import com.google.gson.annotations.Expose;

public class SpacePartJZ {

	@Expose
	private String vrid;

	@Expose
	private String title;

	@Expose
	private String style_name;

	@Expose
	private String productnum;

	@Expose
	private String likenum;

	@Expose
	private String commentnum;

	@Expose
	private String isnew;

	/**
	 * Primitive, so false until setHasliked is called.
	 */
	private boolean hasliked;

	/**
	 * Has setHxid but no getter in this class.
	 */
	private String hxid;

	public String getVrid() {
		return vrid;
	}

	public String getTitle() {
		return title;
	}

	public String getStyle_name() {
		return style_name;
	}

	public String getProductnum() {
		return productnum;
	}

	public String getLikenum() {
		return likenum;
	}

	public void setLikenum(String likenum) {
		this.likenum = likenum;
	}

	public String getCommentnum() {
		return commentnum;
	}

	public String getIsnew() {
		return isnew;
	}

	public boolean isHasliked() {
		return hasliked;
	}

	public void setHasliked(boolean hasliked) {
		this.hasliked = hasliked;
	}

	public void setHxid(String hxid) {
		this.hxid = hxid;
	}
}
