/*
 * Serializable pair of a pendant id and address, both strings, with plain accessors and a toString
 * for logging.
 */
package me.myfont.note.model;

import java.io.Serializable;

public class Sticker implements Serializable {

	private static final long serialVersionUID = -5139137396431529051L;
	/**
	 * pendantId is a String here, while PagePendant and TemplatePendant hold it as an int.
	 */
	private String pendantId;// 静态装饰物ID
	private String pendantUrl;// 静态装饰物路径

	public String getPendantId() {
		return pendantId;
	}

	public void setPendantId(String pendantId) {
		this.pendantId = pendantId;
	}

	public String getPendantUrl() {
		return pendantUrl;
	}

	public void setPendantUrl(String pendantUrl) {
		this.pendantUrl = pendantUrl;
	}

	@Override
	public String toString() {
		return "Sticker{" +
				"pendantId='" + pendantId + '\'' +
				", pendantUrl='" + pendantUrl + '\'' +
				'}';
	}
}
