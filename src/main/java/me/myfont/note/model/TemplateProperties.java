/*
 * Serializable template entry for one text property: an int id, a propertyType string, a font id,
 * a float font size, a colour string and float left/top offsets, all through plain accessors.
 */
package me.myfont.note.model;

import java.io.Serializable;

public class TemplateProperties implements Serializable {

	private static final long serialVersionUID = -8596144782396532290L;
	private int propertyId;
	/**
	 * propertyType is a String here but an int in PageProperty, so moving values between the two
	 * needs a conversion, and non-numeric text cannot be carried over.
	 */
	private String propertyType;
	private String fontId;
	/**
	 * fontSize and the offsets are floats; PageProperty holds the same values as ints, so copying
	 * 14.5f there yields 14.
	 */
	private float fontSize;
	private String propertyColor;
	private float propertyLeft;
	private float propertyTop;

	public int getPropertyId() {
		return propertyId;
	}

	public void setPropertyId(int propertyId) {
		this.propertyId = propertyId;
	}

	public String getPropertyType() {
		return propertyType;
	}

	public void setPropertyType(String propertyType) {
		this.propertyType = propertyType;
	}

	public String getFontId() {
		return fontId;
	}

	public void setFontId(String fontId) {
		this.fontId = fontId;
	}

	public float getFontSize() {
		return fontSize;
	}

	public void setFontSize(float fontSize) {
		this.fontSize = fontSize;
	}

	public String getPropertyColor() {
		return propertyColor;
	}

	public void setPropertyColor(String propertyColor) {
		this.propertyColor = propertyColor;
	}

	public float getPropertyLeft() {
		return propertyLeft;
	}

	public void setPropertyLeft(float propertyLeft) {
		this.propertyLeft = propertyLeft;
	}

	public float getPropertyTop() {
		return propertyTop;
	}

	public void setPropertyTop(float propertyTop) {
		this.propertyTop = propertyTop;
	}

	@Override
	public String toString() {
		return "TemplateProperties{" +
				"propertyId=" + propertyId +
				", propertyType='" + propertyType + '\'' +
				", fontId='" + fontId + '\'' +
				", fontSize=" + fontSize +
				", propertyColor='" + propertyColor + '\'' +
				", propertyLeft=" + propertyLeft +
				", propertyTop=" + propertyTop +
				'}';
	}
}
