/*
 * Rejects paths whose absolute path ends with ".txt" and accepts all others, directories included.
 */
package com.lorvelia.weishengjianzhuangxiu.utile;

import java.io.File;
import java.io.FileFilter;

public class CaseFileFilter implements FileFilter {

	@Override
	public boolean accept(File pathname) {
		if(pathname.getAbsolutePath().endsWith(".txt")) {
			return false;
		}else {
			return true;
		}
	}
	
}
