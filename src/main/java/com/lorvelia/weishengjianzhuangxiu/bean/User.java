/*
 * Holds a user name and head image string; the empty constructor leaves both null.
 */
package com.lorvelia.weishengjianzhuangxiu.bean;

public class User {

	private String username;

	private String userhead;

	public User() {
	}

	public User(String username, String userhead) {
		this.username = username;
		this.userhead = userhead;
	}

	public String getUsername() {
		return username;
	}

	public String getUserhead() {
		return userhead;
	}
}
