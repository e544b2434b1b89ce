/*
 * Plain holder of one day's glucose figures, split into six time-of-day slots: night, morn, noon,
 * aftnoon, even and lteven. Each slot has a value, a count and an average, and the class also
 * carries gcTotal and totalcount. It has only getters and setters, so nothing here computes an
 * average from a value and its count. Callers must set all three consistently, and unset fields
 * read as 0.
 */
package com.torralio.ditto.foodevent;

public class GlucoseGraphDay {
	
	/**
	 * Slot values; each pairs with the matching Count and Avg field below.
	 */
	int noon;
	int morn;
	int aftnoon;
	int even;
	int lteven;
	int gcTotal;
	int night;
	
	/**
	 * Per-slot counts; a slot with count 0 still reads its value and average as 0 unless a caller
	 * sets them.
	 */
	int nightCount;
	int mornCount;
	int noonCount;
	int aftnoonCount;
	int evenCount;
	int ltevenCount;
	
	/**
	 * Averages are int, so e.g. 250 over 3 readings can only be stored as a whole number such as
	 * 83 from integer division.
	 */
	int nightAvg;
	int mornAvg;
	int noonAvg;
	int aftnoonAvg;
	int evenAvg;
	int ltevenAvg;
	/**
	 * totalcount and gcTotal are independent fields; neither is summed from the slots here.
	 */
	int totalcount;
	
	public int getNight() {
		return night;
	}
	public void setNight(int night) {
		this.night = night;
	}
	public int getMorn() {
		return morn;
	}
	public void setMorn(int morn) {
		this.morn = morn;
	}
	public int getNoon() {
		return noon;
	}
	public void setNoon(int noon) {
		this.noon = noon;
	}
	public int getAftnoon() {
		return aftnoon;
	}
	public void setAftnoon(int aftnoon) {
		this.aftnoon = aftnoon;
	}
	public int getEven() {
		return even;
	}
	public void setEven(int even) {
		this.even = even;
	}
	public int getLteven() {
		return lteven;
	}
	public void setLteven(int lteven) {
		this.lteven = lteven;
	}
	public int getNightCount() {
		return nightCount;
	}
	public void setNightCount(int nightCount) {
		this.nightCount = nightCount;
	}
	public int getMornCount() {
		return mornCount;
	}
	public void setMornCount(int mornCount) {
		this.mornCount = mornCount;
	}
	public int getNoonCount() {
		return noonCount;
	}
	public void setNoonCount(int noonCount) {
		this.noonCount = noonCount;
	}
	public int getAftnoonCount() {
		return aftnoonCount;
	}
	public void setAftnoonCount(int aftnoonCount) {
		this.aftnoonCount = aftnoonCount;
	}
	public int getEvenCount() {
		return evenCount;
	}
	public void setEvenCount(int evenCount) {
		this.evenCount = evenCount;
	}
	public int getLtevenCount() {
		return ltevenCount;
	}
	public void setLtevenCount(int ltevenCount) {
		this.ltevenCount = ltevenCount;
	}
	public int getNightAvg() {
		return nightAvg;
	}
	public void setNightAvg(int nightAvg) {
		this.nightAvg = nightAvg;
	}
	public int getMornAvg() {
		return mornAvg;
	}
	public void setMornAvg(int mornAvg) {
		this.mornAvg = mornAvg;
	}
	public int getNoonAvg() {
		return noonAvg;
	}
	public void setNoonAvg(int noonAvg) {
		this.noonAvg = noonAvg;
	}
	public int getAftnoonAvg() {
		return aftnoonAvg;
	}
	public void setAftnoonAvg(int aftnoonAvg) {
		this.aftnoonAvg = aftnoonAvg;
	}
	public int getEvenAvg() {
		return evenAvg;
	}
	public void setEvenAvg(int evenAvg) {
		this.evenAvg = evenAvg;
	}
	public int getLtevenAvg() {
		return ltevenAvg;
	}
	public void setLtevenAvg(int ltevenAvg) {
		this.ltevenAvg = ltevenAvg;
	}
	public int getGcTotal() {
		return gcTotal;
	}
	public void setGcTotal(int gcTotal) {
		this.gcTotal = gcTotal;
	}
	public int getTotalcount() {
		return totalcount;
	}
	public void setTotalcount(int totalcount) {
		this.totalcount = totalcount;
	}
}
