/*
 * One product entry that ties a box_id and model_id to its image, button image and hasproduct
 * string; all fields are read-only.
 */
package com.lorvelia.weishengjianzhuangxiu.bean;

import com.google.gson.annotations.Expose;

public class Goods {

	@Expose
	private String box_id;

	@Expose
	private String model_id;

	@Expose
	private String img;

	@Expose
	private String button_img;

	@Expose
	private String hasproduct;

	public String getBox_id() {
		return box_id;
	}

	public String getModel_id() {
		return model_id;
	}

	public String getImg() {
		return img;
	}

	public String getButton_img() {
		return button_img;
	}

	public String getHasproduct() {
		return hasproduct;
	}
}
