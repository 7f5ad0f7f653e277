/*
 * Serializable template entry for one pendant: an int id, a name, a cartoonType string, and its
 * left, top, width and height as floats. Plain accessors only; no field is checked or derived.
 */
package me.myfont.note.model;

import java.io.Serializable;

public class TemplatePendant implements Serializable {
	private static final long serialVersionUID = -4403994888405208312L;

	private int pendantId;
	private String pendantName;
	/**
	 * 卡通类型
	 */
	private String cartoonType;
	/**
	 * Position and size are floats here, while PagePendant stores them as ints, so converting to a
	 * PagePendant needs a cast that drops the fraction; for example, 12.7f becomes 12.
	 */
	private float pendantLeft; // 装饰物左边距
	private float pendantTop; // 装饰物上边距
	private float pendantWide; // 装饰物宽度
	private float pendantHigh; // 装饰物高度

	public int getPendantId() {
		return pendantId;
	}

	public void setPendantId(int pendantId) {
		this.pendantId = pendantId;
	}

	public String getPendantName() {
		return pendantName;
	}

	public void setPendantName(String pendantName) {
		this.pendantName = pendantName;
	}

	/**
	 * cartoonType is a String, whereas PageProperty and TabPage keep pageCartoon as an int.
	 */
	public String getCartoonType() {
		return cartoonType;
	}

	public void setCartoonType(String cartoonType) {
		this.cartoonType = cartoonType;
	}

	public float getPendantLeft() {
		return pendantLeft;
	}

	public void setPendantLeft(float pendantLeft) {
		this.pendantLeft = pendantLeft;
	}

	public float getPendantTop() {
		return pendantTop;
	}

	public void setPendantTop(float pendantTop) {
		this.pendantTop = pendantTop;
	}

	public float getPendantWide() {
		return pendantWide;
	}

	public void setPendantWide(float pendantWide) {
		this.pendantWide = pendantWide;
	}

	public float getPendantHigh() {
		return pendantHigh;
	}

	public void setPendantHigh(float pendantHigh) {
		this.pendantHigh = pendantHigh;
	}

	@Override
	public String toString() {
		return "TemplatePendant{" +
				"pendantId=" + pendantId +
				", pendantName='" + pendantName + '\'' +
				", cartoonType='" + cartoonType + '\'' +
				", pendantLeft=" + pendantLeft +
				", pendantTop=" + pendantTop +
				", pendantWide=" + pendantWide +
				", pendantHigh=" + pendantHigh +
				'}';
	}
}
