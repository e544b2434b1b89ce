/*
 * Specializes the I'sens reader to expect SN2 meters.
 */
package com.torralio.gcmeter;

import java.io.InputStream;
import java.io.OutputStream;

public class BmdtISensTypeSN2 extends BmdtISens {
	public BmdtISensTypeSN2(InputStream pInputStream, OutputStream pOutputStream, int debugMode) {
		// Constructor of the parent class
		super(pInputStream, pOutputStream, debugMode);
		// Must follow super(), which resets it; a meter reporting another type yields a null
		// serial number.
		expectedSNType = METER_TYPE_SN2;
	}
}
