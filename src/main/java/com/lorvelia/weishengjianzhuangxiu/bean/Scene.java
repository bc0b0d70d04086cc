/*
 * An x and y float pair, each 0 when absent.
 */
package com.lorvelia.weishengjianzhuangxiu.bean;

import com.google.gson.annotations.Expose;

public class Scene {

	@Expose
	private float x;

	@Expose
	private float y;

	public float getX() {
		return x;
	}

	public float getY() {
		return y;
	}
}
