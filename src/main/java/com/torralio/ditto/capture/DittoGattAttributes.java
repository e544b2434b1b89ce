package com.torralio.ditto.capture;

/**
 * The ditto dongle's GATT characteristics, in the lowercase form UUID.toString() gives: the
 * meter's bytes arrive as notifications on DITTO_READ, and bytes for the meter are written to
 * DITTO_WRITE.
 */
public class DittoGattAttributes {

	public static final String DITTO_READ = "6e400003-b5a3-f393-e0a9-e50e24dcca9e";
	public static final String DITTO_WRITE = "6e400002-b5a3-f393-e0a9-e50e24dcca9e";
}
