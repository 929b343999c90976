/*
 * A member both as an API result and as a row in the member table, with identity resting on the id
 * alone. Most fields have only getters because Gson and ORMLite fill them by reflection. fan and
 * collectType can also be changed locally.
 */
package com.sydevio.datebox.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "member")
public class Member implements Serializable {

	private static final long serialVersionUID = -4724280216049468389L;

	/**
	 * String primary key taken as given; ORMLite does not generate it.
	 */
	@DatabaseField(id = true)
	private String id;
	/**
	 * Stored with the member row; the authenticated JsonApi calls take it alongside the member id.
	 */
	@DatabaseField
	private String authToken;
	@DatabaseField
	private String nickname;
	@DatabaseField
	private String head;
	@DatabaseField
	private String gender;
	@DatabaseField
	private String city;
	@DatabaseField
	private String cityInfo;
	@DatabaseField
	private String fan;
	@DatabaseField
	private String article;
	/**
	 * A primitive, so it reads 0 when the JSON or the row lacks it.
	 */
	@DatabaseField
	private int collectType;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getAuthToken() {
		return authToken;
	}

	public String getNickname() {
		return nickname;
	}

	public String getHead() {
		return head;
	}

	public String getGender() {
		return gender;
	}

	public String getCity() {
		return city;
	}

	public String getCityInfo() {
		return cityInfo;
	}

	public String getFan() {
		return fan;
	}

	public void setFan(String fan) {
		this.fan = fan;
	}

	public String getArticle() {
		return article;
	}

	public int getCollectType() {
		return collectType;
	}

	public void setCollectType(int collectType) {
		this.collectType = collectType;
	}

	/**
	 * Matches on equal or both-null ids, so two copies of one member from separate replies compare
	 * equal.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof Member)) {
			return false;
		}
		String otherId = ((Member) o).id;
		return id == null ? otherId == null : id.equals(otherId);
	}

	/**
	 * Consistent with equals; a null id hashes to 0.
	 */
	@Override
	public int hashCode() {
		return id == null ? 0 : id.hashCode();
	}

}
