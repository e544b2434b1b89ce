/*
 * Reads one glucose meter over a serial stream pair and serves the result through the base meter
 * methods. init sets up the line and then runs the read on the calling thread. The read wakes the
 * meter and asks for its model, and only if the model matches does it read the serial number and
 * all records, checking each reply against a one-byte checksum. Everything lands in one shared
 * meter data object, and a flag guarded by wait and notifyAll makes every getter except the
 * current-time one block until the read ends. Units, date format and software info are filled with
 * fixed values.
 */
package com.torralio.gcmeter;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Trueresult Meter Data Transfer class
 * 
 */

public class BmdtTrueresult extends BmdtBaseMeter {
	private static final Logger LOGGER = Logger.getLogger( BmdtFreestyle.class.getName() );
	/**
	 * Command byte frames are built once at class load from their text through the two
	 * BmdtUtilities conversions.
	 */
	private static byte[] WAKEUP_CMD = BmdtUtilities.hexStringToByteArray(BmdtUtilities.convertStringToHex("(^)AF"));
	private static byte[] MODELNUMBER_CMD = BmdtUtilities.hexStringToByteArray(BmdtUtilities.convertStringToHex("(I)9A"));
	private static byte[] SERIALNUMBER_CMD = BmdtUtilities.hexStringToByteArray(BmdtUtilities.convertStringToHex("(Z1)DC"));
	private static byte[] GLUCOSERECORDS_CMD = BmdtUtilities.hexStringToByteArray(BmdtUtilities.convertStringToHex("(G)98"));
	
	/**
	 * Readings outside this range are replaced with the high or low sentinel, not dropped.
	 */
	private static int TRUERESULT_LO_GLUCOSE_VALUE = 20;
	private static int TRUERESULT_HI_GLUCOSE_VALUE = 500;
	/**
	 * The first read of a reply waits the longer timeout, and later chunks wait the shorter one.
	 */
	private static long TRUERESULT_TIMEOUT = 2000L;
	private static long TRUERESULT_TIMEOUT_2 = 1000L;
	/**
	 * AVERAGEMARKER is a flag bit inside the 12-bit value field. BLOODMARKER, 0x30 with bits 16
	 * and 32 set, is the only marker whose records are kept.
	 */
	private static int AVERAGEMARKER = 2048;
	private static int BLOODMARKER = 48;


	
	/**
	 * Meter Data.
	 */
	private BmdtMeterData md = null;
	/**
	 * Guarded by this object's monitor; it is set by recordReadingComplete and never cleared.
	 */
	private boolean isRecordReadingComplete = false;
	/**
	 * The model string the meter must report before the serial number and records are read.
	 */
	private String TRUERESULTMODEL = "iMAR";

	
	
	
	
	// public methods
	
	/**
	 * Contructor.
	 * @param pInputStream  - inputstream from the serial interface.
	 * @param pOutputStream - outputstream to the serial interface.
	 * @param pDebugMode - 0 or 1(in debug mode).
	 */
	public BmdtTrueresult(InputStream pInputStream, OutputStream pOutputStream, int pDebugMode) {
		super(pInputStream, pOutputStream, pDebugMode);
		// The logger is static, so this level applies to every instance, and the last constructor
		// call decides it.
		if(pDebugMode == 1)
		{
			LOGGER.setLevel( Level.ALL );
		}
		else{
			LOGGER.setLevel( Level.OFF );
		}
		LOGGER.info("BmdtNiproTrueresult");
	}
	@Override
	public void init() {
		try {
			if(ENABLE_CIRCUIT_TOGGLE_CMDS == true) {
				delay(FIVE_HUNDRED_MILLI_SECONDS);
				setSerialBaudRate(BAUDRATE_9600);
				delay(FIVE_HUNDRED_MILLI_SECONDS);
				setSerialToggleState(SERIAL_TOGGLE_STATE_4);
			}
			delay(TWO_HUNDRED_MILLI_SECONDS);
			//runs synchronously on the calling thread
			Thread t = new Thread(new ReadMeterThread());
			t.run();
		}
		catch (Exception e) {
			// Any exception from the setup or from the synchronous read lands here, and setting
			// the flag still releases waiting getters.
			LOGGER.info(e.toString());
			recordReadingComplete();
		}
	}


	/**
	 * This method closes the input and output serial stream
	 */
	@Override
	public void closestreams() {
		super.closestreams(-1);
	}
	
	@Override
	public BmdtMeterData getSwInfoFromDevice() {
		// Version and date are not read from the meter, so both report N/A once the read has
		// ended.
		isRecordReadingComplete();
		if(md != null) {
			md.setSwDate("N/A");
			md.setSwVersion("N/A");
		}
		return md;		
	}

	@Override
	public BmdtMeterData getSerialNumFromDevice() {
		isRecordReadingComplete();
		return md;
	}

	@Override
	public BmdtMeterData getSettingsFromDevice() {
		// Units are fixed to mg/dL, not read from the meter.
		isRecordReadingComplete();
		if(md != null) {
			md.setUnits(BmdtMeter.GCUNIT_MG_DL_STR);
		}
		return md;
	}

	@Override
	public BmdtMeterData getDateFmtFromDevice() {
		isRecordReadingComplete();
		if(md != null) {
			md.setDateFormat(BmdtMeter.DATEFORMAT_US);
		}
		return md;
	}

	@Override
	public int getNumOfRecordsFromDevice() {
		isRecordReadingComplete();
		// A null md means the records failed to parse, giving -1, while a model mismatch leaves md
		// with its default count of 0.
		if(md != null) {
			return md.getNumRecords();
		}
		return -1;
	}


	@Override
	public BmdtMeterData getAllRecordsFromDevice() {
		isRecordReadingComplete();
		return md;
	}
	@Override
	public BmdtMeterData getAllRecordsFromDeviceAfterDateTime(String afterDateTime) {
		return getAllRecordsFromDevice();
	}


	@Override
	public BmdtGlucoseRecord getRecordFromDevice(int recNum) {
		BmdtGlucoseRecord[] grArray;
		
		isRecordReadingComplete();
		// A failed read, or a meter of another model, leaves no records.
		if((md == null) || (md.getGlucoseRecords() == null)) {
			return null;
		}
		grArray = md.getGlucoseRecords();
		// recNum is 1-based and the array is newest first, so 1 returns the most recent record,
		// and anything outside 1 to the array length gives null.
		if((recNum <= 0) || (recNum > grArray.length)) {
			return null;
		}
		return grArray[recNum - 1];
	}
	
	@Override
	public BmdtMeterData getCurrentDateTimeFromDevice() {
		// Returns md without waiting for the read, and nothing in this class sets its current date
		// time.
		return md;
	}
	
	private boolean isValidCRC(String meterDataPayload,String recvCRC) {
		byte[] b = meterDataPayload.getBytes();
		// Passing the length minus two leaves the two trailing checksum characters out of the sum,
		// and the comparison ignores case.
		String calcCRC = BmdtUtilities.calculate1ByteChecksum(b,b.length-2);
		if(calcCRC.equalsIgnoreCase(recvCRC)) {
			return true;
		}
		else {
			return false;
		}
	}


	/**
	 * The checks run in order, so the flag bit wins: 0x800 (2048) gives -1, 19 gives -9999, 501
	 * gives 9999, and 120 passes through unchanged.
	 */
	private int isValidGlucoseValue(int gluValue) {
		if((gluValue & AVERAGEMARKER) != 0) {
			gluValue = BmdtMeter.ERROR_GLUCOSE_VALUE;
		}
		else if(gluValue < TRUERESULT_LO_GLUCOSE_VALUE) {
			gluValue = BmdtMeter.LOW_GLUCOSE_VALUE;
		}
		else if(gluValue > TRUERESULT_HI_GLUCOSE_VALUE) {
			gluValue = BmdtMeter.HIGH_GLUCOSE_VALUE;
		}
		return gluValue;
	}

	/**
	 * On interrupt this returns the flag as it stands, false, and since callers ignore the result
	 * they go on with whatever md holds.
	 */
	private synchronized boolean isRecordReadingComplete() {
		while(isRecordReadingComplete == false) {
			try {
				wait();
			}
			catch(InterruptedException e) {
				return isRecordReadingComplete;
			}
		}
		return isRecordReadingComplete;
	}

	private synchronized void recordReadingComplete() {
		isRecordReadingComplete = true;
		notifyAll();
	}
	// Private Methods
	private class ReadMeterThread implements Runnable {
		@Override
		public void run() {
			// Stale bytes are flushed first, and a fresh md replaces any data from an earlier
			// read.
			flushInputFromSerialPort(); //flushing data from serial port			
			md = new BmdtMeterData();
			readMeter();	
		}
		
		private void readMeter() {
			// Completion is signalled on normal return whether or not the model matched.
			wakeUp();
			String meterModel = getMeterModel();
			if(meterModel.equals(TRUERESULTMODEL)) {
				readSerialNumber();
				readRecords();
			}
			else {
				LOGGER.info("Meter model did not match!");
			}
			recordReadingComplete();						
		}
		
		private void wakeUp() {
			LOGGER.info("wakeUp");
			sendRequesttoDevice(WAKEUP_CMD);
			// The reply is read only to consume it, and its content is not checked.
			readResponse();
		}
		
		private String getMeterModel() {
			LOGGER.info("getMeterModel");
			flushInputFromSerialPort(); //flushing data from serial port				
			sendRequesttoDevice(MODELNUMBER_CMD);
			byte[] b = readResponse();
			String modelNumber = null;
			try {
				// A reply that cannot be split into parentheses and checksum leaves the model
				// null.
				modelNumber = parseModelNumber(new String(b,"UTF-8"));
			} catch (Exception e) {
			}
			return modelNumber;
		}
		
		private void readSerialNumber() {
			LOGGER.info("readSerialNumber");
			flushInputFromSerialPort(); //flushing data from serial port				
			sendRequesttoDevice(SERIALNUMBER_CMD);
			byte[] b = readResponse();
			String serialNumber;
			try {
				// A parse exception leaves the serial number null, as does a checksum mismatch
				// inside parseSerialNumber.
				serialNumber = new String(b,"UTF-8");
				serialNumber = parseSerialNumber(serialNumber);
				md.setSerialNum(serialNumber);
			} catch (Exception e) {
				LOGGER.info(e.toString());
				md.setSerialNum(null);
			}			
		}
		
		private void readRecords() {
			LOGGER.info("readRecords");
			flushInputFromSerialPort(); //flushing data from serial port				
			sendRequesttoDevice(GLUCOSERECORDS_CMD);
			
			// Only the record dump uses the progress-reporting read.
			byte[] b = readResponseWithProgress();
			String glucoseRecords;
			try {
				glucoseRecords = new String(b,"UTF-8");
				parseGlucoseRecordsPayload(glucoseRecords);
			} catch (Exception e) {
				LOGGER.info(e.toString());
				// Records that could not be parsed fail the read.
				md = null;
			}			
		}
		
		private byte[] readResponse() {
			// Chunks are joined until a read times out. The first timeout after the first chunk
			// ends the reply, and a later gap gets one extra read, used once per reply. If nothing
			// arrives within the first timeout, an empty array is returned.
			byte[] response = new byte[0];
			boolean firstTime = true;
			boolean retry = true;
			
			LOGGER.info("readResponse");
			byte[] chunk = readDataFromSerialPort(TRUERESULT_TIMEOUT);
			
			// For chunks A, B, a timeout, C and another timeout, the result is A+B+C: the gap
			// after B is retried and yields C, and the next timeout ends the loop.
			while(chunk != null) {
				byte[] received = response;
				response = new byte[received.length + chunk.length];
				System.arraycopy(received, 0, response, 0, received.length);
				System.arraycopy(chunk, 0, response, received.length, chunk.length);
				
				if(firstTime == true) {
					chunk = readDataFromSerialPort(TRUERESULT_TIMEOUT_2);
					firstTime = false;
					if(chunk == null) {
						LOGGER.info("Timeout 1");						
					}
					continue;
				}
				chunk = readDataFromSerialPort(TRUERESULT_TIMEOUT_2);
				if((retry == true) && (chunk == null)) {					
					chunk = readDataFromSerialPort(TRUERESULT_TIMEOUT_2);
					retry = false;
					LOGGER.info("Retry");
					continue;
				}
				if(chunk == null) {
					LOGGER.info("Timeout 2");
				}
			}
			return response;
		}
		
		private byte[] readResponseWithProgress() {
			// Uses the same chunk and retry rules as readResponse, plus a progress report after
			// each chunk while bMR is set and a final report of 99.
			byte[] response = new byte[0];
			boolean firstTime = true;
			boolean retry = true;
			float actualNumberOfBytesRecvdPercentage;
			
			LOGGER.info("readResponse");
			byte[] chunk = readDataFromSerialPort(TRUERESULT_TIMEOUT);
			
			while(chunk != null) {
				byte[] received = response;
				response = new byte[received.length + chunk.length];
				System.arraycopy(received, 0, response, 0, received.length);
				System.arraycopy(chunk, 0, response, received.length, chunk.length);
				
				if(firstTime == true) {
					chunk = readDataFromSerialPort(TRUERESULT_TIMEOUT_2);
					firstTime = false;
					if(chunk == null) {
						LOGGER.info("Timeout 1");						
					}
				}
				else {
					chunk = readDataFromSerialPort(TRUERESULT_TIMEOUT_2);
					if((retry == true) && (chunk == null)) {					
						chunk = readDataFromSerialPort(TRUERESULT_TIMEOUT_2);
						retry = false;
						LOGGER.info("Retry");
					}
					else if(chunk == null) {
						LOGGER.info("Timeout 2");
					}
				}
				if(bMR != null) {
					//progress is estimated against an expected total of 7500 bytes
					actualNumberOfBytesRecvdPercentage = (response.length * 100)/7500; 
					if(actualNumberOfBytesRecvdPercentage > 99f) {
						actualNumberOfBytesRecvdPercentage = 99f;
					}
					bMR.updateProgressInPercent(Math.round(actualNumberOfBytesRecvdPercentage));
				}
			}
			if(bMR != null) {
				bMR.updateProgressInPercent(99);
			}
			return response;
		}
		
		
		private String parseModelNumber(String modelNumber) {
			// Only the first line is used: the text inside the parentheses is the model, the text
			// after ')' is its checksum, and a mismatch returns null so the model check fails.
			String a[] = modelNumber.split("\\r\\n");
			String s = a[0].trim();
			String b[] = s.split("\\)");
			String m = b[0].split("\\(")[1];
			String recvCRC = b[1];
			if(isValidCRC(s,recvCRC) == false) {
				m  = null;
			}
			return m;
		}
		
		private void parseGlucoseRecordsPayload(String glucoseRecords) {
			ArrayList<String> cs = new ArrayList<String>();
			// The last line of the trimmed reply is never parsed as a record, and each line's
			// checksum is checked over the whole line, parentheses included.
			String[] gr = glucoseRecords.trim().split("\\r\\n");
			
			for(int i=0;i<gr.length-1;i++) {
				String s = gr[i];
				String b[] = s.split("\\)");
				// A line without parentheses throws here, and readRecords turns that into a failed
				// read of every record.
				String record =  b[0].split("\\(")[1];			
				String recvCRC = b[1].trim();
				if(isValidCRC(s,recvCRC) == true) {
					cs.add(record);
				}			
				else {
					// A line that fails its checksum is skipped; the good lines are kept.
					LOGGER.info("CRC failed, record skipped");
				}
			}
			
			String[] glucoseRecordsArray = new String[cs.size()];
			cs.toArray(glucoseRecordsArray);
			parseGlucoseRecordsFields(glucoseRecordsArray);
		}
		
		/**
		 * Example byte format for glucose record
		 * 
		 * byte    Content    Format
		 * -----------------------------------------------------------
		 * 2       month      hex
		 * 3-5     day_year   12 bit hex (left filled with zero) 
		 * 6-8     hour_min   12 bit hex (left filled with zero)
		 * 9-11    value      12 bit hex (valid range: 20 to 500)
		 * 12-13   Marker     08 bit hex
		 * 
		 * Marker indicate the type of reading:
		 * Bit8  Bit7  Bit6  Bit5  Bit4  Bit3  Bit2  Bit1 
		 * 0     0     Bit6  Bit5  Bit4  Bit3  Bit2  Bit1 
		 * Blood control solution marker is: bit5=1, bit6=1
		 * For all other markers: invalid reading
		 * 
		 * @param glucoseRecords
		 */
		void parseGlucoseRecordsFields(String[] glucoseRecords) {
			ArrayList<BmdtGlucoseRecord> gl = new ArrayList<BmdtGlucoseRecord>();
			
			for(int i=0;i<glucoseRecords.length;i++) {
				String recordString = glucoseRecords[i];
				int month = Integer.parseInt(recordString.substring(2,3),16);
				// Day and year share one hex field whose decimal value, padded to four digits,
				// reads as DDYY; hour and minute use the same scheme as HHMM, so 3A2 is 930,
				// padded to 0930, giving 09:30.
				String s = String.format("%04d", Integer.parseInt(recordString.substring(3,6),16));
				int day = Integer.parseInt(s.substring(0,2));
				int year = Integer.parseInt(s.substring(2,4)) + 2000;
				s = String.format("%04d", Integer.parseInt(recordString.substring(6,9),16));
				int hour = Integer.parseInt(s.substring(0,2));
				int min = Integer.parseInt(s.substring(2,4));
				int sec = 0;
				// Flagged values become -1 here and are then dropped by the filter below, even
				// when they carry the blood marker.
				int value = isValidGlucoseValue(Integer.parseInt(recordString.substring(9,12),16));
				int marker = Integer.parseInt(recordString.substring(12,14),16);
				
				String glucoseTime = String.format("%04d-%02d-%02d %02d:%02d:%02d",
									            year,
									            month,
									            day,
									            hour,
									            min,
									            sec);
				BmdtGlucoseRecord gr = new BmdtGlucoseRecord(glucoseTime,value,BmdtMeter.GCEVENTTYPE_RANDOM_STRING);
				
				// Out-of-range values survive as their high or low sentinels.
				if(((marker == BLOODMARKER)) && 
				   (value != BmdtMeter.ERROR_GLUCOSE_VALUE)) {
					gl.add(gr);
				}
			}
			
			Collections.reverse(gl);  //The list is now in order from oldest to most recent
			BmdtGlucoseRecord[] gr = new BmdtGlucoseRecord[gl.size()];
			gl.toArray(gr);		
			// The shared utility runs over the array while it is oldest first.
			BmdtUtilities.parseRecordsForIdenticalDateTime(gr);
			// Arrays.asList is backed by gr, so reversing the list reverses gr itself.
			Collections.reverse(Arrays.asList(gr)); //Now the list is forward from recent
			// The count is the filtered length, so dropped records are not counted.
			md.setGlucoseRecords(gr,gr.length);
		}	
		
		private String parseSerialNumber(String sn) {
			String s = sn.trim();
			String b[] = s.split("\\)");
			// The serial number is the text after the opening (z1 up to ')', and a checksum
			// mismatch returns null.
			String m = b[0].split("\\(z1")[1];
			String recvCRC = b[1];
			if(isValidCRC(s,recvCRC) == false) {
				m  = null;
			}
			return m;
		}	
	}
}
