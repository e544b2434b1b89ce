/*
 * Reads a glucose meter over a serial stream and stores what it learns in one shared
 * BmdtMeterData: a header record gives date/time, serial number and software version, result
 * records give glucose readings, and a configuration reply gives units and date format. Header and
 * result lines are pulled by sending ACK and then reading until a read times out. After that, the
 * code enters remote command mode with NAK, EOT, ENQ and ACK, requests the configuration with "R|"
 * and "C|", and leaves with EOT. The metadata getters do a lighter header-plus-configuration read
 * once, tracked by initComplete, while the record getters redo the full read on every call.
 */
package com.torralio.gcmeter;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

public class BmdtContour extends BmdtBaseMeter {
	
	/**
	 * The logger is static, so the level set by any constructor applies to every instance.
	 */
	private static final Logger LOGGER = Logger.getLogger(BmdtContour.class.getName());
	
	/**
	 * Shared result object filled by every read; it is set to null when a header-only read gets an
	 * invalid header, and readAllRecords recreates it.
	 */
	private BmdtMeterData bmdtMeterData;
	/**
	 * ASCII bytes of "R|", sent before each single-letter request such as "C|" or "M|".
	 */
	private static byte[] READ_ACTION_TOKEN = BmdtUtilities.hexStringToByteArray(BmdtUtilities.convertStringToHex("R|"));
	private static byte[] METER_CONFIGURATION_TOKEN = BmdtUtilities.hexStringToByteArray(BmdtUtilities.convertStringToHex("C|"));
	private static byte[] GLUCOSE_RESULTS_TOKEN_M = BmdtUtilities.hexStringToByteArray(BmdtUtilities.convertStringToHex("M|"));
	private static byte[] EOT = {0x04};
	private static byte[] ENQ = {0x05};
	private static byte[] ACK = {0x06};
	private static byte[] NAK = {0x15};
	/**
	 * Split limit for header lines: token 13 keeps the rest of the line, including the trailing CR
	 * and checksum.
	 */
	private static int NUMBER_OF_HEADER_RECORD_TOKENS = 14;
	private static String TYPE_HEADER_RECORD = "H";
	/**
	 * Inclusive bounds for a reported reading: 10 through 600 is kept as is, and values outside
	 * become LOW or HIGH markers.
	 */
	private static int BC_LO_GLUCOSE_VALUE_RESULT = 10;
	private static int BC_HI_GLUCOSE_VALUE_RESULT = 600;
	/**
	 * Timeout passed to readDataFromSerialPort; readLine stops at the first read that returns
	 * nothing within it.
	 */
	private static long CONTOUR_TIMEOUT = 500;

	// Control Solution Test Markers
	private static String CONTROL_SOLUTION_MARKER_1 = "E";
	private static String CONTROL_SOLUTION_MARKER_2 = "E/D";

	private HeaderRecord headerRecord;
	/**
	 * Rebuilt on each readResultRecords call, so records never pile up across calls.
	 */
	private ArrayList<BmdtGlucoseRecord> glucoseRecordsList;
	
	// Set once the device has been read
	private boolean initComplete = false;
	
	/**
	 * A debug value of 1 turns on all logging and any other value turns it off; the optional
	 * baud-rate and toggle setup runs with pauses between steps, and its exceptions are only
	 * printed.
	 */
	public BmdtContour(InputStream inputStream, OutputStream outputStream,
						int debug) {
		super(inputStream, outputStream, debug);
		
		if (debug == 1) {
			LOGGER.setLevel(Level.ALL);
		} else {
			LOGGER.setLevel(Level.OFF);
		}
		LOGGER.info("BmdtContour");

		bmdtMeterData = new BmdtMeterData();
		
		try {
			if (ENABLE_CIRCUIT_TOGGLE_CMDS) {
				
				delay(FIVE_HUNDRED_MILLI_SECONDS);

				setSerialBaudRate(BAUDRATE_9600);							// Set the Serial Baud Rate
				delay(FIVE_HUNDRED_MILLI_SECONDS);
				
				setSerialToggleState(SERIAL_TOGGLE_STATE_1);							// Set the Serial Toggle State

			}
			
			delay(TWO_HUNDRED_MILLI_SECONDS);
		} catch (Exception e) {
			System.out.println("Exception = " + e.toString());
		}
	}

	@Override
	public void closestreams() {
		super.closestreams(-1);
	}
	
	@Override
	public BmdtMeterData getSwInfoFromDevice() {
		// After the first call, the same cached object is returned without talking to the device;
		// if the header was invalid, that object is null.
		if (!initComplete) completeInit();
		return bmdtMeterData;
	}

	@Override
	public BmdtMeterData getSerialNumFromDevice() {
		if (!initComplete) completeInit();
		return bmdtMeterData;	
	}

	@Override
	public BmdtMeterData getSettingsFromDevice() {
		if (!initComplete) completeInit();
		return bmdtMeterData;
	}

	@Override
	public BmdtMeterData getDateFmtFromDevice() {
		if (!initComplete) completeInit();
		return bmdtMeterData;
	}
	
	@Override
	public int getNumOfRecordsFromDevice() {
		// Each call performs a full device read, and -1 means no data object exists.
		getAllRecordsFromDevice();
		
		return (bmdtMeterData != null) ? bmdtMeterData.getNumRecords() : (-1);
	}
	
	@Override
	public BmdtMeterData getAllRecordsFromDevice() {

		// Records have to be read before the switch to command mode; configuration reading relies
		// on the NAK/EOT/ENQ/ACK handshake that comes after.
		readAllRecords();
		
		delay(TEN_MILLI_SECONDS);
		resetDeviceToRemoteCommandMode();
		readConfiguration();
		endRemoteCommandMode();
		
		initComplete = true;
		return bmdtMeterData;
	}

	@Override
	public BmdtMeterData getAllRecordsFromDeviceAfterDateTime(String dateTime) {
		return getAllRecordsFromDevice();
	}
	
	@Override
	public BmdtGlucoseRecord getRecordFromDevice(int recNum) {
		getAllRecordsFromDevice();

		// recNum is 1-based: recNum 3 returns index 2, and a recNum above the stored count gives
		// null.
		return ((bmdtMeterData != null) && (bmdtMeterData.getNumRecords() >= recNum)) ? bmdtMeterData.getGlucoseRecord(recNum - 1) : null;

	}

	@Override
	public BmdtMeterData getCurrentDateTimeFromDevice() {
		// Performs no device I/O and returns whatever the last read stored, which may be null.
		return bmdtMeterData;
	}
	
	private void completeInit() {
		// Reads only the header, with no result records, then fetches configuration only if the
		// header was valid.
		readOnlyHeaderRecords();
		
		if (bmdtMeterData != null) {
			delay(TEN_MILLI_SECONDS);
			resetDeviceToRemoteCommandMode();
			readConfiguration();
			endRemoteCommandMode();
		}
		
		// Set even on failure, so a bad header is not retried by the metadata getters.
		initComplete = true;
	}
	
	private void readOnlyHeaderRecords() {
		headerRecord = readHeaderRecord();
		
		if ((headerRecord != null) && headerRecord.isValid()) {
			bmdtMeterData.setCurrentDateTime(headerRecord.getDateTime());
			bmdtMeterData.setSerialNum(headerRecord.getSerialNumber());
			bmdtMeterData.setSwVersion(headerRecord.getSwVersion());
			bmdtMeterData.setSwDate("N/A");
		} else {
			LOGGER.severe("Header Record is invalid!");
			// Dropping the object makes the metadata getters return null and makes completeInit
			// skip configuration.
			bmdtMeterData = null;
		}

	}
	
	private void readAllRecords() {

		// An earlier header read that failed left no data object; a full read starts a new one.
		if (bmdtMeterData == null) {
			bmdtMeterData = new BmdtMeterData();
		}
		headerRecord = readHeaderRecord();
		
		if ((headerRecord != null) && headerRecord.isValid()) {
			
			bmdtMeterData.setCurrentDateTime(headerRecord.getDateTime());
			bmdtMeterData.setSerialNum(headerRecord.getSerialNumber());
			bmdtMeterData.setSwVersion(headerRecord.getSwVersion());
			bmdtMeterData.setSwDate("N/A");

			// Each of these two lines is ACKed and read but its content is discarded before result
			// records are parsed.
			sendRequesttoDevice(ACK);

			readLine();
			
			sendRequesttoDevice(ACK);
			
			readLine();
			
			readResultRecords();

		} else {
			LOGGER.severe("Header Record is invalid!");
		}
	}
	
	private HeaderRecord readHeaderRecord() {
		// Stale bytes are flushed so the reply to this ACK starts a fresh line.
		flushInputFromSerialPort();											// Flush any input in the port

		sendRequesttoDevice(ACK);

		byte[] b = readLine();												// Read the response for the last command
		
		// A reply of 0 to 2 bytes means no header yet: the code tries up to 20 more times, each
		// time waiting for a single ENQ byte and sleeping 1000 ms between tries that do not get
		// one.
		if ((b == null)|| (b.length <= 2)) {
			for (int i = 0; i < 20; i++) {
				LOGGER.info("Retrying...");
				try {
					b = readDataFromSerialPort(1, CONTOUR_TIMEOUT);

					flushInputFromSerialPort();							// Flush any input in the port

					if ((b != null) && (b.length == 1) && (b[0] == ENQ[0])) {		// We received an "ENQ" first so send "ACK" and get the header rec.
						sendRequesttoDevice(ACK);
						b = readLine();										// Read the response for the last command
						
						// On ENQ the header is requested with ACK and returned whether or not it
						// passes validation; callers check isValid.
						return new HeaderRecord(b);
					} else {
						Thread.sleep(ONE_THOUSAND_MILLI_SECONDS);
					}

				} catch (Exception e) {
					LOGGER.severe(e.toString());
				}
			}
			
			return null;
		} else {
			return new HeaderRecord(b);			
		}
	}
	
	private void readResultRecords() {
		
		// Counts accepted records for the progress bar, which is scaled to 500 records: j = 5
		// gives (5 * 100) / 500 = 1 percent.
		int j = 1;
		
		glucoseRecordsList = new ArrayList<BmdtGlucoseRecord>();
		
		bmdtMeterData.setNumRecords(0);
		
		// The loop ends on a termination record or when a read returns null.
		sendRequesttoDevice(ACK);											// ACK the header record
		
		byte[] b = readLine();
		while (b != null) {
			LOGGER.info(new String(b));
			String[] resultRecord = new String(b).split("\\|");

			//
			// The recordType field parsing is specific to the Contour. There are 2 bytes of padding before the 
			// record type (i.e. R).
			// check that the record is at least long enough to pickup "R" or "L"
			//
			if (resultRecord[0].length() < 3) {
				// Lines too short to hold a type are ACKed and skipped.
				sendRequesttoDevice(ACK);
				b = readLine();
				continue;
			} else if (resultRecord[0].substring(2, 3).equalsIgnoreCase("L")) {			// termination record
				LOGGER.info("Termination record received");
				break;
			} else if (!resultRecord[0].substring(2, 3).equalsIgnoreCase("R")) {	// then unknown record type
				LOGGER.info("Unknown record");
				sendRequesttoDevice(ACK);
				b = readLine();
				continue;			
			} else if (resultRecord[2].equalsIgnoreCase("^^^Glucose")) {			// glucose record
				//
				// A short record is incomplete, so read the rest of the line before the CRC is checked.
				//
				if (b.length < 52) {
					byte[] temp = b;
					b = readLineWithShortTimeout();
					// No rest came in time: the record is checked as it stands.
					if (b == null) {
						b = new byte[0];
					}
					byte[] joined = new byte[temp.length + b.length];
					System.arraycopy(temp, 0, joined, 0, temp.length);
					System.arraycopy(b, 0, joined, temp.length, b.length);
					b = joined;
					resultRecord = new String(b).split("\\|");
				}
				LOGGER.info(new String(b));

				// validGlucoseRecordCRC clears b[0] in place, which the joined array tolerates
				// because it has already been split into fields.
				if (!validGlucoseRecordCRC(b)) {
					// A record that fails its checksum is skipped; the others are kept.
					sendRequesttoDevice(ACK);
					b = readLine();
					continue;
				}

				// parseResultRecord may drop the record, so the ACK and progress count happen
				// whether or not it was added.
				parseResultRecord(resultRecord);
				sendRequesttoDevice(ACK);
				
				if (bMR != null)
					bMR.updateProgressInPercent((j * 100) / 500);

				j++;

				// A second short-timeout read gives the device another chance before a null ends
				// the loop.
				b = readLineWithShortTimeout();
				if (b == null) {
					b = readLineWithShortTimeout();
				}
			} else {
				LOGGER.info("Invalid glucose record");
				sendRequesttoDevice(ACK);
				b = readLine();
				continue;			
			}
		}
		
		// The final step is 99 percent; the caller is left to report completion.
		if (bMR != null)
			bMR.updateProgressInPercent(99);

		BmdtGlucoseRecord[] bgr = new BmdtGlucoseRecord[glucoseRecordsList.size()];
		glucoseRecordsList.toArray(bgr);
		
		// The array goes through BmdtUtilities.parseRecordsForIdenticalDateTime before it is
		// stored with its count.
		BmdtUtilities.parseRecordsForIdenticalDateTime(bgr);
		
		bmdtMeterData.setGlucoseRecords(bgr, bgr.length);
		bmdtMeterData.setNumRecords(bgr.length);
	}
	
	/**
	 * Concatenates chunks until one read returns null; a result of 0 or 1 bytes becomes null, so a
	 * lone control byte such as ENQ never comes back as a line.
	 */
	private byte[] readLine() {
		byte [] a = new byte[0];
		
		byte[] b = readDataFromSerialPort(CONTOUR_TIMEOUT);
		while (b != null) {
			byte[] previous = a;
			a = new byte[previous.length + b.length];
			System.arraycopy(previous, 0, a, 0, previous.length);
			System.arraycopy(b, 0, a, previous.length, b.length);
			b = readDataFromSerialPort(CONTOUR_TIMEOUT);
		}
		
		if ((a == null) || (a.length <= 1)) {
			a = null;
		}
		
		return a;
	}

	/**
	 * The first chunk waits 3/5 of CONTOUR_TIMEOUT and later chunks wait 2/5, so a value of 500
	 * gives 300 and then 200.
	 */
	private byte[] readLineWithShortTimeout() {
		byte [] a = new byte[0];
		
		byte[] b = readDataFromSerialPort(3 * CONTOUR_TIMEOUT / 5);
		while (b != null) {
			byte[] previous = a;
			a = new byte[previous.length + b.length];
			System.arraycopy(previous, 0, a, 0, previous.length);
			System.arraycopy(b, 0, a, previous.length, b.length);
			b = readDataFromSerialPort((2 * CONTOUR_TIMEOUT) / 5);
		}
		
		if ((a == null) || (a.length <= 1)) {
			a = null;
		}
		
		return a;
	}

	/**
	 * Fields used: 3 is the value, 7 is the meal comment, 8 is the control-solution marker and 11
	 * is the timestamp; control-solution results marked "E" or "E/D" are dropped when
	 * DISCARD_CONTROL_SOLUTION_RESULTS is set.
	 */
	private void parseResultRecord(String[] resultRecord) {
		int glucoseValue = Integer.parseInt(resultRecord[3]);
		String controlSolutionMarker = resultRecord[8];
		
		LOGGER.info("Glucose Value = " + glucoseValue);
		
		glucoseValue = validateGlucoseValue(glucoseValue);
		
		if (glucoseValue != BmdtMeter.ERROR_GLUCOSE_VALUE) {
			if ((DISCARD_CONTROL_SOLUTION_RESULTS) && (controlSolutionMarker.equals(CONTROL_SOLUTION_MARKER_1)))  return;
			if ((DISCARD_CONTROL_SOLUTION_RESULTS) && (controlSolutionMarker.equals(CONTROL_SOLUTION_MARKER_2)))  return;
			
			String dt = BmdtUtilities.convertDateFromYYYYMMDDHHMM(resultRecord[11]);
			String glucoseResultComment = parseGlucoseResultCommentField(resultRecord[7]);
			BmdtGlucoseRecord glucoseRecord = new BmdtGlucoseRecord(dt, glucoseValue, glucoseResultComment);
			glucoseRecordsList.add(glucoseRecord);
		}
	}
	
	private String parseGlucoseResultCommentField(String commentField) {
		// "B" or "b" maps to Before Meal and "A" or "a" to After Meal; anything else, or null,
		// gives an empty string.
		return (commentField == null) ? "" : commentField.equalsIgnoreCase("B") ? ("Before Meal") :  commentField.equalsIgnoreCase("A") ?  ("After Meal") : "";	
	}
	
	/**
	 * Parses one header line in its constructor; isValid is true only when the record type is H
	 * and the checksum matches.
	 */
	private class HeaderRecord {
		private boolean headerRecordValid;
		private String password;
		private String swVersion;
		private String eepromParamVersion;
		private String serialNumber;
		private String dateTime;
		
		HeaderRecord(byte[] b) {
			
			String hr = new String(b);
			
			if (validHeaderRecord(b)) {
				String[] headerTokens = hr.split("\\|", NUMBER_OF_HEADER_RECORD_TOKENS);

				password = headerTokens[3];
				LOGGER.info("Password: " + password);
				
				LOGGER.info("SW Info: " + headerTokens[4]);

				// Token 4 is split on '^' into model, version pair and serial field, and the
				// version pair is split on a backslash into software and EEPROM versions.
				String[] swInfoTokens = headerTokens[4].split("\\^");
				
				LOGGER.info("Model #: " + swInfoTokens[0]);
				
				String[] swVersTokens = swInfoTokens[1].split("\\\\");
				
				swVersion = swVersTokens[0];
				LOGGER.info("SW Vers: " + swVersion);
				
				eepromParamVersion = swVersTokens[1];
				LOGGER.info("EEPROM Vers: " + eepromParamVersion);
				
				// The serial number is taken from the third software info token
				serialNumber = swInfoTokens[2].substring(5, 12);
				LOGGER.info("Serial Number: " + serialNumber);
				
				dateTime = BmdtUtilities.convertDateFromYYYYMMDDHHMM(headerTokens[13]);
				LOGGER.info("Date/Time: " + dateTime);
			}
		}
		
		String getSwVersion() { return swVersion; }
		String getSerialNumber() { return serialNumber; }
		String getDateTime() { return dateTime; }
		boolean isValid() { return headerRecordValid; }
		
		private boolean validHeaderRecord(byte[] b) {
			boolean headerRecordOK = false;
			String hr = new String(b);
			String recordType;
			
			String[] headerTokens = hr.split("\\|", NUMBER_OF_HEADER_RECORD_TOKENS);

			//
			// The recordType field parsing is specific to the Contour. There are padding bytes before the 
			// record type (i.e. H); they are cleared before the CRC is calculated.
			// 
			if (headerTokens[0].length() == 3) {
				b[0] = 0;
				recordType = headerTokens[0].substring(2, 3);
			} else if (headerTokens[0].length() == 4) {
				b[0] = 0;
				b[1] = 0;
				recordType = headerTokens[0].substring(3, 4);
			} else {
				headerRecordValid = false;
				return headerRecordOK;
			}

			if (!recordType.equalsIgnoreCase(TYPE_HEADER_RECORD)) {
				LOGGER.info("Record Type = " + recordType);
				headerRecordValid = false;
			} else {
				
				// Validate the CRC...
				String calcCRC = BmdtUtilities.calculate1ByteChecksum(b, b.length - 4);
				String recvCRC = headerTokens[13].split("\r")[1].substring(1, 3);
				
				if (!calcCRC.equalsIgnoreCase(recvCRC)) {
					LOGGER.info("Recv CRC = " + recvCRC + " Calc CRC = " + calcCRC);
					LOGGER.severe("CRC failed!");
					headerRecordValid = false;
				} else {
					headerRecordValid = true;
					headerRecordOK = true;				
				}
			}

			return headerRecordOK;
		}
	}
	
	private class MeterConfiguration {		
		// Meter configuration as read from the device
			
		private String unit;
		private String dateFormat;
		static final int METER_CONFIG_UNIT_MMOL = 0x04;
		static final int METER_CONFIG_DATE_FORMAT_DAY_MONTH = 0x02;
		
		/**
		 * Reads the two characters after the first '|' as decimal digits, for example "24" gives
		 * upper 2 and lower 4.
		 */
		MeterConfiguration(String meterConfigInfo) {
			
			String[] meterConfigTokens = meterConfigInfo.split("\\|", 2);
			
			String ByteUpperNibble = meterConfigTokens[1].substring(0, 1);
			String ByteLowerNibble = meterConfigTokens[1].substring(1, 2);
			
			LOGGER.info("Upper Nibble: " + Integer.parseInt(ByteUpperNibble));
			LOGGER.info("Lower Nibble: " + Integer.parseInt(ByteLowerNibble));
			
            // Lower digit 4 or 6 has bit 0x04 set and selects mmoL; otherwise mg/dL.
            if ((Integer.parseInt(ByteLowerNibble) & METER_CONFIG_UNIT_MMOL) != 0){
                unit = "mmoL";
            }
            else
            {
                unit = "mg/dL";
            }

            // An upper digit with bit 0x02 set, such as 2 or 3, selects day-first dates.
            if ((Integer.parseInt(ByteUpperNibble) & METER_CONFIG_DATE_FORMAT_DAY_MONTH) != 0)
            {
                dateFormat = "dd/mm/yy";
            }
            else
            {
                dateFormat = "mm/dd/yy";
            }
		}

		String getUnit() { return unit; }
		String getDateFormat() { return dateFormat; }
	}

	private void readNumRecords() {

		// The one-byte reply to "R|" is read and ignored before the "M|" request is sent.
		sendRequesttoDevice(READ_ACTION_TOKEN);

		readDataFromSerialPort(1, CONTOUR_TIMEOUT);

		sendRequesttoDevice(GLUCOSE_RESULTS_TOKEN_M);
		readLine();
	}
	
	private void readConfiguration() {
		
		sendRequesttoDevice(READ_ACTION_TOKEN);

		// The device's one-byte reply to "R|" is consumed so readLine gets only the configuration
		// line.
		readDataFromSerialPort(1, CONTOUR_TIMEOUT);

		sendRequesttoDevice(METER_CONFIGURATION_TOKEN);
		
		byte[] b = readLine();		
		
		if (b == null) {
			LOGGER.info("readConfiguration: b is null");
		} else {
			LOGGER.info("readConfiguration: b is not null");
			String configurationResults = new String(b);
			
			MeterConfiguration meterConfig = new MeterConfiguration(configurationResults);
			bmdtMeterData.setUnits(meterConfig.getUnit());
			bmdtMeterData.setDateFormat(meterConfig.getDateFormat());
		}
	}
		
	private int validateGlucoseValue(int glucoseRecordValue) {
		// Make sure the glucose value falls within the specified range
		//
		if (glucoseRecordValue < BC_LO_GLUCOSE_VALUE_RESULT) {
			// For example 5 becomes LOW, 700 becomes HIGH, and 120 is returned unchanged.
			glucoseRecordValue = BmdtMeter.LOW_GLUCOSE_VALUE;
		} else if (glucoseRecordValue > BC_HI_GLUCOSE_VALUE_RESULT) {
			glucoseRecordValue = BmdtMeter.HIGH_GLUCOSE_VALUE;
		} else if ((glucoseRecordValue >= BC_LO_GLUCOSE_VALUE_RESULT) && (glucoseRecordValue <= BC_HI_GLUCOSE_VALUE_RESULT)) {
			// all good if we reach here
		} else {
			glucoseRecordValue = BmdtMeter.ERROR_GLUCOSE_VALUE;			// Reserved return value for discard
		}
		
		return glucoseRecordValue;
	}
	
	private boolean validGlucoseRecordCRC(byte[] b) {
		boolean gotValidCRC = false;
        String calcCRC;
        String recvCRC;
        
    	String[] glucoseRecord = new String(b).split("\\|");
		// Zeroing the first byte mirrors the header check so that padding is left out of the
		// checksum.
		b[0] = 0;
		calcCRC = BmdtUtilities.calculate1ByteChecksum(b, b.length - 4);
		try {
			recvCRC = glucoseRecord[11].split("\r")[1].substring(1, 3);
		} catch (IndexOutOfBoundsException e) {
			// A line cut short before its checksum fails the check.
			LOGGER.severe("CRC missing!");
			return gotValidCRC;
		}

        if (!calcCRC.equalsIgnoreCase(recvCRC)) {
        	LOGGER.info("Recv CRC = " + recvCRC + " Calc CRC = " + calcCRC);
        	LOGGER.severe("CRC failed!");
        } else {
        	gotValidCRC = true;
        }

        return gotValidCRC;
	}

	/**
	 * Sends NAK and waits for a single EOT, then answers with ENQ and expects ACK; each failed
	 * round sleeps 1000 ms, flushes and sends NAK again, and after 20 rounds it returns false.
	 */
	private boolean resetDeviceToRemoteCommandMode() {
		boolean readyToSendCommands = true;
		
		flushInputFromSerialPort();											// Flush any input in the port

		sendRequesttoDevice(NAK);

		byte[] b;
				
		for (int i = 0; i < 20; i++) {
			LOGGER.info("Retrying...");
			try {
				b = readDataFromSerialPort(CONTOUR_TIMEOUT);

				if ((b != null) && (b.length == 1) && (b[0] == EOT[0])) {
					sendRequesttoDevice(ENQ);

					b = readDataFromSerialPort(1, CONTOUR_TIMEOUT);

					if ((b != null) && (b[0] == ACK[0])) {
						LOGGER.info("Got " + b[0]);
						return readyToSendCommands;
					}
				}
				Thread.sleep(ONE_THOUSAND_MILLI_SECONDS);
				flushInputFromSerialPort();								// Flush any input in the port

				sendRequesttoDevice(NAK);
			} catch (Exception e) {
				LOGGER.severe(e.toString());
			}
		}
		
		return false;
	}

	private void endRemoteCommandMode() {
		sendRequesttoDevice(EOT);
		// Reads and discards whatever reply follows the EOT so it does not prefix the next read.
		readDataFromSerialPort(CONTOUR_TIMEOUT);						// Clear the EOT data 
	}
}
