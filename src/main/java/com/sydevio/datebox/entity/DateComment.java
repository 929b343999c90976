/*
 * A comment as decoded from getDateComment, with its author and its replies.
 */
package com.sydevio.datebox.entity;

import java.util.List;

public class DateComment {

	private String id;
	private Member member;
	private String content;
	private Long createTime;
	/**
	 * Each reply is itself a DateComment with its own child list, so a thread can nest to any
	 * depth; the list is null when the JSON has none.
	 */
	private List<DateComment> child;

	public String getId() {
		return id;
	}

	public Member getMember() {
		return member;
	}

	public String getContent() {
		return content;
	}

	public Long getCreateTime() {
		return createTime;
	}

	public List<DateComment> getChild() {
		return child;
	}

}
