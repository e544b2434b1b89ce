package dongle;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.ComponentName;
import android.os.Handler;
import android.os.Looper;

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
 * readings it was given, framed and summed as a FreeStyle meter does, and an i-SENS memory read
 * (0x8b) from a memory of SN2 type that holds the same readings, and notifies only while its
 * client configuration descriptor is enabled. As on a phone, the answers to connect() and
 * discoverServices() come after the call has returned.
 */
public class DittoDongle {

	public static final String ADDRESS = "AA:BB:CC:DD:EE:01";

	private final String serial;
	private final List<String[]> readings = new ArrayList<String[]>();
	private BluetoothGatt gatt;
	private BluetoothGattCallback app;
	private BluetoothGattCharacteristic read;
	private volatile boolean notifying;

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
		app = shadowOf(gatt).getGattCallback();
		final Handler main = new Handler(Looper.getMainLooper());
		shadowOf(gatt).setGattCallback(new BluetoothGattCallback() {
			@Override
			public void onConnectionStateChange(final BluetoothGatt g, final int status, final int state) {
				main.post(() -> app.onConnectionStateChange(g, status, state));
			}

			@Override
			public void onServicesDiscovered(final BluetoothGatt g, final int status) {
				main.post(() -> app.onServicesDiscovered(g, status));
			}

			@Override
			public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
				notifying = Arrays.equals(descriptor.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
			}
		});
		BluetoothGattService service = new BluetoothGattService(UUID.randomUUID(), BluetoothGattService.SERVICE_TYPE_PRIMARY);
		read = new BluetoothGattCharacteristic(UUID.fromString(DittoGattAttributes.DITTO_READ),
				BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
		read.addDescriptor(new BluetoothGattDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"),
				BluetoothGattDescriptor.PERMISSION_WRITE));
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
		shadowOf(gatt).getGattCallback().onConnectionStateChange(gatt, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
	}

	/**
	 * The link to the app's newest connection times out, as when the dongle is out of range. That
	 * connection is gone: only one the app opens anew is accepted.
	 */
	public void drop() {
		List<BluetoothGatt> gatts = shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ADDRESS)).getBluetoothGatts();
		gatt = gatts.get(gatts.size() - 1);
		shadowOf(gatt).getGattCallback().onConnectionStateChange(gatt, 8, BluetoothProfile.STATE_DISCONNECTED);
	}

	private void received(byte[] value) {
		if (new String(value, StandardCharsets.US_ASCII).equals("mem")) {
			reply(dump());
		} else if (value.length == 7 && value[0] == (byte) 0x8b) {
			// 8b, the address's four nibbles and the size's two, each nibble as 0x1n or 0x2n.
			int address = (value[1] & 0x0F) << 12 | (value[2] & 0x0F) << 8 | (value[3] & 0x0F) << 4 | value[4] & 0x0F;
			int size = (value[5] & 0x0F) << 4 | value[6] & 0x0F;
			byte[] reply = new byte[size * 3];
			for (int i = 0; i < size; i++) {
				int b = memory(address + i);
				reply[i * 3 + 1] = (byte) (0x10 | b >> 4);
				reply[i * 3 + 2] = (byte) (0x20 | b & 0x0F);
			}
			reply(reply);
		}
	}

	private void reply(final byte[] reply) {
		new Thread(new Runnable() {
			public void run() {
				for (int i = 0; i < reply.length && notifying; i += 20) {
					read.setValue(Arrays.copyOfRange(reply, i, Math.min(i + 20, reply.length)));
					app.onCharacteristicChanged(gatt, read);
				}
			}
		}).start();
	}

	/**
	 * A byte of the i-SENS memory: its SN type at 103b (1, SN2), the number of readings at 1086,
	 * the record size at 1037 (0, so records start at e200), and from e200 a reading every eight
	 * bytes: year - 2000, month, day, hour, minute, second, then the value's low and high byte
	 * (HI is 700, LO 10).
	 */
	private int memory(int address) {
		if (address == 0x103b) {
			return 1;
		} else if (address == 0x1086) {
			return readings.size() & 0xFF;
		} else if (address == 0x1087) {
			return readings.size() >> 8;
		} else if (address < 0xe200 || address >= 0xe200 + readings.size() * 8) {
			return 0;
		}
		String[] reading = readings.get((address - 0xe200) / 8);
		int value = reading[0].equals("HI") ? 700 : reading[0].equals("LO") ? 10 : Integer.parseInt(reading[0]);
		int[] fields = new int[8];
		String[] taken = reading[1].split("[- :]");
		for (int i = 0; i < 5; i++) {
			fields[i] = Integer.parseInt(taken[i]);
		}
		fields[0] -= 2000;
		fields[6] = value & 0xFF;
		fields[7] = value >> 8;
		return fields[(address - 0xe200) % 8];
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

	/** The meter's sum: the body's bytes added in 16 bits. */
	static int checksum(byte[] body) {
		int sum = 0;
		for (byte b : body) {
			sum = (sum + (b & 0xFF)) & 0xFFFF;
		}
		return sum;
	}
}
