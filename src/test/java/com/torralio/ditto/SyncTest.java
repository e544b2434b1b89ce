package com.torralio.ditto;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.AsyncTask;

import com.sun.net.httpserver.HttpServer;
import android.content.DialogInterface;

import com.torralio.ditto.glucose.AddGlucose;
import com.torralio.ditto.glucose.DashBoard;
import com.torralio.ditto.glucose.GlucoseGraph;
import com.torralio.ditto.glucose.GlucoseTest;
import com.torralio.ditto.helper.DittoUtil;
import com.torralio.ditto.helper.DBOpenHelper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.Scanner;

import clinic.ClinicServer;

import static org.junit.Assert.assertEquals;

/** The sync tasks against the clinic server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SyncTest {

	private HttpServer server;
	private DBOpenHelper helper;
	private Activity activity;

	@Before
	public void start() throws Exception {
		server = ClinicServer.start(0);
		System.setProperty("ditto.server", "http://localhost:" + server.getAddress().getPort());
		Screens.signIn();
		activity = Robolectric.setupActivity(DashBoard.class);
		helper = new DBOpenHelper(activity);
	}

	@After
	public void stop() {
		server.stop(0);
	}

	static void run(AsyncTask<Activity, ?, ?> task, Activity activity) {
		task.execute(activity);
		Screens.idle();
	}

	private String[] row(String sql, String... args) {
		Cursor c = helper.getReadableDatabase().rawQuery(sql, args);
		c.moveToFirst();
		String[] values = new String[c.getColumnCount()];
		for (int i = 0; i < values.length; i++) {
			values[i] = c.getString(i);
		}
		c.close();
		return values;
	}

	private void insert(String table, String... pairs) {
		ContentValues values = new ContentValues();
		for (int i = 0; i < pairs.length; i += 2) {
			values.put(pairs[i], pairs[i + 1]);
		}
		helper.getWritableDatabase().insert(table, null, values);
	}

	/** What another install of the same user sends. */
	public static JSONObject post(String path, String user, JSONArray records) throws Exception {
		HttpURLConnection con = (HttpURLConnection) new URL(System.getProperty("ditto.server") + path).openConnection();
		con.setDoOutput(true);
		OutputStream out = con.getOutputStream();
		out.write(new JSONObject().put("username", user).put("records", records).toString().getBytes("UTF-8"));
		out.close();
		return new JSONObject(new Scanner(con.getInputStream(), "UTF-8").useDelimiter("\\A").next());
	}

	@Test
	public void aReadingAddedInTheAppGetsTheServersRecordId() {
		AddGlucose add = Robolectric.setupActivity(AddGlucose.class);
		Screens.type(add, R.id.edtGlucose, "120");
		Screens.bar(add, R.id.btnSave);

		assertEquals(Screens.list("1|1|120"), Screens.rows("select recordId, isSynced, gcLevel from Glucose_Data"));
	}

	@Test
	public void readingsOfAnotherInstallComeInWhenTheLogBookSyncs() throws Exception {
		String today = DittoUtil.getCurrentDateStr();
		post("/glucose/push", "ann@example.com", new JSONArray().put(new JSONObject().put("recordId", "0")
				.put("gcDateTime", today + " 06:00:00").put("gcLevel", "90").put("rStatus", "0").put("BMAM", "0")
				.put("gcEntryType", "1").put("meterUnit", "0")));
		GlucoseTest.reading(today + " 07:00:00", "65", "1");
		GlucoseGraph graph = Robolectric.setupActivity(GlucoseGraph.class);
		Screens.longPress(graph, 2, DialogInterface.BUTTON_NEGATIVE);

		assertEquals(Screens.list("65|1|2|1", "90|0|1|1"), Screens.rows("select gcLevel, rStatus, recordId, isSynced from Glucose_Data order by gcDateTime desc"));
		assertEquals(4, Screens.logBook(graph).getAdapter().getCount());
	}

	@Test
	public void exerciseSyncPushesThenPullsRowsOfAnotherInstall() throws Exception {
		post("/exercise/push", "7", new JSONArray().put(new JSONObject().put("id", "1").put("recordId", "0")
				.put("userID", "7").put("startDateTime", "2026-12-01 07:00:00").put("activityName", "2").put("duration", "20")
				.put("isDeleted", "0")));
		insert("exercise_user", "userID", "7", "recordId", "0", "startDateTime", "2026-12-02 07:00:00",
				"activityName", "1", "duration", "45", "isSynced", "0", "isDeleted", "0");

		run(new BaseActivity.SyncExerciseData(helper), activity);

		assertEquals("[2, 1]", Arrays.toString(row("select recordId, isSynced from exercise_user where duration='45'")));
		assertEquals("[1, 2, 1]", Arrays.toString(row("select recordId, activityName, isSynced from exercise_user where duration='20'")));
	}

	@Test
	public void medicationAndPhysicalRowsArePushed() throws Exception {
		insert("medicine_user", "userID", "7", "recordId", "0", "medicineId", "3", "units", "4", "isSynced", "0", "isDeleted", "0");
		insert("physical_user", "userID", "7", "recordId", "0", "eventType", "1", "value1", "6.5", "isSynced", "0", "isDeleted", "0");

		run(new BaseActivity.SyncMedicationData(helper), activity);
		run(new BaseActivity.SyncPhysicalData(helper), activity);

		assertEquals("[1, 1]", Arrays.toString(row("select recordId, isSynced from medicine_user")));
		assertEquals("[2, 1]", Arrays.toString(row("select recordId, isSynced from physical_user")));
		assertEquals("6.5", new JSONArray(post("/physical/pull", "7", new JSONArray()).getString("data"))
				.getJSONObject(0).getString("value1"));
	}

	@Test
	public void withTheServerDownRowsStayUnsyncedAndTheUserIsTold() throws Exception {
		server.stop(0);
		insert("medicine_user", "userID", "7", "recordId", "0", "medicineId", "3", "units", "4", "isSynced", "0", "isDeleted", "0");

		run(new BaseActivity.SyncMedicationData(helper), activity);

		assertEquals("Server connection problem", ShadowToast.getTextOfLatestToast());
		assertEquals("[0, 0]", Arrays.toString(row("select recordId, isSynced from medicine_user")));
	}
}
