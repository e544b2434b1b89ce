/*
 * Mutable per-day holder for exercise graph figures: a day number, int totals, counts and averages
 * for duration and exercise, a double total, and a Date. It has no logic of its own, and every
 * field is package-private and read or written only through plain getters and setters. As a
 * result, no average here is derived from its total and count, and callers must keep them
 * consistent.
 */
package com.torralio.ditto.exercise;

import java.util.Date;

public class ExerciseGraphPojo {

	
	int day;
	
	int duration_total;
	int duration_count;
	int exercise_total;
	int exercise_count;
	int count;
	int avg;
	/**
	 * total is the only double; the avg fields are int, so a fractional average has to become a
	 * whole number before it is stored, e.g. 7.5 cast to int is 7.
	 */
	double total;
	int avg2;
	int avgExercise;
	int exercise_avg;
	
	
	/**
	 * oldDate stays null until setOldDate is called, and getOldDate returns the stored Date
	 * reference itself.
	 */
	Date oldDate;

	public int getAvgExercise() {
		return avgExercise;
	}

	public void setAvgExercise(int avgExercise) {
		this.avgExercise = avgExercise;
	}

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

	public int getAvg() {
		return avg;
	}

	public void setAvg(int avg) {
		this.avg = avg;
	}

	public Date getOldDate() {
		return oldDate;
	}

	public void setOldDate(Date oldDate) {
		this.oldDate = oldDate;
	}

	public double getTotal() {
		return total;
	}

	public void setTotal(double total) {
		this.total = total;
	}

	public int getDuration_total() {
		return duration_total;
	}

	public void setDuration_total(int duration_total) {
		this.duration_total = duration_total;
	}

	public int getDuration_count() {
		return duration_count;
	}

	public void setDuration_count(int duration_count) {
		this.duration_count = duration_count;
	}

	public int getAvg2() {
		return avg2;
	}

	public void setAvg2(int avg2) {
		this.avg2 = avg2;
	}

	public int getExercise_total() {
		return exercise_total;
	}

	public void setExercise_total(int exercise_total) {
		this.exercise_total = exercise_total;
	}

	public int getExercise_avg() {
		return exercise_avg;
	}

	public void setExercise_avg(int exercise_avg) {
		this.exercise_avg = exercise_avg;
	}

	public int getExercise_count() {
		return exercise_count;
	}

	public void setExercise_count(int exercise_count) {
		this.exercise_count = exercise_count;
	}

	

}
