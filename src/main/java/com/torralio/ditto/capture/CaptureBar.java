/*
 * onCreate checks that the model has a driver, registers the GATT receiver and binds the service.
 * The connection callback initializes the service and connects to the device. The broadcast for
 * discovered services starts capture on a new thread. capture builds the driver by reflection and
 * reads the records, settings and serial in turn. save skips readings already stored, and the
 * result is shown on the UI thread. The done flag keeps the disconnect that follows from
 * overwriting that result.
 */
package com.torralio.ditto.capture;

import android.app.Activity;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.IBinder;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.torralio.ditto.R;
import com.torralio.ditto.helper.DBOpenHelper;
import com.torralio.ditto.helper.DittoUtil;
import com.torralio.gcmeter.BmdtAccuchekCompactPlus;
import com.torralio.gcmeter.BmdtAccuchekGo;
import com.torralio.gcmeter.BmdtAccuchekNano;
import com.torralio.gcmeter.BmdtBaseMeter;
import com.torralio.gcmeter.BmdtBreeze;
import com.torralio.gcmeter.BmdtContour;
import com.torralio.gcmeter.BmdtFreestyle;
import com.torralio.gcmeter.BmdtGlucocard01;
import com.torralio.gcmeter.BmdtGlucoseRecord;
import com.torralio.gcmeter.BmdtISens;
import com.torralio.gcmeter.BmdtMeterData;
import com.torralio.gcmeter.BmdtMeterProgressNotification;
import com.torralio.gcmeter.BmdtTrueresult;
import com.torralio.gcmeter.BmdtTruetrack;
import com.torralio.gcmeter.BmdtUltra2;
import com.torralio.gcmeter.BmdtUltraMini;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;

/**
 * Reads the chosen meter through the ditto: binds BluetoothLeService, connects to
 * DEVICE_ADDRESS, and once the services are found runs the driver of model DEVICE_POSITION on
 * the service's streams off the main thread. The readings not yet in Glucose_Data are saved as
 * meter entries, then the link is closed and the count shown.
 */
public class CaptureBar extends Activity implements BmdtMeterProgressNotification {

	private ProgressBar progressBar;
	private TextView txtStatus;
	private BluetoothLeService bls;
	private String deviceAddress;
	private int modelId;
	private boolean bound, done;

	/** The driver of a SelectMeter model id, or null where the app has none. */
	static Class<? extends BmdtBaseMeter> driverFor(int modelId) {
		// Several ids share one driver, e.g. 10, 11 and 12 all give BmdtGlucocard01; any id not
		// listed gives null.
		switch (modelId) {
		case 0: return BmdtUltra2.class;
		case 1: return BmdtUltraMini.class;
		case 10: case 11: case 12: return BmdtGlucocard01.class;
		case 20: return BmdtAccuchekNano.class;
		case 25: return BmdtAccuchekCompactPlus.class;
		case 26: return BmdtAccuchekGo.class;
		case 31: case 32: return BmdtFreestyle.class;
		case 40: case 41: return BmdtContour.class;
		case 42: return BmdtBreeze.class;
		case 60: case 61: return BmdtISens.class;
		case 70: case 80: case 90: case 100: return BmdtTruetrack.class;
		case 71: case 81: case 91: case 101: return BmdtTrueresult.class;
		default: return null;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_capture_bar);
		getActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.btnColor)));
		setTitle("Capture Meter");
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		txtStatus = (TextView) findViewById(R.id.txtStatus);
		deviceAddress = getIntent().getStringExtra("DEVICE_ADDRESS");
		// A missing extra gives -1, which driverFor maps to null, so the screen stops at "not
		// supported" without binding.
		modelId = getIntent().getIntExtra("DEVICE_POSITION", -1);

		// Returning here leaves bound false, so onDestroy does not unregister a receiver that was
		// never registered.
		if (driverFor(modelId) == null) {
			txtStatus.setText(R.string.meter_not_supported);
			return;
		}
		txtStatus.setText(R.string.connecting);
		IntentFilter filter = new IntentFilter(BluetoothLeService.ACTION_GATT_SERVICES_DISCOVERED);
		filter.addAction(BluetoothLeService.ACTION_GATT_SERVICES_DISCOVERY_FAILED);
		filter.addAction(BluetoothLeService.ACTION_GATT_ERROR);
		filter.addAction(BluetoothLeService.ACTION_GATT_DISCONNECTED);
		registerReceiver(receiver, filter);
		// The receiver is registered before the bind, so it is already in place by the time
		// connect can cause any broadcast; bound keeps what bindService returned.
		bound = bindService(new Intent(this, BluetoothLeService.class), connection, BIND_AUTO_CREATE);
	}

	private final ServiceConnection connection = new ServiceConnection() {
		public void onServiceConnected(ComponentName name, IBinder service) {
			bls = ((BluetoothLeService.LocalBinder) service).getService();
			// The service gets the Bluetooth adapter and this activity before connect is asked to
			// reach deviceAddress.
			bls.initialize(((BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter(), CaptureBar.this);
			bls.connect(deviceAddress);
		}

		public void onServiceDisconnected(ComponentName name) {
			bls = null;
		}
	};

	private final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (BluetoothLeService.ACTION_GATT_SERVICES_DISCOVERED.equals(intent.getAction())) {
				txtStatus.setText(R.string.reading_meter);
				// capture blocks while the driver talks to the meter, so it runs on its own thread
				// rather than in the receiver's main-thread callback.
				new Thread(new Runnable() {
					public void run() {
						capture();
					}
				}).start();
			} else if (!done) {
				txtStatus.setText(R.string.meter_connection_failed);
			}
		}
	};

	/** Runs on a worker thread: the drivers sleep and wait on the meter. */
	private void capture() {
		// -1 means the read failed; it stays -1 if any step throws or records is null, and the UI
		// then shows meter_read_failed instead of a count.
		int added = -1;
		BmdtBaseMeter meter = null;
		try {
			// The driver is built through its (InputStream, OutputStream, int) constructor on the
			// service's streams; a class without that constructor throws here and ends in the
			// catch.
			meter = driverFor(modelId).getConstructor(InputStream.class, OutputStream.class, int.class)
					.newInstance(bls.getInputStream(), bls.getOutputStream(), 0);
			meter.setProgressCallback(this);
			meter.init();
			BmdtMeterData records = meter.getAllRecordsFromDevice();
			BmdtMeterData settings = meter.getSettingsFromDevice();
			BmdtMeterData serial = meter.getSerialNumFromDevice();
			if (records != null) {
				// Settings and serial only add detail to the rows: a null serial is stored as a
				// null meterSn, and unit falls back to mg/dL.
				added = save(records.getGlucoseRecords(), unit(settings), serial == null ? null : serial.getSerialNum());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// The driver's streams are closed even when reading failed, before the UI step
			// disconnects the link.
			if (meter != null) {
				meter.closestreams();
			}
		}
		final int count = added;
		runOnUiThread(new Runnable() {
			public void run() {
				// done is set before disconnect so the resulting disconnect broadcast leaves this
				// message in place.
				done = true;
				bls.disconnect();
				progressBar.setProgress(100);
				String message = count < 0 ? getString(R.string.meter_read_failed)
						: getString(R.string.readings_captured, count);
				txtStatus.setText(message);
				Toast.makeText(CaptureBar.this, message, Toast.LENGTH_LONG).show();
			}
		});
	}

	/** meterUnit "0" for mg/dL, "1" for mmol/L; mg/dL when the meter did not say. */
	private static String unit(BmdtMeterData settings) {
		try {
			// A null settings throws NullPointerException here, which is caught as a
			// RuntimeException and gives "0".
			return String.valueOf(settings.getMeterGCUnits());
		} catch (RuntimeException e) {
			return "0";
		}
	}

	/** Inserts the readings not already stored for this user; returns how many were added. */
	private int save(BmdtGlucoseRecord[] readings, String unit, String serial) {
		SQLiteDatabase db = new DBOpenHelper(this).getWritableDatabase();
		String email = getSharedPreferences("Ditto", MODE_PRIVATE).getString("USERNAME", "");
		int added = 0;
		// A reading is skipped when a live (rStatus "0") row of this user has the same time and
		// level text, so reading the same meter twice adds 0 readings the second time.
		for (BmdtGlucoseRecord reading : readings) {
			// The level is matched and stored as the same text, so a repeat capture compares
			// against exactly the string saved before.
			String level = String.valueOf(reading.getValue());
			Cursor c = db.rawQuery("SELECT id FROM Glucose_Data WHERE email = ? AND gcDateTime = ? AND gcLevel = ? AND rStatus = ?",
					new String[]{email, reading.getDate(), level, "0"});
			boolean present = c.getCount() > 0;
			c.close();
			if (present) {
				continue;
			}
			ContentValues values = new ContentValues();
			values.put("email", email);
			values.put("gcDateTime", reading.getDate());
			values.put("gcLevel", level);
			// gcEntryType "0" with the model id marks the row as a meter entry; isSynced 0 and
			// recordId 0 give it the unsynced state.
			values.put("gcEntryType", "0");
			values.put("modelId", String.valueOf(modelId));
			values.put("meterUnit", unit);
			values.put("BMAM", String.valueOf(reading.getEventType()));
			values.put("meterSn", serial);
			values.put("meterID", "0");
			values.put("rStatus", "0");
			values.put("isSynced", 0);
			values.put("recordId", 0);
			// This is the time of the save in the stored yyyy-MM-dd HH:mm:ss form, not the time of
			// the reading.
			values.put("lastModifiedDateTime", DittoUtil.getFormattedDate(null, "yyyy-MM-dd HH:mm:ss", new Date(), null));
			db.insert("Glucose_Data", null, values);
			added++;
		}
		return added;
	}

	@Override
	public void updateProgressInPercent(final int uploadPercentage) {
		// Drivers call this from the worker thread, so the bar is updated on the UI thread.
		runOnUiThread(new Runnable() {
			public void run() {
				progressBar.setProgress(uploadPercentage);
			}
		});
	}

	@Override
	public void updateProgress() {
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// This is skipped when the meter had no driver, because onCreate then neither registered
		// the receiver nor bound the service.
		if (bound) {
			unregisterReceiver(receiver);
			unbindService(connection);
		}
	}
}
