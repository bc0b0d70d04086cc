/*
 * Groups Goods under a factory name; setGoods can replace the list after parsing.
 */
package com.lorvelia.weishengjianzhuangxiu.bean;

import com.google.gson.annotations.Expose;

import java.util.List;

public class Factory {

	@Expose
	private String factory_name;

	@Expose
	private List<Goods> goods;

	public String getFactory_name() {
		return factory_name;
	}

	public List<Goods> getGoods() {
		return goods;
	}

	public void setGoods(List<Goods> goods) {
		this.goods = goods;
	}
}
