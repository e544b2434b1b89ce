package com.torralio.gcmeter;

/**
 * The Class that hold the data from one
 * glucose meter measure.
*/
public class BmdtGlucoseRecord {
	/** Date of the measurement and time. */
	private String date;

	/** Value of the measurement. */
	private int value;

	/** Note entered by the user. */
	private String note;

	/**
	 * The Constructor.
	 *
	 * @param date Date of the measurement and time
	 * @param value Value of the measurement
	 * @param note Note entered by the user
	 */
	BmdtGlucoseRecord(String date, int value, String note) {
		// Every field goes through its setter, so any rule later added to a setter also covers
		// construction.
		super();
		setDate(date);
		setValue(value);
		setNote(note);
	}

	/**
	 * Sets the date.
	 *
	 * @param date the new date
	 */
	void setDate(String date) {
		this.date = date;
	}

	/**
	 * Sets the value.
	 *
	 * @param value the new value
	 */
	void setValue(int value) {
		this.value = value;
	}

	/**
	 * Sets the note.
	 *
	 * @param note the new note
	 */
	void setNote(String note) {
		this.note = note;
	}

	/**
	 * Gets the date.
	 *
	 * @return the date
	 */
	public String getDate() {
		return date;
	}

	/**
	 * Gets the value.
	 *
	 * @return the value
	 */
	public int getValue() {
		return value;
	}

	/**
	 * Gets the note.
	 *
	 * @return the note
	 */
	public String getNote() {
		return note;
	}

	/**
	 * Gets the EventType.
	 *
	 * @return the Event Type (0 unknown, 1 before meal, 2 after meal)
	 */
	public int getEventType() {
		// Prefix match, case-sensitive, with "Before Meal" tested first. Example: "After Meal,
		// tired" gives 2, and "after meal" gives 0.
		int eventType = 0;

		String notes = getNote();
		if (notes != null && !notes.equals("")) {
			if ((notes.length() >= "Before Meal".length()) &&
				(notes.substring(0, "Before Meal".length()).
						equals("Before Meal"))) {
				eventType = 1;
			}
			else if((notes.length() >= "After Meal".length()) &&
				(notes.substring(0,"After Meal".length()).
						equals("After Meal"))) {
				eventType = 2;
			}
		}

		return eventType;
	}

	/**
	 * Gets the comment. This is basically the full text attached in the notes
	 * for this record, except the portions that have the Event Type information.
 	 *
	 * @return the comment
	 */
	public String getComment() {
		String comment = "";

		String notes = getNote();
		if (notes != null && !notes.equals("")) {
			// These notes are in the form Before Meal, After Meal, Comment1, Comment2,... CommentN
			// We basically get the comment by doing a lastindexOf ','
			int commaIndex = notes.lastIndexOf(",");
			// With no comma, lastIndexOf gives -1, so the whole note is returned trimmed. Example:
			// "After Meal" yields "After Meal", while "After Meal, tired" yields "tired".
			comment = notes.substring(commaIndex + 1).trim();
		}

		return comment;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	public String toString() {
		return date + " : " + value + " : " + note;
	}
}
