/*
 * Drives a blood glucose meter over a serial link and fills a shared BmdtMeterData with its serial
 * number, units, record count, clock, software version and stored readings. Each query sends
 * single command bytes one at a time, reads and drops the reply to each, then ends with the HEX_D
 * byte and parses the final reply. Replies carry two trailing hex characters that must match an
 * XOR checksum before any payload is used. init must run first: initMeter creates the meterData
 * object and stores the record-count digits that the first-record request sends back to the meter.
 * Readings are then walked one at a time, starting with the first-record request and stepping with
 * HEX_6.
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

/**
 * Every public getter returns or updates the single meterData instance built in initMeter, so
 * calling them before init finds it null.
 */
public class BmdtAccuchekCompactPlus extends BmdtBaseMeter
{
	private static final Logger LOGGER = Logger.getLogger(BmdtAccuchekNano.class.getName());
	static int MAX_RETRIES = 1;
	/**
	 * Single command bytes; sendRequesttoDevice is always given one of these, or one record-count
	 * digit, per call.
	 */
	private static byte[] HEX_6 = BmdtUtilities.hexStringToByteArray("06");
	private static byte[] HEX_20 = BmdtUtilities.hexStringToByteArray("20");
	private static byte[] HEX_D = BmdtUtilities.hexStringToByteArray("0D");
	private static byte[] HEX_B = BmdtUtilities.hexStringToByteArray("0B");
	private static byte[] HEX_CAN = BmdtUtilities.hexStringToByteArray("18");
	private static byte[] ASCII_1 = BmdtUtilities.hexStringToByteArray(BmdtUtilities.convertStringToHex("1"));
	private static byte[] ASCII_2 = BmdtUtilities.hexStringToByteArray(BmdtUtilities.convertStringToHex("2"));
	private static byte[] ASCII_3 = BmdtUtilities.hexStringToByteArray(BmdtUtilities.convertStringToHex("3"));
	private static byte[] ASCII_4 = BmdtUtilities.hexStringToByteArray(BmdtUtilities.convertStringToHex("4"));
	private static byte[] ASCII_a = BmdtUtilities.hexStringToByteArray(BmdtUtilities.convertStringToHex("a"));
	private static byte[] ASCII_C = BmdtUtilities.hexStringToByteArray(BmdtUtilities.convertStringToHex("C"));
	private static byte[] ASCII_I = BmdtUtilities.hexStringToByteArray(BmdtUtilities.convertStringToHex("I"));
	private static byte[] ASCII_S = BmdtUtilities.hexStringToByteArray(BmdtUtilities.convertStringToHex("S"));
	private static byte[] ASCII_QUOTE = BmdtUtilities.hexStringToByteArray(BmdtUtilities.convertStringToHex("`"));

	/**
	 * Readings below 20 or above 600 are replaced by the shared low and high markers in
	 * validateGlucoseValue.
	 */
	private static int COMPACTPLUS_LO_GLUCOSE_VALUE_RESULT = 20;
	private static int COMPACTPLUS_HI_GLUCOSE_VALUE_RESULT = 600;

	/**
	 * Bit masks for the record flag field, which the record parser reads as four hex digits; a
	 * record with the control-solution bit set is marked invalid.
	 */
	private static int COMPACTPLUS_CONTROL_SOLUTION = 0x2000;
	private static int COMPACTPLUS_RESULT_LOW = 0x0400;
	private static int COMPACTPLUS_RESULT_HIGH = 0x0800;
	private static int COMPACTPLUS_RESULT_OUTOFTEMPRANGE = 0x4000;
	private static int COMPACTPLUS_DATETIME_NOTSET = 0x8000;

	/**
	 * Per-read timeout handed to readDataFromSerialPort; readLine stops collecting a reply at the
	 * first read that returns null.
	 */
	private static long COMPACTPLUSTIMEOUT = 300;

	/**
	 * Created in initMeter and shared by every query; queries that fail their checksum leave the
	 * earlier values in place.
	 */
	private BmdtMeterData meterData = null;
	/**
	 * The four ASCII digits of the record-count reply, set only when that reply passes its
	 * checksum; getMeterFirstGlucoseRecord sends them back in order.
	 */
	byte[] numRecord_byte1;
	byte[] numRecord_byte2;
	byte[] numRecord_byte3;
	byte[] numRecord_byte4;

	/**
	 * debugMode 1 turns on all logging; any other value turns logging off for the shared static
	 * logger.
	 */
	public BmdtAccuchekCompactPlus(InputStream iStream, OutputStream oStream, int debugMode)
	{
		super(iStream, oStream, debugMode);
		if(debugMode == 1) {
			LOGGER.setLevel(Level.ALL);
		}
		else {
			LOGGER.setLevel(Level.OFF);
		}
	}

	/**
	 * Exceptions from the serial setup or from initMeter are swallowed, so callers learn of a
	 * failure only through empty or missing fields in meterData.
	 */
	@Override
	public void init() 
	{
		try {
			LOGGER.info("BmdtAccuchekNano");

			if (ENABLE_CIRCUIT_TOGGLE_CMDS)
			{
				delay(FIVE_HUNDRED_MILLI_SECONDS);
				setSerialBaudRate(BAUDRATE_9600);
				delay(FIVE_HUNDRED_MILLI_SECONDS);
				setSerialToggleState(IR_TOGGLE_STATE);
			}
			delay(ONE_THOUSAND_MILLI_SECONDS);
			initMeter();
		}
		catch(Exception e) {
		}
	}

	/**
	 * Unlike the serial number, the software version is queried from the meter on each call rather
	 * than read at init.
	 */
	@Override
	public BmdtMeterData getSwInfoFromDevice()
	{
		getMeterSwVersion();
		return meterData;
	}

	/**
	 * Returns data already gathered in initMeter; no request is sent to the meter.
	 */
	@Override
	public BmdtMeterData getSerialNumFromDevice()
	{
		return meterData;
	}

	@Override
	public BmdtMeterData getSettingsFromDevice()
	{
		return meterData;
	}

	/**
	 * Overwrites the format string that initMeter set, so the value seen depends on whether this
	 * was called.
	 */
	@Override
	public BmdtMeterData getDateFmtFromDevice()
	{
		meterData.setDateFormat("mm/dd/yy");
		return meterData;
	}

	@Override
	public int getNumOfRecordsFromDevice()
	{
		return meterData.getNumRecords();
	}

	/**
	 * Reads every record in meter order, keeps the valid ones, and stores them in the shared
	 * meterData with its count replaced by the number kept.
	 */
	@Override
	public BmdtMeterData getAllRecordsFromDevice()
	{
		BmdtGlucoseRecord[] grArray;
		BmdtMeterData meterData = null;
		CompactPlusGlucoseRecord cpGlucoseRecord;
		ArrayList<BmdtGlucoseRecord> glucoseRecordsList = new ArrayList<BmdtGlucoseRecord>();

		LOGGER.info("getAllRecordsFromDevice");

		// The field, not the shadowing local, holds the count from init; the local stays null, so
		// every early exit in this method returns null.
		int numRecords = this.meterData.getNumRecords();
		LOGGER.info("numRecords: " + numRecords);

		if(numRecords > 0)
		{
			cpGlucoseRecord = getMeterFirstGlucoseRecord();
			if(cpGlucoseRecord != null)
			{
				if(cpGlucoseRecord.validRecord())
				{
					glucoseRecordsList.add(new BmdtGlucoseRecord(cpGlucoseRecord.getDateTime(), cpGlucoseRecord.getValue(), cpGlucoseRecord.getNote()));
				}

				// count starts at 1 because the first record was already read by the first-record
				// request.
				int count = 1;
				while(count < numRecords)
				{
					cpGlucoseRecord = getMeterNextGlucoseRecord();
					if(cpGlucoseRecord == null)
					{
						// A missing or failed-checksum reply ends the walk and discards everything
						// read so far.
						return meterData;
					}

					if(cpGlucoseRecord.validRecord())
					{
						glucoseRecordsList.add(new BmdtGlucoseRecord(cpGlucoseRecord.getDateTime(), cpGlucoseRecord.getValue(), cpGlucoseRecord.getNote()));
					}

					// Progress is count*100/numRecords, e.g. 25 of 50 gives 50; the loop ends
					// before reporting 100.
					if(bMR != null)
						bMR.updateProgressInPercent(count*100/numRecords);
					count++;
				}

				// The list is reversed so parseRecordsForIdenticalDateTime sees the records in the
				// opposite order, then the array is reversed back so the stored order matches the
				// meter order.
				Collections.reverse(glucoseRecordsList);

				grArray = new BmdtGlucoseRecord[glucoseRecordsList.size()];
				glucoseRecordsList.toArray(grArray);
				BmdtUtilities.parseRecordsForIdenticalDateTime(grArray);

				Collections.reverse(Arrays.asList(grArray));

				this.meterData.setGlucoseRecords(grArray, grArray.length);
				this.meterData.setNumRecords(grArray.length);

				return this.meterData;
			}
		}

		return meterData;
	}

	/**
	 * Same walk as getAllRecordsFromDevice, but stops reading at the first valid record for which
	 * compareTo(cutoff, record) is zero or more, keeping only records before it.
	 */
	@Override
	public BmdtMeterData getAllRecordsFromDeviceAfterDateTime(String dateTime)
	{
		BmdtGlucoseRecord[] grArray;
		BmdtMeterData meterData = null;
		CompactPlusGlucoseRecord cpGlucoseRecord;
		ArrayList<BmdtGlucoseRecord> glucoseRecordsList = new ArrayList<BmdtGlucoseRecord>();

		int numRecords = this.meterData.getNumRecords();
		Date recordDateTime;

		if(numRecords > 0)
		{
			// The cutoff must use this exact pattern; a string that fails to parse returns the
			// null local at once.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date cutOffDateTime;

			try {
				cutOffDateTime = sdf.parse(dateTime);
			}
			catch(Exception e) {
				return meterData;
			}

			cpGlucoseRecord = getMeterFirstGlucoseRecord();
			if(cpGlucoseRecord != null)
			{
				if(cpGlucoseRecord.validRecord())
				{
					try {
						recordDateTime = sdf.parse(cpGlucoseRecord.getDateTime());
					}
					catch(Exception e) {
						return meterData;
					}

					// When the very first record already meets the cutoff, the stored record list
					// is emptied, yet the loop below still reads further records.
					if( compareTo(cutOffDateTime, recordDateTime) >= 0)
					{
						this.meterData.setGlucoseRecords(null, 0);
					}
					else
					{
						glucoseRecordsList.add(new BmdtGlucoseRecord(cpGlucoseRecord.getDateTime(), cpGlucoseRecord.getValue(), cpGlucoseRecord.getNote()));
					}
				}

				int count = 1;
				// Invalid records are skipped without a date comparison, so they never stop the
				// walk.
				while(count < numRecords)
				{
					cpGlucoseRecord = getMeterNextGlucoseRecord();
					if(cpGlucoseRecord == null)
					{
						return null;
					}

					if(cpGlucoseRecord.validRecord())
					{
						try {
							recordDateTime = sdf.parse(cpGlucoseRecord.getDateTime());
						}
						catch(Exception e) {
							return meterData;
						}

						// break rather than return, so the records gathered up to this point are
						// still stored below.
						if( compareTo(cutOffDateTime, recordDateTime) >= 0)
						{
							break;
						}
						else
						{
							glucoseRecordsList.add(new BmdtGlucoseRecord(cpGlucoseRecord.getDateTime(), cpGlucoseRecord.getValue(), cpGlucoseRecord.getNote()));
						}
					}

					if(bMR != null)
						bMR.updateProgressInPercent(count*100/numRecords);

					count++;
				}

				Collections.reverse(glucoseRecordsList);

				grArray = new BmdtGlucoseRecord[glucoseRecordsList.size()];
				glucoseRecordsList.toArray(grArray);
				BmdtUtilities.parseRecordsForIdenticalDateTime(grArray);

				Collections.reverse(Arrays.asList(grArray));

				this.meterData.setGlucoseRecords(grArray, grArray.length);
				this.meterData.setNumRecords(grArray.length);

				return this.meterData;
			}
		}

		return meterData;
	}

	/**
	 * Returns a single record by its 1-based position, or null when the meter holds no records, a
	 * reply fails, or the record is invalid.
	 */
	@Override
	public BmdtGlucoseRecord getRecordFromDevice(int recNum)
	{
		BmdtGlucoseRecord[] grArray;
		BmdtGlucoseRecord record = null;
		CompactPlusGlucoseRecord cpGlucoseRecord;

		int numRecords = meterData.getNumRecords();

		if(numRecords > 0)
		{
			grArray = new BmdtGlucoseRecord[numRecords];

			cpGlucoseRecord = getMeterFirstGlucoseRecord();

			// cpGlucoseRecord holds the first record. The meter only steps forward, so reaching
			// record recNum means reading every record before it.
			if(recNum != 1) {
				int count = 1;
				while(count < numRecords)
				{
					cpGlucoseRecord = getMeterNextGlucoseRecord();

					// For recNum 3: count 1 reads record 2, count 2 reads record 3 and matches
					// recNum-1, so the loop stops holding record 3.
					if(count == recNum-1)
					{
						break;
					}
					count++;
				}
			}
			// A null here means the last reply was missing or failed its checksum.
			if(cpGlucoseRecord != null)
			{
				if(cpGlucoseRecord.validRecord())
				{
					record = new BmdtGlucoseRecord(cpGlucoseRecord.getDateTime(), cpGlucoseRecord.getValue(), cpGlucoseRecord.getNote());
				}
			}
		}

		return record;
	}

	/**
	 * Queries the meter clock each call, replacing the N/A set in initMeter when both date and
	 * time replies pass.
	 */
	@Override
	public BmdtMeterData getCurrentDateTimeFromDevice()
	{
		getMeterDateTime();

		return meterData;
	}

	@Override
	public void closestreams() 
	{
		// The meter is told to shut down before the reader stops, which drops later writes.
		shutdownMeter();
		super.closestreams(-1);
	}


	/*
	 ***************************************************************************
	 *******************     PRIVATE INTERNAL METHOD     ***********************
	 ***************************************************************************
	 */

	private void initMeter()
	{
		// The order matters: connect and reset come before any query, and the record count must be
		// read before any record request because it stores the digits that request sends.
		meterData = new BmdtMeterData();

		try {
			connectMeter();
			resetMeter();
			getMeterSerial();
			getMeterUnits();
			getMeterNumberOfRecords();
		} 
		catch (Exception e) {  
			System.out.println("Exception: " + e.toString());
		}  

		meterData.setSwVersion("N/A");
		meterData.setSwDate("N/A");
		meterData.setCurrentDateTime("N/A");
		meterData.setDateFormat("yyyy-MM-dd HH:mm:ss");

		LOGGER.info("serailNumber = " + meterData.getSerialNum());
		LOGGER.info("Date/Time = " + meterData.getCurrentDateTime());
		LOGGER.info("Units = " + meterData.getUnits());
		LOGGER.info("Number of records = " + meterData.getNumRecords());
	}

	/**
	 * Clears stale input so the reply read next belongs to this request.
	 */
	private void connectMeter()
	{
		LOGGER.info("connectMeter");
		flushInputFromSerialPort();
		sendRequesttoDevice(HEX_CAN);
		readLine();
	}

	/**
	 * Sends HEX_B then HEX_D and logs the length of the final reply; readLine can return null
	 * here, which the length call does not check.
	 */
	private void resetMeter()
	{
		LOGGER.info("resetMeter");
		flushInputFromSerialPort();
		sendRequesttoDevice(HEX_B);
		readLine();
		sendRequesttoDevice(HEX_D);
		byte[] data = readLine();
		LOGGER.info("Got " + data.length + " bytes");
	}

	/**
	 * The pause gives the meter time to receive the byte before the streams are closed.
	 */
	private void shutdownMeter()
	{
		sendRequesttoDevice(HEX_6);
		delay(TWO_HUNDRED_MILLI_SECONDS);
	}

	/**
	 * Sends C, space, 3, CR; the serial number is the reply with four characters dropped from each
	 * end.
	 */
	private void getMeterSerial()
	{
		sendRequesttoDevice(ASCII_C);
		readLine();
		sendRequesttoDevice(HEX_20);
		readLine();
		sendRequesttoDevice(ASCII_3);
		readLine();
		sendRequesttoDevice(HEX_D);
		byte[] data = readLine();

		// The checksum input drops two bytes from each end of the reply; isValidCRC then splits
		// off its own last two characters.
		byte[] crcData = new byte[data.length-4];
		System.arraycopy(data, 2, crcData, 0, data.length-4);

		if(isValidCRC(crcData))
		{
			String serialNumber = new String(data).substring(4, data.length-4);
			LOGGER.info("serialNumber = " + serialNumber);
			meterData.setSerialNum(serialNumber);
		}
	}



	/**
	 * Reads the date with S, space, 1 and only then the time with S, space, 2; the time is
	 * requested only if the date reply passes its checksum.
	 */
	private void getMeterDateTime()
	{
		LOGGER.info("getMeterDateTime");
		String dateReply, timeReply;
		sendRequesttoDevice(ASCII_S);
		readLine();
		sendRequesttoDevice(HEX_20);
		readLine();
		sendRequesttoDevice(ASCII_1);
		readLine();
		sendRequesttoDevice(HEX_D);
		byte[] data = readLine();

		byte[] crcData = new byte[data.length-4];
		System.arraycopy(data, 2, crcData, 0, data.length-4);

		if(isValidCRC(crcData))
		{
			dateReply = new String(data).substring(4, data.length-4);

			// Date payload is YYMMDD: "240315" gives year 2024, month index 2 (Calendar months
			// start at 0) and day 15.
			int year = Integer.parseInt(dateReply.substring(0,2)) + 2000;
			int month = Integer.parseInt(dateReply.substring(2,4))-1;
			int day = Integer.parseInt(dateReply.substring(4,6));

			LOGGER.info("year = " + year + " month = " + month + " day = " + day);

			sendRequesttoDevice(ASCII_S);
			readLine();
			sendRequesttoDevice(HEX_20);
			readLine();
			sendRequesttoDevice(ASCII_2);
			readLine();
			sendRequesttoDevice(HEX_D);

			data = readLine();
			crcData = new byte[data.length-4];
			System.arraycopy(data, 2, crcData, 0, data.length-4);

			if(isValidCRC(crcData))
			{
				timeReply = new String(data).substring(4, data.length-4);
				int hour = Integer.parseInt(timeReply.substring(0,2));
				int minutes = Integer.parseInt(timeReply.substring(2,4));
				int seconds = Integer.parseInt(timeReply.substring(4,6));
				LOGGER.info("hour = " + hour + " min = " + minutes + " sec = " + seconds);

				// The formatter shares this calendar, so the string is produced in the calendar's
				// GMT zone; a time payload "134502" yields 13:45:02.
				Calendar cal = new GregorianCalendar();
				cal.set(year, month, day, hour, minutes, seconds);
				cal.setTimeZone(TimeZone.getTimeZone("GMT"));
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				sdf.setCalendar(cal);
				meterData.setCurrentDateTime(sdf.format(cal.getTime()));
			}
		}
	}

	/**
	 * Sends S, space, 3, CR; any payload other than mg/dL, in any letter case, is stored as mmoL.
	 */
	private void getMeterUnits()
	{
		LOGGER.info("getMeterUnits");
		sendRequesttoDevice(ASCII_S);
		readLine();
		sendRequesttoDevice(HEX_20);
		readLine();
		sendRequesttoDevice(ASCII_3);
		readLine();
		sendRequesttoDevice(HEX_D);

		byte[] data = readLine();

		byte[] crcData = new byte[data.length-4];
		System.arraycopy(data, 2, crcData, 0, data.length-4);

		if(isValidCRC(crcData))
		{
			String unitsReply = new String(data).substring(4, data.length-4);

			if(unitsReply.equalsIgnoreCase("mg/dL"))
			  meterData.setUnits("mg/dL");  
			else
			  meterData.setUnits("mmoL");
		}
	}

	/**
	 * Sends C, space, 1, CR; the software date is always stored as N/A.
	 */
	private void getMeterSwVersion() {
		LOGGER.info("getMeterSwVersion");
		sendRequesttoDevice(ASCII_C);
		readLine();
		sendRequesttoDevice(HEX_20);
		readLine();
		sendRequesttoDevice(ASCII_1);
		readLine();
		sendRequesttoDevice(HEX_D);
		byte[] data = readLine();

		byte[] crcData = new byte[data.length-4];
		System.arraycopy(data, 2, crcData, 0, data.length-4);

		if(isValidCRC(crcData))
		{
			String swVers = new String(data).substring(4, data.length-4);

			LOGGER.info("swVers = " + swVers);
			meterData.setSwVersion(swVers);
			meterData.setSwDate("N/A");
		}
	}

	/**
	 * Sends the backquote then CR; the payload is a decimal count that must have at least four
	 * characters, one per stored digit.
	 */
	private void getMeterNumberOfRecords() {
		LOGGER.info("getMeterNumberOfRecords");
		sendRequesttoDevice(ASCII_QUOTE);
		readLine();
		sendRequesttoDevice(HEX_D);
		byte[] data = readLine();

		byte[] crcData = new byte[data.length-4];
		System.arraycopy(data, 2, crcData, 0, data.length-4);

		if(isValidCRC(crcData))
		{
			String dataStr = new String(data).substring(4, data.length-4);
			int numRecords = Integer.parseInt(dataStr);
			LOGGER.info("numRecords " + numRecords);

			// Each digit is kept as its ASCII byte: a payload "0042" gives count 42 and bytes for
			// 0, 0, 4 and 2.
			numRecord_byte1 = BmdtUtilities.hexStringToByteArray(BmdtUtilities.convertStringToHex(dataStr.substring(0,1)));
			numRecord_byte2 = BmdtUtilities.hexStringToByteArray(BmdtUtilities.convertStringToHex(dataStr.substring(1,2)));
			numRecord_byte3 = BmdtUtilities.hexStringToByteArray(BmdtUtilities.convertStringToHex(dataStr.substring(2,3)));
			numRecord_byte4 = BmdtUtilities.hexStringToByteArray(BmdtUtilities.convertStringToHex(dataStr.substring(3,4)));
			meterData.setNumRecords(numRecords);
		}
	}

	/**
	 * Sends a, space, 1, space, the four count digits and CR; this first-record reply uses a
	 * different framing from the step replies.
	 */
	private CompactPlusGlucoseRecord getMeterFirstGlucoseRecord()
	{
		CompactPlusGlucoseRecord record = null;

		LOGGER.info("getMeterFirstGlucoseRecord");
		sendRequesttoDevice(ASCII_a);
		readLine();
		sendRequesttoDevice(HEX_20);
		readLine();
		sendRequesttoDevice(ASCII_1);
		readLine();
		sendRequesttoDevice(HEX_20);
		readLine();
		sendRequesttoDevice(numRecord_byte1);
		readLine();
		sendRequesttoDevice(numRecord_byte2);
		readLine();
		sendRequesttoDevice(numRecord_byte3);
		readLine();
		sendRequesttoDevice(numRecord_byte4);
		readLine();
		sendRequesttoDevice(HEX_D);
		byte[] data = readLine();

		if(data != null)
		{
			// Here the checksum input drops two leading bytes and one trailing byte, and the
			// record text starts at byte 3 of the reply.
			byte[] crcData = new byte[data.length-3];
			System.arraycopy(data, 2, crcData, 0, data.length-3);

			if(crcData != null)
			{
				if(isValidCRC(crcData))
				{
					LOGGER.info("Got " + data.length + " bytes");
					byte[] b = new byte[data.length-3];
					System.arraycopy(data, 3, b, 0, data.length-3);
					record = new CompactPlusGlucoseRecord(b);
				}
			}
		}

		return record;
	}

	/**
	 * HEX_6 steps to the next record; the reply's checksum input starts at byte 1 and the record
	 * text at byte 2.
	 */
	private CompactPlusGlucoseRecord getMeterNextGlucoseRecord ()
	{
		CompactPlusGlucoseRecord record = null;

		LOGGER.info("getMeterNextGlucoseRecord");
		sendRequesttoDevice(HEX_6);
		byte[] data = readLine();

		if(data != null)
		{
			byte[] crcData = new byte[data.length-2];
			System.arraycopy(data, 1, crcData, 0, data.length-2);

			if(isValidCRC(crcData))
			{
				LOGGER.info("Got " + data.length + " bytes");
				byte[] b = new byte[data.length-2];
				System.arraycopy(data, 2, b, 0, data.length-2);
				record = new CompactPlusGlucoseRecord(b);
			}
		}
		return record;
	}

	/**
	 * Takes the last two characters as the received checksum and XORs the bytes before them from
	 * offset 2; the trailing zero bytes left in crcData do not change an XOR.
	 */
	private boolean isValidCRC(byte[] data)
	{
		boolean isValid = false;

		String recvCRC = new String(data).substring(data.length-2, data.length);
		byte[] crcData = new byte[data.length-2];
		System.arraycopy(data, 2, crcData, 0, data.length-4);
		String calcCRC = calculateCompactPlusCRC(crcData);
		if(!calcCRC.equalsIgnoreCase(recvCRC))
		{
			LOGGER.info("CRC Check Failed!");			
		}
		else
		{
			LOGGER.info("CRC Check Passed!");
			LOGGER.info("recvCRC = " + recvCRC);
			LOGGER.info("calcCRC = " + calcCRC);
			isValid = true;
		}

		return isValid;
	}

	/**
	 * XOR of all bytes seeded with 110, as two lowercase hex digits: one byte 0x31 gives 0x6e ^
	 * 0x31 = 0x5f, so "5f".
	 */
	private String calculateCompactPlusCRC(byte [] b)
	{
	   byte calcCRC;
	   calcCRC = 110;  //0x6e
	   for (int i=0; i < b.length; i++) 
	   {
	   	  calcCRC = (byte) (b[i] ^ calcCRC);
	   }
	   return String.format("%02x", calcCRC & 0xFF);
	}

	/**
	 * Joins chunks until readDataFromSerialPort returns null, so a reply ends only at the first
	 * read that times out.
	 */
	private byte[] readLine ()
	{
		byte[] chunk;
		byte[] result = new byte[0];
		byte[] received;
		while(true)
		{
			chunk = readDataFromSerialPort(COMPACTPLUSTIMEOUT);
			if(chunk == null) {
				break;
			}
			received = result;
			result = new byte[received.length + chunk.length];
			System.arraycopy(received, 0, result, 0, received.length);
			System.arraycopy(chunk, 0, result, received.length, chunk.length);
		}

		// A reply of zero or one byte yields null, which callers that take data.length directly do
		// not check.
		if(result == null || result.length <= 1) {
			result = null;
		}

		return result;
	}

	/**
	 * Parses one record's text into a reading, a GMT date-time string with seconds set to zero,
	 * and a validity flag.
	 */
	private class CompactPlusGlucoseRecord
	{
		private boolean validRecord = true;
		private int glucoseValue;
		private String dateTime, note;

		/*
		 byte [0] = Prefix
		 byte [1-4] = Glucose value
		 byte [5,6] = hour
		 byte [7,8] = minutes
		 byte [9,10] = date
		 byte [11,12] = month
		 byte [13,14] = year
		 byte [15-18] = Glucose record flag
		 */
		CompactPlusGlucoseRecord(byte[] b) 
		{
			int year, month, day, hour, minutes;
			String result = new String(b);

			LOGGER.info("Glucose Record: " + result);

			// Text position 0 is the prefix; for "x0120143005032400000" the value is 120 at 14:30
			// on day 05, month 03, year 2024.
			glucoseValue = Integer.parseInt(result.substring(1,5));
			glucoseValue = validateGlucoseValue(glucoseValue);

			hour = Integer.parseInt(result.substring(5, 7));
			minutes = Integer.parseInt(result.substring(7, 9));
			int seconds = 0;

			// Seconds are not in the record, so every parsed time ends in :00.
			year = Integer.parseInt(result.substring(13,15)) + 2000;
			month = Integer.parseInt(result.substring(11,13));
			month = month - 1;
			day = Integer.parseInt(result.substring(9,11));

			Calendar cal = new GregorianCalendar();
			cal.set(year, month, day, hour, minutes, seconds);
			cal.setTimeZone(TimeZone.getTimeZone("GMT"));
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			sdf.setCalendar(cal);
			dateTime = sdf.format(cal.getTime());

			// The flag field is read as hex: "2000" sets the control-solution bit and marks the
			// record invalid, while "0000" leaves it valid.
			String recordFlag = result.substring(15,19);
			note = parseGlucoseResultCommentField(Integer.parseInt(recordFlag, 16));
			parseGlucoseResultControlSolutionField(Integer.parseInt(recordFlag, 16));
		}

		String getDateTime()
		{
			return dateTime;
		}

		int getValue()
		{
			return glucoseValue;
		}

		String getNote()
		{
			return note;
		}

		boolean validRecord()
		{
			return validRecord;
		}

		/**
		 * Only clamps: 15 becomes LOW_GLUCOSE_VALUE and 650 becomes HIGH_GLUCOSE_VALUE, while
		 * in-range values pass through unchanged.
		 */
		private int validateGlucoseValue(int glucoseRecordValue)
		{
			if(glucoseRecordValue < COMPACTPLUS_LO_GLUCOSE_VALUE_RESULT)
			{
				glucoseRecordValue = BmdtMeter.LOW_GLUCOSE_VALUE;
			}
			else if(glucoseRecordValue > COMPACTPLUS_HI_GLUCOSE_VALUE_RESULT)
			{
				glucoseRecordValue = BmdtMeter.HIGH_GLUCOSE_VALUE;
			}
			else if(glucoseRecordValue < COMPACTPLUS_LO_GLUCOSE_VALUE_RESULT ||
					glucoseRecordValue > COMPACTPLUS_HI_GLUCOSE_VALUE_RESULT )
			{
				validRecord = false;
				glucoseRecordValue = BmdtMeter.ERROR_GLUCOSE_VALUE;
			}

			return glucoseRecordValue;
		}

		private String parseGlucoseResultCommentField(int glucoseRecordFlag)
		{
			String rec = "";

			return rec;
		}

		/**
		 * Only the control-solution bit is tested; the other flag masks play no part in validity
		 * here.
		 */
		private void parseGlucoseResultControlSolutionField(int glucoseRecordFlag)
		{
			int flag = glucoseRecordFlag & COMPACTPLUS_CONTROL_SOLUTION;
			if(flag != 0)
			{
				validRecord = false;
			}	
		}
	}
}
