/*
 * Gson-decoded person entry from the category index reply, carrying an id, a name and an image
 * reference.
 */
package com.sydevio.datebox.entity;

import java.io.Serializable;

public class Human implements Serializable {

	private static final long serialVersionUID = -4530395890097866100L;

	private String id;
	private String name;
	private String image;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getImage() {
		return image;
	}

}
