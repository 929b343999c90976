/*
 * Payload of the getTalentList reply: a single talent list filled by Gson.
 */
package com.sydevio.datebox.entity;

import java.util.List;

public class TalentListData {

	private List<Talent> talentList;

	public List<Talent> getTalentList() {
		return talentList;
	}

}
