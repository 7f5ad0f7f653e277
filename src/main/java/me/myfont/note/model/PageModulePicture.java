/*
 * Serializable geometry for a picture module. It describes the box that frames the image (left,
 * top, wide, high, and its own link imageBoxUrl) and the image placed in that box (id, left, top,
 * wide, high). It also carries the link of the module image. Every int defaults to 0 and every
 * String to null until set.
 */
package me.myfont.note.model;

import java.io.Serializable;

public class PageModulePicture implements Serializable{
	/**
	 * The fields have package access, so other classes in me.myfont.note.model can read or write
	 * them without going through the accessors.
	 */
	int imageBoxHigh;
	int imageBoxLeft;
	int imageBoxTop;
	int imageBoxWide;
	int imageHigh;
	int imageId;
	int imageLeft;
	int imageTop;
	int imageWide;
	String moduleImage;
	/**
	 * Set only through setImageBoxUrl or package access; it is the single field that toString
	 * leaves out.
	 */
	String imageBoxUrl;

	public String getImageBoxUrl() {
		return imageBoxUrl;
	}

	public void setImageBoxUrl(String imageBoxUrl) {
		this.imageBoxUrl = imageBoxUrl;
	}

	public int getImageBoxHigh() {
		return imageBoxHigh;
	}
	public void setImageBoxHigh(int imageBoxHigh) {
		this.imageBoxHigh = imageBoxHigh;
	}
	public int getImageBoxLeft() {
		return imageBoxLeft;
	}
	public void setImageBoxLeft(int imageBoxLeft) {
		this.imageBoxLeft = imageBoxLeft;
	}
	public int getImageBoxTop() {
		return imageBoxTop;
	}
	public void setImageBoxTop(int imageBoxTop) {
		this.imageBoxTop = imageBoxTop;
	}
	public int getImageBoxWide() {
		return imageBoxWide;
	}
	public void setImageBoxWide(int imageBoxWide) {
		this.imageBoxWide = imageBoxWide;
	}
	public int getImageHigh() {
		return imageHigh;
	}
	public void setImageHigh(int imageHigh) {
		this.imageHigh = imageHigh;
	}

	public int getImageId() {
		return imageId;
	}

	public void setImageId(int imageId) {
		this.imageId = imageId;
	}

	public int getImageLeft() {
		return imageLeft;
	}
	public void setImageLeft(int imageLeft) {
		this.imageLeft = imageLeft;
	}
	public int getImageTop() {
		return imageTop;
	}
	public void setImageTop(int imageTop) {
		this.imageTop = imageTop;
	}
	public int getImageWide() {
		return imageWide;
	}
	public void setImageWide(int imageWide) {
		this.imageWide = imageWide;
	}
	public String getModuleImage() {
		return moduleImage;
	}
	public void setModuleImage(String moduleImage) {
		this.moduleImage = moduleImage;
	}
	/**
	 * Lists every field except imageBoxUrl, so log output shows no box link.
	 */
	@Override
	public String toString() {
		return "PageModulePicture{" +
				"imageBoxHigh=" + imageBoxHigh +
				", imageBoxLeft=" + imageBoxLeft +
				", imageBoxTop=" + imageBoxTop +
				", imageBoxWide=" + imageBoxWide +
				", imageHigh=" + imageHigh +
				", imageId=" + imageId +
				", imageLeft=" + imageLeft +
				", imageTop=" + imageTop +
				", imageWide=" + imageWide +
				", moduleImage='" + moduleImage + '\'' +
				'}';
	}


}
