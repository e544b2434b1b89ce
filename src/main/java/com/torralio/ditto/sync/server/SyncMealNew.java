package com.torralio.ditto.sync.server;

import com.torralio.ditto.helper.DBOpenHelper;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

/** Meals of a user, who is known by USERID. */
public class SyncMealNew {

	/** Pushes the unsynced meals; a reply of scode 315 carries them back with their recordIds. */
	public InputStream push(String userName, String token, String userId, DBOpenHelper helper) {
		try {
			JSONObject response = new SyncTable("meal", "Meals", "userID").pushAndApply(userId, token, helper);
			return response == null ? null : new ByteArrayInputStream(response.toString().getBytes("UTF-8"));
		} catch (JSONException e) {
			return null;
		} catch (UnsupportedEncodingException e) {
			return null;
		}
	}
}
