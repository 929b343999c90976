/*
 * Maps one row of the city table, used for both provinces and their cities.
 */
package com.sydevio.datebox.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "city")
public class City {

	/**
	 * Ids come from the running counter in AddrDatabaseHelper.createDatabase, not from the
	 * database.
	 */
	@DatabaseField(id = true)
	private Integer id;
	/**
	 * 0 marks a province; a city holds its province's id, which is how the child cities of a
	 * province are looked up.
	 */
	@DatabaseField
	private Integer pid;
	@DatabaseField
	private String name;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public Integer getPid() {
		return pid;
	}

	public void setPid(Integer pid) {
		this.pid = pid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

}
