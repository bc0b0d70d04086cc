/*
 * Orders parts by ordernum parsed as an int; a non-numeric ordernum makes compare throw
 * NumberFormatException.
 */
package com.lorvelia.weishengjianzhuangxiu.utile;

import com.lorvelia.weishengjianzhuangxiu.bean.Part;

import java.util.Comparator;

/** 按 ordernum 从小到大排列零件 */
public class ComparatorPart implements Comparator<Part> {
	@Override
	public int compare(Part lhs, Part rhs) {
		return Integer.parseInt(lhs.getOrdernum()) - Integer.parseInt(rhs.getOrdernum());
	}
}
