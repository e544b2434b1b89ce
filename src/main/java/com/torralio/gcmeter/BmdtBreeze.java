package com.torralio.gcmeter;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This class extends the BMDT base meter class, which provides the general
 * serial I/O methods (built for the <a href="http://www.rxtx.org/">RxTx</a>
 * library).
 * 
 * The BmdtBreeze class is a specialized meter class that handles the
 * communication with the Breeze meter. All aspects of the communication to the
 * meter are dealt with in this class. This class requires the InputStream and
 * OutputStream from a serial port object.
 * 
 * <i>NOTE:</i> This class does not establish the serial port connection.
 */
public class BmdtBreeze extends BmdtBaseMeter {
	private static final Logger LOGGER = Logger.getLogger(BmdtBreeze.class
			.getName());
	/** Read action token ("R|"). */
	private static byte[] READ_ACTION_TOKEN = BmdtUtilities
			.hexStringToByteArray(BmdtUtilities.convertStringToHex("R|"));
	/**
	 * Token to tell the meter that the computer wishes to read the
	 * configuration of the meter.
	 */
	private static byte[] METER_CONFIGURATION_TOKEN = BmdtUtilities
			.hexStringToByteArray(BmdtUtilities.convertStringToHex("C|"));
	/**
	 * Token asking the meter for the number of glucose results currently in
	 * the meter's memory. Requires the BREEZE_READNUMREC_CHECKSUM.
	 */
	private static byte[] GLUCOSE_RESULTS_TOKEN_M = BmdtUtilities
			.hexStringToByteArray(BmdtUtilities.convertStringToHex("M|"));
	/**
	 * Command to tell the meter that the computer wishes to stop communicating
	 * with the meter.
	 */
	private static byte[] EOT = { 0x04 };
	/** Enquiry byte used to start communication. */
	private static byte[] ENQ = { 0x05 };
	/**
	 * Acknowledge byte. Sent from the computer to request parts of data from
	 * the meter and received from the meter as a confirmation.
	 */
	private static byte[] ACK = { 0x06 };
	/** Sent from the computer to request a retransmission from the meter. */
	private static byte[] NAK = { 0x15 };
	/** Carriage Return */
	private static byte[] CR = { 0x0d };
	/** The number of tokens in the header record. */
	private static int NUMBER_OF_HEADER_RECORD_TOKENS = 14;
	/** The Header Record type identified */
	private static String TYPE_HEADER_RECORD = "H";
	/** Lowest valid glucose result */
	private static int BB_LO_GLUCOSE_VALUE_RESULT = 10;
	/** Highest valid glucose result */
	private static int BB_HI_GLUCOSE_VALUE_RESULT = 600;
	/**
	 * Timeout time in milliseconds for the serial I/O with the Breeze meter.
	 */
	private static long BREEZE_TIMEOUT = 500L; // 500 ms
	/**
	 * String marker we search for in the result string in order to decipher the
	 * result as a control solution sample
	 */
	private static String CONTROL_SOLUTION_MARKER_1 = "E";
	/**
	 * String marker we search for in the result string in order to decipher the
	 * result as a control solution sample, variant #2
	 */
	private static String CONTROL_SOLUTION_MARKER_2 = "E/D";
	/**
	 * ASCII checksum for the command to read the meter's configuration.
	 */
	private static byte[] BREEZE_READCONFIG_CHECKSUM = BmdtUtilities
			.hexStringToByteArray(BmdtUtilities.convertStringToHex("8D"));
	/**
	 * ASCII checksum for the command to read the number of glucose results
	 * currently in the meter's memory.
	 */
	private static byte[] BREEZE_READNUMREC_CHECKSUM = BmdtUtilities
			.hexStringToByteArray(BmdtUtilities.convertStringToHex("97"));
	/**
	 * Flag to indicate if the one-time inits have been performed yet for
	 * this class.
	 */
	private boolean initComplete = false;
	/**
	 * Local List to hold the set of valid glucose records
	 */
	private ArrayList<BmdtGlucoseRecord> glucoseRecordsList;
	/**
	 * Local copy of the header record
	 */
	private HeaderRecord headerRecord;
	/** BmdtMeterData object to hold the meter data that we parse from device */
	private BmdtMeterData bmdtMeterData;

	/**
	 * BmdtBreeze constructor
	 * 
	 * @param is
	 *            InputStream
	 * @param os
	 *            OutputStream
	 * @param debugMode
	 *            If 1, logs the various steps and results of the reading
	 *            process. Any other value turns logging off.
	 */
	public BmdtBreeze(InputStream is, OutputStream os, int debugMode) {
		super(is, os, debugMode);
		// The logger is shared by every instance, so the last one created decides whether all of
		// them log.
		if (debugMode == 1)
			LOGGER.setLevel(Level.ALL);
		else
			LOGGER.setLevel(Level.OFF);

		LOGGER.info("BmdtBreeze");

		// Initialize the object for holding the meter data
		bmdtMeterData = new BmdtMeterData();

		// Any exception here is printed and swallowed, so construction always completes.
		try {
			if (ENABLE_CIRCUIT_TOGGLE_CMDS) {
				delay(FIVE_HUNDRED_MILLI_SECONDS);
				setSerialBaudRate(BAUDRATE_9600);
				delay(FIVE_HUNDRED_MILLI_SECONDS);
				setSerialToggleState(SERIAL_TOGGLE_STATE_1);
			}

			delay(TWO_HUNDRED_MILLI_SECONDS);
		} catch (Exception e) {
			System.out.println("Exception = " + e.toString());
		}
	}

	/**
	 * Closes the associated InputStream and OutputStream objects.
	 */
	@Override
	public void closestreams() {
		super.closestreams(-1);
	}

	/**
	 * Returns the firmware info read from the header record. The firmware
	 * date is not available and is set to 'N/A'.
	 * 
	 * @return A BmdtMeterData object, or null if the header record was invalid.
	 */
	@Override
	public BmdtMeterData getSwInfoFromDevice() {
		// All four getters return the same object. Only the first call of any of them talks to the
		// meter.
		if (!initComplete) {
			completeInit();
		}

		return bmdtMeterData;
	}

	/**
	 * Returns the serial number read from the header record.
	 */
	@Override
	public BmdtMeterData getSerialNumFromDevice() {
		if (!initComplete) {
			completeInit();
		}
		return bmdtMeterData;
	}

	/**
	 * Returns the settings read from the meter's configuration.
	 */
	@Override
	public BmdtMeterData getSettingsFromDevice() {
		if (!initComplete) {
			completeInit();
		}
		return bmdtMeterData;
	}

	/**
	 * Returns the date format read from the meter's configuration.
	 */
	@Override
	public BmdtMeterData getDateFmtFromDevice() {
		if (!initComplete) {
			completeInit();
		}
		return bmdtMeterData;
	}

	/**
	 * Reads all of the records in order to get the number of records.
	 * 
	 * @return the number of records, or -1 if there is no meter data.
	 */
	@Override
	public int getNumOfRecordsFromDevice() {
		getAllRecordsFromDevice();
		return bmdtMeterData != null ? bmdtMeterData.getNumRecords() : -1;
	}

	/**
	 * Reads and parses all of the records from a Breeze meter, then reads the
	 * meter's configuration.
	 * 
	 * @return A BmdtMeterData object populated with the valid glucose readings
	 *         from the meter.
	 */
	@Override
	public BmdtMeterData getAllRecordsFromDevice() {
		LOGGER.info("getAllRecordsFromDevice");
		readAllRecords();
		// A short pause after the result records, before the NAK that starts command mode.
		delay(TEN_MILLI_SECONDS);
		// The configuration is read only once the meter is in command mode.
		if (resetDeviceToRemoteCommandMode()) {
			readConfiguration();
		}
		endRemoteCommandMode();
		// A full read also fills the header and configuration fields, so later getters do not read
		// from the meter again.
		initComplete = true;
		return bmdtMeterData;
	}

	/**
	 * Reads and parses all of the meter's records from a Breeze meter. The
	 * date and time filter is not applied; all records are read.
	 * 
	 * @param filterDateTime
	 *            Date and time filter (ignored).
	 * 
	 * @return A BmdtMeterData object populated with the records from the meter.
	 */
	@Override
	public BmdtMeterData getAllRecordsFromDeviceAfterDateTime(String filterDateTime) {
		return getAllRecordsFromDevice();
	}

	/**
	 * Reads and parses a single record from a Breeze meter.
	 * 
	 * @param numRecordsToRead
	 *            The 1-based number of the desired record. NOTE: this method
	 *            will trigger a read of all of the meter's records, therefore
	 *            if you need more than 1 record, you should use
	 *            getAllRecordsFromDevice().
	 * 
	 * @return A BmdtGlucoseRecord object populated with fields with data from
	 *         one valid glucose reading from the meter, or null if the record
	 *         is not available.
	 */
	@Override
	public BmdtGlucoseRecord getRecordFromDevice(int numRecordsToRead) {
		BmdtGlucoseRecord record = null;
		getAllRecordsFromDevice();
		if (bmdtMeterData != null
				&& bmdtMeterData.getNumRecords() >= numRecordsToRead) {
			// Record numbers are 1-based. Record 3 is at index 2.
			record = bmdtMeterData.getGlucoseRecord(numRecordsToRead - 1);
		}
		return record;
	}

	/**
	 * Returns the meter data holding the date and time read from the header
	 * record by an earlier read. Nothing is read from the meter here.
	 * 
	 * @return A BmdtMeterData object holding the date-time field from the
	 *         Breeze.
	 */
	@Override
	public BmdtMeterData getCurrentDateTimeFromDevice() {
		// Until a read has run, the date-time field is whatever bmdtMeterData was created with.
		return bmdtMeterData;
	}

	/**
	 * Reads the header record and, if it was valid, the meter's configuration.
	 */
	private void completeInit() {
		LOGGER.info("completeInit");
		readOnlyHeaderRecords();
		if (bmdtMeterData != null) {
			delay(TEN_MILLI_SECONDS);
			if (resetDeviceToRemoteCommandMode()) {
				readConfiguration();
			}
			endRemoteCommandMode();
		}
		// This is set even when the header was invalid. Later getters then return null without
		// reading again.
		initComplete = true;
	}

	/**
	 * Reads header records only
	 */
	private void readOnlyHeaderRecords() {
		LOGGER.info("readOnlyHeaderRecords");
		headerRecord = readHeaderRecord();
		// On failure, bmdtMeterData becomes null, and completeInit then skips the configuration
		// read.
		if (headerRecord != null && headerRecord.isValid()) {
			bmdtMeterData.setCurrentDateTime(headerRecord.getDateTime());
			bmdtMeterData.setSerialNum(headerRecord.getSerialNumber());
			bmdtMeterData.setSwVersion(headerRecord.getSwVersion());
			bmdtMeterData.setSwDate("N/A");
		} else {
			LOGGER.severe("Header Record is invalid!");
			// Null out the data object so the caller(s) can understand it was
			// an error...
			bmdtMeterData = null;
		}
	}

	/**
	 * Reads the header record and, if it is valid, reads and parses all of
	 * the result records from a Breeze meter.
	 */
	private void readAllRecords() {
		LOGGER.info("readAllRecords");
		// An earlier header read that failed left no data object; a full read starts a new one.
		if (bmdtMeterData == null) {
			bmdtMeterData = new BmdtMeterData();
		}
		headerRecord = readHeaderRecord();

		if (headerRecord != null && headerRecord.isValid()) {
			bmdtMeterData.setCurrentDateTime(headerRecord.getDateTime());
			bmdtMeterData.setSerialNum(headerRecord.getSerialNumber());
			bmdtMeterData.setSwVersion(headerRecord.getSwVersion());
			bmdtMeterData.setSwDate("N/A");
			// The two lines after the header are acknowledged and read but not used. Result
			// records start with the next ACK.
			sendRequesttoDevice(ACK);
			readLine();
			sendRequesttoDevice(ACK);
			readLine();
		} else {
			LOGGER.severe("Header Record is invalid!");
			return;
		}

		readResultRecords();
	}

	/**
	 * Reads the serial data from the meter until the header record has been
	 * read.
	 * 
	 * @return a HeaderRecord object representing the Header Record read from
	 *         the Breeze.
	 */
	private HeaderRecord readHeaderRecord() {
		LOGGER.info("readHeaderRecord");
		int retryCount = 20;
		HeaderRecord record = null;
		byte[] buffer;
		flushInputFromSerialPort();

		/** Initiate the communication sequence */
		sendRequesttoDevice(ACK);
		buffer = readLine();

		/**
		 * If the initial read of the header record didn't work, give plenty of
		 * other retries
		 */
		if (buffer == null || buffer.length <= 2) {
			// Each try waits up to BREEZE_TIMEOUT for ENQ and then sleeps one second if none
			// comes. Twenty tries take about 30 seconds. If ENQ never arrives, null is returned.
			while (retryCount > 0) {
				LOGGER.info("Retrying...");
				try {
					buffer = readDataFromSerialPort(1, BREEZE_TIMEOUT);
					flushInputFromSerialPort();
					// The input is flushed after each one-byte read, so only a lone ENQ starts the
					// handshake.
					if (buffer != null && buffer.length == 1
							&& buffer[0] == ENQ[0]) {
						sendRequesttoDevice(ACK);
						buffer = readLine();
						// Return the raw data
						record = new HeaderRecord(buffer);
						break;
					} else {
						Thread.sleep(ONE_THOUSAND_MILLI_SECONDS);
					}
				} catch (Exception e) {
					LOGGER.severe(e.toString());
				}
				retryCount--;
			}
		} else {
			// Return the raw data
			record = new HeaderRecord(buffer);
		}
		return record;
	}

	private void readResultRecords() {
		byte[] buffer;
		int recordsRead = 1;

		LOGGER.info("readResultRecords");

		glucoseRecordsList = new ArrayList<BmdtGlucoseRecord>();
		// The count is cleared before reading, so a failed read reports zero records.
		bmdtMeterData.setNumRecords(0);

		sendRequesttoDevice(ACK);
		buffer = readLine();

		while (buffer != null) {
			String[] recordTokensCompareDateTime = null;
			LOGGER.info(new String(buffer));
			recordTokensCompareDateTime = (new String(buffer)).split("\\|");
			// The type character is at index 2 of the first token, so shorter tokens are skipped
			// with an ACK rather than parsed.
			if (recordTokensCompareDateTime[0].length() < 3) {
				sendRequesttoDevice(ACK);
				buffer = readLine();
				continue;
			}
			// 'L' ends the loop without an ACK. Any type other than 'R' is acknowledged and
			// skipped.
			if (recordTokensCompareDateTime[0].substring(2, 3)
					.equalsIgnoreCase("L")) {
				LOGGER.info("Termination record received");
				break;
			} else if (!recordTokensCompareDateTime[0].substring(2, 3)
					.equalsIgnoreCase("R")) {
				LOGGER.info("Unknown record");
				sendRequesttoDevice(ACK);
				buffer = readLine();
				continue;
			}

			if (!recordTokensCompareDateTime[2]
					.equalsIgnoreCase("^^^Glucose")) {
				LOGGER.info("Invalid glucose record");
				sendRequesttoDevice(ACK);
				buffer = readLine();
				continue;
			}

			// A short record arrived in two parts; read the rest and merge
			if (buffer.length < 52) {
				byte[] lchunk = buffer;
				buffer = readLineWithShortTimeout();
				// No rest came in time: the record is checked as it stands.
				if (buffer == null) {
					buffer = new byte[0];
				}
				byte[] merged = new byte[lchunk.length + buffer.length];
				System.arraycopy(lchunk, 0, merged, 0, lchunk.length);
				System.arraycopy(buffer, 0, merged, lchunk.length,
						buffer.length);
				buffer = merged;
				recordTokensCompareDateTime = (new String(buffer)).split("\\|");
			}
			LOGGER.info(new String(buffer));

			// A record that fails its checksum is skipped; the others are kept.
			if (!validGlucoseRecordCRC(buffer)) {
				sendRequesttoDevice(ACK);
				buffer = readLine();
				continue;
			}

			// Parse out the rest of the glucose record data
			parseResultRecord(recordTokensCompareDateTime);

			// This ACK is what asks the meter for the next record, so it must come after the
			// current one is parsed.
			sendRequesttoDevice(ACK);

			if (bMR != null)
				bMR.updateProgressInPercent((recordsRead * 100) / 500);
			recordsRead++;

			buffer = readLineWithShortTimeout();

			// If nothing was read, try a second time
			if (buffer == null)
				buffer = readLineWithShortTimeout();
		}

		// Set progress update to almost done
		if (bMR != null)
			bMR.updateProgressInPercent(99);

		// Pull all of the valid records out of the list and convert to array
		// for easier sorting and processing.
		BmdtGlucoseRecord[] allRecords = new BmdtGlucoseRecord[glucoseRecordsList
				.size()];
		glucoseRecordsList.toArray(allRecords);

		// Correct any more than 1 glucose result with same date/time
		BmdtUtilities.parseRecordsForIdenticalDateTime(allRecords);
		bmdtMeterData.setGlucoseRecords(allRecords, allRecords.length);
		bmdtMeterData.setNumRecords(allRecords.length);
	}

	/**
	 * Reads data in from the serial port until a read times out.
	 * 
	 * @return a byte array of the bytes read from the serial port, or null if
	 *         at most one byte was read.
	 */
	private byte[] readLine() {
		byte[] byteBuffer = new byte[0];
		byte[] data = readDataFromSerialPort(BREEZE_TIMEOUT);
		while (data != null) {
			byte[] lchunk = byteBuffer;
			byteBuffer = new byte[lchunk.length + data.length];
			System.arraycopy(lchunk, 0, byteBuffer, 0, lchunk.length);
			System.arraycopy(data, 0, byteBuffer, lchunk.length, data.length);

			data = readDataFromSerialPort(BREEZE_TIMEOUT);
		}

		// byteBuffer is never null here. A read of a single byte, such as a lone control byte, is
		// reported as no line.
		if (byteBuffer == null || byteBuffer.length <= 1)
			byteBuffer = null;

		return byteBuffer;
	}

	/**
	 * Reads data in from the serial port until a read times out, using shorter
	 * timeouts than readLine().
	 * 
	 * @return a byte array of the bytes read from the serial port, or null if
	 *         at most one byte was read.
	 */
	private byte[] readLineWithShortTimeout() {
		byte[] byteBuffer = new byte[0];
		// The first byte may take up to 300 ms to arrive. After that, a 200 ms gap ends the line.
		byte[] data = readDataFromSerialPort(THREE_HUNDRED_MILLI_SECONDS);
		while (data != null) {
			byte[] lchunk = byteBuffer;
			byteBuffer = new byte[lchunk.length + data.length];
			System.arraycopy(lchunk, 0, byteBuffer, 0, lchunk.length);
			System.arraycopy(data, 0, byteBuffer, lchunk.length, data.length);

			data = readDataFromSerialPort(TWO_HUNDRED_MILLI_SECONDS);
		}
		if (byteBuffer == null || byteBuffer.length <= 1)
			byteBuffer = null;

		return byteBuffer;
	}

	/**
	 * Takes an individual record token, parses it into a BmdtRecord object, and
	 * adds it to the Array containing the rest of the Breeze records.
	 * 
	 * @param resultRecordTokens
	 *            String array containing the tokenized Result record text.
	 */
	private void parseResultRecord(String[] resultRecordTokens) {
		String dateTime;
		String mealSetting;
		int glucoseRecordValue;
		String controlSolutionIndicator;

		// Field 3 must be a decimal integer, or parseInt throws NumberFormatException.
		glucoseRecordValue = Integer.parseInt(resultRecordTokens[3]);
		controlSolutionIndicator = resultRecordTokens[8];
		LOGGER.info("Glucose Value = " + glucoseRecordValue);

		// For example, 5 becomes -9999, 700 becomes 9999, and 10 through 600 are kept as they are.
		glucoseRecordValue = validateGlucoseValue(glucoseRecordValue);
		// Discard invalid glucose records and, if configured, control
		// solution results
		if (glucoseRecordValue == BmdtMeter.ERROR_GLUCOSE_VALUE
				|| (DISCARD_CONTROL_SOLUTION_RESULTS && controlSolutionIndicator
						.equals(CONTROL_SOLUTION_MARKER_1))
				|| (DISCARD_CONTROL_SOLUTION_RESULTS && controlSolutionIndicator
						.equals(CONTROL_SOLUTION_MARKER_2))) {
			return;
		}

		// Convert data string from YYYYMMDDHHMM
		dateTime = BmdtUtilities
				.convertDateFromYYYYMMDDHHMM(resultRecordTokens[11]);

		// Get the meal setting from the comment field of the Glucose Record
		mealSetting = parseGlucoseResultCommentField(resultRecordTokens[7]);

		BmdtGlucoseRecord glucoseRecord = new BmdtGlucoseRecord(dateTime,
				glucoseRecordValue, mealSetting);

		// Add the glucose record to the Records List
		glucoseRecordsList.add(glucoseRecord);
	}

	/**
	 * Maps the comment field within the single character separated tokens.
	 * 
	 * @param c
	 *            String containing the present Comment String.
	 * 
	 * @return String of the representation of the mealSetting setting.
	 */
	private String parseGlucoseResultCommentField(String c) {
		String comment = "";

		if (c == null)
			return comment;

		// Only "A" and "B" map to a meal setting, in either case. Anything else, including null,
		// gives an empty string.
		if (c.equalsIgnoreCase("B")) {
			comment = "Before Meal";
		} else if (c.equalsIgnoreCase("A")) {
			comment = "After Meal";
		}
		return comment;
	}

	/**
	 * Validates that the CRC bytes sent along the wire for a specific record
	 * match.
	 * 
	 * @return a boolean flag that reflects the CRC validity.
	 */
	private boolean validGlucoseRecordCRC(byte[] buffer) {
		boolean isValid = false;
		String packetCRC, hexCRCvalue, asciiCRCvalue;

		// Tear apart the Result record so we have the packetCRC handy
		String[] recordTokens = (new String(buffer)).split("\\|");

		// Take the raw data, null out the first <STX> byte, and calculate a
		// checksum over the data returned
		buffer[0] = 0x00;
		hexCRCvalue = BmdtUtilities
				.calculate1ByteChecksum(buffer, buffer.length - 4);

		// Get just the checksum bytes from the packet so we can compare
		try {
			packetCRC = recordTokens[11].split("\r")[1].substring(1, 3);
		} catch (IndexOutOfBoundsException e) {
			// A line cut short before its checksum fails the check.
			LOGGER.severe("CRC missing!");
			return isValid;
		}

		if (!hexCRCvalue.equalsIgnoreCase(packetCRC)) {
			asciiCRCvalue = packetCRC;
			LOGGER.info("Recv CRC = " + asciiCRCvalue + " Calc CRC = "
					+ hexCRCvalue);
			LOGGER.severe("CRC failed!");
			isValid = false;
		} else {
			isValid = true;
		}

		return isValid;
	}

	/**
	 * Puts the Breeze into remote command mode: sends NAK, waits for EOT,
	 * sends ENQ and waits for ACK, retrying up to 20 times.
	 * 
	 * @return a boolean flag that tells the caller whether or not the meter
	 *         entered remote command mode
	 */
	private boolean resetDeviceToRemoteCommandMode() {
		int retryCount;
		byte[] buffer;
		boolean forceState = true;

		LOGGER.info("resetDeviceToRemoteCommandMode");
		retryCount = 20;
		// Stale bytes are flushed first so an old EOT is not taken as the reply to this NAK.
		flushInputFromSerialPort();

		/** First, send the NAK command */
		sendRequesttoDevice(NAK);

		// Handshake: NAK must be answered by a lone EOT, then ENQ by a lone ACK. Any other reply
		// costs a one-second wait, a flush and a new NAK. After 20 rounds, false is returned.
		while (retryCount > 0) {
			LOGGER.info("Retrying...");
			try {
				buffer = readDataFromSerialPort(BREEZE_TIMEOUT);

				/**
				 * If we receive the EOT response to our NAK command, send the
				 * ENQ command
				 */
				if (buffer != null && buffer.length == 1
						&& buffer[0] == EOT[0]) {
					sendRequesttoDevice(ENQ);

					/**
					 * Now listen for the ACK command in the response. Any
					 * other response is disregarded and retried.
					 */
					buffer = readDataFromSerialPort(1, BREEZE_TIMEOUT);
					if (buffer != null && buffer.length == 1
							&& buffer[0] == ACK[0]) {
						LOGGER.info("Got " + buffer[0]);
						return forceState;
					}
				}

				/**
				 * Otherwise, try sending the NAK again after a little bit of
				 * wait...
				 */
				Thread.sleep(ONE_THOUSAND_MILLI_SECONDS);
				flushInputFromSerialPort();
				sendRequesttoDevice(NAK);
			} catch (Exception e) {
				LOGGER.severe(e.toString());
			}
			retryCount--;
		}
		forceState = false;
		return forceState;
	}

	/**
	 * Sends EOT command to the Breeze to end remote command mode
	 */
	private void endRemoteCommandMode() {
		LOGGER.info("endRemoteCommandMode");
		sendRequesttoDevice(EOT);
		// The meter's reply to EOT is read and discarded.
		readDataFromSerialPort(BREEZE_TIMEOUT);
	}

	/**
	 * Sends the R|M command to the Breeze to read the total number of glucose
	 * records in the meter.
	 */
	private void readNumRecords() {
		LOGGER.info("readNumRecords");

		// Each token waits for a one-byte reply before the next is sent. The checksum and CR go
		// last.
		sendRequesttoDevice(READ_ACTION_TOKEN);
		readDataFromSerialPort(1, BREEZE_TIMEOUT);

		// Ask for the number of glucose results
		sendRequesttoDevice(GLUCOSE_RESULTS_TOKEN_M);
		readDataFromSerialPort(1, BREEZE_TIMEOUT);

		sendRequesttoDevice(BREEZE_READNUMREC_CHECKSUM);
		sendRequesttoDevice(CR);
		readLine();
	}

	/**
	 * Sends the R|C command to the Breeze to read the meter's configuration.
	 * The checksum is sent as ASCII text.
	 */
	private void readConfiguration() {
		LOGGER.info("readConfiguration");

		sendRequesttoDevice(READ_ACTION_TOKEN);
		byte[] buffer = readDataFromSerialPort(1, BREEZE_TIMEOUT);
		LOGGER.info("Got " + buffer[0]);
		// Get the parms from the device
		sendRequesttoDevice(METER_CONFIGURATION_TOKEN);
		buffer = readDataFromSerialPort(1, BREEZE_TIMEOUT);
		LOGGER.info("Got " + buffer[0]);

		// Send the checksum followed by CR
		byte[] concat = new byte[BREEZE_READCONFIG_CHECKSUM.length
				+ CR.length];
		System.arraycopy(BREEZE_READCONFIG_CHECKSUM, 0, concat, 0,
				BREEZE_READCONFIG_CHECKSUM.length);
		System.arraycopy(CR, 0, concat, BREEZE_READCONFIG_CHECKSUM.length, CR.length);
		sendRequesttoDevice(concat);
		buffer = readLine();

		// Pull out the MeterConfiguration information from the Breeze and
		// store in the BmdtMeterData object
		String received = new String(buffer);
		MeterConfiguration mc = new MeterConfiguration(received);
		bmdtMeterData.setUnits(mc.getUnit());
		bmdtMeterData.setDateFormat(mc.getDateFormat());
	}

	/**
	 * Validates the glucose specified item.
	 * 
	 * @param glucoseRecordValue
	 *            int value to be checked
	 * 
	 * @return the value itself if in range, -9999 if below the range, 9999 if
	 *         above the range
	 */
	private int validateGlucoseValue(int glucoseRecordValue) {
		// Check for invalid record
		if (glucoseRecordValue < BB_LO_GLUCOSE_VALUE_RESULT) {
			glucoseRecordValue = BmdtMeter.LOW_GLUCOSE_VALUE;
		}
		// Check for invalid record
		else if (glucoseRecordValue > BB_HI_GLUCOSE_VALUE_RESULT) {
			glucoseRecordValue = BmdtMeter.HIGH_GLUCOSE_VALUE;
		}
		// Check for weirdness
		else if (glucoseRecordValue < BB_LO_GLUCOSE_VALUE_RESULT
				|| glucoseRecordValue > BB_HI_GLUCOSE_VALUE_RESULT) {
			glucoseRecordValue = BmdtMeter.ERROR_GLUCOSE_VALUE;
		}

		return glucoseRecordValue;
	}

	/**
	 * Designed to hold the parsed Breeze Header Record fields.
	 */
	private class HeaderRecord {
		/** Field indicating firmware version string read from meter */
		private String swVersion;
		/** Field indicating serial number string read from meter */
		private String serialNumber;
		/** Field indicating the date/time string read from meter */
		private String dateTime;
		/** Field indicating the password string read from meter */
		@SuppressWarnings("unused")
		private String password;
		/**
		 * Field indicating the EEPROM parameters version string read from meter
		 */
		@SuppressWarnings("unused")
		private String eepromParamVersion;
		/**
		 * Field indicating the validity of the record. This field will be
		 * <code>false</code> if the record type or checksum check fails.
		 */
		private boolean headerRecordValid;

		/**
		 * HeaderRecord constructor and Header Record parser. Pulls out the
		 * date/time, serial number, and firmware version.
		 * 
		 * @param buffer
		 *            bytes containing the Header Record
		 */
		HeaderRecord(byte[] buffer) {
			// Convert the received byte array to a string so we can manipulate
			// it
			String received = new String(buffer);

			// If the received data is a Header Record (as opposed to a bad
			// message or record type), proceed to parse it
			if (validHeaderRecord(buffer)) {
				// The limit of 14 keeps everything after the thirteenth '|' in token 13, including
				// the CR and checksum that validHeaderRecord reads from it.
				String[] recordTokensHeader = received.split("\\|",
						NUMBER_OF_HEADER_RECORD_TOKENS);
				/** Parse the password */
				password = recordTokensHeader[3];
				LOGGER.info("Password: " + password);

				/** Parse the SW Info */
				LOGGER.info("SW Info: " + recordTokensHeader[4]);
				String swInfoTokens[] = recordTokensHeader[4].split("\\^");
				LOGGER.info("Model #: " + swInfoTokens[0]);
				// The version and EEPROM version are separated by a single backslash. Both parts
				// must be present, or index 1 throws.
				String swVersTokens[] = swInfoTokens[1].split("\\\\");
				swVersion = swVersTokens[0];
				LOGGER.info("SW Vers: " + swVersion);
				eepromParamVersion = swVersTokens[1];
				LOGGER.info("EEPROM Vers: " + eepromParamVersion);

				// The serial number is taken from characters 5 to 12
				serialNumber = swInfoTokens[2].substring(5, 12);
				LOGGER.info("Serial Number: " + serialNumber);

				dateTime = BmdtUtilities
						.convertDateFromYYYYMMDDHHMM(recordTokensHeader[13]);
				LOGGER.info("Date/Time: " + dateTime);
			}
		}

		/**
		 * Gets the firmware version from the header record
		 * 
		 * @return String containing firmware version
		 */
		String getSwVersion() {
			return swVersion;
		}

		/**
		 * Gets the serial number from the header record
		 * 
		 * @return String containing serial number
		 */
		String getSerialNumber() {
			return serialNumber;
		}

		/**
		 * Gets the date/time from the header record
		 * 
		 * @return String containing date/time
		 */
		String getDateTime() {
			return dateTime;
		}

		/**
		 * Gets the validity of the header record
		 * 
		 * @return boolean indicating whether or not the Header Record was
		 *         parsed correctly
		 */
		boolean isValid() {
			return headerRecordValid;
		}

		/**
		 * Validates the record type and checksum of the Header Record
		 * 
		 * @param buffer
		 *            Header Record
		 * 
		 * @return true or false
		 */
		private boolean validHeaderRecord(byte[] buffer) {
			String hexCRCvalue = null;
			String packetCRC, asciiCRCvalue;
			String recordType;
			boolean isValid = false;

			// Tear apart the header record so we have the checksum handy
			String recvdRecord = new String(buffer);

			String[] recordTokensCompareDateTime = recvdRecord.split("\\|",
					NUMBER_OF_HEADER_RECORD_TOKENS);

			// The record type is the last character of the first token. Any leading bytes before
			// it are zeroed so they add nothing to the checksum below. A first token of any other
			// length is rejected without a checksum test.
			if (recordTokensCompareDateTime[0].length() == 3) {
				/**
				 * Get the record type from the header record and Null out the
				 * first byte at the beginning of the header record
				 */
				buffer[0] = 0x00;
				recordType = recordTokensCompareDateTime[0].substring(2, 3);
			} else if (recordTokensCompareDateTime[0].length() == 4) {
				/**
				 * Get the record type from the header record and Null out the
				 * first two bytes at the beginning of the header record
				 */
				buffer[0] = 0x00;
				buffer[1] = 0x00;
				recordType = recordTokensCompareDateTime[0].substring(3, 4);
			} else {
				headerRecordValid = false;
				return isValid;
			}

			LOGGER.info("headerTokens length = "
					+ recordTokensCompareDateTime[0].length());
			LOGGER.info("Record Type = " + recordType);

			if (!recordType.equalsIgnoreCase(TYPE_HEADER_RECORD)) {
				// Type 'H' is compared ignoring case.
				LOGGER.info("Record Type = " + recordType);
				headerRecordValid = false;
				return isValid;
			}

			// Calculate a checksum over the data returned
			hexCRCvalue = BmdtUtilities.calculate1ByteChecksum(buffer,
					buffer.length - 4);

			// Get just the checksum bytes from the packet so we can compare
			packetCRC = recordTokensCompareDateTime[13].split("\r")[1]
					.substring(1, 3);

			if (!hexCRCvalue.equalsIgnoreCase(packetCRC)) {
				asciiCRCvalue = packetCRC;
				LOGGER.info("Recv CRC = " + asciiCRCvalue + " Calc CRC = "
						+ hexCRCvalue);
				LOGGER.severe("CRC failed!");
				headerRecordValid = false;
			} else {
				// This is the only place the record is marked valid. It starts out false.
				headerRecordValid = true;
				isValid = true;
			}
			return isValid;
		}
	}

	/**
	 * Designed to hold the parsed Breeze meter configuration fields.
	 */
	private class MeterConfiguration {

		static final int METER_CONFIG_UNIT_MMOL = 4;
		static final int METER_CONFIG_DATE_FORMAT_DAY_MONTH = 2;

		/**
		 * Field indicating the unit setting String field read from meter
		 */
		private String unit;

		/**
		 * Field indicating the date format setting String field read from meter
		 */
		private String dateFormat;

		/**
		 * MeterConfiguration Ctor and Meter Config parser
		 * 
		 * @param mc
		 *            meter configuration string.
		 */
		MeterConfiguration(String mc) {
			// Only the two characters right after the first '|' are used. Each is parsed as a
			// decimal digit, so a non-digit character throws NumberFormatException.
			String[] meterConfigTokens = mc.split("\\|", 2);
			String upperNibble = meterConfigTokens[1].substring(0, 1);
			String lowerNibble = meterConfigTokens[1].substring(1, 2);

			LOGGER.info("Upper Nibble: " + Integer.parseInt(upperNibble));
			LOGGER.info("Lower Nibble: " + Integer.parseInt(lowerNibble));

			// Bit 4 of the second digit selects mmol, and bit 2 of the first selects day-first
			// dates. For "|26", the 2 gives dd/mm/yy and the 6 (binary 110) gives mmoL.
			if ((Integer.parseInt(lowerNibble) & METER_CONFIG_UNIT_MMOL) != 0)
				unit = "mmoL";
			else
				unit = "mg/dL";

			if ((Integer.parseInt(upperNibble) & METER_CONFIG_DATE_FORMAT_DAY_MONTH) != 0)
				dateFormat = "dd/mm/yy";
			else
				dateFormat = "mm/dd/yy";
		}

		/**
		 * Gets the unit of measurement string
		 * 
		 * @return String
		 */
		String getUnit() {
			return unit;
		}

		/**
		 * Gets the date format
		 * 
		 * @return String
		 */
		String getDateFormat() {
			return dateFormat;
		}
	}
}
