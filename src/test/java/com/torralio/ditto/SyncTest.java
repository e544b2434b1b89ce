/*
 * Checks that records saved by the app's screens reach a local ClinicServer over HTTP and that
 * server ids and remote records are written back to local tables. Before each test the server
 * starts on a free port and its URL is published in the ditto.server system property, and the user
 * is signed in. Both the app and post read that property. post acts as a second install of the
 * same user: it sends a username and record array as JSON and parses the JSON reply. Tests compare
 * database rows with expected pipe-joined strings and stop the server afterwards.
 */
package com.torralio.ditto;


import android.content.DialogInterface;

import com.sun.net.httpserver.HttpServer;

import com.torralio.ditto.exercise.AddExercise;
import com.torralio.ditto.glucose.AddGlucose;
import com.torralio.ditto.glucose.EditGlucose;
import com.torralio.ditto.glucose.GlucoseGraph;
import com.torralio.ditto.glucose.GlucoseTest;
import com.torralio.ditto.helper.DittoUtil;
import com.torralio.ditto.medication.AddMedication;
import com.torralio.ditto.physical.AddPhysical;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

import clinic.ClinicServer;

import static org.junit.Assert.assertEquals;

/** Syncing what the screens save with the clinic server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SyncTest {

	private HttpServer server;

	@Before
	public void start() throws Exception {
		// Port 0 lets the system choose a free port, which is read back on the next line, so no
		// fixed port is needed.
		server = ClinicServer.start(0);
		System.setProperty("ditto.server", "http://localhost:" + server.getAddress().getPort());
		Screens.signIn();
	}

	@After
	public void stop() {
		server.stop(0);
	}

	/** What another install of the same user sends. */
	public static JSONObject post(String path, String user, JSONArray records) throws Exception {
		// The base URL comes from the property set in start, so post only works while a test's
		// server is running.
		HttpURLConnection con = (HttpURLConnection) new URL(System.getProperty("ditto.server") + path).openConnection();
		con.setDoOutput(true);
		OutputStream out = con.getOutputStream();
		out.write(new JSONObject().put("username", user).put("records", records).toString().getBytes("UTF-8"));
		out.close();
		// The \A delimiter makes Scanner return the whole body as one token. An empty body would
		// make next throw.
		return new JSONObject(new Scanner(con.getInputStream(), "UTF-8").useDelimiter("\\A").next());
	}

	@Test
	public void aReadingAddedInTheAppGetsTheServersRecordId() {
		AddGlucose add = Robolectric.setupActivity(AddGlucose.class);
		Screens.type(add, R.id.edtGlucose, "120");
		Screens.bar(add, R.id.btnSave);

		// recordId 1 and isSynced 1 show that the push was accepted and the server's id was stored
		// on the row.
		assertEquals(Screens.list("1|1|120"), Screens.rows("select recordId, isSynced, gcLevel from Glucose_Data"));
	}

	@Test
	public void anEditedReadingLeavesOneLiveAndOneFlaggedRow() {
		AddGlucose add = Robolectric.setupActivity(AddGlucose.class);
		Screens.type(add, R.id.edtGlucose, "180");
		Screens.bar(add, R.id.btnSave);
		GlucoseGraph graph = Robolectric.setupActivity(GlucoseGraph.class);
		// Position 2 is the first reading, after the graph header and the day's header. The
		// positive button opens the editor.
		Screens.longPress(graph, 2, DialogInterface.BUTTON_POSITIVE);
		EditGlucose edit = Screens.next(graph, EditGlucose.class);
		Screens.type(edit, R.id.edtGlucose, "170");
		Screens.bar(edit, R.id.btnSave);

		// The edit keeps the old row, flagged with rStatus 1, and adds a live row. Both carry
		// server record id 1 and are synced.
		assertEquals(Screens.list("180|1|1|1", "170|0|1|1"), Screens.rows("select gcLevel, rStatus, recordId, isSynced from Glucose_Data order by id"));
	}

	@Test
	public void readingsOfAnotherInstallComeInWhenTheLogBookSyncs() throws Exception {
		String today = DittoUtil.getCurrentDateStr();
		// The remote reading takes server record id 1. The local 07:00 reading inserted next
		// starts unsynced with recordId 0.
		post("/glucose/push", "ann@example.com", new JSONArray().put(new JSONObject().put("recordId", "0")
				.put("gcDateTime", today + " 06:00:00").put("gcLevel", "90").put("rStatus", "0").put("BMAM", "0")
				.put("gcEntryType", "1").put("meterUnit", "0")));
		GlucoseTest.reading(today + " 07:00:00", "65", "1");
		GlucoseGraph graph = Robolectric.setupActivity(GlucoseGraph.class);
		// The negative button deletes the newest reading. The sync that follows pushes that row,
		// which gets record 2, and pulls the 06:00 reading of the other install.
		Screens.longPress(graph, 2, DialogInterface.BUTTON_NEGATIVE);

		assertEquals(Screens.list("65|1|2|1", "90|0|1|1"), Screens.rows("select gcLevel, rStatus, recordId, isSynced from Glucose_Data order by gcDateTime desc"));
		// Four items: the graph header, the day's header, the pulled reading and the closing row.
		// The deleted reading is no longer listed.
		assertEquals(4, Screens.logBook(graph).getAdapter().getCount());
	}

	@Test
	public void anAddedExerciseIsPushedAndRowsOfAnotherInstallArePulled() throws Exception {
		// Exercise rows are posted under userID 7 rather than the email used for glucose. This row
		// takes server record id 1.
		post("/exercise/push", "7", new JSONArray().put(new JSONObject().put("id", "1").put("recordId", "0")
				.put("userID", "7").put("startDateTime", "2026-12-01 07:00:00").put("activityName", "2").put("duration", "20")
				.put("isDeleted", "0")));
		AddExercise add = Robolectric.setupActivity(AddExercise.class);
		add.findViewById(R.id.txtActivity).performClick();
		Screens.type(add, R.id.edtxtmin, "45");
		Screens.bar(add, R.id.btnSave);

		// Ordered by local id, the app's 45-minute row comes first but holds record 2, because the
		// server already had the pulled row as 1. The pulled 20-minute row is stored after it.
		assertEquals(Screens.list("45|2|1", "20|1|1"), Screens.rows("select duration, recordId, isSynced from exercise_user order by id"));
	}

	@Test
	public void addedMedicationAndPhysicalReadingsArePushed() throws Exception {
		AddMedication medication = Robolectric.setupActivity(AddMedication.class);
		medication.findViewById(R.id.txtInslilinList).performClick();
		Screens.type(medication, R.id.txtInsCount, "4");
		Screens.bar(medication, R.id.btnSave);
		AddPhysical physical = Robolectric.setupActivity(AddPhysical.class);
		Screens.type(physical, R.id.txtPercent, "6.5");
		Screens.bar(physical, R.id.btnSave);

		// Each table's single row is marked synced and carries the id returned for it.
		assertEquals(Screens.list("1|1"), Screens.rows("select recordId, isSynced from medicine_user"));
		assertEquals(Screens.list("2|1"), Screens.rows("select recordId, isSynced from physical_user"));
		// The pull reply carries the stored rows as a JSON string under data, so that string is
		// parsed a second time.
		assertEquals("6.5", new JSONArray(post("/physical/pull", "7", new JSONArray()).getString("data"))
				.getJSONObject(0).getString("value1"));
	}

	@Test
	public void withTheServerDownTheScreenSaysSoAndRowsStayUnsynced() {
		// Stopping the server before the screen opens makes the push fail while the save itself
		// still goes ahead.
		server.stop(0);
		AddGlucose add = Robolectric.setupActivity(AddGlucose.class);
		Screens.type(add, R.id.edtGlucose, "120");
		Screens.bar(add, R.id.btnSave);

		// The failed push surfaces only as this toast.
		assertEquals("Server connection problem", ShadowToast.getTextOfLatestToast());
		// recordId 0 and isSynced 0 mark the row as never accepted by the server.
		assertEquals(Screens.list("0|0"), Screens.rows("select recordId, isSynced from Glucose_Data"));
	}
}
