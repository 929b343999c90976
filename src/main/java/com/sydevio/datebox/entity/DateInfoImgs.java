/*
 * Serializable holder for one image URL string, read and written through a getter and setter and
 * echoed in toString.
 */
package com.sydevio.datebox.entity;

import java.io.Serializable;

public class DateInfoImgs implements Serializable{

	private static final long serialVersionUID = -3205221881565843287L;
	
	private String FUrl;

	public String getFUrl() {
		return FUrl;
	}

	public void setFUrl(String fUrl) {
		FUrl = fUrl;
	}

	@Override
	public String toString() {
		return "DateInfoImgs [FUrl=" + FUrl + "]";
	}

}
