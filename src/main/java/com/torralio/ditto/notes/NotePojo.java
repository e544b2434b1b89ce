/*
 * Holds strings for a note screen: a whole note with its clinic, clinician and time added, or just
 * one subject and its text. Only getters and setters are given; every field starts as null until
 * set.
 */
package com.torralio.ditto.notes;

/** A clinician note row, or one subject and text of its note. */
public class NotePojo {

	/**
	 * One type serves both uses, so a note row and a subject entry may each fill only some fields.
	 */
	private String notes, clinic, clinician, noteAddedTime, noteSubject, noteTxt;

	public String getNotes() {
		return notes;
	}

	public void setNotes(String notes) {
		this.notes = notes;
	}

	public String getClinic() {
		return clinic;
	}

	public void setClinic(String clinic) {
		this.clinic = clinic;
	}

	public String getClinician() {
		return clinician;
	}

	public void setClinician(String clinician) {
		this.clinician = clinician;
	}

	public String getNoteAddedTime() {
		return noteAddedTime;
	}

	public void setNoteAddedTime(String noteAddedTime) {
		this.noteAddedTime = noteAddedTime;
	}

	public String getNoteSubject() {
		return noteSubject;
	}

	public void setNoteSubject(String noteSubject) {
		this.noteSubject = noteSubject;
	}

	public String getNoteTxt() {
		return noteTxt;
	}

	public void setNoteTxt(String noteTxt) {
		this.noteTxt = noteTxt;
	}
}
