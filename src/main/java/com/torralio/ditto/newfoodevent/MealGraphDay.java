/*
 * Stores one float value for each of six periods of a day, with a getter and setter for each and
 * nothing computed.
 */
package com.torralio.ditto.newfoodevent;

public class MealGraphDay {
	
	float night;
	float morn;
	float noon;
	float aftnoon;
	float even;
	float lteven;

	public float getNight() {
		return night;
	}
	public void setNight(float night) {
		this.night = night;
	}
	public float getMorn() {
		return morn;
	}
	public void setMorn(float morn) {
		this.morn = morn;
	}
	public float getNoon() {
		return noon;
	}
	public void setNoon(float noon) {
		this.noon = noon;
	}
	public float getAftnoon() {
		return aftnoon;
	}
	public void setAftnoon(float aftnoon) {
		this.aftnoon = aftnoon;
	}
	public float getEven() {
		return even;
	}
	public void setEven(float even) {
		this.even = even;
	}
	public float getLteven() {
		return lteven;
	}
	public void setLteven(float lteven) {
		this.lteven = lteven;
	}
	/**
	 * An int argument selects this overload and a float argument the one above, and both write
	 * lteven. The int is widened to float, which rounds values above 2^24 (16,777,216).
	 */
	public void setLteven(int lteven) {
		this.lteven = lteven;
	}
	

}
