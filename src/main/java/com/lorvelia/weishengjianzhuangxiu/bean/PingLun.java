/*
 * One comment as parsed; PingLunAdapter shows headimg as the avatar and puttime as the date text.
 */
package com.lorvelia.weishengjianzhuangxiu.bean;

import com.google.gson.annotations.Expose;

public class PingLun {

	@Expose
	private String username;

	@Expose
	private String headimg;

	@Expose
	private String content;

	@Expose
	private String puttime;

	public String getUsername() {
		return username;
	}

	public String getHeadimg() {
		return headimg;
	}

	public String getContent() {
		return content;
	}

	public String getPuttime() {
		return puttime;
	}
}
