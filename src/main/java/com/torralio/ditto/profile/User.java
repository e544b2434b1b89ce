package com.torralio.ditto.profile;

/**
 * A user's glucose range, as the columns of profile_user_glucoseRange. The values until one is
 * saved are the ones GlucoseGraph starts with.
 */
public class User {

	public String beforeMealHigh = "130";
	public String beforeMealLow = "70";
	public String afterMealHigh = "180";
	public String afterMealLow = "70";
}
