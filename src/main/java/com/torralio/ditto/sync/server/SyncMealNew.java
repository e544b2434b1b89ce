package com.torralio.ditto.sync.server;

import com.torralio.ditto.helper.DBOpenHelper;

import java.io.InputStream;

/** Meals of a user, who is known by USERID. */
public class SyncMealNew {

	public InputStream push(String userName, String token, String userId, DBOpenHelper helper) {
		return new SyncTable("meal", "Meals", "userID").push(userId, token, helper, null);
	}
}
