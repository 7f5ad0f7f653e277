/*
 * Serializable bean for one text property of a page: font id and link, font size, colour, a page
 * background string, a pageCartoon int, a type int and left/top offsets in whole ints. Fields are
 * set and read through plain accessors; nothing validates them, so ints default to 0 and strings
 * to null.
 */
package me.myfont.note.model;

import java.io.Serializable;

public class PageProperty implements Serializable {

	private String fontId;
	private String pageBack;
	private String propertyColor;
	/**
	 * fontSize and the offsets are ints here, while TemplateProperties keeps them as floats, so
	 * copying from that class drops the fraction.
	 */
	private int fontSize;
	private int pageCartoon;
	private int propertyType;
	private int propertyLeft;
	private int propertyTop;
	private String fontLink;

	/**
	 * 左边距
	 */
	public int getPropertyLeft() {
		return propertyLeft;
	}

	public void setPropertyLeft(int propertyLeft) {
		this.propertyLeft = propertyLeft;
	}

	/**
	 * 上边距
	 */
	public int getPropertyTop() {
		return propertyTop;
	}

	public void setPropertyTop(int propertyTop) {
		this.propertyTop = propertyTop;
	}

	public String getFontLink() {
		return fontLink;
	}

	public void setFontLink(String fontLink) {
		this.fontLink = fontLink;
	}

	public String getFontId() {
		return fontId;
	}

	public void setFontId(String fontId) {
		this.fontId = fontId;
	}

	public String getPageBack() {
		return pageBack;
	}

	public void setPageBack(String pageBack) {
		this.pageBack = pageBack;
	}

	/**
	 * 字体颜色
	 */
	public String getPropertyColor() {
		return propertyColor;
	}

	public void setPropertyColor(String propertyColor) {
		this.propertyColor = propertyColor;
	}

	public int getFontSize() {
		return fontSize;
	}

	public void setFontSize(int fontSize) {
		this.fontSize = fontSize;
	}

	public int getPageCartoon() {
		return pageCartoon;
	}

	public void setPageCartoon(int pageCartoon) {
		this.pageCartoon = pageCartoon;
	}

	/**
	 * 设置类型
	 */
	public int getPropertyType() {
		return propertyType;
	}

	public void setPropertyType(int propertyType) {
		this.propertyType = propertyType;
	}

	@Override
	public String toString() {
		// Prints every field, quoting the string ones, so a null string shows as null inside
		// single quotes.
		return "PageProperty{" + "fontId='" + fontId + '\'' + ", pageBack='" + pageBack + '\'' + ", propertyColor='"
				+ propertyColor + '\'' + ", fontSize=" + fontSize + ", pageCartoon=" + pageCartoon + ", propertyType="
				+ propertyType + ", propertyLeft=" + propertyLeft + ", propertyTop=" + propertyTop + ", fontLink='"
				+ fontLink + '\'' + '}';
	}
}
