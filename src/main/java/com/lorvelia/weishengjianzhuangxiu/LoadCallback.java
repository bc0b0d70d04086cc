/*
 * Callback receiving a loaded Filter list together with an integer type.
 */
package com.lorvelia.weishengjianzhuangxiu;

import com.lorvelia.weishengjianzhuangxiu.bean.Filter;

import java.util.List;

public interface LoadCallback {
	public void callback(List<Filter> alldatas, int type);
}
