/*
 * A Member subtype that adds no fields of its own, only a serial version id.
 */
package com.sydevio.datebox.entity;

import java.io.Serializable;

public class Talent  extends Member implements Serializable {

	private static final long serialVersionUID = 1677068891892586675L;

}
