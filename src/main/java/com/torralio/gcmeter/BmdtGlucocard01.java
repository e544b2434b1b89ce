/*
 * Talks to a blood glucose meter over serial streams and turns its pipe-separated text replies
 * into shared meter data. The constructor waits for the meter's ENQ, acknowledges it, reads and
 * checks the header record, and fills the software version, serial number and clock into one
 * BmdtMeterData object. Every later query first needs that header to have passed its checksum.
 * Each query sends "R", "|", a selector letter and "|" with pauses between bytes, then collects
 * the reply with readLine. The record readers call getNumOfRecordsFromDevice and then
 * getRecordFromDevice once for each record number, parsing each reply through the inner record
 * classes.
 */
package com.torralio.gcmeter;

import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;
import java.util.logging.Level;
import java.util.logging.Logger;

public class BmdtGlucocard01 extends BmdtBaseMeter {

	private static final Logger LOGGER = Logger
			.getLogger(BmdtGlucocard01.class.getName());

	/**
	 * Each command token is the ASCII byte of one character; a request is built as "R", pause,
	 * "|", then a selector letter (N, C or M), pause, "|".
	 */
	private static byte[] READ_ACTION_COMMAND = BmdtUtilities
			.hexStringToByteArray(BmdtUtilities.convertStringToHex("R"));
	private static byte[] PIPE = BmdtUtilities.hexStringToByteArray(BmdtUtilities
			.convertStringToHex("|"));
	private static byte[] GLUCOSE_RECORD_TOKEN_N = BmdtUtilities
			.hexStringToByteArray(BmdtUtilities.convertStringToHex("N"));
	private static byte[] METER_CONFIGURATION_TOKEN = BmdtUtilities
			.hexStringToByteArray(BmdtUtilities.convertStringToHex("C"));
	private static byte[] TOTAL_RECORDS_TOKEN = BmdtUtilities
			.hexStringToByteArray(BmdtUtilities.convertStringToHex("M"));
	/**
	 * Single control bytes of the handshake: EOT, ENQ and ACK are read or sent during the header
	 * exchange, and 0x92 is sent after the header line arrives.
	 */
	private static byte[] EOT = { 0x04 };
	private static byte[] ENQ = { 0x05 };
	private static byte[] ACK = { 0x06 };
	private static byte[] X92 = { (byte) 0x92 };
	/**
	 * Split limit for the header, so token 13 keeps the rest of the line, including the trailer
	 * after "\r" that carries the received checksum.
	 */
	private static int NUMBER_OF_HEADER_RECORD_TOKENS = 14;
	private static String TYPE_HEADER_RECORD = "H";
	private static int CONTROL_SOLUTION_FLAG = 0x04;
	private static int DEL_FLAG = 0x08;
	private static int GC_LO_GLUCOSE_VALUE_RESULT = 20;
	private static int GC_HI_GLUCOSE_VALUE_RESULT = 600;

	// 500 milli-seconds
	private static long GC01TIMEOUT = 500;
	/**
	 * Pause in milliseconds inserted between bytes sent to the meter and between handshake steps.
	 */
	private static long RELION_DELAY = 250;

	/**
	 * Set once by the constructor through readRecords; every query method returns nothing or a
	 * zero count while this is null or failed its checksum.
	 */
	private HeaderRecord headerRecord;
	private BmdtMeterData bmdtMeterData;

	/**
	 * The logger is looked up by class name, so the level set here is shared by every instance.
	 * Any exception from the serial setup or the header read is swallowed, leaving headerRecord
	 * null or invalid, which the query methods then report.
	 */
	public BmdtGlucocard01(InputStream iStream, OutputStream oStream, int debugMode) {
		super(iStream, oStream, debugMode);
		this.bmdtMeterData = new BmdtMeterData();

		if(debugMode == 1) {
			LOGGER.setLevel(Level.ALL);
		} else {
			LOGGER.setLevel(Level.OFF);
		}

		try {
			if (ENABLE_CIRCUIT_TOGGLE_CMDS) {
				delay(FIVE_HUNDRED_MILLI_SECONDS);
				setSerialToggleState(SERIAL_TOGGLE_STATE_1);
				delay(FIVE_HUNDRED_MILLI_SECONDS);
				setSerialBaudRate(BAUDRATE_19200);
			}
			this.readRecords();
		} catch (Exception e) {

		}
	}

	@Override
	public void closestreams(){
		super.closestreams(-1);
	}

	@Override
	public BmdtMeterData getSwInfoFromDevice() {
		return this.bmdtMeterData;
	}

	@Override
	public BmdtMeterData getSerialNumFromDevice() {
		return this.bmdtMeterData;
	}

	@Override
	public BmdtMeterData getSettingsFromDevice() {
		BmdtMeterData bmdtMeterData;

		if (this.headerRecord != null && this.headerRecord.isValid()) {
			this.flushInputFromSerialPort();
			this.sendRequesttoDevice(READ_ACTION_COMMAND);
			this.delay(RELION_DELAY);
			this.sendRequesttoDevice(PIPE);
			this.readDataFromSerialPort(1, GC01TIMEOUT);
			this.sendRequesttoDevice(METER_CONFIGURATION_TOKEN);
			this.delay(RELION_DELAY);
			this.sendRequesttoDevice(PIPE);
			byte[] bytes = this.readLine();
			String mc = new String(bytes);
			LOGGER.info("Meter Config: " + mc);
			MeterConfiguration meterConfig = new MeterConfiguration(mc);
			this.bmdtMeterData.setUnits(meterConfig.getUnit());
			bmdtMeterData = this.bmdtMeterData;
		} else {
			LOGGER.severe("Header Record is invalid!");
			bmdtMeterData = null;
		}

		return bmdtMeterData;
	}

	@Override
	public BmdtMeterData getDateFmtFromDevice() {
		BmdtMeterData bmdtMeterData;

		if (this.headerRecord != null && this.headerRecord.isValid()) {
			this.flushInputFromSerialPort();
			this.sendRequesttoDevice(READ_ACTION_COMMAND);
			this.delay(RELION_DELAY);
			this.sendRequesttoDevice(PIPE);
			this.readDataFromSerialPort(1, GC01TIMEOUT);
			this.sendRequesttoDevice(METER_CONFIGURATION_TOKEN);
			this.delay(RELION_DELAY);
			this.sendRequesttoDevice(PIPE);
			byte[] bytes = this.readLine();

			String mc = new String(bytes);
			LOGGER.info("Meter Config: " + mc);
			MeterConfiguration meterConfig = new MeterConfiguration(mc);
			this.bmdtMeterData.setDateFormat(meterConfig.getDateFormat());
			bmdtMeterData = this.bmdtMeterData;
		} else {
			LOGGER.severe("Header Record is invalid!");
			bmdtMeterData = null;
		}

		return bmdtMeterData;
	}

	@Override
	public int getNumOfRecordsFromDevice() {
		int numRecords = 0;

		if (this.headerRecord != null && this.headerRecord.isValid()) {
			this.flushInputFromSerialPort();
			this.sendRequesttoDevice(READ_ACTION_COMMAND);
			this.delay(RELION_DELAY);
			this.sendRequesttoDevice(PIPE);
			LOGGER.info("Waiting for ACK");
			byte bytes[] = this.readDataFromSerialPort(1, GC01TIMEOUT);
			if (bytes != null && bytes[0] == ACK[0]) {
				LOGGER.info("Got ACK!");
			}
			this.sendRequesttoDevice(TOTAL_RECORDS_TOKEN);
			this.delay(RELION_DELAY);
			this.sendRequesttoDevice(PIPE);
			bytes = this.readLine();
			// No reply gives no count.
			if (bytes == null) {
				return numRecords;
			}
			String nr = new String(bytes);
			LOGGER.info("Number of Records: " + nr);
			String[] numRecordToken = nr.split("\\|", 3);
			LOGGER.info("Number of Records(string): " + numRecordToken[1]);
			numRecords = Integer.parseInt(numRecordToken[1]);
			LOGGER.info("Number of records(int): " + numRecords);
		} else {
			LOGGER.severe("Header Record is invalid!");
		}

		return numRecords;
	}

	@Override
	public BmdtMeterData getAllRecordsFromDevice() {
		BmdtMeterData data = null;
		ArrayList<BmdtGlucoseRecord> glucoseRecordsList = new ArrayList<BmdtGlucoseRecord>();

		if (this.headerRecord != null && this.headerRecord.isValid()) {
			int numRecords = this.getNumOfRecordsFromDevice();
			if (numRecords > 0) {
				this.flushInputFromSerialPort();
				for (int i = 0; i < numRecords; i++) {
					LOGGER.info("Requesting record #: " + i);
					BmdtGlucoseRecord glucoseRecord = this
							.getRecordFromDevice(i + 1);

					if (glucoseRecord == null) {
						return data;
					}
					if(glucoseRecord.getValue() != BmdtMeter.INVALID_GLUCOSE_VALUE) {
						glucoseRecordsList.add(glucoseRecord);

						// Update % complete
						int percentDone = (i * 100) / numRecords;
						if(bMR != null) {
							bMR.updateProgressInPercent(percentDone);
						}
					}
				}

				// The list is reversed before the identical date-time pass and reversed back
				// afterwards, so the returned array keeps the order records were read in.
				Collections.reverse(glucoseRecordsList);
				BmdtGlucoseRecord grArray[] = new BmdtGlucoseRecord[glucoseRecordsList
						.size()];
				glucoseRecordsList.toArray(grArray);
				BmdtUtilities.parseRecordsForIdenticalDateTime(grArray);

				// Reverse it to maintain the read order
				Collections.reverse(Arrays.asList(grArray));

				bmdtMeterData.setGlucoseRecords(grArray, grArray.length);
				bmdtMeterData.setNumRecords(grArray.length);
				data = bmdtMeterData;
			}
		} else {
			LOGGER.severe("Header Record is invalid!");
		}

		return data;
	}

	@Override
	public BmdtMeterData getAllRecordsFromDeviceAfterDateTime(String dateTime) {
		BmdtMeterData data = null;
		ArrayList<BmdtGlucoseRecord> glucoseRecordsList = new ArrayList<BmdtGlucoseRecord>();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date cutOffDateTime;
		Date recordDateTime;

		if (this.headerRecord != null && this.headerRecord.isValid()) {
			try {
				cutOffDateTime = sdf.parse(dateTime);
			} catch(Exception e) {
				return data;
			}
			int numRecords = this.getNumOfRecordsFromDevice();
			if (numRecords > 0) {
				this.flushInputFromSerialPort();
				for (int i = 0; i < numRecords; i++) {
					LOGGER.info("Requesting record #: " + i);
					BmdtGlucoseRecord glucoseRecord = this
							.getRecordFromDevice(i + 1);
					
					if (glucoseRecord == null) {
						return null;
					}
					if(glucoseRecord.getValue() != BmdtMeter.INVALID_GLUCOSE_VALUE) {
						// Update % complete
						int percentDone = (i * 100) / numRecords;
						if(bMR != null) {
							bMR.updateProgressInPercent(percentDone);
						}
						
						try {
							recordDateTime = sdf.parse(glucoseRecord.getDate());
						} catch(Exception e) {
							return data;
						}
						long diff = compareTo(cutOffDateTime, recordDateTime);
						if(diff >= 0) {
							// Assigned only for the log line; the break ends the loop.
							numRecords = i;
							LOGGER.info("Found cutoff record: " + numRecords);
							break;
						}
						
						glucoseRecordsList.add(glucoseRecord);
					}
				}

				Collections.reverse(glucoseRecordsList);
				BmdtGlucoseRecord grArray[] = new BmdtGlucoseRecord[glucoseRecordsList
						.size()];
				glucoseRecordsList.toArray(grArray);
				BmdtUtilities.parseRecordsForIdenticalDateTime(grArray);

				// Reverse it to maintain the read order
				Collections.reverse(Arrays.asList(grArray));

				bmdtMeterData.setGlucoseRecords(grArray, grArray.length);
				bmdtMeterData.setNumRecords(grArray.length);
				data = bmdtMeterData;
			}
		} else {
			LOGGER.severe("Header Record is invalid!");
		}

		return data;
	}

	@Override
	public BmdtGlucoseRecord getRecordFromDevice(int recNum) {
		BmdtGlucoseRecord gluRec = null;
		int index = recNum - 1;
		this.flushInputFromSerialPort();
		this.sendRequesttoDevice(READ_ACTION_COMMAND);
		this.delay(RELION_DELAY);
		this.sendRequesttoDevice(PIPE);
		byte[] bytes = this.readDataFromSerialPort(1, GC01TIMEOUT);
		if(bytes == null) {
			bytes = this.readDataFromSerialPort(1, GC01TIMEOUT);
		}
		this.sendRequesttoDevice(GLUCOSE_RECORD_TOKEN_N);
		this.delay(RELION_DELAY);
		this.sendRequesttoDevice(PIPE);
		bytes = this.readDataFromSerialPort(1, GC01TIMEOUT);
		// The zero-based index is sent as three lowercase hex digits, one character per write with
		// a pause after each; for example recNum 300 gives index 299, "12b", sent as '1', '2',
		// 'b'.
		String recNumToken = String.format("%03x", index);
		this.sendRequesttoDevice(BmdtUtilities
				.hexStringToByteArray(BmdtUtilities.convertStringToHex(recNumToken
						.substring(0, 1))));
		this.delay(RELION_DELAY);
		this.sendRequesttoDevice(BmdtUtilities
				.hexStringToByteArray(BmdtUtilities.convertStringToHex(recNumToken
						.substring(1, 2))));
		this.delay(RELION_DELAY);
		this.sendRequesttoDevice(BmdtUtilities
				.hexStringToByteArray(BmdtUtilities.convertStringToHex(recNumToken
						.substring(2, 3))));
		this.delay(RELION_DELAY);
		this.sendRequesttoDevice(PIPE);
		bytes = this.readLine();

		if (bytes != null) {
			GlucocardGlucoseRecord gcGlucoseRecord = new GlucocardGlucoseRecord(
					bytes);

			if (gcGlucoseRecord.errorRecord()) {
				gluRec = null;
			} else if (gcGlucoseRecord.validRecord()) {
				gluRec = new BmdtGlucoseRecord(gcGlucoseRecord.getDateTime(),
						gcGlucoseRecord.getValue(), gcGlucoseRecord.getNote());
			} else {
				// discard it by inserting a -1000 value
				gluRec = new BmdtGlucoseRecord(gcGlucoseRecord.getDateTime(),
						BmdtMeter.INVALID_GLUCOSE_VALUE, gcGlucoseRecord.getNote());
			}
		}

		return gluRec;
	}

	@Override
	public BmdtMeterData getCurrentDateTimeFromDevice() {
		return this.bmdtMeterData;
	}

	private void readRecords() {
		// Copies the header fields into the shared data object, and the software date is fixed to
		// "N/A" because the header carries none.
		this.headerRecord = this.readHeaderRecord();
		if (this.headerRecord != null && this.headerRecord.isValid()) {
			this.bmdtMeterData
					.setCurrentDateTime(this.headerRecord.getDateTime());
			this.bmdtMeterData.setSerialNum(this.headerRecord
					.getSerialNumber());
			this.bmdtMeterData.setSwVersion(this.headerRecord
					.getSwVersion());
			this.bmdtMeterData.setSwDate("N/A");
		} else {
			LOGGER.severe("Header Record is invalid!");
		}
	}

	private HeaderRecord readHeaderRecord() {
		// Makes up to 20 attempts, each waiting for one byte and sleeping one second if it is not
		// ENQ. On ENQ it sends ACK, reads the header line and runs the closing handshake. A null
		// line makes new String(null) throw inside HeaderRecord, which is caught and counts as a
		// failed attempt. After 20 failures it returns null.
		LOGGER.info("readHeaderRecord");

		for (int i = 0; i < 20; i++) {
			LOGGER.info("Retrying...");

			try {

				byte[] bytes = this.readDataFromSerialPort(1, GC01TIMEOUT);
				LOGGER.info("Returned from readDataFromSerialPort");
				if (bytes != null) {
					if (bytes[0] == ENQ[0]) {
						LOGGER.info("Got 0x05 - Sending cmd");
						this.sendRequesttoDevice(ACK);
						bytes = this.readLine();
						this.ackHeaderRecord(bytes);
						return new HeaderRecord(bytes);
					}
				}
				Thread.sleep(ONE_THOUSAND_MILLI_SECONDS);
			} catch (Exception e) {
				LOGGER.severe(e.toString());
			}
		}

		return null;
	}

	private void ackHeaderRecord(byte[] bytes) {
		// Sends 0x92, waits for EOT, sends ENQ and waits for ACK, with pauses between steps. The
		// replies are only logged, so a missing EOT or ACK does not stop the sequence.
		if (bytes != null) {
			LOGGER.info("Got " + bytes.length + " bytes.");
			this.delay(RELION_DELAY);
			LOGGER.info("Sending 0x92");
			this.sendRequesttoDevice(X92);
			this.delay(RELION_DELAY);
			LOGGER.info("Waiting for EOT");
			byte[] reply = this.readDataFromSerialPort(1, GC01TIMEOUT);
			if (reply != null && reply[0] == EOT[0]) {
				LOGGER.info("Got EOT!");
			}
			this.delay(RELION_DELAY);
			LOGGER.info("Sending ENQ");
			this.sendRequesttoDevice(ENQ);
			this.delay(RELION_DELAY);
			LOGGER.info("Waiting for ACK");
			reply = this.readDataFromSerialPort(1, GC01TIMEOUT);
			if (reply != null && reply[0] == ACK[0]) {
				LOGGER.info("Got ACK!");
			}
			this.delay(RELION_DELAY);
		}

	}

	private byte[] readLine() {
		// Appends chunks until a read returns null, so a line ends when no more data arrives
		// within 400 ms (GC01TIMEOUT - 100). An empty or one-byte result becomes null, which
		// callers treat as no reply.
		byte[] line = new byte[0];

		byte[] chunk = this.readDataFromSerialPort(GC01TIMEOUT - 100);
		while (chunk != null) {

			byte[] previous = line;
			line = new byte[previous.length + chunk.length];
			System.arraycopy(previous, 0, line, 0, previous.length);
			System.arraycopy(chunk, 0, line, previous.length, chunk.length);
			chunk = this.readDataFromSerialPort(GC01TIMEOUT - 100);
		}

		if (line == null || line.length <= 1) {
			line = null;
		}

		return line;
	}

	private class HeaderRecord {
		/**
		 * Set only by validHeaderRecord; the other fields stay null when the header fails its
		 * checks.
		 */
		private boolean headerRecordValid;
		private String eepromParamVersion;
		private String password;
		private String swVersion;
		private String serialNumber;
		private String dateTime;

		HeaderRecord(byte[] bytes) {
			// The text is built before validHeaderRecord zeroes leading bytes of the array, so the
			// token parsing below sees the original characters. Token 4 is split as model ^
			// version \ EEPROM version ^ serial number, and token 13 holds the meter clock.
			String hr = new String(bytes);

			if (this.validHeaderRecord(bytes)) {
				LOGGER.info("Header Record: " + hr);
				String[] headerTokens = hr.split("\\|",
						NUMBER_OF_HEADER_RECORD_TOKENS);
				this.password = headerTokens[3];
				LOGGER.info("Password: " + password);

				LOGGER.info("SW Info: " + headerTokens[4]);
				String[] swInfoTokens = headerTokens[4].split("\\^");
				LOGGER.info("Model #: " + swInfoTokens[0]);
				String[] swVersTokens = swInfoTokens[1].split("\\\\");
				this.swVersion = swVersTokens[0];
				LOGGER.info("SW Vers: " + this.swVersion);
				this.eepromParamVersion = swVersTokens[1];
				LOGGER.info("EEPROM Vers: " + this.eepromParamVersion);
				this.serialNumber = swInfoTokens[2];
				LOGGER.info("Serial Number: " + this.serialNumber);

				this.dateTime = BmdtUtilities
						.convertDateFromYYYYMMDDHHMM(headerTokens[13]);
				LOGGER.info("Date/Time: " + this.dateTime);
			}
		}

		String getSwVersion() {
			return swVersion;
		}

		String getSerialNumber() {
			return serialNumber;
		}

		String getDateTime() {
			return this.dateTime;
		}

		boolean isValid() {
			return this.headerRecordValid;
		}

		private boolean validHeaderRecord(byte[] bytes) {
			// Zeroes leading bytes of the caller's array in place so they drop out of the
			// checksum, which covers all but the last four bytes. The received checksum is the two
			// characters after the first one following "\r" in token 13. A first token of any
			// length other than 3, 4 or 5 leaves the type empty and marks the header invalid.
			String hr = new String(bytes);
			boolean valid = false;
			bytes[0] = 0;
			String[] headerTokens = hr.split("\\|",
					NUMBER_OF_HEADER_RECORD_TOKENS);
			String recordType = "";
			// The record type is the last character of the first token;
			// leading characters before it are zeroed out of the checksum
			if (headerTokens[0].length() == 3) {
				recordType = headerTokens[0].substring(2, 3);
			} else if (headerTokens[0].length() == 4) {
				bytes[0] = 0;
				recordType = headerTokens[0].substring(3, 4);
			} else if (headerTokens[0].length() == 5) {
				bytes[0] = 0;
				bytes[1] = 0;
				recordType = headerTokens[0].substring(4, 5);
			}
			if (!recordType.equalsIgnoreCase(TYPE_HEADER_RECORD)) {
				LOGGER.info("Record Type = " + recordType);
				this.headerRecordValid = false;
			} else {
				// Attempt to validate CRC
				String calcCRC = BmdtUtilities.calculate1ByteChecksum(bytes,
						bytes.length - 4);
				String recvCRC = headerTokens[13].split("\r")[1].substring(1,
						3);
				if (!calcCRC.equalsIgnoreCase(recvCRC)) {
					LOGGER.info("Recv CRC = " + recvCRC + " Calc CRC = "
							+ calcCRC);
					LOGGER.severe("CRC failed!");
					this.headerRecordValid = false;
				} else {
					LOGGER.info("Header record CRC is valid");
					this.headerRecordValid = true;
					valid = true;
				}
			}
			return valid;
		}
	}

	private class GlucocardGlucoseRecord {
		static final int NUMBER_OF_GLUCOSE_RECORD_TOKENS = 3;
		private boolean validRecord;
		private boolean errorRecord;
		private int glucoseValue;
		private String dateTime;

		GlucocardGlucoseRecord(byte[] bytes) {
			// Token 1 of the reply holds fixed-position hex and decimal fields. The checksum
			// covers all but the last six bytes and is compared with characters 17 to 18.
			BmdtUtilities.printBufferContents(bytes, bytes.length);
			String gr = new String(bytes);
			LOGGER.info("Glucose Record: " + gr);
			String[] glucoseRecordTokens = gr.split("\\|",
					NUMBER_OF_GLUCOSE_RECORD_TOKENS);
			String measurementData = glucoseRecordTokens[1];

			// Attempt to validate CRC
			String calcCRC = BmdtUtilities.calculate1ByteChecksum(bytes,
					bytes.length - 6);
			String recvCRC = measurementData.substring(17, 19);
			if (!calcCRC.equalsIgnoreCase(recvCRC)) {
				LOGGER.severe("CRC failed!");
				LOGGER.severe("Calc CRC = " + calcCRC + " Recv CRC = "
						+ recvCRC);
				this.validRecord = false;
				this.errorRecord = true;
			} else {
				try {
					// Characters 14 to 15 form a hex flag byte. The control-solution bit discards
					// the record only when DISCARD_CONTROL_SOLUTION_RESULTS is set, while the
					// delete bit always discards it. Discarded records are neither valid nor
					// errors, and an unparsable flag counts as an error.
					if ((Integer.parseInt(measurementData.substring(14, 16),
							16) & CONTROL_SOLUTION_FLAG) != 0) {
						if(DISCARD_CONTROL_SOLUTION_RESULTS) {
							this.validRecord = false;
							this.errorRecord = false;
							return;
						}
					}
					if ((Integer.parseInt(measurementData.substring(14, 16),
							16) & DEL_FLAG) != 0) {
						this.validRecord = false;
						this.errorRecord = false;
						return;
					}
				} catch (Exception e) {
					this.validRecord = false;
					this.errorRecord = true;
					return;
				}

				// The value is stored low byte first, so data starting "7800" becomes "00" + "78",
				// which is 0x78, 120.
				this.glucoseValue = Integer.parseInt(
						measurementData.substring(2, 4)
								+ measurementData.substring(0, 2), 16);
				LOGGER.info("Record: Glucose value = " + this.glucoseValue);
				this.glucoseValue = this
						.validateGlucoseValue(this.glucoseValue);
				if (this.glucoseValue == BmdtMeter.ERROR_GLUCOSE_VALUE) {
					this.validRecord = false;
					this.errorRecord = true;
				} else {
                    this.errorRecord = false;
					this.validRecord = true;
                    // The record carries no seconds, so they are always zero.
					int month, day, year, hour, minutes, seconds;
                    seconds = 0;
					// Date fields are read as decimal; for example characters 4 to 13 "3014050321"
					// give minute 30, hour 14, day 5, month index 2 and year 2021, which are then
					// formatted as "yyyy-MM-dd HH:mm:ss" text through a GMT calendar.
					minutes = Integer.parseInt(measurementData.substring(4, 6));
					hour = Integer.parseInt(measurementData.substring(6, 8));
					day = Integer.parseInt(measurementData.substring(8, 10));
					// Months in Java START with 0
					month = Integer.parseInt(measurementData.substring(10, 12)) - 1;
					year = Integer.parseInt(measurementData.substring(12, 14)) + 2000;
					Calendar cal = new GregorianCalendar();
					cal.set(year, month, day, hour, minutes, seconds);
					cal.setTimeZone(TimeZone.getTimeZone("GMT"));
					SimpleDateFormat sdf = new SimpleDateFormat(
							"yyyy-MM-dd HH:mm:ss");
					GregorianCalendar newCal = new GregorianCalendar();
					newCal.setTimeInMillis(cal.getTimeInMillis());
					newCal.setTimeZone(TimeZone.getTimeZone("GMT"));
					sdf.setCalendar(newCal);
					this.dateTime = sdf.format(newCal.getTime());
				}
			}

		}

		String getDateTime() {
			return this.dateTime;
		}

		int getValue() {
			return this.glucoseValue;
		}

		String getNote() {
			// The meter supplies no note, so every record carries an empty note.
			return "";
		}

		boolean validRecord() {
			return this.validRecord;
		}

		boolean errorRecord() {
			return this.errorRecord;
		}

		/*
		 * Glucose values that are less than or equal to 20 are reported as
		 * “<LO>”. Values that are greater than or equal to 600 are reported
		 * as “<HI>”. Values in between are kept as they are.
		 */

		private int validateGlucoseValue(int glucoseRecordValue) {

			// With these limits, 20 maps to LOW_GLUCOSE_VALUE, 21 and 599 are kept as they are,
			// and 600 maps to HIGH_GLUCOSE_VALUE.
			if (glucoseRecordValue <= GC_LO_GLUCOSE_VALUE_RESULT) {
				glucoseRecordValue = BmdtMeter.LOW_GLUCOSE_VALUE;
			} else if (glucoseRecordValue >= GC_HI_GLUCOSE_VALUE_RESULT) {
				glucoseRecordValue = BmdtMeter.HIGH_GLUCOSE_VALUE;
			} else if (glucoseRecordValue >= GC_LO_GLUCOSE_VALUE_RESULT
					&& glucoseRecordValue <= GC_HI_GLUCOSE_VALUE_RESULT) {
				glucoseRecordValue = glucoseRecordValue;
			} else {
				// something went wrong
				glucoseRecordValue = BmdtMeter.ERROR_GLUCOSE_VALUE;
			}

			return glucoseRecordValue;
		}

	}

	private class MeterConfiguration {
		static final int METER_CONFIG_DATE_FORMAT_DAY_MONTH = 0x02;
		static final int METER_CONFIG_UNIT_MMOL = 0x04;
		private String unit;
		private String dateFormat;

		MeterConfiguration(String mc) {
			// Reads the two characters after the first pipe as decimal digits; for example "26"
			// gives upper 2, which sets the day-month bit, and lower 6, where 6 & 4 is nonzero, so
			// mmoL. A hex digit above 9 would make parseInt throw.
			String[] meterConfigTokens = mc.split("\\|", 2);
			String upperNibble = meterConfigTokens[1].substring(0, 1);
			String lowerNibble = meterConfigTokens[1].substring(1, 2);
			LOGGER.info("Uppder Nibble: " + Integer.parseInt(upperNibble));
			LOGGER.info("Lower Nibble: " + Integer.parseInt(lowerNibble));

			if ((Integer.parseInt(lowerNibble) & METER_CONFIG_UNIT_MMOL) != 0) {
				this.unit = "mmoL";
			} else {
				this.unit = "mg/dL";
			}
			if ((Integer.parseInt(upperNibble) & METER_CONFIG_DATE_FORMAT_DAY_MONTH) != 0) {
				this.dateFormat = "dd/mm/yy";
			} else {
				this.dateFormat = "mm/dd/yy";
			}
		}

		String getUnit() {
			return this.unit;
		}

		String getDateFormat() {
			return this.dateFormat;
		}
	}
}
