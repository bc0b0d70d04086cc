/*
 * Wraps a File for upload, giving its bare name and reading its whole content into memory through
 * commons-io FileUtils.
 */
package com.lorvelia.weishengjianzhuangxiu.api;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.IOException;

public class FileItem {
	private File file;

	public FileItem(File file) {
		this.file = file;
	}

	public String getFileName() {
		return file.getName();
	}

	/**
	 * Reads the full file again on each call; a missing or unreadable file throws IOException.
	 */
	public byte[] getContent() throws IOException {
		return FileUtils.readFileToByteArray(file);
	}
}
