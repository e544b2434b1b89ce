package com.torralio.ditto.sync.server;

import com.torralio.ditto.helper.DBOpenHelper;

import org.json.JSONArray;

import java.io.InputStream;

/** exercise_user of a user, who is known by USERID. */
public class SyncExercise {

	private final SyncTable exercise = new SyncTable("exercise", "exercise_user", "userID");

	public InputStream push(String userId, String token, DBOpenHelper helper) {
		return exercise.push(userId, token, helper, null);
	}

	public InputStream pull(String userName, String token, String userId, DBOpenHelper helper) {
		return exercise.pull(userId, token);
	}

	/** Applies the reply to a push. */
	public void updateSyncedRecordId(String userId, JSONArray records, DBOpenHelper helper) {
		exercise.apply(userId, records, helper, "id");
	}

	/** Applies the reply to a pull. */
	public void updateSyncedRecords(String userId, JSONArray records, DBOpenHelper helper) {
		exercise.apply(userId, records, helper);
	}
}
