/*
 * Holds one physical reading as strings. An A1C value, two blood pressure values, a weight and
 * notes are stored with no parsing or checks.
 */
package com.torralio.ditto.physical;

/** A physical reading: A1C, blood pressure or weight, and its notes. Null means none. */
public class Physical {

	/**
	 * The two blood pressure parts are kept as separate strings.
	 */
	private String acValue, bpValue1, bpValue2, weight, notes;

	public String getAcValue() {
		return acValue;
	}

	public void setAcValue(String acValue) {
		this.acValue = acValue;
	}

	public String getBpValue1() {
		return bpValue1;
	}

	public void setBpValue1(String bpValue1) {
		this.bpValue1 = bpValue1;
	}

	public String getBpValue2() {
		return bpValue2;
	}

	public void setBpValue2(String bpValue2) {
		this.bpValue2 = bpValue2;
	}

	public String getWeight() {
		return weight;
	}

	public void setWeight(String weight) {
		this.weight = weight;
	}

	public String getNotes() {
		return notes;
	}

	public void setNotes(String notes) {
		this.notes = notes;
	}
}
