/*
 * Read-only record of another app's name, description, icon and link strings.
 */
package com.lorvelia.weishengjianzhuangxiu.bean;

import com.google.gson.annotations.Expose;

public class MoreApp {

	@Expose
	private String appname;

	@Expose
	private String appdesc;

	@Expose
	private String icon;

	@Expose
	private String link;

	public String getAppname() {
		return appname;
	}

	public String getAppdesc() {
		return appdesc;
	}

	public String getIcon() {
		return icon;
	}

	public String getLink() {
		return link;
	}
}
