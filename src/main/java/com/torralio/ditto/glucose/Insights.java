/*
 * Holds one insight record as eight public string fields, each also reachable through a getter and
 * setter pair; nothing is validated or derived.
 */
package com.torralio.ditto.glucose;

public class Insights {

	public String title;
	public String description;
	public String refLink;
	public String category;
	public String intenalTiltle;
	public String internalUrl;
	public String externalUrl;
	public String extenalTiltle;

	/**
	 * Sets only the four core fields; the internal and external title and url fields stay null
	 * until their setters are called.
	 */
	public Insights(String title, String description, String refLink,
			String category) {
		this.title = title;
		this.description = description;
		this.refLink = refLink;
		this.category = category;

	}

	/**
	 * Leaves every field null, so callers fill the record through setters or direct field writes.
	 */
	public Insights() {

	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getRefLink() {
		return refLink;
	}

	public void setRefLink(String refLink) {
		this.refLink = refLink;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	/**
	 * Prints only title, description, refLink and category; the four internal and external fields
	 * are left out of the text.
	 */
	@Override
	public String toString() {
		return "insights [title=" + title + ", description=" + description
				+ ", refLink=" + refLink + ", category=" + category + "]";

	}

	public String getIntenalTiltle() {
		return intenalTiltle;
	}

	public void setIntenalTiltle(String intenalTiltle) {
		this.intenalTiltle = intenalTiltle;
	}

	public String getInternalUrl() {
		return internalUrl;
	}

	public void setInternalUrl(String internalUrl) {
		this.internalUrl = internalUrl;
	}

	public String getExtenalTiltle() {
		return extenalTiltle;
	}

	public void setExtenalTiltle(String extenalTiltle) {
		this.extenalTiltle = extenalTiltle;
	}

	public String getExternalUrl() {
		return externalUrl;
	}

	public void setExternalUrl(String externalUrl) {
		this.externalUrl = externalUrl;
	}

}
