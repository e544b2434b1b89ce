package com.torralio.ditto;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Base64;
import android.widget.Toast;

import com.torralio.ditto.helper.DBOpenHelper;
import com.torralio.ditto.helper.DittoUtil;
import com.torralio.ditto.sync.server.SyncExercise;
import com.torralio.ditto.sync.server.SyncGlucose;
import com.torralio.ditto.sync.server.SyncTable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Base of the add and edit screens, with the tasks that push a table's new, changed and deleted
 * rows to the server after a save and apply its reply.
 */
public class BaseActivity extends Activity {

	/**
	 * Runs sync() in the background when the device is connected. A null result, as when the
	 * server can't be reached, shows "Server connection problem".
	 */
	abstract static class SyncTask extends AsyncTask<Activity, Void, JSONObject> {
		final DBOpenHelper dbOpenHelper;
		Activity activity;
		SharedPreferences prefrence;

		SyncTask(DBOpenHelper dbOpenHelper) {
			this.dbOpenHelper = dbOpenHelper;
		}

		abstract JSONObject sync() throws JSONException;

		@Override
		protected JSONObject doInBackground(Activity... actList) {
			activity = actList[0];
			prefrence = activity.getSharedPreferences("Ditto", MODE_PRIVATE);
			if (!DittoUtil.hasActiveInternetConnection(activity)) {
				return null;
			}
			try {
				return sync();
			} catch (JSONException e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		protected void onPostExecute(JSONObject response) {
			if (response == null) {
				Toast.makeText(activity, "Server connection problem", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/** The reply as one JSON object, or null when there is none. */
	public static JSONObject read(InputStream iStream) throws JSONException {
		if (iStream == null) {
			return null;
		}
		StringBuilder builder = new StringBuilder();
		BufferedReader reader = new BufferedReader(new InputStreamReader(iStream));
		String line;
		try {
			while ((line = reader.readLine()) != null) {
				builder.append(line);
			}
		} catch (IOException e) {
			return null;
		}
		return new JSONObject(builder.toString());
	}

	/** Glucose: scodes 300 and 301 carry the pushed records as Base64 JSON with a gcLog array. */
	public static class SyncStart extends SyncTask {
		public SyncStart(DBOpenHelper dbOpenHelper) {
			super(dbOpenHelper);
		}

		@Override
		JSONObject sync() throws JSONException {
			SyncGlucose syncGlucose = new SyncGlucose();
			JSONObject response = read(syncGlucose.push(prefrence.getString("USERNAME", ""),
					prefrence.getString("TOKEN", ""), dbOpenHelper, DittoUtil.getUUID(activity)));
			if (response != null) {
				String scode = response.getString("scode");
				if (scode.equals("300") || scode.equals("301")) {
					JSONObject data = new JSONObject(new String(Base64.decode(response.getString("data"), Base64.DEFAULT)));
					syncGlucose.updateSyncedRecords(response.getString("username"), new JSONArray(data.getString("gcLog")), dbOpenHelper);
				}
			}
			return response;
		}
	}

	/** Exercise: scode 315 carries the pushed records; then a pull, whose scode 1 carries the user's records. */
	public static class SyncExerciseData extends SyncTask {
		public SyncExerciseData(DBOpenHelper dbOpenHelper) {
			super(dbOpenHelper);
		}

		@Override
		JSONObject sync() throws JSONException {
			SyncExercise syncExercise = new SyncExercise();
			String userId = prefrence.getString("USERID", "");
			String token = prefrence.getString("TOKEN", "");
			JSONObject response = read(syncExercise.push(userId, token, dbOpenHelper));
			if (response != null && response.getString("scode").equals("315")) {
				syncExercise.updateSyncedRecordId(userId, new JSONArray(response.getString("data")), dbOpenHelper);
				JSONObject pulled = read(syncExercise.pull(prefrence.getString("USERNAME", ""), token, userId, dbOpenHelper));
				if (pulled != null && pulled.getString("scode").equals("1")) {
					syncExercise.updateSyncedRecords(userId, new JSONArray(pulled.getString("data")), dbOpenHelper);
				}
			}
			return response;
		}
	}

	/** A table of the user's rows, known by USERID, whose push reply has scode 315. */
	static class SyncUserTable extends SyncTask {
		private final SyncTable table;

		SyncUserTable(DBOpenHelper dbOpenHelper, SyncTable table) {
			super(dbOpenHelper);
			this.table = table;
		}

		@Override
		JSONObject sync() throws JSONException {
			return table.pushAndApply(prefrence.getString("USERID", ""), prefrence.getString("TOKEN", ""), dbOpenHelper);
		}
	}

	public static class SyncMedicationData extends SyncUserTable {
		public SyncMedicationData(DBOpenHelper dbOpenHelper) {
			super(dbOpenHelper, new SyncTable("medication", "medicine_user", "userID"));
		}
	}

	public static class SyncPhysicalData extends SyncUserTable {
		public SyncPhysicalData(DBOpenHelper dbOpenHelper) {
			super(dbOpenHelper, new SyncTable("physical", "physical_user", "userID"));
		}
	}
}
