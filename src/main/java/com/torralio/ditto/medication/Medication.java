package com.torralio.ditto.medication;

/** A medicine of the medicine table and the count taken of it. Id 0 means none is chosen. */
public class Medication implements Comparable<Medication> {

	private int id;
	private String medicineName, medicineCount, medicineType;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getMedicineName() {
		return medicineName;
	}

	public void setMedicineName(String medicineName) {
		this.medicineName = medicineName;
	}

	public String getMedicineCount() {
		return medicineCount;
	}

	public void setMedicineCount(String medicineCount) {
		this.medicineCount = medicineCount;
	}

	public String getMedicineType() {
		return medicineType;
	}

	public void setMedicineType(String medicineType) {
		this.medicineType = medicineType;
	}

	/** Name order, the order of the sorted name arrays the pickers show. */
	@Override
	public int compareTo(Medication other) {
		return medicineName.compareTo(other.medicineName);
	}
}
