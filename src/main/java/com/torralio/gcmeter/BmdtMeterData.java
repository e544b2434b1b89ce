/*
 * Holds what one read of a meter produced: identity strings, units, date format, current time, and
 * glucose records with their count. Setters are package-private so the meter classes fill it, and
 * the getters are public.
 */
package com.torralio.gcmeter;

/**
 * Stores information read from the meter (serial number, software version, etc...)
 * 
 *
 */
public class BmdtMeterData {
	private String serialNum;
	private String ver;
	private String date;
	private String units;
	private String currentDateTime;
	private String dFmt;
	private int numRec;
	private BmdtGlucoseRecord[] gluRec;
	
	void setSwVersion(String ver) {
		this.ver = ver;
	}
	void setSwDate(String date) {
		this.date = date;
	}
	void setSerialNum(String serialNum) {
		this.serialNum = serialNum;
	}
	void setUnits(String units) {
		this.units = units;
	}
	void setDateFormat(String df) {
		this.dFmt = df;
	}
	void setNumRecords(int n) {
		this.numRec = n;
	}
	/**
	 * The count is stored apart from the array, and it is what both single-record accessors check
	 * rather than the array length.
	 */
	void setGlucoseRecords(BmdtGlucoseRecord[] gluRec,int numRec) {
		this.gluRec = gluRec;
		setNumRecords(numRec);
	}
	/**
	 * An index at or beyond the stored count is ignored without error.
	 */
	void setGlucoseRecord(BmdtGlucoseRecord gluRec, int recordNumber) {
		if(recordNumber < getNumRecords()) {
			this.gluRec[recordNumber] = gluRec;
		}
	}
	void setCurrentDateTime(String currentDateTime) {
		this.currentDateTime = currentDateTime;
	}

	public String getSwVersion() {
		return ver;
	}
	public String getSwDate() {
		return date;
	}
	public String getSerialNum() {
		return serialNum;
	}
	public String getUnits() {
		return units;
	}
	public String getDateFormat() {
		return dFmt;
	}
	public int getNumRecords() {
		return numRec;
	}
	public BmdtGlucoseRecord[] getGlucoseRecords() {
		return gluRec;
	}
	public BmdtGlucoseRecord getGlucoseRecord(int rn) {
		// The meter reader stores the newest record at index 0.
		if(rn >= numRec) {
			return null;
		}
		return gluRec[rn];
	}
	public String getCurrentDateTime() {
		return currentDateTime;
	}
	/**
	 * The millimole string gives 1, the mg/dL string gives 0, and any other string keeps the
	 * default 0.
	 */
	public int getMeterGCUnits() {
		int gcUnits = 0;
		if(units.equals(BmdtMeter.GCUNIT_MMOL_STR)) {
			gcUnits = 1;
		}
		if(units.equals(BmdtMeter.GCUNIT_MG_DL_STR)) {
			gcUnits = 0;
		}
		return gcUnits;
	}
	 @Override
	 public String toString() {
		return "Serial Num: "  + serialNum +  "Version: " + ver + "Date: " + date;
	 }
}
