/*
 * Mutable record for one suggested meal, holding id, patientid, clinicid and cilnicianid, plus
 * meal name, food list, meal type, a deleted marker and snap, all as Strings. Accessors pass
 * values straight through, and toString prints every field, with null ones shown as null.
 */
package com.torralio.ditto.newfoodevent;

public class SuggestedList {
	/**
	 * Even the id is a String, so ordering or numeric comparison needs parsing by the caller.
	 */
	private String id;
	private String patientid;
	private String clinicid;
	private String cilnicianid;
	private String mealname;
	private String foodlist;
	/**
	 * Held as text rather than a boolean; the class does not interpret its value.
	 */
	private String isUserDeleted;
	private String mealtype;

	private String snap;





	public String getIsUserDeleted() {
		return isUserDeleted;
	}

	public void setIsUserDeleted(String isUserDeleted) {
		this.isUserDeleted = isUserDeleted;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getPatientid() {
		return patientid;
	}

	public void setPatientid(String patientid) {
		this.patientid = patientid;
	}

	public String getClinicid() {
		return clinicid;
	}

	public void setClinicid(String clinicid) {
		this.clinicid = clinicid;
	}

	public String getCilnicianid() {
		return cilnicianid;
	}

	public void setCilnicianid(String cilnicianid) {
		this.cilnicianid = cilnicianid;
	}

	public String getMealname() {
		return mealname;
	}

	public void setMealname(String mealname) {
		this.mealname = mealname;
	}

	public String getFoodlist() {
		return foodlist;
	}

	public void setFoodlist(String foodlist) {
		this.foodlist = foodlist;
	}

	@Override
	public String toString() {
		return "SuggestedList [id=" + id + ", patientid=" + patientid
				+ ", clinicid=" + clinicid + ", cilnicianid=" + cilnicianid
				+ ", mealname=" + mealname + ", foodlist=" + foodlist
				+ ", mealtype=" + mealtype + ", snap=" + snap
				+ ", isUserDeleted=" + isUserDeleted + "]";
	}

	public String getMealtype() {
		return mealtype;
	}

	public void setMealtype(String mealtype) {
		this.mealtype = mealtype;
	}

	public String getSnap() {
		return snap;
	}

	public void setSnap(String snap) {
		this.snap = snap;
	}
}
