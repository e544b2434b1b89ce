package com.torralio.ditto.sync.server;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.torralio.ditto.BaseActivity;
import com.torralio.ditto.helper.DBOpenHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;

/**
 * Syncs one table of a user with the clinic server: push sends the user's rows whose isSynced is
 * 0 as JSON over HTTP, pull asks for the user's rows, and apply writes the records of a reply
 * back. The server's address is the system property ditto.server, this machine by default.
 */
public class SyncTable {

	private final String kind, table, userColumn;

	public SyncTable(String kind, String table, String userColumn) {
		this.kind = kind;
		this.table = table;
		this.userColumn = userColumn;
	}

	/** The server's reply, or null when it can't be reached. */
	public InputStream push(String user, String token, DBOpenHelper helper, String uuid) {
		JSONArray records = new JSONArray();
		Cursor c = helper.getReadableDatabase().query(table, null, userColumn + " = ? and isSynced = ?",
				new String[]{user, "0"}, null, null, null);
		try {
			while (c.moveToNext()) {
				JSONObject record = new JSONObject();
				for (int i = 0; i < c.getColumnCount(); i++) {
					record.put(c.getColumnName(i), c.getString(i));
				}
				records.put(record);
			}
		} catch (JSONException e) {
			return null;
		} finally {
			c.close();
		}
		return post("push", user, token, uuid, records);
	}

	/** Pushes, and writes a reply of scode 315 back to the rows it answers by id; the reply, or null. */
	public JSONObject pushAndApply(String user, String token, DBOpenHelper helper) throws JSONException {
		JSONObject response = BaseActivity.read(push(user, token, helper, null));
		if (response != null && response.getString("scode").equals("315")) {
			apply(user, new JSONArray(response.getString("data")), helper, "id");
		}
		return response;
	}

	public InputStream pull(String user, String token) {
		return post("pull", user, token, null, new JSONArray());
	}

	private InputStream post(String action, String user, String token, String uuid, JSONArray records) {
		try {
			JSONObject body = new JSONObject().put("username", user).put("token", token)
					.put("uuid", uuid).put("records", records);
			URL url = new URL(System.getProperty("ditto.server", "http://localhost:8080") + "/" + kind + "/" + action);
			HttpURLConnection con = (HttpURLConnection) url.openConnection();
			con.setDoOutput(true);
			con.setRequestProperty("Content-Type", "application/json");
			OutputStream out = con.getOutputStream();
			out.write(body.toString().getBytes("UTF-8"));
			out.close();
			return con.getInputStream();
		} catch (IOException e) {
			return null;
		} catch (JSONException e) {
			return null;
		}
	}

	/**
	 * Each record updates the row it answers: the row with its recordId and the same values in
	 * the key columns, or else the unsynced row it was pushed from (recordId 0 and those values,
	 * when there are key columns), or else the rows with its recordId; a record that matches no
	 * row is added. Either way the row is the user's and marked synced.
	 */
	public void apply(String user, JSONArray records, DBOpenHelper helper, String... keys) {
		SQLiteDatabase db = helper.getWritableDatabase();
		String byRecordId = userColumn + " = ? and recordId = ?";
		String byKeys = byRecordId;
		for (String key : keys) {
			byKeys += " and " + key + " = ?";
		}
		for (int i = 0; i < records.length(); i++) {
			JSONObject record = records.optJSONObject(i);
			ContentValues values = new ContentValues();
			Iterator<String> names = record.keys();
			while (names.hasNext()) {
				String name = names.next();
				if (!name.equals("id") && !record.isNull(name)) {
					values.put(name, record.optString(name));
				}
			}
			values.put(userColumn, user);
			values.put("isSynced", "1");

			String recordId = record.optString("recordId");
			String[] args = new String[keys.length + 2];
			args[0] = user;
			args[1] = recordId;
			for (int k = 0; k < keys.length; k++) {
				args[k + 2] = record.optString(keys[k]);
			}
			if (db.update(table, values, byKeys, args) > 0) {
				continue;
			}
			args[1] = "0";
			if (keys.length == 0 || (db.update(table, values, byKeys, args) == 0
					&& db.update(table, values, byRecordId, new String[]{user, recordId}) == 0)) {
				db.insert(table, null, values);
			}
		}
	}
}
