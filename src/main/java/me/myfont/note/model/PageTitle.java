/*
 * Serializable holder for a page title layout: integer geometry for the title and for the box
 * around it, a style id, and three string addresses for the style, its preview and the box style.
 * Fields are package-private, so classes in the same package can read or write them directly as
 * well as through the accessors, which do no checks.
 */
package me.myfont.note.model;

import java.io.Serializable;

public class PageTitle implements Serializable {

	/**
	 * 标题方框高度
	 */
	int titleBoxHigh;
	/**
	 * 标题方框左边距
	 */
	int titleBoxLeft;
	/**
	 * 标题方框上边距
	 */
	int titleBoxTop;
	/**
	 * 标题方框宽度
	 */
	int titleBoxWide;
	/**
	 * 标题高度
	 */
	int titleHigh;
	/**
	 * 标题样式ID
	 */
	int titleId;
	/**
	 * 标题左边距
	 */
	int titleLeft;
	/**
	 * 标题上边距
	 */
	int titleTop;
	/**
	 * 标题宽度
	 */
	int titleWide;
	/**
	 * 标题样式路径
	 */
	String titleUrl;
	/**
	 * 标题样式预览图路径
	 */
	String titleThum;
	/**
	 * 用户标题框样式Url
	 */
	String titleBoxUrl;

	/**
	 * Box geometry and title geometry are stored separately, so a caller moving the title must
	 * update both sets itself; nothing here keeps them consistent.
	 */
	public int getTitleBoxHigh() {
		return titleBoxHigh;
	}

	public void setTitleBoxHigh(int titleBoxHigh) {
		this.titleBoxHigh = titleBoxHigh;
	}

	public int getTitleBoxLeft() {
		return titleBoxLeft;
	}

	public void setTitleBoxLeft(int titleBoxLeft) {
		this.titleBoxLeft = titleBoxLeft;
	}

	public int getTitleBoxTop() {
		return titleBoxTop;
	}

	public void setTitleBoxTop(int titleBoxTop) {
		this.titleBoxTop = titleBoxTop;
	}

	public int getTitleBoxWide() {
		return titleBoxWide;
	}

	public void setTitleBoxWide(int titleBoxWide) {
		this.titleBoxWide = titleBoxWide;
	}

	public int getTitleHigh() {
		return titleHigh;
	}

	public void setTitleHigh(int titleHigh) {
		this.titleHigh = titleHigh;
	}

	public int getTitleId() {
		return titleId;
	}

	public void setTitleId(int titleId) {
		this.titleId = titleId;
	}

	public int getTitleLeft() {
		return titleLeft;
	}

	public void setTitleLeft(int titleLeft) {
		this.titleLeft = titleLeft;
	}

	public int getTitleTop() {
		return titleTop;
	}

	public void setTitleTop(int titleTop) {
		this.titleTop = titleTop;
	}

	public int getTitleWide() {
		return titleWide;
	}

	public void setTitleWide(int titleWide) {
		this.titleWide = titleWide;
	}

	/**
	 * titleUrl and titleThum are independent strings; setting one does not fill the other.
	 */
	public String getTitleUrl() {
		return titleUrl;
	}

	public void setTitleUrl(String titleUrl) {
		this.titleUrl = titleUrl;
	}

	public String getTitleThum() {
		return titleThum;
	}

	public void setTitleThum(String titleThum) {
		this.titleThum = titleThum;
	}

	public String getTitleBoxUrl() {
		return titleBoxUrl;
	}

	public void setTitleBoxUrl(String titleBoxUrl) {
		this.titleBoxUrl = titleBoxUrl;
	}

	@Override
	public String toString() {
		// Covers all twelve fields in declaration order; numbers print bare and strings inside
		// single quotes.
		return "PageTitle{" + "titleBoxHigh=" + titleBoxHigh + ", titleBoxLeft=" + titleBoxLeft + ", titleBoxTop="
				+ titleBoxTop + ", titleBoxWide=" + titleBoxWide + ", titleHigh=" + titleHigh + ", titleId=" + titleId
				+ ", titleLeft=" + titleLeft + ", titleTop=" + titleTop + ", titleWide=" + titleWide + ", titleUrl='"
				+ titleUrl + '\'' + ", titleThum='" + titleThum + '\'' + ", titleBoxUrl='" + titleBoxUrl + '\'' + '}';
	}
}
