/*
 * Talks to a glucose meter over the serial streams held by the base class. It sends fixed binary
 * command frames and turns fixed-size replies into BmdtMeterData and BmdtGlucoseRecord objects.
 * Each query flushes pending input, sends one frame from umCmds and reads a reply of known length.
 * It then checks a CRC over the part after the first six bytes, and only then sends an
 * acknowledgement frame. The software, serial number, settings, date format and clock queries
 * repeat the whole exchange on a null result. Downloads read the record count first, then request
 * records one at a time with a patched, re-checksummed frame.
 */
package com.torralio.gcmeter;

import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;
import java.util.logging.Level;
import java.util.logging.Logger;

public class BmdtUltraMini extends BmdtBaseMeter
{
	private final static Logger LOGGER = Logger.getLogger(BmdtUltraMini.class.getName());

	/**
	 * Sentinel for a failed record count; callers test numRec >= 0, so any negative value is
	 * treated as failure.
	 */
	private static int BMDT_ERROR = -1;
	/**
	 * With the do-while loops testing retries <= MAX_RETRIES, a query is attempted up to four
	 * times (retries 0 through 3).
	 */
	private static int MAX_RETRIES = 3;
	/**
	 * Gives up to 21 attempts per record (retries 0 through 20) before a whole download is
	 * abandoned.
	 */
	private static int MAX_RECORD_RETRIES = 20;

	/**
	 * Row indices into umCmds; the order of the rows in that table must match these values.
	 */
	private static int UM_SERIAL_NUM_CMD = 0;
	private static int UM_SOFTWARE_VER_CMD = 1;
	private static int UM_DEV_SETTINGS_CMD = 2;
	private static int UM_GLUCOSE_REC_CMD = 3;
	private static int UM_DATE_FORMAT_CMD = 4;
	private static int UM_ACK_RESPONSE_CMD = 5;
	private static int UM_ACK_RESPONSE_CMD_2 = 6;
	private static int UM_GLUCOSE_REC_CMD_2 = 7;
	private static int UM_RTC_CMD = 8;

	/**
	 * Fixed request frames whose last two bytes are a CRC; the two record-request rows are only
	 * used as templates that getRecordFromDevice copies and patches.
	 */
	private static byte[][] umCmds = {
								BmdtUtilities.hexStringToByteArray("021200050B020000000000000000000319E7"),
								BmdtUtilities.hexStringToByteArray("020900050D0203DA71"),
								BmdtUtilities.hexStringToByteArray("020E00050902090000000003CEE7"),
								BmdtUtilities.hexStringToByteArray("020A00051FF5010338AA"),
								BmdtUtilities.hexStringToByteArray("020E00050802000000000003FFE8"),
								BmdtUtilities.hexStringToByteArray("02060703FC72"),	
								BmdtUtilities.hexStringToByteArray("02060403AF27"),
								BmdtUtilities.hexStringToByteArray("020A03051F0000034B5F"),
								BmdtUtilities.hexStringToByteArray("020D000520020000000003EC61"),	
	};
	
	/**
	 * Total bytes read for each reply; the first UM_ACK_RESPONSE_RESP_SIZE (6) bytes are skipped
	 * before CRC checking, so for the serial number 23 - 6 = 17 bytes are validated.
	 */
	private static int UM_SERIAL_NUM_RESP_SIZE = 23;
	private static int UM_SOFTWARE_VER_RESP_SIZE = 32;
	private static int UM_DEV_SETTINGS_RESP_SIZE = 18;
	/**
	 * Used two ways: as the whole record-count reply, and as the record frame that follows the six
	 * leading bytes in a 22-byte record reply.
	 */
	private static int UM_GLUCOSE_REC_RESP_SIZE = 16;
	private static int UM_DATE_FORMAT_RESP_SIZE = 18;
	private static int UM_ACK_RESPONSE_RESP_SIZE = 6;
	private static int UM_RTC_RESP_SIZE = 18;

	/**
	 * Readings below 20 or above 600 become ERROR_GLUCOSE_VALUE, except the raw values 65534 and
	 * 65535, which map to the low and high markers.
	 */
	private static int UM_LO_GLUCOSE_VALUE_THRESHOLD = 20;
	private static int UM_HI_GLUCOSE_VALUE_THRESHOLD = 600;
	private static int UM_LO_GLUCOSE_VALUE_RESULT = 65534;
	private static int UM_HI_GLUCOSE_VALUE_RESULT = 65535;

	private static long UMTIMEOUT = FIVE_HUNDRED_MILLI_SECONDS;
	private static long UMTIMEOUT_RECORD = FIVE_HUNDRED_MILLI_SECONDS;
	
	/**
	 * The logger is static, so the debugMode of the most recently constructed instance sets the
	 * log level for every instance.
	 */
	public BmdtUltraMini(InputStream iStream, OutputStream oStream, int debugMode)
	{
		super(iStream, oStream, debugMode);

		if(debugMode == 1)
		{
			LOGGER.setLevel(Level.ALL);
		}
		else
		{
			LOGGER.setLevel(Level.OFF);
		}
		
		// When the base-class flag is set, the port is set to 9600 baud and toggle state 0, with
		// half-second pauses before each step; the 200 ms pause below runs in every case.
		if(ENABLE_CIRCUIT_TOGGLE_CMDS)
		{
			delay(FIVE_HUNDRED_MILLI_SECONDS);
			setSerialBaudRate(BAUDRATE_9600);
			delay(FIVE_HUNDRED_MILLI_SECONDS);
			setSerialToggleState(SERIAL_TOGGLE_STATE_0);
		}

		delay(TWO_HUNDRED_MILLI_SECONDS);
	}

	@Override
	public void closestreams()
	{
		super.closestreams(-1);
	}

	// Get software information of the device.
	@Override
	public BmdtMeterData getSwInfoFromDevice()
	{
		return getSwInfoWithRetry();
	}
	
	/**
	 * Repeats the full flush-send-read cycle, not just the read, so each attempt starts from a
	 * clean input buffer.
	 */
	private BmdtMeterData getSwInfoWithRetry()
	{
		BmdtMeterData md = null;
		int retries = 0;

		do
		{
			md = getSwInfo();
			if(md != null)
			{
				break;
			}

			LOGGER.warning("Getting getSwInfoFromDevice timeout!!\n");
			retries++;
		}while(retries <= MAX_RETRIES);

		return md;
	}

	private BmdtMeterData getSwInfo()
	{
		BmdtMeterData md = null;
		byte[] b;
		
		// Discards leftover bytes so a late reply from an earlier exchange is not read as this
		// one.
		flushInputFromSerialPort();
		sendSwInfoRequest();
		b = readDataFromSerialPort(UM_SOFTWARE_VER_RESP_SIZE, UMTIMEOUT);
	
		if(b != null)
		{
			md = extractSwInfo(b);
			if(md != null)
			{
				// The meter is acknowledged only after a CRC-valid parse; a bad reply is simply
				// retried without an acknowledgement.
				sendAcknowledgement();
			}
		}

		return md;
	}
	
	// Get device serial number
	@Override
	public BmdtMeterData getSerialNumFromDevice()
	{
		return getSerialNumWithRetry();
	}
	
	private BmdtMeterData getSerialNumWithRetry()
	{
		BmdtMeterData md = null;
		int retries = 0;

		do
		{
			md = getSerialNum();
			if(md != null)
			{
				break;
			}

			LOGGER.warning("Getting getSerialNumFromDevice timeout!!");
			retries++;
		}while(retries <= MAX_RETRIES);

		return md;
	}
	
	private BmdtMeterData getSerialNum()
	{
		String serialNumber = null;
		BmdtMeterData md = null;
		byte[] b;
		
		flushInputFromSerialPort();
		sendSerialNumRequest();
		b = readDataFromSerialPort(UM_SERIAL_NUM_RESP_SIZE, UMTIMEOUT);
	
		if(b != null)
		{
			serialNumber = extractSerialNum(b);
			if(serialNumber != null)
			{
				sendAcknowledgement();
				md = new BmdtMeterData();
				md.setSerialNum(serialNumber);
			}
		}

		return md;
	}

	// Get device user settings.
	@Override
	public BmdtMeterData getSettingsFromDevice()
	{
		return getSettingsWithRetry();
	}
	
	private BmdtMeterData getSettingsWithRetry()
	{
		BmdtMeterData md = null;
		int retries = 0;

		do
		{
			md = getSettings();
			if(md != null)
			{
				break;
			}

			LOGGER.warning("Getting getSettingsFromDevice timeout!!\n");
			retries++;
		}while(retries <= MAX_RETRIES);

		return md;
	}

	private BmdtMeterData getSettings()
	{
		String deviceSettings = null;
		BmdtMeterData md = null;
		byte[] b;
		
		flushInputFromSerialPort();
		sendDevSettingsRequest();
		b = readDataFromSerialPort(UM_DEV_SETTINGS_RESP_SIZE, UMTIMEOUT);
	
		if(b != null)
		{
			deviceSettings = extractSettingsInfo(b);
			if(deviceSettings != null)
			{
				sendAcknowledgement();
				md = new BmdtMeterData();
				md.setUnits(deviceSettings);
			}
		}

		return md;
	}
	
	// Get device date format.
	@Override
	public BmdtMeterData getDateFmtFromDevice()
	{
		return getDateFmtWithRetry();
	}
	
	private BmdtMeterData getDateFmtWithRetry()
	{
		BmdtMeterData md = null;
		int retries = 0;

		do
		{
			md = getDateFmt();
			if(md != null)
			{
				break;
			}
			LOGGER.warning("Getting getDateFmtFromDevice timeout!!");

			retries++;
		}while(retries <= MAX_RETRIES);

		return md;
	}
	
	private BmdtMeterData getDateFmt()
	{
		String dateFormat = null;
		BmdtMeterData md = null;
		byte[] b;
		
		flushInputFromSerialPort();
		// The date format flag is read from byte 11 of the 18-byte reply to the date format request.
		sendCmdToDevice(UM_DATE_FORMAT_CMD);
		b = readDataFromSerialPort(UM_DATE_FORMAT_RESP_SIZE, UMTIMEOUT);
	
		if(b != null)
		{
			dateFormat = extractDateFormat(b);
			if(dateFormat != null)
			{
				sendAcknowledgement();
				md = new BmdtMeterData();
				md.setDateFormat(dateFormat);
			}
		}

		return md;
	}
	
	// Read number of glucose records stored on device.
	@Override
	public int getNumOfRecordsFromDevice()
	{
		// Stays -1 if the read times out or the CRC fails; the acknowledgement is sent only when a
		// count was decoded.
		int numRec = BMDT_ERROR;
		byte[] b;
		
		flushInputFromSerialPort();
		sendGlucoseRecRequest();
		b = readDataFromSerialPort(UM_GLUCOSE_REC_RESP_SIZE, UMTIMEOUT);
	
		if(b != null)
		{
			numRec = extractNumRecords(b);
		}

		if(numRec != BMDT_ERROR)
		{
			sendAcknowledgement();
		}
		
		return numRec;
	}
	
	// Get all glucose records stored on device.
	@Override
	public BmdtMeterData getAllRecordsFromDevice()
	{
		int numRec = BMDT_ERROR;
		BmdtGlucoseRecord[] newGlucoseRecords;
		int numRecExtracted = 0;
		BmdtGlucoseRecord[] grArray;
		BmdtMeterData md;
		int i;
		int retries = 0;

		do
		{
			LOGGER.info("Trying to read number of records retry #: " + retries);

			// Header retries use MAX_RETRIES, so a missing count is tried four times before the
			// download fails.
			numRec = getNumOfRecordsFromDevice();
			if(numRec >= 0)
			{
				break;
			}

			LOGGER.warning("Getting glucose header timeout!!");
			retries++;
		}while(retries <= MAX_RETRIES);

		LOGGER.info("getAllRecordsFromDevice: Number of records = " + numRec);
		// A count of zero returns null just like an error, so callers cannot tell an empty meter
		// from a failed read here.
		if(numRec > 0)
		{
			md = new BmdtMeterData();
			grArray = new BmdtGlucoseRecord[numRec];
		}
		else
		{
			// Check for error.
			return null;
		}

		for(i = 0; i < numRec; i++)
		{
			grArray[i] = null;
			retries = 0;
			do
			{
				// Record numbers sent to the device are 1-based; getRecordFromDevice converts them
				// back to a 0-based index.
				grArray[i] = getRecordFromDevice(i+1);
				if(grArray[i] != null)
				{
					break;
				}
				LOGGER.warning("Getting glucose record timeout!!");
				retries++;
			}while(retries <= MAX_RECORD_RETRIES);

			// Reached only when all 21 attempts returned null, in which case the records already
			// read are dropped.
			if(retries > MAX_RECORD_RETRIES)
			{
				return null;
			}
			
			if(grArray[i] == null)
			{
				return null;
			}
			else if(bMR !=  null) 
			{
				// Reports progress before the record is counted, e.g. with 4 records it reports 0,
				// 25, 50 and 75 percent.
				bMR.updateProgressInPercent(i*100/numRec);
			}
		}
		
		newGlucoseRecords = new BmdtGlucoseRecord[numRec];
		numRecExtracted = 0;
		if(numRec > 0)
		{
			for(i = 0; i < numRec; i++)
			{
				newGlucoseRecords[numRecExtracted] = grArray[i];
				numRecExtracted++;
			}
		}
		
		md.setGlucoseRecords(newGlucoseRecords, numRecExtracted);
		return md;
	}
	
	@Override
	public BmdtMeterData getAllRecordsFromDeviceAfterDateTime(String dateTime)
	{
		int numRec = BMDT_ERROR;
		BmdtGlucoseRecord[] newGlucoseRecords;
		SimpleDateFormat sdf;
		Date cutOffDateTime;
		Date recordDateTime;
		int numRecExtracted = 0;
		BmdtGlucoseRecord[] grArray;
		BmdtMeterData md;
		int i;
		int retries = 0;

		// The cutoff string must match the same pattern that getRecordFromDevice produces for
		// record dates; a parse failure returns null before any device traffic.
		sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		
		md = null;
		try
		{
			cutOffDateTime = sdf.parse(dateTime);
		}
		catch(Exception e)
		{
			return md;
		}

		do
		{
			LOGGER.info("Trying to read number of records retry #: " + retries);

			numRec = getNumOfRecordsFromDevice();
			if(numRec >= 0)
			{
				break;
			}

			LOGGER.warning("Getting glucose header timeout!!");
			retries++;
		}while(retries <= MAX_RETRIES);

		LOGGER.info("getAllRecordsFromDeviceAfterDateTime: Number of records = " + numRec);
		if(numRec <= 0)
		{
			// Check for error.
			md = null;
			return md;
		}
		else
		{
			md = new BmdtMeterData();
			grArray = new BmdtGlucoseRecord[numRec];
		}

		for(i = 0; i < numRec; i++)
		{
			grArray[i] = null;
			retries = 0;
			do
			{
				grArray[i] = getRecordFromDevice(i+1);
				if(grArray[i] != null)
				{
					break;
				}
				LOGGER.warning("Getting glucose record timeout!!");
				retries++;
			}while(retries <= MAX_RECORD_RETRIES);

			if(retries > MAX_RECORD_RETRIES)
			{
				md = null;
				return md;
			}
			
			if(grArray[i] == null)
			{
				md = null;
				return md;
			}
			else if(bMR !=  null) 
			{
				bMR.updateProgressInPercent(i*100/numRec);
			}
			
			try
			{
				recordDateTime = sdf.parse(grArray[i].getDate());
			}
			catch(Exception e)
			{
				md = null;
				return md;
			}

			LOGGER.info("Comparing dates: Cut off date = " + cutOffDateTime + " Record date = " + recordDateTime);
			// Reading stops at the first record whose date, compared by the base-class compareTo,
			// gives zero or more against the cutoff, so later records are never requested.
			if(compareTo(cutOffDateTime, recordDateTime) >= 0)
			{
				// Truncates to the records read before the match, e.g. a match at i = 3 keeps
				// records 0 to 2, and a match at i = 0 returns an empty list in a non-null result.
				numRec = i;
				LOGGER.info("Found cutoff record: " + numRec);
				break;
			}
		}
		
		newGlucoseRecords = new BmdtGlucoseRecord[numRec];
		numRecExtracted = 0;
		if(numRec > 0)
		{
			for(i = 0; i < numRec; i++)
			{
				newGlucoseRecords[numRecExtracted] = grArray[i];
				numRecExtracted++;
			}
		}
		
		md.setGlucoseRecords(newGlucoseRecords, numRecExtracted);
		return md;
	}
	
	
	// Read glucose record from device.
	@Override
	public BmdtGlucoseRecord getRecordFromDevice(int recNum)
	{
		byte[] b;

		LOGGER.info("getRecordFromDevice: Requesting record #: " + recNum);

		flushInputFromSerialPort();
		// Converts the 1-based record number to the 0-based index that is written into the
		// request.
		recNum -= 1;

		byte[] ba;
		int reqLen;
		// The template alternates with index parity: odd indices use UM_GLUCOSE_REC_CMD and even
		// ones use UM_GLUCOSE_REC_CMD_2, so record 3 (index 2) uses the second template.
		if((recNum%2) != 0)
		{
			ba = umCmds[BmdtUltraMini.UM_GLUCOSE_REC_CMD];
			reqLen = umCmds[BmdtUltraMini.UM_GLUCOSE_REC_CMD].length;
		}
		else
		{
			ba = umCmds[BmdtUltraMini.UM_GLUCOSE_REC_CMD_2];
			reqLen = umCmds[BmdtUltraMini.UM_GLUCOSE_REC_CMD_2].length;
		}

		// Works on a copy so patching the index and CRC never alters the shared static template.
		byte[] lba = new byte[reqLen];
		for(int j = 0; j < reqLen; j++)
		{
			lba[j] = ba[j];
		}

		// The index is written little-endian into bytes 5 and 6, e.g. index 300 gives 0x2C then
		// 0x01.
		lba[5] = (byte) (recNum & 0xFF);
		lba[6] = (byte) ((recNum >> 8) & 0xFF);
		// The CRC covers every byte except the last two and is stored low byte first, the order
		// umValidateCRC expects.
		int crc = umCalculateCRC(lba, reqLen - 2);
		lba[reqLen - 2] = (byte) (crc  & 0xFF);
		lba[reqLen - 1] = (byte) ((crc >> 8 ) & 0xFF);

		sendRequesttoDevice(lba);

		// Expects six leading bytes followed by a 16-byte record frame, 22 bytes in all.
		b = readDataFromSerialPort(UM_GLUCOSE_REC_RESP_SIZE + 6, UMTIMEOUT_RECORD);

		BmdtGlucoseRecord gr = null;
		if(b != null)
		{
			byte[] respBuf = b;
			// Only the record frame after the six leading bytes is CRC-checked; a mismatch returns
			// null so the caller retries.
			byte[] crc_b = new byte[UM_GLUCOSE_REC_RESP_SIZE];
			for(int p = 0; p < UM_GLUCOSE_REC_RESP_SIZE; p++)
			{
				crc_b[p] = b[p + 6];
			}

			if(!umValidateCRC(crc_b, crc_b.length))
			{
				return null;
			}

			// Bytes 11 to 14 hold the timestamp as a little-endian count of seconds since the Unix
			// epoch.
			long sec = ((respBuf[14] << 24) & 0xFF000000) | ((respBuf[13] << 16) & 0x00FF0000) | ((respBuf[12] << 8) & 0x0000FF00)| (respBuf[11] &0x000000FF);

			// The instant is set first and the zone afterwards, and the formatter takes this
			// calendar, so the text is GMT wall-clock time in yyyy-MM-dd HH:mm:ss form.
			Calendar cal = new GregorianCalendar();
			cal.setTimeInMillis(sec*1000);
			cal.setTimeZone(TimeZone.getTimeZone("GMT"));
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			sdf.setCalendar(cal);

			String timeStr = sdf.format(cal.getTime());

			// Bytes 15 to 18 hold the reading little-endian, e.g. 0x78 0x00 0x00 0x00 gives 120,
			// which passes validation unchanged.
			int glucoseValue = ((respBuf[18] << 24) & 0xFF000000) | ((respBuf[17] << 16) & 0x00FF0000) | ((respBuf[16] << 8) & 0x0000FF00)| (respBuf[15] &0x000000FF);

			glucoseValue = validateGlucoseValue(glucoseValue);
			LOGGER.info("Record: " + recNum + ". " + timeStr + " " + glucoseValue);
			// An out-of-range reading yields null, which the download loops treat like a timeout:
			// they retry the same record and abandon the download once the retries run out.
			if (glucoseValue != BmdtMeter.ERROR_GLUCOSE_VALUE)
			{
				gr = new BmdtGlucoseRecord(timeStr, glucoseValue, "");
			}

		}

		return gr;
	}

	// Get current device time.
	@Override
	public BmdtMeterData getCurrentDateTimeFromDevice()
	{
		return getCurrentDateTimeWithRetry();
	}
	
	private BmdtMeterData getCurrentDateTimeWithRetry() 
	{
		BmdtMeterData md = null;
		int retries = 0;

		do
		{
			md = getCurrentDateTime();
			if(md != null)
			{
				break;
			}

			LOGGER.warning("Getting getCurrentDateTime timeout!!");
			retries++;
		}while(retries <= MAX_RETRIES);

		return md;
	}

	private BmdtMeterData getCurrentDateTime()
	{
		String currentDateTime = null;
		BmdtMeterData md = null;
		byte[] b;
		
		flushInputFromSerialPort();
		sendCurrentDateTimeRequest();
		b = readDataFromSerialPort(UM_RTC_RESP_SIZE, UMTIMEOUT);
	
		if(b != null)
		{
			currentDateTime = extractCurrentDateTime(b);
			if(currentDateTime != null)
			{
				sendAcknowledgement();
				md = new BmdtMeterData();
				md.setCurrentDateTime(currentDateTime);
			}
		}

		return md;
	}

	// sendCmdToDevice
	private void sendCmdToDevice(int cmd) 
	{
		sendRequesttoDevice(umCmds[cmd]);
	}

	// sendSwInfoRequest
	private void sendSwInfoRequest() 
	{
		sendCmdToDevice(UM_SOFTWARE_VER_CMD);
	}

	// sendSerialNumRequest
	private void sendSerialNumRequest() 
	{
		sendCmdToDevice(UM_SERIAL_NUM_CMD);
	}
	
	// sendDevSettingsRequest
	private void sendDevSettingsRequest() 
	{
		sendCmdToDevice(UM_DEV_SETTINGS_CMD);
	}

	// sendGlucoseRecRequest
	private void sendGlucoseRecRequest() 
	{
		sendCmdToDevice(UM_GLUCOSE_REC_CMD);
	}

	// sendCurrentDateTimeRequest
	private void sendCurrentDateTimeRequest() 
	{
		sendCmdToDevice(UM_RTC_CMD);
	}

	// sendAcknowledgement
	private void sendAcknowledgement()
	{
		sendCmdToDevice(UM_ACK_RESPONSE_CMD);
	}
	
	// sendAcknowledgement2
	private void sendAcknowledgement2() 
	{
		sendCmdToDevice(UM_ACK_RESPONSE_CMD_2);
	}

	// extractSwInfo
	private BmdtMeterData extractSwInfo(byte[] ba) 
	{
		BmdtMeterData md;
		// Skips the six leading bytes and validates the rest (26 bytes) with its trailing CRC.
		int msgLen = UM_SOFTWARE_VER_RESP_SIZE - UM_ACK_RESPONSE_RESP_SIZE;
		byte[] crc_ba = new byte[msgLen];
		for (int i = 0; i < msgLen; i ++ )
		{
			crc_ba[i] = ba[UM_ACK_RESPONSE_RESP_SIZE+i];
		}
		if(!umValidateCRC(crc_ba, crc_ba.length))
		{
			return null;
		}
		StringBuilder v = new StringBuilder();
		// Indices 12 to 20 give a 9-character version string and 21 to 28 an 8-character date,
		// each byte cast directly to a char.
		for(int k = 12 ; k < 21; k++ )
		{
			v.append((char)ba[k] ) ;
		}
		StringBuilder d = new StringBuilder();
		for(int k = 21 ; k < 29; k++ )
		{
			d.append((char)ba[k] ) ;
		}

		md = new BmdtMeterData();
		md.setSwVersion(v.toString());
		md.setSwDate(d.toString());
		
		return md ;
	}

	// extractSerialNum
	private String extractSerialNum(byte[] ba) 
	{
		int msgLen = UM_SERIAL_NUM_RESP_SIZE - UM_ACK_RESPONSE_RESP_SIZE;
		byte[] crc_ba = new byte[msgLen];
		for(int i=0; i<msgLen; i++)
		{
			crc_ba[i] = ba[UM_ACK_RESPONSE_RESP_SIZE+i] ;
		}
		if(!umValidateCRC(crc_ba, crc_ba.length))
		{
			return null;
		}
		StringBuilder sn = new StringBuilder();
		// Characters come from indices 11 to 19, nine bytes taken as single-byte chars.
		for(int k = 11; k < 20; k++)
		{
			sn.append((char) ba[k]);
		}

		return sn.toString();
	}

	// extractSettingsInfo
	private String extractSettingsInfo(byte[] ba) 
	{
		int msgLen = UM_DEV_SETTINGS_RESP_SIZE - UM_ACK_RESPONSE_RESP_SIZE;
		byte[] crc_ba = new byte[msgLen];
		for(int i=0; i<msgLen; i++)
		{
			crc_ba[i] = ba[UM_ACK_RESPONSE_RESP_SIZE + i];
		}
		if(!umValidateCRC(crc_ba, crc_ba.length))
		{
			return null;
		}
		
		// Any nonzero flag byte selects the mmol unit string; zero means mg/dL.
		String units = "mg/dL";
		if (ba[11] != 0)
		{
			units = "mmoL";
		}
		return units;
	}

	// extractNumRecords
	private int extractNumRecords(byte[] ba) 
	{
		int numRec;

		// Ten bytes from offset 6 are the whole frame after the six leading bytes of the 16-byte
		// reply.
		byte[] crc_ba = new byte[10];
		for (int i = 0; i < 10; i++)
		{
			crc_ba[i] = ba[ i + 6] ;
		}

		if (!umValidateCRC(crc_ba, crc_ba.length))
		{
			numRec = BMDT_ERROR;
		}
		else
		{
			// Little-endian 16-bit count, e.g. ba[11] = 0x2C and ba[12] = 0x01 give 300.
			numRec = (ba[12] << 8) | (ba[11] & 0x00ff);
		}
	  return numRec;
	}

	// extractDateFormat
	private String extractDateFormat(byte[] ba) 
	{
		int msgLen = UM_DATE_FORMAT_RESP_SIZE - UM_ACK_RESPONSE_RESP_SIZE;
		byte[] crc_ba = new byte[msgLen];
		for(int i=0; i<msgLen; i++)
		{
			crc_ba[i] = ba[UM_ACK_RESPONSE_RESP_SIZE + i];
		}
		if(!umValidateCRC(crc_ba, crc_ba.length))
		{
			return null;
		}
	  
		// A nonzero flag byte selects day-first order; zero selects month-first.
		String units = "mm/dd/yy";
		if(ba[11] != 0)
		{
			units = "dd/mm/yy";
		}
		return units;
	}

	// extractCurrentDateTime
	private String extractCurrentDateTime(byte[] ba) 
	{
		String s = null;

		int msgLen = UM_RTC_RESP_SIZE - UM_ACK_RESPONSE_RESP_SIZE;
		byte[] crc_ba = new byte[msgLen];
		for(int i = 0; i < msgLen; i++)
		{
			crc_ba[i] = ba[UM_ACK_RESPONSE_RESP_SIZE + i];
		}
		if(!umValidateCRC(crc_ba, crc_ba.length))
		{
			return null;
		}

		// crc_ba starts six bytes into the reply, so indices 5 to 8 here are reply bytes 11 to 14:
		// a little-endian count of seconds formatted in GMT, like record timestamps.
		long sec = ((crc_ba[8] << 24) & 0xFF000000) | ((crc_ba[7] << 16) & 0x00FF0000) | ((crc_ba[6] << 8) & 0x0000FF00)| (crc_ba[5] & 0x000000FF);

 		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Calendar cal = new GregorianCalendar();
		cal.setTimeInMillis(sec*1000);
		cal.setTimeZone(TimeZone.getTimeZone("GMT"));
		sdf.setCalendar(cal);
		s = sdf.format(cal.getTime());

		return s;
	}

	// umCalculateCRC
	private int umCalculateCRC(byte[] b, int len)
	{
		// Computes the byte-wise CRC-16 with the CCITT polynomial 0x1021 and initial value 0xFFFF;
		// masking with 0xFFFF keeps the int within 16 bits after each shift.
		final int UINT16_MAX = 65535; // 0xFFFF
		short [] s ;
		int pos, crc ;

		s = new short[len];
		for( int i=0; i<len; i++ )
		{
			s[i] = (short) (b [i] & 0xFF);
		}

		pos = 0;
		crc = UINT16_MAX;

		while(len > 0)
		{
			len = len - 1;

			// Swapping the two bytes and then folding in the next data byte is the table-free form
			// of the CCITT update; len is reused as the loop counter, so len 0 returns 0xFFFF.
			crc = ((crc >> 8) | (crc << 8)) & UINT16_MAX;
			crc = crc ^ (s[pos] & UINT16_MAX);
			pos++;
			crc = crc ^ (((crc & 0x00ff) >> 4) & UINT16_MAX);
			crc = crc ^ (((((crc << 8) & UINT16_MAX) << 4) & UINT16_MAX));
			crc = crc ^ ((((crc & 0x00ff) << 5) & UINT16_MAX));
		}
		return crc;

	} // end umCalculateCRC

	// umValidateCRC
	private boolean umValidateCRC(byte[] b, int totLen)
	{
		boolean  valid = false;
		// The last two bytes are the stored CRC, so totLen must be at least 2.
		int crc = umCalculateCRC(b, totLen - 2);

		// The stored CRC is little-endian: its low byte sits second to last and its high byte
		// last.
		if (((crc >> 8) == (b[totLen -1] & 0xFF))
			&& ((crc & 0x00FF) == (b[totLen - 2] & 0xFF)))
		{
			LOGGER.info("CRC passed.");
			valid = true;
		}
		else
		{
			LOGGER.severe("CRC failed. Calculated : " + ((crc >> 8) & 0xFF) + " " + (crc & 0x00FF) + " Received: " + b[totLen-1] + " " +  b[totLen - 2]);
		}

		return valid;
	}

	// validateGlucoseValue
	private int validateGlucoseValue(int glucoseRecordValue)
	{
		// The two raw sentinels are checked before the range test, because both are above 600 and
		// would otherwise become errors.
		if(glucoseRecordValue == UM_LO_GLUCOSE_VALUE_RESULT)
		{
			glucoseRecordValue = BmdtMeter.LOW_GLUCOSE_VALUE;
		}
		else if(glucoseRecordValue == UM_HI_GLUCOSE_VALUE_RESULT)
		{
			glucoseRecordValue = BmdtMeter.HIGH_GLUCOSE_VALUE;
		}
		else if(glucoseRecordValue  < UM_LO_GLUCOSE_VALUE_THRESHOLD || glucoseRecordValue > UM_HI_GLUCOSE_VALUE_THRESHOLD)
		{
			glucoseRecordValue = BmdtMeter.ERROR_GLUCOSE_VALUE;
		}

		return glucoseRecordValue;
	}
}
