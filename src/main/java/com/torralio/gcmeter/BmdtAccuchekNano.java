package com.torralio.gcmeter;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * ACCU-CHEK Nano. It speaks the command set of the Compact Plus, whose driver was made from this
 * one.
 */
public class BmdtAccuchekNano extends BmdtAccuchekCompactPlus {

	public BmdtAccuchekNano(InputStream iStream, OutputStream oStream, int debugMode) {
		super(iStream, oStream, debugMode);
	}
}
