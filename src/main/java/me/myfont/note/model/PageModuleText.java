/*
 * Serializable layout and style for a text module: the text box position and size, its text in
 * boxCopy, color, font size, and bold, italic and underline settings. A second box with the zs
 * prefix has its own position, size and link. The style settings are Strings rather than booleans,
 * so any parsing of them is up to the caller.
 */
package me.myfont.note.model;

import java.io.Serializable;

public class PageModuleText implements Serializable{
	/**
	 * The only private field; the others have package access and can be changed directly by
	 * classes in me.myfont.note.model.
	 */
	private String boxColor;
	String boxCopy;
	int boxFontSize;
	int boxHigh;
	int boxLeft;
	int boxTop;
	int boxWide;
	/**
	 * Held as a String, like isItalic and isUnderline, and returned exactly as it was set.
	 */
	String isBold;
	String isItalic;
	String isUnderline;

	/**
	 * The zs box has its own position and size, set apart from the main box fields.
	 */
	int zsBoxHigh;
	int zsBoxLeft;
	int zsBoxTop;
	int zsBoxWide;

	String zsBoxUrl;

	public int getZsBoxHigh() {
		return zsBoxHigh;
	}

	public void setZsBoxHigh(int zsBoxHigh) {
		this.zsBoxHigh = zsBoxHigh;
	}

	public int getZsBoxLeft() {
		return zsBoxLeft;
	}

	public void setZsBoxLeft(int zsBoxLeft) {
		this.zsBoxLeft = zsBoxLeft;
	}

	public int getZsBoxTop() {
		return zsBoxTop;
	}

	public void setZsBoxTop(int zsBoxTop) {
		this.zsBoxTop = zsBoxTop;
	}

	public int getZsBoxWide() {
		return zsBoxWide;
	}

	public void setZsBoxWide(int zsBoxWide) {
		this.zsBoxWide = zsBoxWide;
	}

	public String getBoxColor() {
		return boxColor;
	}
	public void setBoxColor(String boxColor) {
		this.boxColor = boxColor;
	}
	public String getBoxCopy() {
		return boxCopy;
	}
	public void setBoxCopy(String boxCopy) {
		this.boxCopy = boxCopy;
	}

	public String getIsBold() {
		return isBold;
	}

	public void setIsBold(String isBold) {
		this.isBold = isBold;
	}

	public String getIsItalic() {
		return isItalic;
	}

	public void setIsItalic(String isItalic) {
		this.isItalic = isItalic;
	}

	public String getIsUnderline() {
		return isUnderline;
	}

	public void setIsUnderline(String isUnderline) {
		this.isUnderline = isUnderline;
	}

	public String getZsBoxUrl() {
		return zsBoxUrl;
	}

	public void setZsBoxUrl(String zsBoxUrl) {
		this.zsBoxUrl = zsBoxUrl;
	}

	public int getBoxFontSize() {
		return boxFontSize;
	}
	public void setBoxFontSize(int boxFontSize) {
		this.boxFontSize = boxFontSize;
	}
	public int getBoxHigh() {
		return boxHigh;
	}
	public void setBoxHigh(int boxHigh) {
		this.boxHigh = boxHigh;
	}
	public int getBoxLeft() {
		return boxLeft;
	}
	public void setBoxLeft(int boxLeft) {
		this.boxLeft = boxLeft;
	}
	public int getBoxTop() {
		return boxTop;
	}
	public void setBoxTop(int boxTop) {
		this.boxTop = boxTop;
	}
	public int getBoxWide() {
		return boxWide;
	}
	public void setBoxWide(int boxWide) {
		this.boxWide = boxWide;
	}

	/**
	 * Leaves out the four zs position and size ints but includes zsBoxUrl, so the output shows
	 * where the zs box links to but not where it sits.
	 */
	@Override
	public String toString() {
		return "PageModuleText{" +
				"boxColor='" + boxColor + '\'' +
				", boxCopy='" + boxCopy + '\'' +
				", isBold='" + isBold + '\'' +
				", isItalic='" + isItalic + '\'' +
				", isUnderline='" + isUnderline + '\'' +
				", zsBoxUrl='" + zsBoxUrl + '\'' +
				", boxFontSize=" + boxFontSize +
				", boxHigh=" + boxHigh +
				", boxLeft=" + boxLeft +
				", boxTop=" + boxTop +
				", boxWide=" + boxWide +
				'}';
	}
}
