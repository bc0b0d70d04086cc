/*
 * One area of a case scene. It has descriptive strings, float position and scale values, ints and
 * a BoxReplacer list, all marked @Expose. The selected*, selectcolor, selectbizhi and movedpoint
 * fields have setters and hold values that change after parsing. Among the parsed fields, only
 * hasproduct, model_id, box_img and point_x have setters.
 */
package com.lorvelia.weishengjianzhuangxiu.bean;

import com.google.gson.annotations.Expose;

import java.util.List;

public class Box {

	@Expose
	private String box_id;

	@Expose
	private String name;

	@Expose
	private String type;

	@Expose
	private String level;

	@Expose
	private String canbuy;

	@Expose
	private String hasproduct;

	@Expose
	private String model_id;

	@Expose
	private String model_img;

	@Expose
	private String box_img;

	/**
	 * point_x and point_y are float coordinates; only point_x has a setter, so point_y keeps its
	 * parsed value.
	 */
	@Expose
	private float point_x;

	@Expose
	private float point_y;

	@Expose
	private float scale;

	@Expose
	private float wscale;

	@Expose
	private float hscale;

	/**
	 * Primitive ints, so position and subbox_count read 0 when the data lacks them.
	 */
	@Expose
	private int position;

	@Expose
	private int subbox_count;

	/**
	 * No default list is assigned, so this is null when the data has no entry for it.
	 */
	@Expose
	private List<BoxReplacer> boxReplacers;

	/**
	 * These five strings start as "" instead of null, so reading them before any setter runs gives
	 * an empty string.
	 */
	@Expose
	private String selectedgoodsid = "";

	@Expose
	private String selectedgoodsimg = "";

	@Expose
	private String selectedgoodsbtnimg = "";

	@Expose
	private String selectcolor = "";

	@Expose
	private String selectbizhi = "";

	/**
	 * Ints defaulting to 0 until setMovedpointx or setMovedpointy is called.
	 */
	@Expose
	private int movedpointx;

	@Expose
	private int movedpointy;

	public String getBox_id() {
		return box_id;
	}

	public String getName() {
		return name;
	}

	public String getType() {
		return type;
	}

	public String getLevel() {
		return level;
	}

	public String getCanbuy() {
		return canbuy;
	}

	public String getHasproduct() {
		return hasproduct;
	}

	public void setHasproduct(String hasproduct) {
		this.hasproduct = hasproduct;
	}

	public String getModel_id() {
		return model_id;
	}

	public void setModel_id(String model_id) {
		this.model_id = model_id;
	}

	public String getModel_img() {
		return model_img;
	}

	public String getBox_img() {
		return box_img;
	}

	public void setBox_img(String box_img) {
		this.box_img = box_img;
	}

	public float getPoint_x() {
		return point_x;
	}

	public void setPoint_x(float point_x) {
		this.point_x = point_x;
	}

	public float getPoint_y() {
		return point_y;
	}

	public float getScale() {
		return scale;
	}

	public float getWscale() {
		return wscale;
	}

	public float getHscale() {
		return hscale;
	}

	public int getPosition() {
		return position;
	}

	public int getSubbox_count() {
		return subbox_count;
	}

	public List<BoxReplacer> getBoxReplacers() {
		return boxReplacers;
	}

	public String getSelectedgoodsid() {
		return selectedgoodsid;
	}

	public void setSelectedgoodsid(String selectedgoodsid) {
		this.selectedgoodsid = selectedgoodsid;
	}

	public String getSelectedgoodsimg() {
		return selectedgoodsimg;
	}

	public void setSelectedgoodsimg(String selectedgoodsimg) {
		this.selectedgoodsimg = selectedgoodsimg;
	}

	public String getSelectedgoodsbtnimg() {
		return selectedgoodsbtnimg;
	}

	public void setSelectedgoodsbtnimg(String selectedgoodsbtnimg) {
		this.selectedgoodsbtnimg = selectedgoodsbtnimg;
	}

	public String getSelectcolor() {
		return selectcolor;
	}

	public void setSelectcolor(String selectcolor) {
		this.selectcolor = selectcolor;
	}

	public String getSelectbizhi() {
		return selectbizhi;
	}

	public void setSelectbizhi(String selectbizhi) {
		this.selectbizhi = selectbizhi;
	}

	public int getMovedpointx() {
		return movedpointx;
	}

	public void setMovedpointx(int movedpointx) {
		this.movedpointx = movedpointx;
	}

	public int getMovedpointy() {
		return movedpointy;
	}

	public void setMovedpointy(int movedpointy) {
		this.movedpointy = movedpointy;
	}
}
