/*
 * Per-day holder for meal graph data: a day number; an overall count, total and average; a total
 * and count pair for each of breakfast, snack, lunch and dinner; and a Date. Int fields default to
 * 0 and oldDate to null until set. No method here derives avg from total and count.
 */
package com.torralio.ditto.foodevent;

import java.util.Date;

public class MealGraphPojo {
	
	int day;
	int count;
	int total;
	/**
	 * avg is an int, so an average such as 130 over 3 must be stored as a whole number, e.g. 43
	 * from integer division.
	 */
	int avg;
	/**
	 * Each meal type keeps its own total and count, so a caller can compute per-meal averages,
	 * e.g. breakfast_total 90 over breakfast_count 2 gives 45.
	 */
	int breakfast_total;
	int breakfast_count;
	int snack_total;
	int snack_count;
	int lunch_total;
	int lunch_count;
	int dinner_total;
	int dinner_count;
	
	/**
	 * getOldDate returns the stored Date reference, so changing it through the returned object
	 * also changes this holder's value.
	 */
	Date oldDate;

	public int getDay() {
		return day;
	}

	public void setDay(int day) {
		this.day = day;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	public int getAvg() {
		return avg;
	}

	public void setAvg(int avg) {
		this.avg = avg;
	}

	public int getBreakfast_total() {
		return breakfast_total;
	}

	public void setBreakfast_total(int breakfast_total) {
		this.breakfast_total = breakfast_total;
	}

	public int getBreakfast_count() {
		return breakfast_count;
	}

	public void setBreakfast_count(int breakfast_count) {
		this.breakfast_count = breakfast_count;
	}

	public int getSnack_total() {
		return snack_total;
	}

	public void setSnack_total(int snack_total) {
		this.snack_total = snack_total;
	}

	public int getSnack_count() {
		return snack_count;
	}

	public void setSnack_count(int snack_count) {
		this.snack_count = snack_count;
	}

	public int getLunch_total() {
		return lunch_total;
	}

	public void setLunch_total(int lunch_total) {
		this.lunch_total = lunch_total;
	}

	public int getLunch_count() {
		return lunch_count;
	}

	public void setLunch_count(int lunch_count) {
		this.lunch_count = lunch_count;
	}

	public int getDinner_total() {
		return dinner_total;
	}

	public void setDinner_total(int dinner_total) {
		this.dinner_total = dinner_total;
	}

	public int getDinner_count() {
		return dinner_count;
	}

	public void setDinner_count(int dinner_count) {
		this.dinner_count = dinner_count;
	}

	public Date getOldDate() {
		return oldDate;
	}

	public void setOldDate(Date oldDate) {
		this.oldDate = oldDate;
	}


}
