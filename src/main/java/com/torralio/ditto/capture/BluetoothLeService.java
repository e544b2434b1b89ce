package com.torralio.ditto.capture;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Service holding one GATT connection to a single device. Notified bytes are read through
 * getInputStream() and writes go through getOutputStream(). Status is broadcast through the
 * Activity passed to initialize().
 */
@SuppressLint("NewApi")
public class BluetoothLeService extends Service {
    private BluetoothAdapter mBluetoothAdapter;
    private String mBluetoothDeviceAddress;
    private BluetoothGatt mBluetoothGatt;
    private LinkedBlockingQueue<byte[]> mReadBuffer;
    private BluetoothGattCharacteristic mDittoReadCharacteristic;
    private BluetoothGattCharacteristic mDittoWriteCharacteristic;

    private Context mContext;

    private static final int STATE_DISCONNECTED      = 0;
    private static final int STATE_CONNECTING        = 1;
    private static final int STATE_CONNECTED         = 2;
    private static final int STATE_DISCOVERY         = 3;
    private static final int STATE_DISCONNECTING     = 4;

    public final static String ACTION_GATT_CONNECTED           = "com.torralio.bluetooth.le.ACTION_GATT_CONNECTED";
    public final static String ACTION_GATT_DISCONNECTED        = "com.torralio.bluetooth.le.ACTION_GATT_DISCONNECTED";
    public final static String ACTION_GATT_SERVICES_DISCOVERED = "com.torralio.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED";
    public final static String ACTION_GATT_SERVICES_DISCOVERY_FAILED = "com.torralio.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERY_FAILED";
    public final static String ACTION_GATT_ERROR = "com.torralio.bluetooth.le.ACTION_GATT_ERROR";
    public final static String ACTION_DATA_AVAILABLE           = "com.torralio.bluetooth.le.ACTION_DATA_AVAILABLE";
    public final static String EXTRA_DATA                      = "com.torralio.bluetooth.le.EXTRA_DATA";
    public final static UUID UUID_DITTO_READ = UUID.fromString(DittoGattAttributes.DITTO_READ);
    public final static UUID UUID_DITTO_WRITE = UUID.fromString(DittoGattAttributes.DITTO_WRITE);
    private final static UUID CLIENT_CHARACTERISTIC_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private static final int MAX_RECONNECT_ATTEMPTS = 5;
    /**
     * Moves CONNECTING, then DISCOVERY, then CONNECTED. DISCONNECTING marks a requested
     * disconnect, so the drop that follows is broadcast instead of retried.
     */
    private int mConnectionState = STATE_DISCONNECTED;
    /**
     * Reset to 1 by initialize() and by each successful connection, and raised on each unexpected
     * drop. Starting from 1, five reconnects run; the sixth drop (value 6 > 5) is broadcast.
     */
    private int reconnectAttempt;

    private Activity mActivity;

    public class LocalBinder extends Binder {
        BluetoothLeService getService() {
            return BluetoothLeService.this;
        }
    }

    public BluetoothLeService() {
    }

    BluetoothLeService(Context mContext){
        this.mContext = mContext;
    }

    /**
     * Any exception is swallowed and the broadcast is lost, including the one from a null
     * mActivity before initialize().
     */
    private void broadcastUpdate(final String action) {
        final Intent intent = new Intent(action);
        try {
            mActivity.sendBroadcast(intent);
        } catch (Exception ex) {
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Unbinding releases the GATT connection.
        close();
        return super.onUnbind(intent);
    }

    private final IBinder mBinder = new LocalBinder();

    /**
     * Initializes a reference to the local Bluetooth adapter.
     *
     * @return Return true if the initialization is successful.
     */

    public boolean initialize(BluetoothAdapter adapter, Activity activity) {
        boolean ret = true;
        mBluetoothAdapter = adapter;
        mActivity = activity;
        if (mBluetoothAdapter == null) {
            ret = false;
        }else {
            // Holds at most 100 notification packets. Once it is full, put() in
            // onCharacteristicChanged waits until a reader polls.
            mReadBuffer = new LinkedBlockingQueue<byte[]>(100);
            reconnectAttempt      = 1;
        }
        return ret;
    }

    // Implements callback methods for GATT events that the app cares about.  For example,
    // connection change and services discovered.
    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            // A drop is retried whatever its status, as a supervision timeout reports one. Any
            // other non-success status is only broadcast as an error, with no retry and no close.
            if (status == BluetoothGatt.GATT_SUCCESS || newState == BluetoothProfile.STATE_DISCONNECTED) {
                if (newState == BluetoothProfile.STATE_CONNECTED) {
                    String intentAction = ACTION_GATT_CONNECTED;
                    broadcastUpdate(intentAction);
                    Log.i("BluetoothLeService : ", "Connected to GATT server.");
                    try {
                        // Note: Arbitrary sleep. Is there a better way to do this??
                        Thread.sleep(1000);
                    } catch (Exception ex) { }
                    Log.i("BluetoothLeService : ", "Attempting to start service discovery:");
                    // enumerateGattServices accepts the discovery result only while in this state,
                    // so it is set before a result from cached services can come in.
                    mConnectionState = STATE_DISCOVERY;
                    // Attempts to discover services after successful connection.
                    mBluetoothGatt.discoverServices();
                    reconnectAttempt = 1;
                    Log.i("reconnectAttempt", "" + reconnectAttempt);

                } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                    String intentAction = ACTION_GATT_DISCONNECTED;
                    Log.i("BluetoothLeService : ", "Disconnected from GATT server.");
                    // This branch does not close(), so mBluetoothGatt stays set and a later
                    // connect() to the same address reuses it.
                    if(reconnectAttempt > MAX_RECONNECT_ATTEMPTS || mConnectionState == STATE_DISCONNECTING) {
                        // We tried enough times, consider it dead
                        mConnectionState = STATE_DISCONNECTED;
                        broadcastUpdate(intentAction);
                    }else{
                        Log.i("mContext" ,""+ String.valueOf(mContext));
                        mConnectionState = STATE_DISCONNECTED;
                        // close() nulls mBluetoothGatt, so the reconnect below goes through
                        // connectGatt with a new object instead of the reuse path.
                        close(); //Cleanup
                        reconnectAttempt++;
                        Log.i("reconnectAttempt" ,""+reconnectAttempt);
                        // The reconnect is posted to the main looper rather than called inside
                        // this callback.
                        Handler mainHandler = new Handler(getApplicationContext().getMainLooper());
                        Runnable myRunnable = new Runnable() {
                            public void run() {
                                // mBluetoothDeviceAddress survives close(), so the same device is
                                // targeted.
                                connect(mBluetoothDeviceAddress);
                            }
                        };
                        mainHandler.post(myRunnable);
                    }
                }
            } else {
                String intentAction = ACTION_GATT_ERROR;
                broadcastUpdate(intentAction);
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            Log.i("BluetoothLeService : ", "onServicesDiscovered received: " + status);

            if (status == BluetoothGatt.GATT_SUCCESS) {
                // close() may have nulled the handle between the discovery request and this
                // result.
                if(mBluetoothGatt != null) {
                    enumerateGattServices();
                }
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt,
                                         BluetoothGattCharacteristic characteristic,
                                         int status) {
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt,
                                          BluetoothGattCharacteristic characteristic,
                                          int status) {

        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt,
                                            BluetoothGattCharacteristic characteristic) {
            // Compared by reference with the object stored by enumerateGattServices. Notifications
            // from any other characteristic are ignored.
            if(characteristic == mDittoReadCharacteristic){
                final byte[] mNotifyReadBuffer = characteristic.getValue();
                try{
                    // This waits while 100 packets are queued. If the thread is interrupted, the
                    // packet is dropped.
                    mReadBuffer.put(mNotifyReadBuffer);
                }catch(InterruptedException ie){
                }

            }
        }
    };

    /**
     * Connects to the GATT server hosted on the Bluetooth LE device.
     *
     * @param address The device address of the destination device.
     *
     * @return Return true if the connection is initiated successfully. The connection result
     *         is reported asynchronously through the
     *         {@code BluetoothGattCallback#onConnectionStateChange(android.bluetooth.BluetoothGatt, int, int)}
     *         callback.
     */

    public boolean connect(final String address) {
        if (mBluetoothAdapter == null || address == null) {
            return false;
        }

        // Previously connected device.  Try to reconnect.
        if (mBluetoothDeviceAddress != null && address.equals(mBluetoothDeviceAddress)
                && mBluetoothGatt != null) {
            Log.d("", "Trying to use an existing mBluetoothGatt for connection.");
            if (mBluetoothGatt.connect()) {
                mConnectionState = STATE_CONNECTING;
                return true;
            } else {
                return false;
            }
        }

        final BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
        if (device == null) {
            Log.w("", "Device not found.  Unable to connect.");
            return false;
        }
        // We want to directly connect to the device, so we are setting the autoConnect
        // parameter to false.
        mBluetoothGatt = device.connectGatt(this, false, mGattCallback);
        // Remembered so automatic reconnects target this device.
        mBluetoothDeviceAddress = address;
        mConnectionState = STATE_CONNECTING;
        return true;
    }

    /**
     * Disconnects an existing connection or cancel a pending connection. The disconnection result
     * is reported asynchronously through the
     * {@code BluetoothGattCallback#onConnectionStateChange(android.bluetooth.BluetoothGatt, int, int)}
     * callback.
     */

    public void disconnect() {
        if (mBluetoothAdapter != null && mBluetoothGatt != null) {
            // Notifications, once found, are turned off before disconnecting. The DISCONNECTING
            // state makes the callback broadcast the drop instead of reconnecting.
            if (mDittoReadCharacteristic != null) {
                setCharacteristicNotification(mDittoReadCharacteristic, false);
            }
            mConnectionState = STATE_DISCONNECTING;
            mBluetoothGatt.disconnect();
        }
    }

    /**
     * After using a given BLE device, the app must call this method to ensure resources are
     * released properly.
     */

    public void close() {
        // Calling again after close does nothing.
        if (mBluetoothGatt != null) {
            mBluetoothGatt.close();
            mBluetoothGatt = null;
        }
    }

    /**
     * Request a read on a given {@code BluetoothGattCharacteristic}. The read result is reported
     * asynchronously through the {@code BluetoothGattCallback#onCharacteristicRead(android.bluetooth.BluetoothGatt, android.bluetooth.BluetoothGattCharacteristic, int)}
     * callback.
     *
     * @param characteristic The characteristic to read from.
     */

    public void readCharacteristic(BluetoothGattCharacteristic characteristic) {
        if (mBluetoothAdapter == null || mBluetoothGatt == null) {
            return;
        }
        mBluetoothGatt.readCharacteristic(characteristic);
    }

    public boolean writeCharacteristic(BluetoothGattCharacteristic characteristic, byte[] values) {
        boolean success = false;
        // Returns false when there is no connection. Otherwise it returns whether the write was
        // queued; onCharacteristicWrite ignores the outcome.
        if (mBluetoothAdapter == null || mBluetoothGatt == null) {
            return success;
        }
        characteristic.setValue(values);
        success = mBluetoothGatt.writeCharacteristic(characteristic);
        return success;
    }

    /**
     * Enables or disables notification on a give characteristic.
     *
     * @param characteristic Characteristic to act on.
     * @param enabled If true, enable notification.  False otherwise.
     */

    public void setCharacteristicNotification(BluetoothGattCharacteristic characteristic,
                                              boolean enabled) {
        if (mBluetoothAdapter == null || mBluetoothGatt == null) {
            return;
        }
        mBluetoothGatt.setCharacteristicNotification(characteristic, enabled);
        // The device only sends notifications once its client configuration descriptor says so.
        BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CLIENT_CHARACTERISTIC_CONFIG);
        descriptor.setValue(enabled ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
                : BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
        mBluetoothGatt.writeDescriptor(descriptor);
    }

    /**
     * Retrieves a list of supported GATT services on the connected device. This should be
     * invoked only after {@code BluetoothGatt#discoverServices()} completes successfully.
     *
     * @return A {@code List} of supported services.
     */

    public List<BluetoothGattService> getSupportedGattServices() {
        // Null before connecting and after close().
        if (mBluetoothGatt == null) return null;

        return mBluetoothGatt.getServices();
    }

    /**
     * Matching is by string equality with UUID.toString(), which is lowercase, so the
     * DittoGattAttributes strings only match in lowercase. If a UUID repeats, the last match wins.
     * Success needs both characteristics and the DISCOVERY state; anything else broadcasts
     * failure.
     */
    public void enumerateGattServices(){
        boolean foundReadCharacteristic = false;
        boolean foundWriteCharacteristic = false;
        // Assumes mBluetoothGatt is non-null, as checked by onServicesDiscovered.
        List<BluetoothGattService> gattServices = mBluetoothGatt.getServices();
        if (gattServices == null){
            return;
        }
        String uuid;
        for (BluetoothGattService gattService : gattServices) {
            List<BluetoothGattCharacteristic> gattCharacteristics =
                    gattService.getCharacteristics();
            for (BluetoothGattCharacteristic gattCharacteristic : gattCharacteristics) {
                uuid = gattCharacteristic.getUuid().toString();

                if (uuid.equals(DittoGattAttributes.DITTO_READ)) {
                    mDittoReadCharacteristic = gattCharacteristic;
                    foundReadCharacteristic = true;
                } else if (uuid.equals(DittoGattAttributes.DITTO_WRITE)) {
                    mDittoWriteCharacteristic = gattCharacteristic;
                    foundWriteCharacteristic = true;
                }
            }
        }
        if(foundReadCharacteristic && foundWriteCharacteristic && (mConnectionState == STATE_DISCOVERY)){
            mConnectionState = STATE_CONNECTED;
            setCharacteristicNotification(mDittoReadCharacteristic, true);
            broadcastUpdate(ACTION_GATT_SERVICES_DISCOVERED);
        }else{
            broadcastUpdate(ACTION_GATT_SERVICES_DISCOVERY_FAILED);
        }
    }

    public OutputStream getOutputStream(){
        return out;
    }

    public InputStream getInputStream(){
        return in;
    }

    private final BLEOutputStream out = new BLEOutputStream();

    /**
     * Each write(byte[]) sends the whole array as one characteristic write. Single-byte writes are
     * discarded, and the inherited offset form goes through write(int), so it sends nothing.
     */
    class BLEOutputStream extends OutputStream{

        @Override
        public void write(int oneByte){
        }

        @Override
        public void write(byte[] pB){
            writeCharacteristic(mDittoWriteCharacteristic, pB);
        }
    }

    private final BLEInputStream in = new BLEInputStream();

    /**
     * Each read(byte[]) returns exactly one notification packet, so b must be at least as long as
     * that packet. Call it only after available() returns nonzero; read() always returns -1.
     */
    class BLEInputStream extends InputStream{

        @Override
        public synchronized int read() throws IOException{
            // not supported
            return -1;
        }

        @Override
        public int read(byte[] b) throws IOException{
            // poll() does not wait and gives null when the queue is empty.
            byte[] packet =  mReadBuffer.poll();
            for (int i =0; i< packet.length; i++){
                b[i] = packet[i];
            }
            return packet.length;
        }

        @Override
        public int available() throws IOException {
            int ret = 0;
            try {
                byte[] b = mReadBuffer.peek();
                if (b != null) {
                    ret = b.length;
                }if (ret == 0){
                    Thread.sleep(100);
                }

            } catch (Exception e) {
            }
            return ret;
        }
    }
}
