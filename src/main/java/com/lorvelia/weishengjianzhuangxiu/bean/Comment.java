/*
 * Read-only comment record with a user name, content and time string.
 */
package com.lorvelia.weishengjianzhuangxiu.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Comment {

	@Expose
	private String username;

	@Expose
	private String content;

	@Expose
	@SerializedName("puttime")
	private String putime;

	public String getUsername() {
		return username;
	}

	public String getContent() {
		return content;
	}

	public String getPutime() {
		return putime;
	}
}
