package com.torralio.ditto.exercise;

/** An activity of the exercise picker: its label and the code stored in activityName. */
public class Exercise implements Comparable<Exercise> {

	String exercise;
	Integer value;

	public Exercise(String exercise, int value) {
		this.exercise = exercise;
		this.value = value;
	}

	public String getExercise() {
		return exercise;
	}

	public Integer getValue() {
		return value;
	}

	/** Label order, the order the picker shows. */
	@Override
	public int compareTo(Exercise other) {
		return exercise.compareTo(other.exercise);
	}

	@Override
	public String toString() {
		return exercise;
	}
}
