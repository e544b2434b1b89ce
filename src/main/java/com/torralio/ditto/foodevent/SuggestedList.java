/*
 * Plain String record that links a meal name, food list, meal type and snap to id, patient, clinic
 * and clinician ids. Each accessor reads or overwrites one field without validating or parsing it,
 * so the format of foodlist is whatever its writer chose.
 */
package com.torralio.ditto.foodevent;

public class SuggestedList {
    /**
     * Every field starts null until set, and no setter rejects null or empty values.
     */
    private String id;
    private String patientid;
    private String clinicid;
    private String cilnicianid;
    private String mealname;
    private String foodlist;
    private String mealtype;
    private String snap;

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
        // Leaves out id, mealtype and snap, so two objects that differ only in those fields print
        // identically.
        return "SuggestedList [patientid=" + patientid + ", clinicid="
                + clinicid + ", cilnicianid=" + cilnicianid + ", mealname="
                + mealname + ", foodlist=" + foodlist + "]";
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
