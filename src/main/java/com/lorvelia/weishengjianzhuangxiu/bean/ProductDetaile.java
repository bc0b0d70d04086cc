/*
 * Product detail with name, info text and the list of ProductShop entries; BuyActivity appends
 * these shops to its own list.
 */
package com.lorvelia.weishengjianzhuangxiu.bean;

import com.google.gson.annotations.Expose;

import java.util.List;

public class ProductDetaile {

	@Expose
	private String proname;

	@Expose
	private String info;

	@Expose
	private List<ProductShop> shops;

	public String getProname() {
		return proname;
	}

	public String getInfo() {
		return info;
	}

	public List<ProductShop> getShops() {
		return shops;
	}
}
