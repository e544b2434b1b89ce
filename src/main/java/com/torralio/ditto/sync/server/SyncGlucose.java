/*
 * Binds a SyncTable to Glucose_Data, whose rows belong to a user by the email column; pull drops
 * its helper and uuid, and only push passes the uuid on.
 */
package com.torralio.ditto.sync.server;

import com.torralio.ditto.helper.DBOpenHelper;

import org.json.JSONArray;

import java.io.InputStream;

/** Glucose_Data of a user, who is known by e-mail. */
public class SyncGlucose {

	private final SyncTable glucose = new SyncTable("glucose", "Glucose_Data", "email");

	public InputStream push(String userName, String token, DBOpenHelper helper, String uuid) {
		return glucose.push(userName, token, helper, uuid);
	}

	public InputStream pull(String userName, String token, DBOpenHelper helper, String uuid) {
		return glucose.pull(userName, token);
	}

	public void updateSyncedRecords(String userName, JSONArray records, DBOpenHelper helper) {
		// An unsynced row pushed with recordId 0 is found again by its time, level and rStatus, so
		// the reply updates it instead of adding a copy.
		glucose.apply(userName, records, helper, "gcDateTime", "gcLevel", "rStatus");
	}
}
