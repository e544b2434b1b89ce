/*
 * Reads a glucose meter over a serial stream. init runs the whole exchange on the calling thread:
 * a wake-up, a model query, and, when the model matches, serial-number and record queries. Each
 * reply is a checksummed line that the inner runnable parses into the shared meterData. The
 * getters share that object and a completion flag, and every data getter except
 * getCurrentDateTimeFromDevice first blocks in isRecordReadingComplete until recordReadingComplete
 * has run, so init must run before or alongside them.
 */
package com.torralio.gcmeter;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.logging.Level;
import java.util.logging.Logger;

public class BmdtTruetrack extends BmdtBaseMeter {

	/**
	 * Static, so the level set by any constructor applies to every instance.
	 */
	private static final Logger LOGGER = Logger.getLogger(BmdtFreestyle.class
			.getName());

	private static byte[] WAKEUP_CMD = BmdtUtilities
			.hexStringToByteArray(BmdtUtilities.convertStringToHex("(^)AF"));
	private static byte[] MODELNUMBER_CMD = BmdtUtilities
			.hexStringToByteArray(BmdtUtilities.convertStringToHex("(I)9A"));
	private static byte[] SERIALNUMBER_CMD = BmdtUtilities
			.hexStringToByteArray(BmdtUtilities.convertStringToHex("(S)A4"));
	private static byte[] GLUCOSERECORDS_CMD = BmdtUtilities
			.hexStringToByteArray(BmdtUtilities.convertStringToHex("(G)98"));

	private static int TRUETRACK_LO_GLUCOSE_VALUE = 20;
	private static int TRUETRACK_HI_GLUCOSE_VALUE = 500;

	/**
	 * Milliseconds passed to each readDataFromSerialPort call in the read loops.
	 */
	private static long TRUETRACK_TIMEOUT = 1000;

	/**
	 * A value with the 0x800 bit set becomes ERROR_GLUCOSE_VALUE in isValidGlucoseValue, and such
	 * records are dropped.
	 */
	private static int AVERAGEMARKER = 0x800;
	/**
	 * Only records whose two-digit marker field parses to 0x30 are kept.
	 */
	private static int BLOODMARKER = 0x30;

	/**
	 * Replaced by a new object at the start of each read and set to null when record parsing
	 * throws, so getters may return null.
	 */
	private BmdtMeterData meterData = null;
	/**
	 * The getters wait on this object's monitor until this is true.
	 */
	private boolean isRecordReadingComplete = false;
	/**
	 * The serial number and records are read only when the parsed model string equals this.
	 */
	private String TRUETRACKMODEL = "iECI";

	public BmdtTruetrack(InputStream pInputStream, OutputStream pOutputStream,
			int debugMode) {
		super(pInputStream, pOutputStream, debugMode);
		// Only debugMode 1 enables logging; any other value turns it off.
		if (debugMode == 1) {
			LOGGER.setLevel(Level.ALL);
		} else {
			LOGGER.setLevel(Level.OFF);
		}
		LOGGER.info("BmdtNiproTruetrack");
	}

	@Override
	public void init() {

		// Read all data from the meter on the calling thread before returning

		try {
			// With circuit toggling enabled, the port is set to 9600 baud and toggle state 4, with
			// pauses between steps, before the meter is addressed.
			if (ENABLE_CIRCUIT_TOGGLE_CMDS) {
				delay(FIVE_HUNDRED_MILLI_SECONDS);
				setSerialBaudRate(BAUDRATE_9600);
				delay(FIVE_HUNDRED_MILLI_SECONDS);
				setSerialToggleState(SERIAL_TOGGLE_STATE_4);
			}
			delay(TWO_HUNDRED_MILLI_SECONDS);
			// run is called directly, not through a Thread, so init returns only after the read
			// finishes and the flag is set.
			new ReadMeterThread().run();

		} catch (Exception e) {
			LOGGER.info(e.toString());
			// Marking completion on failure releases getters that would otherwise wait forever.
			recordReadingComplete();
		}
	}

	@Override
	public void closestreams() {
		super.closestreams(-1);
	}

	@Override
	public BmdtMeterData getSwInfoFromDevice() {
		isRecordReadingComplete();
		if (meterData != null) {
			meterData.setSwDate("N/A");
			meterData.setSwVersion("N/A");
		}

		return meterData;
	}

	@Override
	public BmdtMeterData getSerialNumFromDevice() {
		isRecordReadingComplete();
		return meterData;
	}

	@Override
	public BmdtMeterData getSettingsFromDevice() {
		isRecordReadingComplete();
		if (meterData != null) {
			meterData.setUnits("mg/dL");
		}

		return meterData;
	}

	@Override
	public BmdtMeterData getDateFmtFromDevice() {
		isRecordReadingComplete();
		if (meterData != null) {
			meterData.setDateFormat("mm/dd/yy");
		}

		return meterData;
	}

	@Override
	public int getNumOfRecordsFromDevice() {
		isRecordReadingComplete();
		// -1 means no data object survived the read.
		return meterData != null ? meterData.getNumRecords() : -1;
	}

	@Override
	public BmdtMeterData getAllRecordsFromDevice() {
		isRecordReadingComplete();
		return meterData;
	}

	@Override
	public BmdtMeterData getAllRecordsFromDeviceAfterDateTime(String dateTime) {
		return getAllRecordsFromDevice();
	}

	@Override
	public BmdtGlucoseRecord getRecordFromDevice(int recNum) {
		isRecordReadingComplete();
		// A failed read, or a meter of another model, leaves no records.
		if ((meterData == null) || (meterData.getGlucoseRecords() == null)) {
			return null;
		}
		BmdtGlucoseRecord[] grArray = meterData.getGlucoseRecords();
		// recNum is 1-based: with 3 records, 3 returns grArray[2], while 0 or 4 return null.
		return ((recNum <= 0) || (recNum > grArray.length)) ? null
				: grArray[recNum - 1];
	}

	@Override
	public BmdtMeterData getCurrentDateTimeFromDevice() {
		// Returns meterData without waiting, so before init finishes it may be null or partly
		// filled.
		return meterData;
	}

	private class ReadMeterThread implements Runnable {

		@Override
		public void run() {
			// Stale bytes are discarded so they are not taken as the reply to the first command.
			flushInputFromSerialPort();
			meterData = new BmdtMeterData();
			readMeter();

		}

		private void readMeter() {

			wakeUp();

			String meterModel = getMeterModel();
			if (meterModel.equals(TRUETRACKMODEL)) {
				readSerialNumber();
				readRecords();
			}
			// Reached whether or not the model matched, releasing the waiting getters.
			recordReadingComplete();
		}

		private void wakeUp() {
			LOGGER.info("wakeUp");
			sendRequesttoDevice(WAKEUP_CMD);
			try {
				// The meter gets two seconds after the wake-up command before its reply is
				// drained.
				Thread.sleep(TWO_THOUSAND_MILLI_SECONDS);
			} catch (Exception e) {
				return;
			}
			readResponse();
		}

		private String getMeterModel() {
			LOGGER.info("getMeterModel");
			flushInputFromSerialPort();
			sendRequesttoDevice(MODELNUMBER_CMD);
			byte[] response = readResponse();
			String s = null;
			try {
				// A malformed reply makes parseModelNumber throw; the exception is swallowed and
				// null is returned.
				s = parseModelNumber(new String(response, "UTF-8"));
			} catch (Exception e) {
			}
			return s;
		}

		private void readSerialNumber() {
			LOGGER.info("readSerialNumber");
			flushInputFromSerialPort();
			sendRequesttoDevice(SERIALNUMBER_CMD);
			byte[] response = readResponse();
			String serialNumber;
			try {
				serialNumber = new String(response, "UTF-8");
				serialNumber = parseSerialNumber(serialNumber);
				meterData.setSerialNum(serialNumber);
			} catch (Exception e) {
				LOGGER.info(e.toString());
				// A checksum mismatch makes parseSerialNumber return null, and a malformed reply
				// throws; both leave a null serial number.
				meterData.setSerialNum(null);
			}
		}

		private void readRecords() {
			LOGGER.info("readRecords");
			flushInputFromSerialPort();
			sendRequesttoDevice(GLUCOSERECORDS_CMD);
			byte[] response = readResponseWithProgress();
			String glucoseRecords;
			try {
				glucoseRecords = new String(response, "UTF-8");
				parseGlucoseRecordsPayload(glucoseRecords);
			} catch (Exception e) {
				LOGGER.info(e.toString());
				// Records that could not be parsed fail the read.
				meterData = null;
			}
		}

		/**
		 * Appends chunks until a read times out. After the first chunk, one timeout ends the read;
		 * from the second chunk on, the first timeout gets one extra read. An initial timeout
		 * returns an empty array.
		 */
		private byte[] readResponse() {
			byte[] chunk;
			byte[] response = new byte[0];
			boolean firstTime = true;
			boolean retry = true;
			LOGGER.info("readResponse");
			chunk = readDataFromSerialPort(TRUETRACK_TIMEOUT);
			while (chunk != null) {
				byte[] previous = response;
				// Each chunk copies the whole buffer into a new array sized to fit.
				response = new byte[previous.length + chunk.length];
				System.arraycopy(previous, 0, response, 0, previous.length);
				System.arraycopy(chunk, 0, response, previous.length,
						chunk.length);
				if (firstTime) {
					chunk = readDataFromSerialPort(TRUETRACK_TIMEOUT);
					firstTime = false;
					if (chunk == null)
						LOGGER.info("Timeout 1");

				} else {
					chunk = readDataFromSerialPort(TRUETRACK_TIMEOUT);
					if (retry && (chunk == null)) {
						chunk = readDataFromSerialPort(TRUETRACK_TIMEOUT);
						retry = false;
						LOGGER.info("Retry");
					}

					else if (chunk == null)
						LOGGER.info("Timeout 2");
				}
			}
			return response;
		}

		private byte[] readResponseWithProgress() {
			byte[] chunk;
			byte[] response = new byte[0];
			boolean firstTime = true;
			boolean retry = true;
			LOGGER.info("readResponse");
			chunk = readDataFromSerialPort(TRUETRACK_TIMEOUT);
			while (chunk != null) {
				byte[] previous = response;
				response = new byte[previous.length + chunk.length];
				System.arraycopy(previous, 0, response, 0, previous.length);
				System.arraycopy(chunk, 0, response, previous.length,chunk.length);
				if (firstTime) {
					chunk = readDataFromSerialPort(TRUETRACK_TIMEOUT);
					firstTime = false;
					if (chunk == null)
						LOGGER.info("Timeout 1");
				} else {
					chunk = readDataFromSerialPort(TRUETRACK_TIMEOUT);
					if (retry && (chunk == null)) {
						chunk = readDataFromSerialPort(TRUETRACK_TIMEOUT);
						retry = false;
						LOGGER.info("Retry");
					}

					else if (chunk == null)
						LOGGER.info("Timeout 2");
				}
				if (bMR != null) {

					// Integer division happens before the float conversion: 3000 bytes gives
					// 300000 / 7500 = 40 percent, while 7500 bytes would give 100 and is capped at
					// 99.
					float percentDone = (response.length * 100) / 7500;
					if (percentDone > 99)
						percentDone = 99;
					bMR.updateProgressInPercent(Math
							.round(percentDone));
				}
			}
			if (bMR != null) {
				// The end of the read is reported as 99, not 100.
				bMR.updateProgressInPercent(99);
			}
			return response;
		}

		/**
		 * Expects "(model)CC": the text between the brackets is the model and the text after ')'
		 * is the checksum. A reply lacking either bracket throws ArrayIndexOutOfBoundsException.
		 */
		private String parseModelNumber(String rawModelNumber) {
			String s = rawModelNumber.trim();
			String[] modelNumberArray = s.split("\\)");
			String modelNumber = modelNumberArray[0].split("\\(")[1];
			String recvCRC = modelNumberArray[1];
			// The checksum covers the trimmed reply minus its last two characters.
			if (!isValidCRC(s, recvCRC)) {
				modelNumber = null;
			}
			return modelNumber;
		}

		private void parseGlucoseRecordsPayload(String rawGlucoseRecords) {
			ArrayList<String> glucoseRecordsList = new ArrayList<String>();
			// Lines are split on CRLF, and the loop bound skips the final line, so it is never
			// parsed as a record.
			String[] glucoseRecordsArrayWithCRC = rawGlucoseRecords.trim()
					.split("\\r\\n");

			for (int i = 0; i < (glucoseRecordsArrayWithCRC.length - 1); i++) {
				String glucoseRecordPayload = glucoseRecordsArrayWithCRC[i];
				String[] temp = glucoseRecordPayload.split("\\)");
				String glucoseRecord = temp[0].split("\\(")[1];
				// A line lacking either bracket throws, and readRecords turns that into a null
				// meterData.
				String recvCRC = temp[1].trim();

				if (isValidCRC(glucoseRecordPayload, recvCRC)) {
					glucoseRecordsList.add(glucoseRecord);
				} else {
					// A line that fails its checksum is skipped; the good lines are kept.
					LOGGER.info("CRC failed, record skipped");
				}

			}
			String[] glucoseRecords = new String[glucoseRecordsList.size()];
			glucoseRecordsList.toArray(glucoseRecords);
			parseGlucoseRecordsFields(glucoseRecords);
		}

		void parseGlucoseRecordsFields(String[] glucoseRecords){
			ArrayList<BmdtGlucoseRecord> glucoseRecordsList = new ArrayList<BmdtGlucoseRecord>();
			int month;
			int day;
			int year;
			int hour;
			int min;
			int sec;
			int glucoseValue;
			int bloodControlSolutionMarker;

			for (int i = 0; i < glucoseRecords.length; i++) {
				sec = 0;
				String glucoseRecordString = glucoseRecords[i];
				// Fields by character index: 2 month (one hex digit), 3-5 day and year, 6-8 hour
				// and minute, 9-11 glucose, 12-13 marker; characters 0-1 are not read.
				month = Integer.parseInt(glucoseRecordString.substring(2, 3), 16);
				// The hex value holds decimal digits DDYY: "9DC" is 2524, which gives day 25 and
				// year 2024.
				int dayYear = Integer.parseInt(glucoseRecordString.substring(3,6), 16);

				String dayYearString = String.format("%04d", dayYear);
				day = Integer.parseInt(dayYearString.substring(0, 2));
				year = Integer.parseInt(dayYearString.substring(2, 4)) + 2000;

				// Same scheme for HHMM: "596" is 1430, which gives 14:30. Seconds are always 0.
				int hourMin = Integer.parseInt(glucoseRecordString.substring(6,9), 16);
				String hourMinString = String.format("%04d", hourMin);

				hour = Integer.parseInt(hourMinString.substring(0, 2));
				min = Integer.parseInt(hourMinString.substring(2, 4));

				// "07B" is 123 mg/dL before range checking.
				glucoseValue = Integer.parseInt(glucoseRecordString.substring(9, 12), 16);
				glucoseValue = isValidGlucoseValue(glucoseValue);

				bloodControlSolutionMarker = Integer.parseInt(glucoseRecordString.substring(12, 14), 16);

				String dateString = String.format("%04d-%02d-%02d %02d:%02d:%02d", year, month, day, hour, min, sec);
				BmdtGlucoseRecord gr = new BmdtGlucoseRecord(dateString, glucoseValue, "");
				// Control-solution records and error values are dropped; the low and high markers
				// are kept.
				if (bloodControlSolutionMarker == BLOODMARKER) {
					if (glucoseValue != BmdtMeter.ERROR_GLUCOSE_VALUE) {
						glucoseRecordsList.add(gr);
					}
				}
			}
			// The list is reversed, passed to parseRecordsForIdenticalDateTime, then reversed back
			// in place, so the stored order matches the meter's line order.
			Collections.reverse(glucoseRecordsList);
			BmdtGlucoseRecord[] grArray = new BmdtGlucoseRecord[glucoseRecordsList.size()];
			glucoseRecordsList.toArray(grArray);  
			BmdtUtilities.parseRecordsForIdenticalDateTime(grArray);
			Collections.reverse(Arrays.asList(grArray));
			meterData.setGlucoseRecords(grArray, grArray.length);
		}

		private String parseSerialNumber(String rawSerialNumber) {
			String s = rawSerialNumber.trim();
			String[] serialNumberArray = s.split("\\)");
			// The reply opens with "(s"; the text after that, up to ')', is the serial number.
			String serialNumber = serialNumberArray[0].split("\\(s")[1];
			String recvCRC = serialNumberArray[1];
			if (!isValidCRC(s, recvCRC)) {
				serialNumber = null;
			}
			return serialNumber;
		}

	}

	/**
	 * Sums every byte except the last two of the string and compares the result with the received
	 * checksum, ignoring case.
	 */
	private boolean isValidCRC(String rawModelNumber, String recvCRC) {
		byte[] b = rawModelNumber.getBytes();
		String calcCRC = BmdtUtilities.calculate1ByteChecksum(b, b.length - 2);
		return calcCRC.equalsIgnoreCase(recvCRC);
	}

	/**
	 * A value with the average bit set becomes ERROR_GLUCOSE_VALUE whatever its size. Other values
	 * outside 20..500 become a marker: 15 gives LOW_GLUCOSE_VALUE and 600 gives
	 * HIGH_GLUCOSE_VALUE.
	 */
	private int isValidGlucoseValue(int glucoseValue) {

		if ((glucoseValue & AVERAGEMARKER) != 0) {
			glucoseValue = BmdtMeter.ERROR_GLUCOSE_VALUE;

		} else if (glucoseValue < TRUETRACK_LO_GLUCOSE_VALUE) {
			glucoseValue = BmdtMeter.LOW_GLUCOSE_VALUE;

		} else if (glucoseValue > TRUETRACK_HI_GLUCOSE_VALUE) {
			glucoseValue = BmdtMeter.HIGH_GLUCOSE_VALUE;
		}
		return glucoseValue;
	}

	/**
	 * Blocks on this object's monitor until recordReadingComplete runs. An interrupt returns false
	 * early, and the caller goes on with whatever meterData holds.
	 */
	private synchronized boolean isRecordReadingComplete() {
		while (!isRecordReadingComplete) {
			try {
				wait();
			} catch (InterruptedException exception) {
				return isRecordReadingComplete;
			}
		}
		return isRecordReadingComplete;
	}

	private synchronized void recordReadingComplete() {
		isRecordReadingComplete = true;
		// notifyAll wakes every getter waiting in isRecordReadingComplete.
		notifyAll();
	}

}
