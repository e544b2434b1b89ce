package com.torralio.ditto.glucose;

/** A note tag in NotesList, and whether it is picked. */
public class Notes {

	private final String title;
	private boolean selected;

	public Notes(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
