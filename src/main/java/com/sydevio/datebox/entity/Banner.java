/*
 * A Date with an added type and url. It inherits Date's id-based equality, so it equals any Date
 * sharing its id.
 */
package com.sydevio.datebox.entity;

public class Banner extends Date {

	private static final long serialVersionUID = 7802462336906695013L;

	private String type;
	private String url;

	public String getType() {
		return type;
	}

	public String getUrl() {
		return url;
	}

}
