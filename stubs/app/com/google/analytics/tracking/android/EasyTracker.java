package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;

import java.util.Map;

/**
 * Stand-in for Google Analytics v3's EasyTracker, which no registry serves. It sends nothing
 * anywhere.
 */
public class EasyTracker {

	private static final EasyTracker instance = new EasyTracker();

	public static EasyTracker getInstance(Context context) {
		return instance;
	}

	public void set(String key, String value) {
	}

	public void send(Map<String, String> params) {
	}

	public void activityStart(Activity activity) {
	}

	public void activityStop(Activity activity) {
	}
}
