/*
 * Maps Member's fields to the currentMember table, which DateBoxDao keeps to a single row.
 */
package com.sydevio.datebox.entity;

import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "currentMember")
public class CurrentMember extends Member implements Serializable  {

	private static final long serialVersionUID = 3452978471250898962L;
}
