/*
 * Serializable holder for a list of path strings; the setter takes only an ArrayList, a
 * serializable type, and the getter hands back that same list.
 */
package com.sydevio.datebox.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class FilePath implements Serializable {

	private static final long serialVersionUID = 2686045221003061487L;
	
	private List<String> path;

	public List<String> getPath() {
		return path;
	}

	public void setPath(ArrayList<String> path) {
		this.path = path;
	}

}
