/*
 * Serializable set of string addresses and ids that configure a template: a background split into
 * back, top, down and bottom parts, a matching set for modules, a font, a music track and a title.
 * Each field is read and written through its own accessor with no checks or derived values, so any
 * field left unset stays null, or 0 for titleId.
 */
package me.myfont.note.model;

import java.io.Serializable;

/**
 * 模版类
 *
 */
public class TemplateBaseInfo implements Serializable {

	private static final long serialVersionUID = 6457339376550784578L;
	/**
	 * The four back addresses and the four module addresses are independent fields; nothing ties a
	 * top part to its down or bottom part, so callers must set each one they rely on.
	 */
	private String backUrl;
	private String backTopUrl;
	private String backDownUrl;
	private String backBottomUrl;
	private String moduleBackUrl;
	private String moduleTopUrl;
	private String moduleDownUrl;
	private String moduleBottomUrl;
	/**
	 * The font, music and title each come as an id plus a link; the font and music also carry a
	 * name, whereas the title has none.
	 */
	private String fontId;
	private String fontLink;

	private String fontName;
	private String musicId;
	private String musicLink;
	private String musicName;
	/**
	 * titleId is the only int field; the other ids, fontId and musicId, are Strings.
	 */
	private int titleId;
	private String titleLink;

	public String getBackUrl() {
		return backUrl;
	}

	public void setBackUrl(String backUrl) {
		this.backUrl = backUrl;
	}

	public String getBackTopUrl() {
		return backTopUrl;
	}

	public void setBackTopUrl(String backTopUrl) {
		this.backTopUrl = backTopUrl;
	}

	public String getBackDownUrl() {
		return backDownUrl;
	}

	public void setBackDownUrl(String backDownUrl) {
		this.backDownUrl = backDownUrl;
	}

	public String getBackBottomUrl() {
		return backBottomUrl;
	}

	public void setBackBottomUrl(String backBottomUrl) {
		this.backBottomUrl = backBottomUrl;
	}

	public String getModuleBackUrl() {
		return moduleBackUrl;
	}

	public void setModuleBackUrl(String moduleBackUrl) {
		this.moduleBackUrl = moduleBackUrl;
	}

	public String getModuleTopUrl() {
		return moduleTopUrl;
	}

	public void setModuleTopUrl(String moduleTopUrl) {
		this.moduleTopUrl = moduleTopUrl;
	}

	public String getModuleDownUrl() {
		return moduleDownUrl;
	}

	public void setModuleDownUrl(String moduleDownUrl) {
		this.moduleDownUrl = moduleDownUrl;
	}

	public String getModuleBottomUrl() {
		return moduleBottomUrl;
	}

	public void setModuleBottomUrl(String moduleBottomUrl) {
		this.moduleBottomUrl = moduleBottomUrl;
	}

	public String getFontId() {
		return fontId;
	}

	public void setFontId(String fontId) {
		this.fontId = fontId;
	}

	public String getFontLink() {
		return fontLink;
	}

	public void setFontLink(String fontLink) {
		this.fontLink = fontLink;
	}

	public String getFontName() {
		return fontName;
	}

	public void setFontName(String fontName) {
		this.fontName = fontName;
	}

	public String getMusicId() {
		return musicId;
	}

	public void setMusicId(String musicId) {
		this.musicId = musicId;
	}

	public String getMusicLink() {
		return musicLink;
	}

	public void setMusicLink(String musicLink) {
		this.musicLink = musicLink;
	}

	public String getMusicName() {
		return musicName;
	}

	public void setMusicName(String musicName) {
		this.musicName = musicName;
	}

	public int getTitleId() {
		return titleId;
	}

	public void setTitleId(int titleId) {
		this.titleId = titleId;
	}

	public String getTitleLink() {
		return titleLink;
	}

	public void setTitleLink(String titleLink) {
		this.titleLink = titleLink;
	}

	@Override
	public String toString() {
		// Lists every field in declaration order, quoting all strings and leaving titleId bare.
		return "TemplateBaseInfo{" +
				"backUrl='" + backUrl + '\'' +
				", backTopUrl='" + backTopUrl + '\'' +
				", backDownUrl='" + backDownUrl + '\'' +
				", backBottomUrl='" + backBottomUrl + '\'' +
				", moduleBackUrl='" + moduleBackUrl + '\'' +
				", moduleTopUrl='" + moduleTopUrl + '\'' +
				", moduleDownUrl='" + moduleDownUrl + '\'' +
				", moduleBottomUrl='" + moduleBottomUrl + '\'' +
				", fontId='" + fontId + '\'' +
				", fontLink='" + fontLink + '\'' +
				", fontName='" + fontName + '\'' +
				", musicId='" + musicId + '\'' +
				", musicLink='" + musicLink + '\'' +
				", musicName='" + musicName + '\'' +
				", titleId=" + titleId +
				", titleLink='" + titleLink + '\'' +
				'}';
	}
}
