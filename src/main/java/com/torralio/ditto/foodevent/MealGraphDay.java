/*
 * Holds six int values for one day, one per time-of-day slot from morn to night, with getters and
 * setters only; a slot that is never set reads 0.
 */
package com.torralio.ditto.foodevent;

public class MealGraphDay {
	
	int morn;
	int noon;
	int aftnoon;
	int even;
	int lteven;
	int night;
	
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
	
	

}
