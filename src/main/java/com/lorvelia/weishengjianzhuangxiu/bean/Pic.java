/*
 * Picture entry whose filename and commentnumber are marked @Expose, while id and mtitle are set
 * only through setters; BigPicFragment builds its image address from filename.
 */
package com.lorvelia.weishengjianzhuangxiu.bean;

import com.google.gson.annotations.Expose;

public class Pic {

	@Expose
	private String filename;

	@Expose
	private String commentnumber;

	/**
	 * Has setId but no getter in this class.
	 */
	private String id;

	private String mtitle;

	public String getFilename() {
		return filename;
	}

	public void setFilename(String filename) {
		this.filename = filename;
	}

	public String getCommentnumber() {
		return commentnumber;
	}

	public void setCommentnumber(String commentnumber) {
		this.commentnumber = commentnumber;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getMtitle() {
		return mtitle;
	}

	public void setMtitle(String mtitle) {
		this.mtitle = mtitle;
	}
}
