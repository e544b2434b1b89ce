package com.torralio.gcmeter;

import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;
import java.util.logging.Level;
import java.util.logging.Logger;

public class BmdtISens extends BmdtBaseMeter {

	/** The logger. */
	private static final Logger LOGGER = Logger.getLogger(BmdtISens.class.getName());

	/**
	 * SN1 model codes. Each equals the index of its name in MODEL_CODE, and retrieveMeterSNType
	 * also reads the values 0 and 1 of these as SN1 and SN2.
	 */
	private static final int METER_SN1_MODEL_CSP = 0;
	private static final int METER_SN1_MODEL_ISP = 1;
	private static final int METER_SN1_MODEL_GSP = 2;
	private static final int METER_SN1_MODEL_CNP = 3;
	private static final int METER_SN1_MODEL_NCP = 4;
	private static final int METER_SN1_MODEL_HDP = 5;
	private static final int METER_SN1_MODEL_ACP = 6;
	private static final int METER_SN1_MODEL_NTP = 7;
	private static final int METER_SN1_MODEL_ECP = 8;
	private static final int METER_SN1_MODEL_AQP = 9;
	private static final int METER_SN1_MODEL_ITP = 10;
	private static final int METER_SN1_MODEL_CNM = 11;
	private static final int METER_SN1_MODEL_APP = 12;
	private static final int METER_SN1_MODEL_CLP = 13;
	private static final int METER_SN1_MODEL_DAP = 14;
	private static final int METER_SN1_MODEL_MDP = 15;
	private static final int METER_SN1_MODEL_CMP = 16;
	private static final int METER_SN1_MODEL_CVP = 17;

	private static final int METER_MODEL_CODE_SIZE = 18;
	private static final int PROGRAM_VERSION_CODE_SIZE = 26; // 0-25
	/**
	 * Indexed by the model code read from 1038. It must keep METER_MODEL_CODE_SIZE entries in this
	 * order.
	 */
	private static String MODEL_CODE[] = {
		"CSP", "ISP", "GSP", "CNP", "NCP",
		"HDP", "ACP", "NTP", "ECP", "AQP",
		"ITP", "CNM", "APP", "CLP", "DAP",
		"MDP", "CMP", "CVP"
	};
	/**
	 * Indexed by the value read from 103a: 0 gives "A" and 25 gives "Z".
	 */
	private static String PROGRAM_VERSION[] = {
		"A", "B", "C", "D", "E", "F", "G",
		"H", "I", "J", "K", "L", "M", "N",
		"O", "P", "Q", "R", "S", "T", "U",
		"V", "W", "X", "Y", "Z"
	};

	/**
	 * Raw reading markers. 10 and 700 are mapped to -9999 and 9999, and raw values strictly
	 * between 10000 and 20000 are after-meal readings offset by 10000.
	 */
	private static final int AFTER_MEAL_GLUCOSE_VALUE_RESULT = 10000;
	private static final int CHECK_DATA_GLUCOSE_VALUE_RESULT = 20000;
	private static final int IS_LO_GLUCOSE_VALUE_RESULT = 10;
	private static final int IS_HI_GLUCOSE_VALUE_RESULT = 700;

	static final int METER_TYPE_ERROR = -1;
	static final int METER_TYPE_SN1 = 0;
	static final int METER_TYPE_SN2 = 1;

	private static final String READ_MEM_CMD = "8b";

	private ISensMeter isensMeter;
	int expectedSNType;

	public BmdtISens(InputStream pInputStream, OutputStream pOutputStream, int debugMode) {
		// Constructor of the parent class
		super(pInputStream, pOutputStream, debugMode);

		// The logger is static, so the last instance constructed sets logging for every instance.
		if (debugMode == 1) {
			LOGGER.setLevel(Level.ALL);
		}
		else {
			LOGGER.setLevel(Level.OFF);
		}

		// Serial link settings are applied, with pauses, before the first request is sent.
		if (ENABLE_CIRCUIT_TOGGLE_CMDS == true) {
			delay(FIVE_HUNDRED_MILLI_SECONDS);
			setSerialBaudRate(BAUDRATE_9600);
			delay(FIVE_HUNDRED_MILLI_SECONDS);
			setSerialToggleState(SERIAL_TOGGLE_STATE_0);
		}

		delay(TWO_HUNDRED_MILLI_SECONDS);

		// Stays an error unless a subclass sets it, and then no serial number is read.
		expectedSNType = METER_TYPE_ERROR;

		// Built lazily by the first data request, which runs after subclass constructors have set
		// expectedSNType.
		isensMeter = null;
	}

	@Override
	public void closestreams() {
		super.closestreams(-1);
	}

	@Override
	public BmdtMeterData getSwInfoFromDevice() {
		BmdtMeterData md = new BmdtMeterData();
		md.setSwDate("N/A");
		md.setSwVersion("N/A");

		return md;
	}

	@Override
	public BmdtMeterData getSerialNumFromDevice() {
		BmdtMeterData md = new BmdtMeterData();

		// Building ISensMeter performs every identification read, and later calls reuse the cached
		// values. The serial number is null when the detected SN type differs from expectedSNType.
		if (isensMeter == null) {
			isensMeter = new ISensMeter();
		}

		String serialNumberString = isensMeter.getSerialNumber();
		md.setSerialNum(serialNumberString);

		return md;
	}

	@Override
	public BmdtMeterData getSettingsFromDevice() {
		BmdtMeterData md = new BmdtMeterData();

		md.setUnits("mg/dL");

		return md;
	}

	@Override
	public BmdtMeterData getDateFmtFromDevice() {
		BmdtMeterData md = new BmdtMeterData();

		md.setDateFormat("N/A");

		return md;
	}

	@Override
	public int getNumOfRecordsFromDevice() {
		if (isensMeter == null) {
			isensMeter = new ISensMeter();
		}

		return isensMeter.getNumberOfRecords();
	}

	@Override
	public BmdtMeterData getAllRecordsFromDevice() {
		ArrayList<BmdtGlucoseRecord> glucoseRecordsList = new ArrayList<BmdtGlucoseRecord>();
		BmdtMeterData md = new BmdtMeterData();

		if (isensMeter == null) {
			isensMeter = new ISensMeter();
		}

		int numRecords = getNumOfRecordsFromDevice();
		// Zero records, including an unreadable count or type, yields null rather than empty data.
		if (numRecords > 0) {
			// Flush input buffer before reading
			flushInputFromSerialPort();

			// Newest first: index i maps to 1-based record i+1. Example: 4 records request 4, 3,
			// 2, 1 and report 25, 50, 75, 100 percent. Records that decode to null are skipped and
			// report no progress.
			for (int i = numRecords - 1; i >= 0; i-- ) {
				LOGGER.info("Requesting record #: " + i);
				BmdtGlucoseRecord glucoseRecord = getRecordFromDevice( i + 1 );

				if (glucoseRecord != null) {
					glucoseRecordsList.add(glucoseRecord);

					// progress report
					int percentDone = (numRecords - i) * 100 / numRecords;
					if (bMR != null) {
						bMR.updateProgressInPercent(percentDone);
					}
				}
			}

			BmdtGlucoseRecord[] grArray = new BmdtGlucoseRecord[glucoseRecordsList.size()];
			glucoseRecordsList.toArray(grArray);
			md.setGlucoseRecords(grArray, grArray.length);
			md.setNumRecords(grArray.length);
		}
		else {
			md = null;
		}

		return md;
	}

	@Override
	public BmdtMeterData getAllRecordsFromDeviceAfterDateTime(String dateTime) {
		ArrayList<BmdtGlucoseRecord> glucoseRecordsList = new ArrayList<BmdtGlucoseRecord>();
		BmdtMeterData md = new BmdtMeterData();
		// Same pattern that retrieveGlucoseRecordAtAddress produces, so record dates parse back.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date cutOffDateTime = null;

		try {
			// An unparseable cut-off gives null, not an empty list.
			cutOffDateTime = sdf.parse(dateTime);
		}
		catch (Exception e) {
			return null;
		}

		if (isensMeter == null) {
			isensMeter = new ISensMeter();
		}

		int numRecords = getNumOfRecordsFromDevice();
		if (numRecords > 0) {
			// Flush input buffer before reading
			flushInputFromSerialPort();

			// Start from most recent record, go backwards
			for (int i = numRecords - 1; i >= 0; i-- ) {
				LOGGER.info("Requesting record #: " + i);
				BmdtGlucoseRecord glucoseRecord = getRecordFromDevice(i + 1);

				// progress report
				int percentDone = (numRecords - i) * 100 / numRecords;
				if (bMR != null) {
					bMR.updateProgressInPercent(percentDone);
				}
				if (glucoseRecord == null) {
					continue;
				}

				Date recordDateTime = null;
				try {
					// A single unparseable record date discards everything collected so far.
					recordDateTime = sdf.parse(glucoseRecord.getDate());
				}
				catch (Exception e) {
					return null;
				}

				// When compareTo(cutOff, record) is zero or positive, the scan ends. Only records
				// read before that point are kept, so the meter's records are taken to be in time
				// order.
				if (compareTo(cutOffDateTime, recordDateTime) >= 0) {
					// Get out of the loop, we found our cutoff date
					numRecords = i;
					LOGGER.info("Found cutoff record: " + numRecords);
					break;
				}
				else {
					glucoseRecordsList.add(glucoseRecord);
				}
			}
		}
		else {
			// Zero records returns before md is filled, giving null as getAllRecordsFromDevice
			// does.
			return null;
		}

		BmdtGlucoseRecord[] grArray = new BmdtGlucoseRecord[glucoseRecordsList.size()];
		glucoseRecordsList.toArray(grArray);
		md.setGlucoseRecords(grArray, grArray.length);
		md.setNumRecords(grArray.length);

		return md;
	}

	@Override
	public BmdtGlucoseRecord getRecordFromDevice(int recNum) {
		if (isensMeter == null) {
			isensMeter = new ISensMeter();
		}

		return isensMeter.getRecord(recNum);
	}

	@Override
	public BmdtMeterData getCurrentDateTimeFromDevice() {
		BmdtMeterData md = new BmdtMeterData();

		md.setCurrentDateTime("N/A");

		return md;
	}

	//================================================================
	// the INTERNAL class that implements the I'sens meter.
	//================================================================

	/**
	 * The Class ISensMeter.
	 * 
	 * This class holds all the I'sens specific details, and
	 * implements they way to retrieve data from this meter.
	 * Includes both SN1 and SN2 models.
	 * 
	 */
	private class ISensMeter {

		/** The serial number of the meter. */
		private String serialNumber;

		/** The number of records on the meter. */
		private int numRecords;

		/** Meter SN type (SN1 or SN2). */
		private int meterSNType;

		/** Meter model code. SN1 only. */
		private int meterModelCode;

		/** The meter max record. */
		private int maxRecord;

		/** The start address of the first record on the meter. */
		private int meterRecordStartAddress;

		/**
		 * The Constructor.
		 */
		ISensMeter() {
			// Get the meter's SN type
			retrieveMeterSNType();

			// Get the meter's serial number
			retrieveMeterSerialNumber();

			// Get the number of records in the meter
			retrieveMeterNumberOfRecords();

			// Helpful details about the meter
			retrieveMeterMaxRecord();

			// Helpful details about the meter
			retrieveMeterStartAddress();
		}

		/**
		 * Gets the serial number of the meter.
		 *
		 * @return the serial number of the meter
		 */
		String getSerialNumber()
		{
			return serialNumber;
		}

		/**
		 * Gets the number of records.
		 *
		 * @return the number of records
		 */
		int getNumberOfRecords()
		{
			return numRecords;
		}

		BmdtGlucoseRecord getRecord(int recordNumber)
		{
			// This gives the address of the glucose measurement requested
			int glucoseRecordAddress = meterRecordStartAddress +
											((recordNumber - 1) * 8);
			// Records are 8 bytes apart from the start address. Example: start 0xE200 and record 3
			// give 0xE210, sent as "e210". readMemory expects exactly four hex digits.
			String glucoseRecordStartAddressString = Integer.toHexString(glucoseRecordAddress);

			return retrieveGlucoseRecordAtAddress(glucoseRecordStartAddressString);
		}

		/**
		 * Retrieve the I'sens meter SN type (SN1 or SN2).
		 */
		private void retrieveMeterSNType() {
			// The SN type is stored in one byte at address 103bh.
			String memoryAddress = "103b";
			byte[] mem = readMemory(memoryAddress, 1);

			// One byte comes back as three characters, and the low nibbles at offsets 1 and 2 form
			// it. Value 0 means SN1, 1 means SN2, and anything else is an error.
			if (mem != null && ( mem.length == 3 ) ) {
				byte x = (byte)((mem[1] & 0x0F) << 4);
				x |= (byte)(mem[2] & 0x0F);

				if (x == (byte)METER_SN1_MODEL_CSP) {
					meterSNType = METER_TYPE_SN1;
				}
				else if (x == (byte)METER_SN1_MODEL_ISP) {
					meterSNType = METER_TYPE_SN2;
				}
				else {
					meterSNType = METER_TYPE_ERROR;
				}
			}
			else {
				meterSNType = METER_TYPE_ERROR;
			}
		}

		/**
		 * Retrieve the I'sens meter Serial Number.
		 * This depends on the SN type.
		 */
		private void retrieveMeterSerialNumber() {
			// Detected and expected types must agree. Otherwise the serial number is null and
			// meterModelCode keeps its default 0, which later steps treat as CSP.
			if (meterSNType == METER_TYPE_SN1 && expectedSNType == METER_TYPE_SN1) {
				retrieveMeterSerialNumberFromSN1();
			}
			else if (meterSNType == METER_TYPE_SN2 && expectedSNType == METER_TYPE_SN2) {
				retrieveMeterSerialNumberFromSN2();
			}
			else {
				serialNumber = null;
			}
		}

		/**
		 * Retrieve the I'sens meter Serial Number for SN1 model.
		 */
		private void retrieveMeterSerialNumberFromSN1() {

			// Flush input buffer before reading
			flushInputFromSerialPort();

			String memoryAddress = "1038";
			byte[] mem = readMemory(memoryAddress, 2);

			if (mem != null && ( mem.length == 6 ) ) {
				// Two bytes arrive as six characters. Offsets 1-2 give the low byte and 4-5 the
				// high byte. Example: low nibbles 0, 5, 0, 0 give 5.
				meterModelCode = (mem[1] & 0x0F) << 4;
				meterModelCode |= mem[2] & 0x0F;
				meterModelCode |= (mem[4] & 0x0F) << 12;
				meterModelCode |= (mem[5] & 0x0F) << 8;

				// Out-of-range codes leave the serial number null instead of indexing past
				// MODEL_CODE.
				if (meterModelCode >= 0 && meterModelCode < METER_MODEL_CODE_SIZE) {
					String modelCodeString = MODEL_CODE[meterModelCode];
					
					memoryAddress = "1036";
					mem = readMemory(memoryAddress, 2);
					if (mem != null && ( mem.length == 6 ) ) {
						int massProductionCount = (mem[1] & 0x0F) << 4;
						massProductionCount |= mem[2] & 0x0F;
						massProductionCount |= (mem[4] & 0x0F) << 12;
						massProductionCount |= (mem[5] & 0x0F) << 8;

						memoryAddress = "103a";
						mem = readMemory(memoryAddress, 1);
						if (mem != null && ( mem.length == 3 ) ) {
							int x = (mem[1] & 0x0F) << 4;
							x |= mem[2] & 0x0F;
							
							if (x >= 0 && x < PROGRAM_VERSION_CODE_SIZE) {
								String programVersion = PROGRAM_VERSION[x]; 

								memoryAddress = "1034";
								mem = readMemory(memoryAddress, 2);
								if (mem != null && ( mem.length == 6 ) ) {
									int productCount = (mem[1] & 0x0F) << 4;
									productCount |= mem[2] & 0x0F;
									productCount |= (mem[4] & 0x0F) << 12;
									productCount |= (mem[5] & 0x0F) << 8;
									String productCountString = String.format("%05d", productCount);

									// Example: model 1, mass production count 3, version 2 and
									// product count 42 give "ISP3C00042".
									serialNumber = modelCodeString + massProductionCount + programVersion + productCountString;
								}
								else {
									serialNumber = null;
								}
							}
							else {
								serialNumber = null;
							}
						}
						else {
							serialNumber = null;
						}
					}
					else {
						serialNumber = null;
					}
				}
				else {
					serialNumber = null;
				}
			}
			else {
				serialNumber = null;
			}
		}

		/**
		 * Retrieve the I'sens meter Serial Number for SN2 model.
		 */
		private void retrieveMeterSerialNumberFromSN2() {

			// Flush input buffer before reading
			flushInputFromSerialPort();

			// Get the model (2 bytes). We have to interpret only the lower 4 bits
			// of each byte, and concatenate both into a 2-byte string, as ASCII
			String memoryAddress = "1034";
			byte[] mem = readMemory(memoryAddress, 2);

			if (mem != null && ( mem.length == 6 ) ) {
				byte[] xb = new byte[] {0,0};
				
				xb[0] = (byte)((mem[1] & 0x0F) << 4);
				xb[0] |= (byte)(mem[2] & 0x0F);
				xb[1] = (byte)((mem[4] & 0x0F) << 4);
				xb[1] |= (byte)(mem[5] & 0x0F);
				
				String modelCode = new String(xb);

				// Get the factory code (1 byte). We have to interpret only the lower 4 bits
				// of the byte, and format it into a 1-byte string, as ASCII
				memoryAddress = "1036";
				mem = readMemory(memoryAddress, 1);

				if (mem != null && ( mem.length == 3 ) ) {
					xb = new byte[] {0};
					xb[0] = (byte)((mem[1] & 0x0F) << 4);
					xb[0] |= (byte)(mem[2] & 0x0F);
					String factoryCode = new String(xb);

					// Get the production date (2 bytes), as a number
					memoryAddress = "1038";
					mem = readMemory(memoryAddress, 2);
					if (mem != null && ( mem.length == 6 ) ) {
						int productionDate = (mem[1] & 0x0F) << 4;
						productionDate |= mem[2] & 0x0F;
						productionDate |= (mem[4] & 0x0F) << 12;
						productionDate |= (mem[5] & 0x0F) << 8;

						// Get the production year (1 byte). Same algorithm as
						// with the factory code
						memoryAddress = "103a";
						mem = readMemory(memoryAddress, 1);
						if (mem != null && ( mem.length == 3 ) ) {
							xb = new byte[] {0};
							xb[0] = (byte)((mem[1] & 0x0F) << 4);
							xb[0] |= (byte)(mem[2] & 0x0F);
							String productionYear = new String(xb);
							
							// Finally get the product count (2 bytes), as a number
							memoryAddress = "103c";
							mem = readMemory(memoryAddress, 2);
							if (mem != null && ( mem.length == 6 ) ) {
								int productCount = (mem[1] & 0x0F) << 4;
								productCount |= mem[2] & 0x0F;
								productCount |= (mem[4] & 0x0F) << 12;
								productCount |= (mem[5] & 0x0F) << 8;
								String productCountString = String.format("%05d", productCount);

								// At last! Put together the serial number string
								serialNumber = modelCode + factoryCode + productionDate + productionYear + productCountString;
							}
							else {
								serialNumber = null;
							}
						}
						else {
							serialNumber = null;
						}
					}
					else {
						serialNumber = null;
					}
				}
				else {
					serialNumber = null;
				}
			}
			else {
				serialNumber = null;
			}
		}

		/**
		 * Retrieve the I'sens meter number of records.
		 * This depends on the SN type.
		 */
		private void retrieveMeterNumberOfRecords() {
			if (meterSNType == METER_TYPE_SN1) {
				retrieveMeterNumberOfRecordsFromSN1();
			}
			else if (meterSNType == METER_TYPE_SN2) {
				retrieveMeterNumberOfRecordsFromSN2();
			}
			else {
				numRecords = 0;
			}
		}

		/**
		 * Retrieve the I'sens meter number of records for SN1 model.
		 */
		private void retrieveMeterNumberOfRecordsFromSN1() {
			String memoryAddress;

				// Flush input buffer before reading
			flushInputFromSerialPort();

			// meterModelCode comes from the SN1 serial read, so that read must come first. CVP
			// returns without reading, leaving numRecords at 0.
			if (meterModelCode == METER_SN1_MODEL_CSP) {
				memoryAddress = "1084";
			}
			else if (meterModelCode == METER_SN1_MODEL_CVP) {
				// Do nothing
				return;
			}
			else {
				memoryAddress = "1086";
			}

			byte[] mem = readMemory(memoryAddress, 2);

			if (mem != null && ( mem.length == 6 ) ) {
				numRecords = (mem[1] & 0x0F) << 4;
				numRecords |= mem[2] & 0x0F;
				numRecords |= (mem[4] & 0x0F) << 12;
				numRecords |= (mem[5] & 0x0F) << 8;
			}
			else {
				numRecords = 0;
			}
		}

		/**
		 * Retrieve the I'sens meter number of records for SN2 model.
		 */
		private void retrieveMeterNumberOfRecordsFromSN2() {

			// Flush input buffer before reading
			flushInputFromSerialPort();

			String memoryAddress = "1086";
			byte[] mem = readMemory(memoryAddress, 2);

			if (mem != null && ( mem.length == 6 ) ) {
				numRecords = (mem[1] & 0x0F) << 4;
				numRecords |= mem[2] & 0x0F;
				numRecords |= (mem[4] & 0x0F) << 12;
				numRecords |= (mem[5] & 0x0F) << 8;
			}
			else {
				numRecords = 0;
			}
		}

		/**
		 * Retrieve the max record type (size) for this meter.
		 * Depends on the SN type.
		 */
		private void retrieveMeterMaxRecord() {
			if (meterSNType == METER_TYPE_SN1) {
				switch (meterModelCode) {
					case METER_SN1_MODEL_APP:
					case METER_SN1_MODEL_CMP:
					case METER_SN1_MODEL_CLP:
					case METER_SN1_MODEL_CVP:
						// For SN1 this value is not used further. Only the SN2 value affects the
						// start address.
						maxRecord = 2;
						break;
					case METER_SN1_MODEL_CSP:
					case METER_SN1_MODEL_ISP:
					case METER_SN1_MODEL_GSP:
					case METER_SN1_MODEL_NCP:
					case METER_SN1_MODEL_NTP:
					case METER_SN1_MODEL_ITP:
					case METER_SN1_MODEL_AQP:
					case METER_SN1_MODEL_MDP:
					case METER_SN1_MODEL_CNM:
					case METER_SN1_MODEL_ACP:
					case METER_SN1_MODEL_CNP:
					case METER_SN1_MODEL_HDP:
					case METER_SN1_MODEL_DAP:
					case METER_SN1_MODEL_ECP:
					default:
						maxRecord = 1;
						break;
				}
			}
			else if (meterSNType == METER_TYPE_SN2) {
				String memoryAddress = "1037";
				byte[] mem = readMemory(memoryAddress, 1);

				// A failed read gives 0, which later selects start address 0xE200.
				if (mem != null && ( mem.length == 3 ) ) {
					maxRecord = (mem[1] & 0x0F) << 4;
					maxRecord |= mem[2] & 0x0F;
				}
				else {
					maxRecord = 0;
				}
			}
		}

		/**
		 * Retrieve the start address of the first record for this meter.
		 * Depends on the SN type.
		 */
		private void retrieveMeterStartAddress() {
			if (meterSNType == METER_TYPE_SN1) {
				switch (meterModelCode) {
					case METER_SN1_MODEL_CSP:
					case METER_SN1_MODEL_ISP:
						meterRecordStartAddress = 0x00000C200;
						break;
					case METER_SN1_MODEL_GSP:
						meterRecordStartAddress = 0x00000D200;
						break;
					case METER_SN1_MODEL_NCP:
					case METER_SN1_MODEL_CNP:
					case METER_SN1_MODEL_HDP:
					case METER_SN1_MODEL_NTP:
					case METER_SN1_MODEL_ACP:
					case METER_SN1_MODEL_ECP:
					case METER_SN1_MODEL_AQP:
					case METER_SN1_MODEL_ITP:
					case METER_SN1_MODEL_CNM:
					case METER_SN1_MODEL_APP:
					case METER_SN1_MODEL_CLP:
					case METER_SN1_MODEL_DAP:
					case METER_SN1_MODEL_MDP:
					case METER_SN1_MODEL_CMP:
					case METER_SN1_MODEL_CVP:
					default:
						meterRecordStartAddress = 0x0000E200;
						break;
				}
			}
			else if (meterSNType == METER_TYPE_SN2) {
				// Depends on maxRecord, so retrieveMeterMaxRecord must run before this.
				if (maxRecord == 4) {
					meterRecordStartAddress = 0x0000CC00;
				}
				else {
					meterRecordStartAddress = 0x0000E200;
				}
			}
		}

		/**
		 * Retrieve the one glucose measurement from the meter
		 * at the specified address.
		 *
		 * @return the glucose record
		 */
		BmdtGlucoseRecord retrieveGlucoseRecordAtAddress(String glucoseRecordStartAddressString) {
			BmdtGlucoseRecord record;
			String comment = "";
			byte[] mem = readMemory(glucoseRecordStartAddressString, 8);

			// Eight bytes arrive as 24 characters. Each field is one byte built from the low
			// nibbles at offsets 3k+1 and 3k+2: year, month, day, hour, minute, second, then the
			// value as low and high byte.
			if (mem != null && ( mem.length == 24 ) ) {
				// Get year from the response
				int year = (mem[1] & 0x0F) << 4;
				year |= mem[2] & 0x0F;
				// Year is an offset from 2000, so byte 0x18 (24) gives 2024.
				year += 2000;

				// Get month from the response
				int month = (mem[4] & 0x0F) << 4;
				month |= mem[5] & 0x0F;

				// Get day from the response
				int day = (mem[7] & 0x0F) << 4;
				day |= mem[8] & 0x0F;

				// Get hour from the response
				int hour = (mem[10] & 0x0F) << 4;
				hour |= mem[11] & 0x0F;

				// Get minutes from the response
				int min = (mem[13] & 0x0F) << 4;
				min |= mem[14] & 0x0F;

				// Get seconds from the response
				int sec = (mem[16] & 0x0F) << 4;
				sec |= mem[17] & 0x0F;

				// Now also calculate the date and time as a String
				Calendar cal = new GregorianCalendar();
				// Calendar months are zero-based.
				cal.set(year, month - 1, day, hour, min, sec);
				cal.setTimeZone(TimeZone.getTimeZone("GMT"));

				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				// The formatter uses this calendar, so the text is rendered in GMT with the fields
				// as read.
				sdf.setCalendar(cal);
				String recordDate = sdf.format(cal.getTime());

				// Now get the value of the glucose reading
				int glucoseValue = (mem[19] & 0x0F) << 4;
				glucoseValue |= mem[20] & 0x0F;

				// Get the upper byte of the value from the response
				glucoseValue |= (mem[22] & 0x0F) << 12;
				glucoseValue |= (mem[23] & 0x0F) << 8;

				// Check for invalid or error readings
				if (glucoseValue == IS_LO_GLUCOSE_VALUE_RESULT) {
					glucoseValue = BmdtMeter.LOW_GLUCOSE_VALUE;
				}
				else if (glucoseValue == IS_HI_GLUCOSE_VALUE_RESULT) {
					glucoseValue = BmdtMeter.HIGH_GLUCOSE_VALUE;
				}
				else if (glucoseValue > AFTER_MEAL_GLUCOSE_VALUE_RESULT &&
						 glucoseValue < CHECK_DATA_GLUCOSE_VALUE_RESULT) {
					// This is an "After Meal" Glucose Value
					glucoseValue -= AFTER_MEAL_GLUCOSE_VALUE_RESULT;

					// Check first if a proper value
					if (glucoseValue < IS_LO_GLUCOSE_VALUE_RESULT ||
						glucoseValue > IS_HI_GLUCOSE_VALUE_RESULT) {
						return null;
					}

					comment = "After Meal";
				}
				else if (glucoseValue < IS_LO_GLUCOSE_VALUE_RESULT ||
						 glucoseValue > IS_HI_GLUCOSE_VALUE_RESULT) {
					// This is an invalid response
					return null;
				}

				record = new BmdtGlucoseRecord(recordDate, glucoseValue, comment);
			}
			else {
				record = null;
			}

			return record;
		}

		/**
		 * Formats and creates the command used to read the
		 * memory of an I'sens meter.
		 *
		 * @param addr address of the memory we want to read
		 * @param numBytes number of bytes to read
		 *
		 * @return the byte array
		 */
		private byte[] readMemory(String addr, int numBytes) {
			// Assuming addr to be a 4 character hex string
			String memByte1U = "1" + addr.substring(0, 1);
			String memByte1L = "2" + addr.substring(1, 2);
			String memByte2U = "1" + addr.substring(2, 3);
			String memByte2L = "2" + addr.substring(3, 4);

			// Create the size fields
			String sizeByteU = null;
			String sizeByteL = null;
			String numBytesHexString = Integer.toHexString(numBytes);

			// Only counts of 1 to 255 are encoded here.
			if (numBytesHexString.length() == 1) {
				sizeByteU = "10";
				sizeByteL = "2" + numBytesHexString.substring(0, 1);
			}
			else if (numBytesHexString.length() == 2) {
				sizeByteU = "1" + numBytesHexString.substring(0, 1);
				sizeByteL = "2" + numBytesHexString.substring(1, 2);
			}

			// Request the data
			String cmd = READ_MEM_CMD + memByte1U + memByte1L +
					memByte2U + memByte2L + sizeByteU + sizeByteL;
			sendRequesttoDevice(BmdtUtilities.hexStringToByteArray(cmd));

			// Each byte takes three characters
			byte[] b = readDataFromSerialPort(numBytes * 3, 500L);

			return b;
		}
	}

}
