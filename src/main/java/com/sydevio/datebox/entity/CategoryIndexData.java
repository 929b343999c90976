/*
 * Payload of the getCategoryIndex reply, holding the topic, human and talent lists that Gson fills
 * by field name; any list absent from the JSON stays null.
 */
package com.sydevio.datebox.entity;

import java.util.List;

public class CategoryIndexData {

	private List<Topic> topicList;
	private List<Human> humanList;
	private List<Talent> talentList;

	public List<Topic> getTopicList() {
		return topicList;
	}

	public List<Human> getHumanList() {
		return humanList;
	}

	public List<Talent> getTalentList() {
		return talentList;
	}

}
