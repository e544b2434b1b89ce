/*
 * Drives a glucose meter over a serial link through the BmdtBaseMeter send and read calls, turning
 * its text replies into BmdtMeterData and BmdtGlucoseRecord objects. Each public getter calls a
 * retry wrapper, which repeats a single exchange until it gets a non-null result (or, for the
 * count, anything but -1). Each exchange sends the command picked by index from u2Cmds and reads a
 * fixed-size reply. It then passes the reply to an extract method that checks a prefix and a
 * three-hex-digit checksum before slicing fields at fixed offsets. Record reads parse a header
 * holding the count, then read count times 61 bytes of record lines, and the static LOGGER level
 * is shared by every instance.
 */
package com.torralio.gcmeter;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.LineNumberReader;
import java.io.OutputStream;
import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Keeps no per-instance state of its own: every field is static, and the streams, delays and raw
 * serial calls come from BmdtBaseMeter.
 */
public class BmdtUltra2 extends BmdtBaseMeter {

	private static final Logger LOGGER = Logger.getLogger(BmdtUltra2.class
			.getName());

	/**
	 * The retry wrappers count from 0 and loop while retryCount <= limit + 1, so a limit of 2
	 * gives four attempts and MAX_RETRIES_ALL_RECORDS of 1 gives three.
	 */
	static int MAX_RETRIES = 2;
	static int MAX_RETRIES_ALL_RECORDS = 1;

	/**
	 * Indices into u2Cmds; index 3, for example, sends "DMP", which both the record count and the
	 * full-log reads use.
	 */
	static int U2_SERIAL_NUM_CMD = 0;
	static int U2_SOFTWARE_VER_CMD = 1;
	static int U2_DEV_SETTINGS_CMD = 2;
	static int U2_GLUCOSE_REC_CMD = 3;
	static int U2_TIME_FORMAT_CMD = 4;
	static int U2_CUR_DATE_TIME_CMD = 5;
	static String u2Cmds[] = { "DM@", "DM?", "DMSU?", "DMP", "DMST?", "DMF" };

	// serial number resp
	static int U2_SERIAL_NUM_RESP_SIZE = 20;
	// software ver
	static int U2_SOFTWARE_VER_RESP_SIZE = 26;
	// settings info
	static int U2_DEV_SETTINGS_RESP_SIZE = 19;
	// glucose records hdr
	static int U2_GLUCOSE_REC_HDR_SIZE = 33;
	// glucose rec size
	static int U2_GLUCOSE_EACH_REC_SIZE = 61;

	static int U2_TIME_FORMAT_RESP_SIZE = 19;
	/**
	 * Byte count read for the "DMF" current date-time reply, whose checksum boundary sits at
	 * offset 32.
	 */
	static int U2_CURRENT_TIME_RESP_SIZE = 39;

	/**
	 * Indices into mealFlag, chosen by getMealString from the character at offset 43 of a record
	 * line.
	 */
	static int U2_FLAG_NONE = 0;
	static int U2_FLAG_BEFORE_MEAL = 1;
	static int U2_FLAG_AFTER_MEAL = 2;
	static String mealFlag[] = { "", "Before Meal, ", "After Meal, " };

	/**
	 * Indexed by the two-digit code at offsets 47-48 of a record; codes outside 0 to 11 fall back
	 * to entry 0.
	 */
	static String comment[] = { "No Comment", "Not enough food",
			"Too much food", "Mild exercise", "Hard exercise",
			"Medication", "Stress", "Illness", "Feel hypo", "Menses",
			"Vacation", "Other" };

	/**
	 * A record with this marker at offset 34 is dropped when DISCARD_CONTROL_SOLUTION_RESULTS is
	 * set.
	 */
	private static String CONTROL_SOLUTION_STR = "C";
	/**
	 * Readings below 20 map to LOW_GLUCOSE_VALUE and readings above 600 map to HIGH_GLUCOSE_VALUE;
	 * both bounds themselves pass through unchanged.
	 */
	private static int U2_LO_GLUCOSE_VALUE_RESULT = 20;
	private static int U2_HI_GLUCOSE_VALUE_RESULT = 600;

	/**
	 * The fixed reply timeout, plus the record-block timeout of 50 per record over a floor of 500,
	 * so 10 records wait 1000; the 500 also bounds each read when draining.
	 */
	private static long U2TIMEOUT_2_SECONDS = 2000;
	private static long U2TIMEOUT_PER_RECORD = 50;
	private static long U2TIMEOUT_MINIMUM = 500;

	public BmdtUltra2(InputStream istream, OutputStream ostream, int debug) {
		super(istream, ostream, debug);

		// LOGGER is static, so this level applies to every instance and is overwritten by each new
		// one.
		if (debug == 1)
			LOGGER.setLevel(Level.ALL);
		else
			LOGGER.setLevel(Level.OFF);

		// With the base-class toggle flag set, the link is put at 9600 baud and then toggle state
		// 0, with a pause before each step; a shorter pause always follows.
		if (ENABLE_CIRCUIT_TOGGLE_CMDS) {
			delay(FIVE_HUNDRED_MILLI_SECONDS);
			super.setSerialBaudRate(BAUDRATE_9600);
			delay(FIVE_HUNDRED_MILLI_SECONDS);
			super.setSerialToggleState(SERIAL_TOGGLE_STATE_0);
		}

		delay(TWO_HUNDRED_MILLI_SECONDS);
	}

	@Override
	public void closestreams() {
		super.closestreams(-1);
	}

	// getting SW information

	@Override
	public BmdtMeterData getSwInfoFromDevice() {
		BmdtMeterData md;
		md = getSwInfoWithRetry();
		return md;
	}

	/**
	 * Calls getSwInfo up to four times with MAX_RETRIES of 2 and returns on the first non-null
	 * result; after the last failure md is null.
	 */
	private BmdtMeterData getSwInfoWithRetry() {
		BmdtMeterData md;
		int retryCount;

		retryCount = 0;
		do {
			md = getSwInfo();
			if (md != null) {
				return md;
			} else {
				LOGGER.warning("Getting getSwInfoFromDevice timeout!!\n");
			}
			retryCount++;
		} while (retryCount <= MAX_RETRIES + 1);

		return md;
	}

	private BmdtMeterData getSwInfo() {
		BmdtMeterData md = null;
		String scannedInput;

		LOGGER.info("getSwInfo\n");
		u2sendRequesttoDevice(U2_SOFTWARE_VER_CMD);

		scannedInput = u2readDataFromSerialPort(U2_SOFTWARE_VER_RESP_SIZE,
				U2TIMEOUT_2_SECONDS);
		// A missing or empty reply is returned as null, which the wrapper treats like a timeout
		// and retries.
		if (scannedInput == null || scannedInput.equalsIgnoreCase("")) {
			return md;
		}
		md = extractSwInfo(scannedInput);
		return md;
	}

	// getting serial number

	@Override
	public BmdtMeterData getSerialNumFromDevice() {
		BmdtMeterData md;
		md = getSerialNumWithRetry();
		return md;
	}

	/**
	 * Uses the same four-attempt loop as the software-info wrapper, around getSerialNum.
	 */
	private BmdtMeterData getSerialNumWithRetry() {
		BmdtMeterData md;
		int retryCount;

		retryCount = 0;
		do {
			md = getSerialNum();
			if (md != null) {
				return md;
			} else {
				LOGGER.warning("Getting getSerialNumWithRetry timeout!!\n");
			}
			retryCount++;
		} while (retryCount <= MAX_RETRIES + 1);

		return md;
	}

	private BmdtMeterData getSerialNum() {
		BmdtMeterData md = null;
		String scannedInput;
		String serialNumber;

		LOGGER.info("getSerialNumFromDevice\n");

		u2sendRequesttoDevice(U2_SERIAL_NUM_CMD);

		scannedInput = u2readDataFromSerialPort(U2_SERIAL_NUM_RESP_SIZE,
				U2TIMEOUT_2_SECONDS);
		if (scannedInput == null || scannedInput.equalsIgnoreCase(""))
			return md;

		serialNumber = extractSerialNum(scannedInput);
		// A reply that failed its check is retried like a timeout.
		if (serialNumber == null)
			return md;
		md = new BmdtMeterData();

		md.setSerialNum(serialNumber);
		return md;
	}

	// getting settings

	@Override
	public BmdtMeterData getSettingsFromDevice() {
		BmdtMeterData md;

		md = getSettingsWithRetry();

		return md;
	}

	private BmdtMeterData getSettingsWithRetry() {
		BmdtMeterData md;
		int retryCount;

		retryCount = 0;
		do {
			md = getSettings();
			if (md != null) {
				return md;
			} else {
				LOGGER.warning("Getting getSettingsWithRetry timeout!!\n");
			}
			retryCount++;
		} while (retryCount <= MAX_RETRIES + 1);
		return md;
	}

	private BmdtMeterData getSettings() {
		BmdtMeterData md = null;
		String scannedInput;
		String settingsInfo;

		LOGGER.info("getSettingsFromDevice\n");

		u2sendRequesttoDevice(U2_DEV_SETTINGS_CMD);

		scannedInput = u2readDataFromSerialPort(U2_DEV_SETTINGS_RESP_SIZE,
				U2TIMEOUT_2_SECONDS);
		if (scannedInput == null || scannedInput.equalsIgnoreCase(""))
			return md;

		// md is built before the check, but a failed check still returns null rather than an
		// object with no units.
		md = new BmdtMeterData();
		settingsInfo = extractSettingsInfo(scannedInput);
		// A reply that failed its check is retried like a timeout.
		if (settingsInfo == null)
			return null;

		// The units are the five characters at offsets 5-9: exactly "mg/dL", ignoring case, gives
		// mg/dL, and any other text gives mmoL.
		if (settingsInfo.equalsIgnoreCase("mg/dL")) {
			md.setUnits("mg/dL");
		} else {
			md.setUnits("mmoL");
		}
		return md;
	}

	// getting date time format

	@Override
	public BmdtMeterData getDateFmtFromDevice() {
		BmdtMeterData md;

		LOGGER.info("getDateFmtFromDevice\n");

		// Answered without any serial exchange, because the format is fixed.
		md = new BmdtMeterData();

		md.setDateFormat("mm/dd/yy");
		return md;
	}

	// getting num records

	@Override
	public int getNumOfRecordsFromDevice() {
		return getNumOfRecordsWithRetry();
	}

	/**
	 * Retries only on -1; a count of 0 is a valid answer and returns at once.
	 */
	private int getNumOfRecordsWithRetry() {
		int numRecords;
		int retryCount;

		retryCount = 0;
		do {
			numRecords = getNumOfRecords();
			if (numRecords != -1) {
				return numRecords;
			} else {
				LOGGER.warning("Getting getNumOfRecordsWithRetry timeout!!\n");
			}
			retryCount++;
		} while (retryCount <= MAX_RETRIES + 1);
		return numRecords;
	}

	/**
	 * Returns the header count, or -1 when the header is missing, empty or fails its checksum. In
	 * both cases the pending record block is read off so it is not left for the next command's
	 * read.
	 */
	private int getNumOfRecords() {
		int numRecords = -1;
		String scannedInput;

		LOGGER.info("getNumOfRecords\n");
		u2sendRequesttoDevice(U2_GLUCOSE_REC_CMD);

		scannedInput = u2readDataFromSerialPort(U2_GLUCOSE_REC_HDR_SIZE,
				U2TIMEOUT_2_SECONDS);
		if (scannedInput != null && !scannedInput.equalsIgnoreCase("")) {
			numRecords = extractNumRecords(scannedInput);
		}

		// The count uses the same "DMP" command as the full log, so the record block after the
		// header is read and discarded: 5 records means 305 bytes with a timeout of 750. A header
		// without the "P" prefix parses as 0, which makes this a zero-byte read.
		if (numRecords >= 0) {
			// do empty read to clear data
			u2readDataFromSerialPort(U2_GLUCOSE_EACH_REC_SIZE * numRecords, U2TIMEOUT_PER_RECORD * numRecords + U2TIMEOUT_MINIMUM);
		} else {
			// With no count to size it, the block is drained until the meter goes quiet.
			while (readDataFromSerialPort(U2TIMEOUT_MINIMUM) != null)
				;
			numRecords = -1;
		}

		return numRecords;
	}

	// -------------------------------------------------------------------------------------------------------------------------//

	// getting record data

	@Override
	public BmdtMeterData getAllRecordsFromDevice() {
		BmdtMeterData md;

		md = getAllRecordsWithRetry();

		return md;
	}

	/**
	 * Uses MAX_RETRIES_ALL_RECORDS, giving three attempts, since each attempt re-reads the whole
	 * log.
	 */
	private BmdtMeterData getAllRecordsWithRetry() {
		BmdtMeterData md;
		int retryCount;

		retryCount = 0;
		do {
			md = getAllRecords();
			if (md != null) {
				return md;
			} else {
				LOGGER.warning("Getting getAllRecordsWithRetry timeout!!\n");
			}
			retryCount++;
		} while (retryCount <= MAX_RETRIES_ALL_RECORDS + 1);
		return md;
	}

	private BmdtMeterData getAllRecords() {
		
		BmdtMeterData md = null;
		String scannedInput;
		// Starts at 0, so a missing or empty header leads to a zero-length block read; only a
		// checksum failure makes the count negative.
		int numRecords = 0;

		LOGGER.info("getAllRecordsFromDevice\n");
		u2sendRequesttoDevice(U2_GLUCOSE_REC_CMD);

		scannedInput = u2readDataFromSerialPort(U2_GLUCOSE_REC_HDR_SIZE,
				U2TIMEOUT_2_SECONDS);
		if (scannedInput != null && !scannedInput.equalsIgnoreCase("")) {
			numRecords = extractNumRecords(scannedInput);
		}
		// A header that failed its check is retried once the block behind it is drained.
		if (numRecords < 0) {
			while (readDataFromSerialPort(U2TIMEOUT_MINIMUM) != null)
				;
			return md;
		}
		// Reads all records as one block of 61 bytes per record, with 50 per record plus 500 of
		// timeout.
		scannedInput = u2readDataFromSerialPort(U2_GLUCOSE_EACH_REC_SIZE
				* numRecords, U2TIMEOUT_PER_RECORD * numRecords + U2TIMEOUT_MINIMUM);

		if (scannedInput == null || scannedInput.equalsIgnoreCase("")) {
			return md;
		}

		// Any bad line makes the extraction return null, which triggers another full attempt.
		md = extractOnlyRecords(scannedInput, numRecords);
		return md;
	}

	@Override
	public BmdtMeterData getAllRecordsFromDeviceAfterDateTime(String dateTime) {
		// The dateTime argument is ignored and the whole log is returned.
		return getAllRecordsFromDevice();
	}

	@Override
	public BmdtGlucoseRecord getRecordFromDevice(int recordNum) {
		BmdtMeterData md;
		LOGGER.info("getRecordFromDevice\n");

		md = getAllRecordsFromDevice();
		// recordNum is 1-based, so record 1 is array index 0; each call re-reads the whole log
		// from the meter.
		if (md != null)
			return md.getGlucoseRecord(recordNum - 1);
		else
			return null;
	}

	// getting current time

	@Override
	public BmdtMeterData getCurrentDateTimeFromDevice() {
		BmdtMeterData md;
		md = getCurrentDateTimeWithRetry();
		return md;
	}

	private BmdtMeterData getCurrentDateTimeWithRetry() {
		BmdtMeterData md;
		int retryCount;

		retryCount = 0;
		do {
			md = getCurrentDateTime();
			if (md != null) {
				return md;
			} else {
				LOGGER.warning("Getting getCurrentDateTime timeout!!\n");
			}
			retryCount++;
		} while (retryCount <= MAX_RETRIES + 1);
		return md;
	}

	private BmdtMeterData getCurrentDateTime() {
		BmdtMeterData md = null;
		String scannedInput;
		String date_time;

		LOGGER.info("getCurrentDateTime\n");
		u2sendRequesttoDevice(U2_CUR_DATE_TIME_CMD);

		scannedInput = u2readDataFromSerialPort(U2_CURRENT_TIME_RESP_SIZE,
				U2TIMEOUT_2_SECONDS);
		if (scannedInput == null || scannedInput.equalsIgnoreCase(""))
			return md;

		md = new BmdtMeterData();

		// If the reply fails its prefix or checksum, date_time is null but md is still non-null,
		// so the wrapper does not retry.
		date_time = extractCurrentDateTime(scannedInput);
		md.setCurrentDateTime(date_time);

		return md;
	}

	// ============================== Common Utility Functions
	// =========================================//

	// validate CRC
	private boolean u2ValidateCRC(String icmdOut, int crc_start_index) {
		LOGGER.info(icmdOut);
		LOGGER.info("Calling calculate CRC");
		// The checksum is computed over the reply bytes with crc_start_index as the boundary and
		// compared with the three hex digits two places after it. With index 19 that field is
		// characters 21 to 23, so "1A3" parses to 419. A short reply makes substring throw, and
		// non-hex text makes parseInt throw NumberFormatException.
		int calc_crc = BmdtUtilities.fletcherCalculateCRC(icmdOut.getBytes(),
				crc_start_index);
		LOGGER.info("Calc CRC = " + Integer.toHexString(calc_crc));
		LOGGER.info("crc = "
				+ icmdOut.substring(crc_start_index + 2, crc_start_index + 5));
		int crcValue = Integer.parseInt(
				icmdOut.substring(crc_start_index + 2, crc_start_index + 5), 16);

		if (calc_crc == crcValue) {
			LOGGER.info("CRC Matches");
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Clamps a raw reading: 15 returns LOW_GLUCOSE_VALUE, 650 returns HIGH_GLUCOSE_VALUE, and 20
	 * through 600 return unchanged.
	 */
	private int validateGlucoseValue(int glucoseRecordValue) {
		if (glucoseRecordValue < U2_LO_GLUCOSE_VALUE_RESULT) {
			return BmdtMeter.LOW_GLUCOSE_VALUE;
		} else if (glucoseRecordValue > U2_HI_GLUCOSE_VALUE_RESULT) {
			return BmdtMeter.HIGH_GLUCOSE_VALUE;
		} else if ((glucoseRecordValue >= U2_LO_GLUCOSE_VALUE_RESULT)
				&& (glucoseRecordValue <= U2_HI_GLUCOSE_VALUE_RESULT)) {
			return glucoseRecordValue;
		} else {
			return BmdtMeter.ERROR_GLUCOSE_VALUE;
		}
	}

	private void u2sendRequesttoDevice(int cmd) {
		String cmdSend;

		// Each request is two CR-terminated lines: the character given by hex "11", then the
		// command text, for example "DM?" for software info.
		cmdSend = BmdtUtilities.convertHexToString("11") + "\r";
		cmdSend += u2Cmds[cmd] + "\r";

		// convert to byte array and send from base class
		sendRequesttoDevice(cmdSend.getBytes());
	}

	private String u2readDataFromSerialPort(int size, long timeout) {
		byte[] scannedBytes = null;
		String scannedInput;

		// read from base class
		scannedBytes = readDataFromSerialPort(size, timeout);
		// A null from the base read means nothing usable arrived, and callers treat it like an
		// empty reply.
		if (scannedBytes == null)
			return null;

		// The bytes are decoded with the platform default charset.
		scannedInput = new String(scannedBytes);
		return scannedInput;
	}

	// Extract response
	// extract SW info
	private BmdtMeterData extractSwInfo(String scannedInput) {
		BmdtMeterData md = null;

		// The reply must begin with '?': the version is characters 1-9 and the date is characters
		// 11-18, both ending before the checksum boundary at 19. Any other first character returns
		// null.
		if (scannedInput.substring(0, 1).equals("?")) {
			if (!u2ValidateCRC(scannedInput, 19)) {
				LOGGER.severe("CRC failed");
				return md;
			}

			md = new BmdtMeterData();

			md.setSwVersion(scannedInput.substring(1, 10));
			md.setSwDate(scannedInput.substring(11, 19));
		}
		return md;
	}

	// extract serial number
	private String extractSerialNum(String scannedInput) {
		String serialNumStr = null;
		// The reply must start with '@'. A CRC failure returns null, which the caller retries.
		if (scannedInput.substring(0, 1).equals("@")) {
			if (!u2ValidateCRC(scannedInput, 13)) {
				LOGGER.severe("CRC failed");// crc
			} else {
				// The serial number is characters 3-11, ending before the checksum boundary at 13.
				serialNumStr = scannedInput.substring(3, 12);
			}
		}
		return serialNumStr;
	}

	// extract settings
	private String extractSettingsInfo(String scannedInput) {
		String unitStr = null;

		// Needs the "SU?" prefix and a valid checksum at boundary 12; a wrong prefix also returns
		// null.
		if (scannedInput.substring(0, 3).equals("SU?")) {
			if (!u2ValidateCRC(scannedInput, 12)) {
				LOGGER.severe("CRC failed");
				return unitStr;
			}

			unitStr = scannedInput.substring(5, 10);
		}
		return unitStr;
	}

	// extract number of records
	private int extractNumRecords(String scannedInput) {
		int numRecords = 0;
		// A header starting with "P" carries a three-digit count at characters 2-4, so "012" gives
		// 12. Any other first character yields 0 rather than -1.
		if (scannedInput.substring(0, 1).equals("P")) {
			if (!u2ValidateCRC(scannedInput, 26)) {
				LOGGER.severe("CRC failed");// crc
				// -1, unlike an empty log, is retried.
				return -1;
			}

			numRecords = Integer.parseInt(scannedInput.substring(2, 5));
		}
		return numRecords;
	}

	// extract current date time
	private String extractCurrentDateTime(String scannedInput) {
		String timeTime = null;
		if (scannedInput.substring(0, 1).equals("F")) {
			if (!u2ValidateCRC(scannedInput, 32)) {
				LOGGER.severe("CRC failed");
				return timeTime;
			}

			// Offsets of the two-digit month, day, year, hour, minute and second fields; each
			// record line uses the same layout.
			int mm_date_time = 9;
			int dd_date_time = 12;
			int yy_date_time = 15;
			int hh_date_time = 20;
			int mm1_date_time = 23;
			int ss_date_time = 26;

			// Calendar months are zero-based, so "03" becomes 2, and a two-digit year nn becomes
			// 20nn.
			int month = (Integer.parseInt(scannedInput.substring(mm_date_time,
					mm_date_time + 2)) - 1);
			int dateOfMonth = Integer.parseInt(scannedInput.substring(
					dd_date_time, dd_date_time + 2));
			int year = Integer.parseInt(scannedInput.substring(yy_date_time,
					yy_date_time + 2)) + 2000;
			int hour = Integer.parseInt(scannedInput.substring(hh_date_time,
					hh_date_time + 2));
			int minutes = Integer.parseInt(scannedInput.substring(
					mm1_date_time, mm1_date_time + 2));
			int seconds = Integer.parseInt(scannedInput.substring(ss_date_time,
					ss_date_time + 2));

			Calendar cal = new GregorianCalendar();
			cal.set(year, month, dateOfMonth, hour, minutes, seconds);
			// The fields are formatted as "yyyy-MM-dd HH:mm:ss" through a calendar set to GMT.
			cal.setTimeZone(TimeZone.getTimeZone("GMT"));
			String timeFormatString = "yyyy-MM-dd HH:mm:ss";

			SimpleDateFormat sdf = new SimpleDateFormat(timeFormatString); // set
																			// default
																			// pattern.
			sdf.setCalendar(cal);
			timeTime = sdf.format(cal.getTime());
		}

		return timeTime;
	}

	private String getMealString(String scannedInput) {
		int mealFlgIndex = U2_FLAG_NONE;
		// 'A' maps to "After Meal, ", 'B' to "Before Meal, ", and anything else to an empty
		// string, so the result can directly prefix the comment text.
		switch (scannedInput.charAt(43)) {
		case 'A':
			mealFlgIndex = U2_FLAG_AFTER_MEAL;
			break;
		case 'B':
			mealFlgIndex = U2_FLAG_BEFORE_MEAL;
			break;
		default:
			mealFlgIndex = U2_FLAG_NONE;
			break;
		}
		return mealFlag[mealFlgIndex];
	}

	private String getCommentString(String scannedInput) {
		// Reads two digits at offsets 47-48, so "06" gives "Stress", while "-1" or "15" falls back
		// to "No Comment". Non-numeric text throws NumberFormatException.
		int commentIndex = Integer.parseInt(scannedInput.substring(47, 49));
		if ((commentIndex < 0) || (commentIndex > 11))
			commentIndex = 0;
		return comment[commentIndex];
	}

	// extract record data with multiread
	private BmdtMeterData extractOnlyRecords(String scannedInput, int numRecords) {
		BmdtMeterData md = new BmdtMeterData();

		ArrayList<BmdtGlucoseRecord> glucoseRecordsList = new ArrayList<BmdtGlucoseRecord>();

		BufferedReader reader = new BufferedReader(
				new StringReader(scannedInput));
		LineNumberReader readLine = new LineNumberReader(reader);
		String icmdOut;
		int count = 1;
		Calendar episodeTime;
		String mealComment;
		String time;

		// Read Each Record
		try {
			// LineNumberReader splits the block on CR, LF or CR-LF, so each line is one record,
			// checked at boundary 54.
			while ((icmdOut = readLine.readLine()) != null) {

				// A single bad checksum discards the whole batch by returning null.
				if (!u2ValidateCRC(icmdOut, 54)) {
					LOGGER.severe("CRC failed");
					return null;
				}
				// For example, 'B' with code "06" gives "Before Meal, Stress".
				mealComment = getMealString(icmdOut) + getCommentString(icmdOut);

				int mm_date_time = 9;
				int dd_date_time = 12;
				int yy_date_time = 15;
				int hh_date_time = 20;
				int mm1_date_time = 23;
				int ss_date_time = 26;

				int month = Integer.parseInt(icmdOut.substring(mm_date_time,
						mm_date_time + 2)) - 1;
				int dateOfMonth = Integer.parseInt(icmdOut.substring(
						dd_date_time, dd_date_time + 2));
				int year = Integer.parseInt(icmdOut.substring(yy_date_time,
						yy_date_time + 2)) + 2000;
				int hour = Integer.parseInt(icmdOut.substring(hh_date_time,
						hh_date_time + 2));
				int minutes = Integer.parseInt(icmdOut.substring(mm1_date_time,
						mm1_date_time + 2));
				int seconds = Integer.parseInt(icmdOut.substring(ss_date_time,
						ss_date_time + 2));

				Calendar cal = new GregorianCalendar();
				cal.set(year, month, dateOfMonth, hour, minutes, seconds);
				cal.setTimeZone(TimeZone.getTimeZone("GMT"));

				episodeTime = cal;
				String timeFormatString = "yyyy-MM-dd HH:mm:ss";

				SimpleDateFormat sdf = new SimpleDateFormat(timeFormatString);
				GregorianCalendar newCal = new GregorianCalendar();

				// Format from a separate copy of episodeTime so the original
				// calendar is left unmodified.
				newCal.setTimeInMillis(episodeTime.getTimeInMillis());
				newCal.setTimeZone(TimeZone.getTimeZone("GMT"));
				sdf.setCalendar(newCal);
				time = sdf.format(newCal.getTime());

				/* Skip control solution results */
				if (icmdOut.substring(34, 35).equalsIgnoreCase(
						CONTROL_SOLUTION_STR)
						&& (DISCARD_CONTROL_SOLUTION_RESULTS)) {
					continue;
				}
				// The reading is the three digits at offsets 36-38; control-solution lines skipped
				// above do not advance count, which only feeds the log.
				int glucoseRecordValue = Integer.parseInt(icmdOut.substring(36,
						39));

				glucoseRecordValue = validateGlucoseValue(glucoseRecordValue);
				LOGGER.info("Record: " + count + ". " + time + " "
						+ glucoseRecordValue);
				if (glucoseRecordValue == BmdtMeter.ERROR_GLUCOSE_VALUE) {
					return null;
				}
				// Each kept record stores the formatted time, the clamped reading and the meal and
				// comment text.
				BmdtGlucoseRecord glucoseRecord = new BmdtGlucoseRecord(time,
						glucoseRecordValue, mealComment);
				glucoseRecordsList.add(glucoseRecord);
				count++;
			}
			readLine.close();
			reader.close();

			// The array holds only the kept records, so it can be shorter than the header count
			// when control results are dropped.
			BmdtGlucoseRecord[] glucoseRecordsArray = new BmdtGlucoseRecord[glucoseRecordsList
					.size()];
			glucoseRecordsList.toArray(glucoseRecordsArray);
			md.setNumRecords(glucoseRecordsArray.length);
			LOGGER.info("Extracted Records: " + glucoseRecordsArray.length);
			md.setGlucoseRecords(glucoseRecordsArray, glucoseRecordsArray.length);
		} catch (Exception e) {
			LOGGER.warning("Extract record failed: " + e);
			// A line that does not parse fails the read, so the caller's retry fetches the log again.
			md = null;
		}
		return md;
	}
}
