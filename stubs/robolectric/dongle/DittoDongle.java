package dongle;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.ComponentName;

import com.torralio.ditto.capture.BluetoothLeService;
import com.torralio.ditto.capture.DittoGattAttributes;

import org.robolectric.Robolectric;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import static org.robolectric.Shadows.shadowOf;

/**
 * Stand-in for the ditto dongle and the FreeStyle meter cabled to it, on Robolectric's Bluetooth
 * shadows. The dongle advertises as "BioMDT-..." and offers the DITTO_READ and DITTO_WRITE
 * characteristics; it swallows its own "****atbp-" settings, hands other bytes to the meter, and
 * returns the meter's reply as 20-byte notifications. The meter answers "mem" with a dump of the
 * readings it was given, framed and summed as a FreeStyle meter does.
 */
public class DittoDongle {

	public static final String ADDRESS = "AA:BB:CC:DD:EE:01";

	private final String serial;
	private final List<String[]> readings = new ArrayList<String[]>();
	private BluetoothGatt gatt;
	private BluetoothGattCharacteristic read;

	public DittoDongle(String serial) {
		this.serial = serial;
	}

	/** A reading the meter holds: a value (or HI, LO) taken at "yyyy-MM-dd HH:mm". */
	public DittoDongle reading(String value, String dateTime) {
		readings.add(new String[]{value, dateTime});
		return this;
	}

	/** Tells a running scan of a device seen at rssi. */
	public static void advertise(ScanCallback scan, String address, String name, int rssi) {
		BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
		shadowOf(device).setName(name);
		scan.onScanResult(1, new ScanResult(device, null, rssi, 0L));
	}

	/** Switches Bluetooth on and lets the app bind its BluetoothLeService. */
	public static void powerOn(Application app) {
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		BluetoothLeService service = Robolectric.buildService(BluetoothLeService.class).create().get();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BluetoothLeService.class), service.onBind(null));
	}

	/**
	 * Answers the connection the app has opened to ADDRESS, offering the dongle's service. A
	 * connection the app reopens on a GATT it already had is answered by that GATT itself.
	 */
	public void accept() {
		BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ADDRESS);
		List<BluetoothGatt> gatts = shadowOf(device).getBluetoothGatts();
		if (gatt == gatts.get(gatts.size() - 1)) {
			return;
		}
		gatt = gatts.get(gatts.size() - 1);
		BluetoothGattService service = new BluetoothGattService(UUID.randomUUID(), BluetoothGattService.SERVICE_TYPE_PRIMARY);
		read = new BluetoothGattCharacteristic(UUID.fromString(DittoGattAttributes.DITTO_READ),
				BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
		BluetoothGattCharacteristic write = new BluetoothGattCharacteristic(UUID.fromString(DittoGattAttributes.DITTO_WRITE),
				BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE) {
			@Override
			public boolean setValue(byte[] value) {
				received(value);
				return super.setValue(value);
			}
		};
		service.addCharacteristic(read);
		service.addCharacteristic(write);
		shadowOf(gatt).addDiscoverableService(service);
		shadowOf(device).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
	}

	private void received(byte[] value) {
		String text = new String(value, StandardCharsets.US_ASCII);
		if (text.equals("mem")) {
			final byte[] reply = dump();
			new Thread(new Runnable() {
				public void run() {
					for (int i = 0; i < reply.length; i += 20) {
						read.setValue(Arrays.copyOfRange(reply, i, Math.min(i + 20, reply.length)));
						shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, read);
					}
				}
			}).start();
		}
	}

	/** The memory dump: header lines, the records newest first, then the checksum trailer. */
	public byte[] dump() {
		StringBuilder body = new StringBuilder("\r\n").append(serial).append("\r\n1.0\r\n")
				.append(new SimpleDateFormat("MMM  dd yyyy HH:mm:ss", Locale.US).format(new Date())).append("\r\n")
				.append(readings.size()).append("\r\n\r\n");
		for (int i = readings.size() - 1; i >= 0; i--) {
			String[] reading = readings.get(i);
			String value = reading[0].matches("\\d+") ? String.format(Locale.US, "%03d", Integer.parseInt(reading[0])) : reading[0] + " ";
			try {
				Date taken = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).parse(reading[1]);
				body.append(value).append("  ").append(new SimpleDateFormat("MMM  dd yyyy HH:mm", Locale.US).format(taken)).append("  0x00\r\n");
			} catch (java.text.ParseException e) {
				throw new IllegalArgumentException(reading[1]);
			}
		}
		body.append(String.format("0x%04X  END\r\n", checksum(body.toString().getBytes(StandardCharsets.US_ASCII))));
		return body.toString().getBytes(StandardCharsets.US_ASCII);
	}

	/** The meter's sum: the body's bytes added with the carry folded back into 16 bits. */
	static int checksum(byte[] body) {
		int sum = 0;
		for (byte b : body) {
			sum += b & 0xFF;
			sum = (sum & 0xFFFF) + (sum >> 16);
		}
		return sum;
	}
}
