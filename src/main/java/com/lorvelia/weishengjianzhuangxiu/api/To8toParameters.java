/*
 * Ordered holder of request fields and file attachments; To8toRequestInterfaceImp reads the "url"
 * and "requestype" entries as control keys and sends the rest as form fields.
 */
package com.lorvelia.weishengjianzhuangxiu.api;

import java.util.LinkedHashMap;
import java.util.Map;

public class To8toParameters {
	private Map<String, String> params = new LinkedHashMap<String, String>();
	private Map<String, FileItem> attachments = new LinkedHashMap<String, FileItem>();

	public void addParam(String key, String value) {
		// Adding the same key again replaces its value but keeps its first position, because
		// LinkedHashMap keeps insertion order.
		params.put(key, value);
	}

	public void addAttachment(String key, FileItem item) {
		attachments.put(key, item);
	}

	public Map<String, String> getParams() {
		return params;
	}

	public Map<String, FileItem> getAttachments() {
		return attachments;
	}
}
