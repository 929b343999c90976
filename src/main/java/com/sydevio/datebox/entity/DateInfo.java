/*
 * Serializable form data for a new post, which ContributeActivity fills and passes to the preview
 * screen as the "dateinfo" extra.
 */
package com.sydevio.datebox.entity;

import java.io.Serializable;
import java.util.List;

public class DateInfo implements Serializable {

	private static final long serialVersionUID = -595087636512092987L;

	private String title;
	/**
	 * pid and cid are the ids of the chosen parent and child activity types; each is left null
	 * when its spinner has no selection.
	 */
	private Integer pid;
	private Integer cid;
	private String happenCity;
	private String content;
	/**
	 * Before upload, each entry holds a local file path set through setFUrl, in the order the
	 * pictures were picked.
	 */
	private List<DateInfoImgs> imgs;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public Integer getPid() {
		return pid;
	}

	public void setPid(Integer pid) {
		this.pid = pid;
	}

	public Integer getCid() {
		return cid;
	}

	public void setCid(Integer cid) {
		this.cid = cid;
	}

	public String getHappenCity() {
		return happenCity;
	}

	public void setHappenCity(String happenCity) {
		this.happenCity = happenCity;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public List<DateInfoImgs> getImgs() {
		return imgs;
	}

	public void setImgs(List<DateInfoImgs> imgs) {
		this.imgs = imgs;
	}

}
