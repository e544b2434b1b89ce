/*
 * Exercises the meter capture flow with the DittoDongle helper, which is powered on before each
 * test with a signed-in user and a Bluetooth feature reported. Pairditto scans for dongles and
 * saves the chosen address. SelectMeter and Instruction read and write the meter choice and its
 * texts in the "Ditto" preferences, and CaptureBar reads the dongle's queued readings into
 * Glucose_Data. chosen writes those keys directly so a test can start already paired. capture
 * drives a whole session and returns the final status text.
 */
package com.torralio.ditto.capture;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.ScanCallback;
import android.content.pm.PackageManager;
import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.TextView;

import com.torralio.ditto.Home;
import com.torralio.ditto.R;
import com.torralio.ditto.glucose.GlucoseGraph;
import com.torralio.ditto.helper.DittoUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicReference;

import dongle.DittoDongle;

import static com.torralio.ditto.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Pairing the ditto, choosing a meter, its instructions and reading it into the log. */
@RunWith(RobolectricTestRunner.class)
public class CaptureTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		signIn();
		// Reported as present so Pairditto stays off its unsupported branch, which the pairing
		// test turns on at its end.
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH, true);
		DittoDongle.powerOn(app);
	}

	/**
	 * Writes the state a finished pairing and meter choice would leave: the dongle address, the
	 * meter's list position, three instruction lines and an image. The meter test passes -1 and
	 * then picks a meter through SelectMeter.
	 */
	private void chosen(String address, int meter) {
		app.getSharedPreferences("Ditto", 0).edit().putString("DEVICEADDRESS", address).putInt("METERPOSITION", meter)
				.putString("ONE", "Turn the meter off.").putString("TWO", "Cable it to the ditto.")
				.putString("THREE", "Turn the ditto on.").putInt("METERIMAGE", R.drawable.meter_31_tick).commit();
	}

	@Test
	public void pairingKeepsTheStrongestDittoAndNoBluetoothIsSaid() throws Exception {
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.BLUETOOTH_ADMIN);
		AtomicReference<Thread> scan = new AtomicReference<Thread>();
		// The pairing AsyncTask runs on a real thread kept here. The test can then wait for the
		// scan to register its callback and later interrupt the thread to end scanning.
		ShadowPausedAsyncTask.overrideExecutor(task -> {
			scan.set(new Thread(task));
			scan.get().start();
		});
		Pairditto pair = Robolectric.setupActivity(Pairditto.class);
		pair.findViewById(R.id.btnPair).performClick();
		java.util.Set<ScanCallback> callbacks = shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).getScanCallbacks();
		// Polls up to 50 times at 50 ms for the background scan to register a callback with the LE
		// scanner shadow.
		for (int i = 0; i < 50 && callbacks.isEmpty(); i++) {
			Thread.sleep(50);
			callbacks = shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).getScanCallbacks();
		}
		ScanCallback callback = callbacks.iterator().next();
		// Three advertisements: a weaker BioMDT device at -80, the expected one at -55, and a
		// stronger device at -30 whose name is not BioMDT. The saved address shows that the
		// strongest matching name wins and the other name is ignored.
		DittoDongle.advertise(callback, "AA:BB:CC:DD:EE:02", "BioMDT-0002", -80);
		DittoDongle.advertise(callback, DittoDongle.ADDRESS, "BioMDT-0001", -55);
		DittoDongle.advertise(callback, "AA:BB:CC:DD:EE:03", "Headset", -30);
		// Interrupting ends the scan. join waits for the thread, then idle runs the main-thread
		// work that saves the address.
		scan.get().interrupt();
		scan.get().join();
		idle();
		assertEquals(DittoDongle.ADDRESS, app.getSharedPreferences("Ditto", 0).getString("DEVICEADDRESS", null));

		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH, false);
		// With the feature off, the screen toasts and finishes during setup. Building it through a
		// controller lets the test destroy it afterwards.
		ActivityController<Pairditto> none = Robolectric.buildActivity(Pairditto.class).setup();
		assertEquals("Bluetooth is not supported on this device", ShadowToast.getTextOfLatestToast());
		assertTrue(none.get().isFinishing());
		none.destroy();
	}

	@Test
	public void aChosenMeterIsRestoredAndItsInstructionsShown() {
		chosen(DittoDongle.ADDRESS, -1);
		Pairditto pair = Robolectric.setupActivity(Pairditto.class);
		pair.findViewById(R.id.btnMeter).performClick();
		SelectMeter select = next(pair, SelectMeter.class);
		((ListView) select.findViewById(R.id.listOfMeter)).performItemClick(null, 17, 17);
		// Returning the selection to Pairditto stores it, and the new screens created below read
		// it back.
		back(pair, select);

		SelectMeter again = Robolectric.setupActivity(SelectMeter.class);
		assertEquals("Free style Lite", ((TextView) again.findViewById(R.id.previouslayout).findViewById(R.id.txtMeterName)).getText().toString());
		Pairditto restored = Robolectric.setupActivity(Pairditto.class);
		// With a meter stored, the meter button is hidden.
		assertEquals(android.view.View.GONE, restored.findViewById(R.id.btnMeter).getVisibility());
		restored.findViewById(R.id.btnInstruction).performClick();
		Instruction instruction = next(restored, Instruction.class);
		ViewPager pager = (ViewPager) instruction.findViewById(R.id.pager);
		assertEquals(3, pager.getAdapter().getCount());
		// This line differs from the ONE text written by chosen, so picking the meter replaced the
		// stored instructions.
		assertEquals("1. The glucose meter can be powered on or off.", ((TextView) pager.getChildAt(0).findViewById(R.id.txtOne)).getText().toString());
	}

	@Test
	public void signingOutFromTheInstructionsClearsTheKeysAndOpensHome() {
		chosen(DittoDongle.ADDRESS, 31);
		Instruction instruction = Robolectric.setupActivity(Instruction.class);
		shadowOf(instruction).clickMenuItem(R.id.action_sign_out);
		next(instruction, Home.class);
		// Sign-out removes both the user and the paired address.
		assertFalse(app.getSharedPreferences("Ditto", 0).contains("USERNAME"));
		assertFalse(app.getSharedPreferences("Ditto", 0).contains("DEVICEADDRESS"));
	}

	private String capture(DittoDongle dongle) throws InterruptedException {
		return capture(dongle, false);
	}

	/**
	 * Captures from Pairditto, the first link timing out if asked, waits for the meter to be read,
	 * and leaves; returns what it said.
	 */
	private String capture(DittoDongle dongle, boolean drop) throws InterruptedException {
		Pairditto pair = Robolectric.setupActivity(Pairditto.class);
		pair.findViewById(R.id.btnCapture).performClick();
		// CaptureBar is built from the intent Pairditto started, so it gets the same extras. The
		// controller lets it be paused, stopped and destroyed at the end.
		ActivityController<CaptureBar> capture = Robolectric.buildActivity(CaptureBar.class,
				shadowOf(app).getNextStartedActivity()).setup();
		idle();
		// Dropping before accepting makes the first link attempt time out, so the readings only
		// arrive through a retry.
		if (drop) {
			dongle.drop();
			idle();
		}
		dongle.accept();
		idle();
		// Waits up to 200 times 100 ms for the status to report readings, running main-looper
		// tasks on each turn. If that never happens, the last status shown is returned.
		for (int i = 0; i < 200 && !text(capture.get(), R.id.txtStatus).contains("came in"); i++) {
			Thread.sleep(100);
			idle();
		}
		String said = text(capture.get(), R.id.txtStatus);
		// Tears the screen down so the next capture in the same test starts from a new CaptureBar.
		capture.pause().stop().destroy();
		return said;
	}

	@Test
	public void readingsOfTheMeterComeIntoTheLogOnce() throws Exception {
		chosen(DittoDongle.ADDRESS, 31);
		String today = DittoUtil.getCurrentDateStr();
		DittoDongle dongle = new DittoDongle("DBGE123-45678").reading("98", today + " 06:45").reading("HI", today + " 09:10")
				.reading("154", today + " 13:20");

		assertEquals("3 readings came in", capture(dongle));
		// HI is stored as 9999. Every row has entry type 0, modelId 31 from the chosen position
		// and meterUnit 0.
		assertEquals(list("98|0|31|0", "9999|0|31|0", "154|0|31|0"), rows("select gcLevel, gcEntryType, modelId, meterUnit from Glucose_Data order by gcDateTime"));
		// The adapter holds six items: the graph header, the day's header, the three readings and
		// the closing row.
		assertEquals(5, logBook(Robolectric.setupActivity(GlucoseGraph.class)).getAdapter().getCount() - 1);

		// The same dongle now holds four readings, but only the new one is stored, so earlier
		// readings are not duplicated.
		dongle.reading("120", today + " 15:00");
		assertEquals("1 readings came in", capture(dongle));
		assertEquals(4, rows("select id from Glucose_Data").size());
	}

	@Test
	public void aTimedOutLinkIsRetried() throws Exception {
		chosen(DittoDongle.ADDRESS, 31);
		DittoDongle dongle = new DittoDongle("DBGE123-45678").reading("98", "2026-12-01 06:45");

		assertEquals("1 readings came in", capture(dongle, true));
	}

	@Test
	public void aLongFreeStyleMemoryIsReadWhole() throws Exception {
		chosen(DittoDongle.ADDRESS, 31);
		DittoDongle dongle = new DittoDongle("DBGE123-45678");
		// Sixty readings ten minutes apart, from 00:00 to 09:50. The hour is i / 6 and the minute
		// is i % 6 * 10, so i = 13 gives 02:10.
		for (int i = 0; i < 60; i++) {
			dongle.reading(Integer.toString(100 + i), String.format("2026-12-01 %02d:%02d", i / 6, i % 6 * 10));
		}

		assertEquals("60 readings came in", capture(dongle));
	}

	@Test
	public void aCareSensMeterIsReadThroughTheISensDriver() throws Exception {
		chosen(DittoDongle.ADDRESS, 60);
		// Position 60 with no serial number. LO is stored as -9999, and the times gain seconds.
		DittoDongle dongle = new DittoDongle(null).reading("LO", "2026-12-01 07:30").reading("112", "2026-12-01 12:05");

		assertEquals("2 readings came in", capture(dongle));
		assertEquals(list("2026-12-01 07:30:00|-9999|60", "2026-12-01 12:05:00|112|60"), rows("select gcDateTime, gcLevel, modelId from Glucose_Data order by gcDateTime"));
	}

	@Test
	public void aMeterWithoutADriverIsSaidSo() {
		chosen(DittoDongle.ADDRESS, 50);
		Pairditto pair = Robolectric.setupActivity(Pairditto.class);
		pair.findViewById(R.id.btnCapture).performClick();
		// The status says so as soon as CaptureBar opens from Pairditto.
		assertEquals("This meter can't be read yet", text(next(pair, CaptureBar.class), R.id.txtStatus));
	}
}
