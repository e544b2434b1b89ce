package com.torralio.gcmeter;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.TimeZone;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * 
 * Reads data from FreeStyle meters with the 'mem' command and provides access to the various MeterData structures.
 * This module inherits the BmdtBaseMeter class and interacts with the APIs provided by the base class.
 * 
 */
public class BmdtFreestyle extends BmdtBaseMeter {
	private static final Logger LOGGER = Logger.getLogger(BmdtFreestyle.class.getName());
	
	// Meter constants
    /* The 'mem' command requests the meter's memory dump (serial number, SW version, date-time, number of records
     * and the list of glucose readings). */
    private static byte[] MEM_CMD = BmdtUtilities.hexStringToByteArray(BmdtUtilities.convertStringToHex("mem"));
        
    /* Lowest valid glucose reading */
    private static int FF_LO_GLUCOSE_VALUE_THRESHOLD = 20;

    /* Highest valid glucose reading */
    private static int FF_HI_GLUCOSE_VALUE_THRESHOLD = 500;

    /* Values used for LO and HI readings */
    private static int FF_LO_GLUCOSE_VALUE_RESULT = -9999;
    private static int FF_HI_GLUCOSE_VALUE_RESULT = 9999;
    
    // FreeStyle Freedom Lite serial port receive timeout values in milliseconds
    private static long FREESTYLE_FREEDOM_LITE_FIRSTTIME_TIMEOUT = 1000;
    private static long FREESTYLE_FREEDOM_LITE_RETRY_TIMEOUT = 1000;
    private static long FREESTYE_FREEDOM_LITE_TIMEOUT = 250;

	// Meter state
	private BmdtMeterData md = null;
	byte[] meterResult = null;

    /* Used to signal thread completion */
    private boolean isRecordReadingComplete = false;
    
	public BmdtFreestyle(InputStream iStream, OutputStream oStream, int debugMode) {
		super(iStream, oStream, debugMode);
		// LOGGER is static, so the most recently constructed instance sets the logging level for
		// all instances.
		if(debugMode == 1)
			LOGGER.setLevel(Level.ALL); 
		else
			LOGGER.setLevel(Level.OFF);

		LOGGER.info("BmdtFreestyleFreedomLite");
	}

	@Override
	public void init() {
		try {
			if(ENABLE_CIRCUIT_TOGGLE_CMDS) {
				/*
				 * Set baud rate to 19200, then set the circuit toggle state
				 */
				delay(BmdtBaseMeter.FIVE_HUNDRED_MILLI_SECONDS);
				setSerialBaudRate(BAUDRATE_19200);
				delay(BmdtBaseMeter.FIVE_HUNDRED_MILLI_SECONDS);
				setSerialToggleState(SERIAL_TOGGLE_STATE_2);
			}

			delay(BmdtBaseMeter.TWO_HUNDRED_MILLI_SECONDS);

			// run() is called directly, so the whole read happens on the caller's thread and init
			// returns only after it ends.
			new ReadMeterThread().run();

		} catch (Exception e) {
			// A reply too short to hold a checksum ends the read too, so no getter waits forever.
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
	    return md;
	}

	@Override
	public BmdtMeterData getSerialNumFromDevice() {
	    isRecordReadingComplete();
	    return md;
	}

	@Override
	public BmdtMeterData getSettingsFromDevice() {
	    isRecordReadingComplete();
	    // Units are always reported as mg/dL, and only when the read produced data.
	    if(md != null)
           md.setUnits("mg/dL");
	    return md;
	}

	@Override
	public BmdtMeterData getDateFmtFromDevice() {
	    isRecordReadingComplete();
	    if(md != null)
           md.setDateFormat("mm/dd/yy");
		return md;
	}

	@Override
	public int getNumOfRecordsFromDevice() {
	    isRecordReadingComplete();
	    return md != null ? md.getNumRecords() : -1;
	}

	@Override
	public BmdtMeterData getAllRecordsFromDevice() {
	    isRecordReadingComplete();
	    return md;
	}

	//currently returns all records
	@Override
	public BmdtMeterData getAllRecordsFromDeviceAfterDateTime(String dateTime) {
		// dateTime is ignored.
		return getAllRecordsFromDevice();
	}

	@Override
	public BmdtGlucoseRecord getRecordFromDevice(int recNum) {
	    isRecordReadingComplete();
	    // A read that failed left no data, so there is no record either.
	    if(md == null)
	        return null;
        BmdtGlucoseRecord[] grArray = md.getGlucoseRecords();
        // recNum is 1-based: 1 returns the first stored record, and 0 or anything past the end
        // returns null.
        return ((recNum > 0) && (recNum <= grArray.length)) ? grArray[recNum - 1] : null;
	}

	@Override
	public BmdtMeterData getCurrentDateTimeFromDevice() {
	    // Unlike the other getters, this one does not wait for the read to finish.
	    return md;
	}
	
	/**
	 * Blocks until recordReadingComplete has been called. On interrupt it returns without waiting,
	 * so md may still be null.
	 */
	private synchronized boolean isRecordReadingComplete() {
	    while (!isRecordReadingComplete) {
            try {
                wait();
            } catch (InterruptedException e) {
                return isRecordReadingComplete;
            }
        }
        return isRecordReadingComplete;
	}
	
    /**
     * Every exit of readMeterResponseWithRetry calls this. Calling it twice is harmless.
     */
    private synchronized void recordReadingComplete() {
        isRecordReadingComplete = true;
        notifyAll();
    }

    private class ReadMeterThread implements Runnable {
        @Override
        public void run() {
            // Clears leftover bytes so they don't become part of the dump and break the checksum.
            flushInputFromSerialPort();
            readMeterResponseWithRetry();
        }

        /**
         * Reads the meter's memory dump, verifies its CRC and parses it into the meter data and glucose records.
         */
        private void readMeterResponseWithRetry() {
            /* Arraylist to store all of the reading records */
            ArrayList<BmdtGlucoseRecord> glucoseRecordsList = new ArrayList<BmdtGlucoseRecord>();

            LOGGER.info("In readMeterResponseWithRetry");
            meterResult = readMeterResponse();

            if(meterResult == null) {
            	LOGGER.info("meter Result is null");
            	// A null md makes the getters return null and the record count -1.
            	md = null;
            	recordReadingComplete();
            	return;
            }

            /* Calculate CRC */
            String calcCRC = Integer.toHexString(BmdtUtilities.fletcherCalculateCRCForFreestyle(meterResult, meterResult.length-13));
            String receivedCRC = getCRCString(meterResult);

            /* Check if CRC successful */
            LOGGER.info("Calculated CRC: " + calcCRC);
            LOGGER.info("Received CRC: " + receivedCRC);

            int calcCRCi;
            int receivedCRCi;
            try {
                // Both sides are compared as numbers, not as text. toHexString gives lowercase
                // with no leading zeros, while the received field is always 4 characters and may
                // differ in case or padding.
                calcCRCi = Integer.parseInt(calcCRC, 16);
                receivedCRCi = Integer.parseInt(receivedCRC, 16);
        	} catch(Exception e) {
        		LOGGER.info("CRC parse error " + e.toString());
                md = null;
                recordReadingComplete();
        		return;
        	}

            if(calcCRCi != receivedCRCi) {
                LOGGER.severe("CRC failed!");
                md = null;
                recordReadingComplete();
                return;
            }

            // md is created before parsing, so a parse error below leaves a partly filled md
            // rather than null.
            md = new BmdtMeterData();
            InputStream is = new ByteArrayInputStream(meterResult);
            BufferedReader resultBufferedReader = new BufferedReader(new InputStreamReader(is));

            try {
                /* Skip the first line */
                resultBufferedReader.readLine();

                /* Second line is serial number */
                String line = resultBufferedReader.readLine();
                md.setSerialNum(line);

                /* Third line is software version */
                line = resultBufferedReader.readLine();
                md.setSwVersion(line);
                md.setSwDate("N/A");

                /* Fourth line is date-time */
                line = resultBufferedReader.readLine();
                String dateString = getMeterDateTime(line);
                md.setCurrentDateTime(dateString);

                /* Fifth line is number of records */
                line = resultBufferedReader.readLine();
                // A missing count line means zero records are read.
                if(line != null) {
                    md.setNumRecords(Integer.parseInt(line.trim()));
                } else {
                    md.setNumRecords(0);
                }

                /* Skip the sixth line */
                line = resultBufferedReader.readLine();

                LOGGER.info("Number of records: " + md.getNumRecords());
                /* Read records */
                for(int i=0;i<md.getNumRecords();i++) {
                    LOGGER.info("Record: " + i);

                    line = resultBufferedReader.readLine();
                    LOGGER.info(line);
                    
                    // A line missing before the announced count is reached is skipped, so fewer
                    // records than the count may be stored.
                    if(line != null) {
                    	BmdtGlucoseRecord glucoseRecord = parseGlucoseRecord(line);
                    	if(glucoseRecord != null) {
                    		glucoseRecordsList.add(glucoseRecord);
                    	}
                    }

                }

    			/* Reverse the order of records to correct the record ordering */
    			Collections.reverse(glucoseRecordsList);
    			BmdtGlucoseRecord[] grArray = new BmdtGlucoseRecord[glucoseRecordsList.size()];
    			glucoseRecordsList.toArray(grArray);
    			BmdtUtilities.parseRecordsForIdenticalDateTime(grArray);

                Collections.reverse(Arrays.asList(grArray));
    			md.setGlucoseRecords(grArray,grArray.length);
    			
                resultBufferedReader.close();

            }
            catch(Exception e) 
            { 
                recordReadingComplete();
            }
            recordReadingComplete();
        }

        /**
         * Sends the 'mem' command and collects the reply until the serial port times out.
         */
        private byte[] readMeterResponse() {
            byte[] result = new byte[0];
            byte[] b;
            boolean firstTime = true;
            boolean retry = true;

            LOGGER.info("readMeterResponse");

            sendRequesttoDevice(MEM_CMD);

            // No reply at all within the first timeout returns null, not an empty array.
            b = readDataFromSerialPort(FREESTYLE_FREEDOM_LITE_FIRSTTIME_TIMEOUT);
            if(b == null)
                return null;

            // Each chunk is appended to the reply. The first follow-up read waits 1000 ms and
            // later ones 250 ms. The first 250 ms gap gets a single 1000 ms retry, and any later
            // gap ends the reply.
            while(b != null) {
            	LOGGER.info("While b != null");
                byte[] tmp = result;
                result = new byte[tmp.length + b.length];
                System.arraycopy(tmp, 0, result, 0, tmp.length);
                System.arraycopy(b, 0, result, tmp.length, b.length);

                if(firstTime) {
                    b = readDataFromSerialPort(FREESTYLE_FREEDOM_LITE_FIRSTTIME_TIMEOUT);
                    firstTime = false;
                    if(b == null) {
                        LOGGER.info("Timeout 1");
                    }
                } else {
                    b = readDataFromSerialPort(FREESTYE_FREEDOM_LITE_TIMEOUT);
                    if((retry == true) && (b == null)) {
                        b = readDataFromSerialPort(FREESTYLE_FREEDOM_LITE_RETRY_TIMEOUT);
                        retry = false;
                        LOGGER.info("Retry");
                    } else if(b == null) {
                        LOGGER.info("Timeout 2");
                    } 
                }
                /* Report progress if a listener is set. */
                if(bMR != null) {
                    /* Estimate progress, since the total size of the reply is not known. */
                    float percent_done = (result.length * 100) / 13000;
                    if(percent_done > 99)
                        percent_done = 99;
                    bMR.updateProgressInPercent(Math.round(percent_done));
                }
            } 
            if(bMR != null) {
                bMR.updateProgressInPercent(99);
            }

            return result;
        }

        private String getMeterDateTime(String line) {
            // Expected layout: month name at 0-2, day at 5-6, year at 8-11, hour at 13-14, minutes
            // at 16-17, seconds at 19-20. An unknown month returns null, and that null is stored
            // as the current date-time.
            String month_str = line.substring(0, 3);
            int month = convertMonthStrToInt(month_str);
            /* If we couldn't parse the month then we have an error */
            if(month == -1)
                return null;
            
            int day = Integer.parseInt(line.substring(5, 7));
            int year = Integer.parseInt(line.substring(8, 12));

            int hour = Integer.parseInt(line.substring(13, 15));
            int minutes = Integer.parseInt(line.substring(16, 18));
            int seconds = Integer.parseInt(line.substring(19, 21));

            Calendar cal = new GregorianCalendar();
            cal.set(year, month, day, hour, minutes, seconds);

            /* Format using the GMT time zone */
            cal.setTimeZone(TimeZone.getTimeZone("GMT"));

            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            sdf.setCalendar(cal);

            return sdf.format(cal.getTime());
        }

        /**
         * Returns Calendar's 0-based month (Jan = 0 ... Dec = 11), or -1 for any other text.
         */
        private int convertMonthStrToInt(String month_str) {
            if(month_str.equalsIgnoreCase("Jan")) {
                return 0;
            } else if(month_str.equalsIgnoreCase("Feb")) {
                return 1;
            } else if(month_str.equalsIgnoreCase("Mar")) {
                return 2;
            } else if(month_str.equalsIgnoreCase("Apr")) {
                return 3;
            } else if(month_str.equalsIgnoreCase("May")) {
                return 4;
            } else if(month_str.equalsIgnoreCase("Jun")) {
                return 5;
            } else if(month_str.equalsIgnoreCase("Jul")) {
                return 6;
            } else if(month_str.equalsIgnoreCase("Aug")) {
                return 7;
            } else if(month_str.equalsIgnoreCase("Sep")) {
                return 8;
            } else if(month_str.equalsIgnoreCase("Oct")) {
                return 9;
            } else if(month_str.equalsIgnoreCase("Nov")) {
                return 10;
            } else if(month_str.equalsIgnoreCase("Dec")) {
                return 11;
            }
    		return -1;       
        }

        /**
         * Expected layout: value at 0-2 (or HI/LO at 0-1), month at 5-7, day at 10-11, year at
         * 13-16, hour at 18-19, minutes at 21-22. A non-numeric value throws, and that ends
         * parsing of all remaining records.
         */
        private BmdtGlucoseRecord parseGlucoseRecord(String line) {
            int glucoseValue;
            String timeStr = parseGlucoseRecordDateTime(line);

       		if(line.substring(0, 2).equalsIgnoreCase("HI")) {
       			glucoseValue = FF_HI_GLUCOSE_VALUE_RESULT;
       		} else if(line.substring(0, 2).equalsIgnoreCase("LO")) {
       			glucoseValue = FF_LO_GLUCOSE_VALUE_RESULT;
    		} else {
    			glucoseValue = Integer.parseInt(line.substring(0, 3));
			}
            LOGGER.info("Record: Glucose value = " + glucoseValue);

            glucoseValue = validateGlucoseValue(glucoseValue);
            // -1 cannot be a valid reading because the valid range starts at 20. For example, 15
            // or 501 is dropped, while 20, 500, HI and LO are kept.
            if(glucoseValue == BmdtMeter.ERROR_GLUCOSE_VALUE) {
                return null;
            } else {
                // timeStr is null when the record's month is not recognised. The record is still
                // kept.
                return new BmdtGlucoseRecord(timeStr, glucoseValue, "");
            }
        }

        /* Parses a record's date-time and returns it as a formatted date-time string */
        private String parseGlucoseRecordDateTime(String line) {
            String month_str = line.substring(5, 8);
            int month = convertMonthStrToInt(month_str);
            if(month == -1)
            	return null;
            
            int day = Integer.parseInt(line.substring(10, 12));
            int year = Integer.parseInt(line.substring(13, 17));

            int hour = Integer.parseInt(line.substring(18, 20));
            int minutes = Integer.parseInt(line.substring(21, 23));
            /* Seconds are not read from the record; assume zero. */
            int seconds = 0;

            Calendar cal = new GregorianCalendar();
            cal.set(year, month, day, hour, minutes, seconds);

            /* Format using the GMT time zone */
            cal.setTimeZone(TimeZone.getTimeZone("GMT"));

            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            sdf.setCalendar(cal);

            return sdf.format(cal.getTime());
        }

        private String getCRCString(byte[] meterResult) {
            /* Only 4 bytes for the CRC value. */
            return new String(meterResult).substring(meterResult.length - 11, meterResult.length - 7);
        }

        /**
         * Checks a glucose value against the valid range.
         * @return -1 for non-valid readings, non-negative integer for valid glucose values, -9999 for LO and 9999 for HI
         */
        private int validateGlucoseValue(int glucoseRecordValue) {
            /* Return integer value for LO and HI */
            if(glucoseRecordValue == FF_LO_GLUCOSE_VALUE_RESULT) {
                glucoseRecordValue = BmdtMeter.LOW_GLUCOSE_VALUE;
            } else if(glucoseRecordValue == FF_HI_GLUCOSE_VALUE_RESULT) {
                glucoseRecordValue = BmdtMeter.HIGH_GLUCOSE_VALUE;
            } else if((glucoseRecordValue < FF_LO_GLUCOSE_VALUE_THRESHOLD) ||
                (glucoseRecordValue > FF_HI_GLUCOSE_VALUE_THRESHOLD)) {
                /* Invalid glucose value */
            	glucoseRecordValue = BmdtMeter.ERROR_GLUCOSE_VALUE;
            }

            return glucoseRecordValue;
        }
    }

}
