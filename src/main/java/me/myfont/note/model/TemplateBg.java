/*
 * Serializable description of one background choice, either remote (id, name, address, preview
 * address) or local (resource id and colour). It also carries an isLocal flag, a selection flag
 * and a category id. The accessors only store and return values.
 */
package me.myfont.note.model;

import java.io.Serializable;

public class TemplateBg implements Serializable {

	private static final long serialVersionUID = 7574876274901655276L;
	private String bgId;
	private String bgName;
	private String bgUrl;
	private String bgThum;
	/**
	 * isLocal decides nothing inside this class; the address fields and localResId can both be set
	 * at once, and nothing here clears the other kind's fields when the flag changes.
	 */
	private boolean isLocal; // 是否是本地的背景
	private int localResId; // 本地背景资源图
	private String color; // 本地背景资源颜色
	private boolean isSelected;
	/**
	 * categoryId stays 0 when never set.
	 */
	private int categoryId;

	public String getBgId() {
		return bgId;
	}

	public void setBgId(String bgId) {
		this.bgId = bgId;
	}

	public boolean isSelected() {
		return isSelected;
	}

	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}

	public int getLocalResId() {
		return localResId;
	}

	public void setLocalResId(int localResId) {
		this.localResId = localResId;
	}

	public boolean isLocal() {
		return isLocal;
	}

	public int getCategoryId() {
		return categoryId;
	}

	public void setCategoryId(int categoryId) {
		this.categoryId = categoryId;
	}

	public void setLocal(boolean isLocal) {
		this.isLocal = isLocal;
	}

	public String getBgName() {
		return bgName;
	}

	public void setBgName(String bgName) {
		this.bgName = bgName;
	}

	public String getBgUrl() {
		return bgUrl;
	}

	public void setBgUrl(String bgUrl) {
		this.bgUrl = bgUrl;
	}

	public String getBgThum() {
		return bgThum;
	}

	public void setBgThum(String bgThum) {
		this.bgThum = bgThum;
	}

	public String getColor() {
		return color;
	}

	public void setColor(String color) {
		this.color = color;
	}

	@Override
	public String toString() {
		return "TemplateBg{" +
				"bgId='" + bgId + '\'' +
				", bgName='" + bgName + '\'' +
				", bgUrl='" + bgUrl + '\'' +
				", bgThum='" + bgThum + '\'' +
				", isLocal=" + isLocal +
				", localResId=" + localResId +
				", color='" + color + '\'' +
				", isSelected=" + isSelected +
				", categoryId=" + categoryId +
				'}';
	}
}
