/*
 * Gson-decoded item for a listed date post, whose identity rests on the id alone. Fields are
 * filled by reflection from JSON keys of the same name, which is why some keep snake_case names
 * such as good_type and city_info. It is Serializable, as are the ActiveType and Member objects it
 * holds, so the whole object graph can be serialized.
 */
package com.sydevio.datebox.entity;

import java.io.Serializable;

public class Date implements Serializable {

	private static final long serialVersionUID = 5596208291842298288L;

	/**
	 * The only field equals and hashCode look at.
	 */
	private String id;
	private String title;
	private String name;
	private String image;
	private String bannerImg;
	private String smallImg;
	private String praise;
	private int good_type;
	private int collectType;
	/**
	 * Boxed so that a value missing from the JSON stays null rather than becoming 0; the same
	 * holds for days and visit.
	 */
	private Long createTime;
	private String happenCityName;
	private Integer days;
	private Integer visit;
	/**
	 * ptype and ctype are full ActiveType objects nested in the reply, not ids.
	 */
	private ActiveType ptype;
	private ActiveType ctype;
	private Member member;
	private String memberId;
	private String author;
	private String city_info;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public String getName() {
		return name;
	}

	public String getImage() {
		return image;
	}

	public String getBannerImg() {
		return bannerImg;
	}

	public String getSmallImg() {
		return smallImg;
	}

	public String getPraise() {
		return praise;
	}

	public void setPraise(String praise) {
		this.praise = praise;
	}

	public int getGood_type() {
		return good_type;
	}

	public void setGood_type(int good_type) {
		this.good_type = good_type;
	}

	public int getCollectType() {
		return collectType;
	}

	public Long getCreateTime() {
		return createTime;
	}

	public String getHappenCityName() {
		return happenCityName;
	}

	public Integer getDays() {
		return days;
	}

	public Integer getVisit() {
		return visit;
	}

	public ActiveType getPtype() {
		return ptype;
	}

	public ActiveType getCtype() {
		return ctype;
	}

	public Member getMember() {
		return member;
	}

	public String getMemberId() {
		return memberId;
	}

	public String getAuthor() {
		return author;
	}

	public String getCity_info() {
		return city_info;
	}

	/**
	 * Two Dates match when their ids are equal or both null. A Banner and a Date with the same id
	 * also match, as instanceof accepts subclasses.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof Date)) {
			return false;
		}
		String otherId = ((Date) o).id;
		return id == null ? otherId == null : id.equals(otherId);
	}

	/**
	 * Agrees with equals: a null id hashes to 0, so all id-less Dates share one bucket.
	 */
	@Override
	public int hashCode() {
		return id == null ? 0 : id.hashCode();
	}

}
