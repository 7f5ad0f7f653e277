/*
 * Plain serializable holder for one pendant placed on a page: integer position and size, an id, a
 * status string, a link address and a sort value. Each field has a getter and setter pair with no
 * checks, so unset ints stay 0 and unset strings stay null.
 */
package me.myfont.note.model;

import java.io.Serializable;

public class PagePendant implements Serializable {

	private int pendantHigh;
	private int pendantId;
	private int pendantLeft;
	private int pendantTop;
	private int pendantWide;
	/**
	 * status is kept as free text; nothing in this class restricts or interprets its values.
	 */
	private String status;
	private String pendantUrl; // 装饰物链接地址
	/**
	 * sort is stored exactly as given; this class never orders anything by it, so any ordering is
	 * left to the code that holds a list of these objects.
	 */
	private int sort;

	public int getPendantHigh() {
		return pendantHigh;
	}

	public void setPendantHigh(int pendantHigh) {
		this.pendantHigh = pendantHigh;
	}

	public int getPendantId() {
		return pendantId;
	}

	public void setPendantId(int pendantId) {
		this.pendantId = pendantId;
	}

	public int getPendantLeft() {
		return pendantLeft;
	}

	public void setPendantLeft(int pendantLeft) {
		this.pendantLeft = pendantLeft;
	}

	public int getPendantTop() {
		return pendantTop;
	}

	public void setPendantTop(int pendantTop) {
		this.pendantTop = pendantTop;
	}

	public int getPendantWide() {
		return pendantWide;
	}

	public void setPendantWide(int pendantWide) {
		this.pendantWide = pendantWide;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getPendantUrl() {
		return pendantUrl;
	}

	public void setPendantUrl(String pendantUrl) {
		this.pendantUrl = pendantUrl;
	}

	public int getSort() {
		return sort;
	}

	public void setSort(int sort) {
		this.sort = sort;
	}

	@Override
	public String toString() {
		return "PagePendant{" + "pendantHigh=" + pendantHigh + ", pendantId=" + pendantId + ", pendantLeft="
				+ pendantLeft + ", pendantTop=" + pendantTop + ", pendantWide=" + pendantWide + ", status='" + status
				+ '\'' + ", pendantUrl='" + pendantUrl + '\'' + ", sort=" + sort + '}';
	}
}
