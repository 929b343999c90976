/*
 * Payload of the index reply: the banner list and the date list, filled by Gson.
 */
package com.sydevio.datebox.entity;

import java.util.List;

public class IndexData {

	private List<Banner> bannerList;
	private List<Date> dateList;

	public List<Banner> getBannerList() {
		return bannerList;
	}

	public List<Date> getDateList() {
		return dateList;
	}

}
