/*
 * Talks to a glucose meter over the base class's serial streams, one command byte at a time: each
 * byte is sent and its echo read by readLine, HEX_D ends the command, and the last reply carries a
 * text payload checked by isValidCRC. init runs initMeter, which connects, resets and stores
 * serial number, units and record count in the shared meterData that the getters return. The count
 * must be read first, because its four digit bytes go into the first-record request. After that
 * request, each HEX_6 fetches one more record, and GoGlucoseRecord parses each one.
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
import java.util.List;
import java.util.TimeZone;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Each query below sends its command bytes one at a time and reads after each, so only the reply
 * read after the final HEX_D carries content that is used.
 */
public class BmdtAccuchekGo extends BmdtBaseMeter {

    private static final Logger LOGGER = Logger.getLogger( BmdtAccuchekNano.class.getName());

    static int MAX_RETRIES = 1;

    private static byte [] HEX_6 = BmdtUtilities.hexStringToByteArray("06");                //ACK
    private static byte [] HEX_20 = BmdtUtilities.hexStringToByteArray("20");
    private static byte [] HEX_D = BmdtUtilities.hexStringToByteArray("0D");               //ENTER
    private static byte [] HEX_B = BmdtUtilities.hexStringToByteArray("0B");
    private static byte [] HEX_CAN = BmdtUtilities.hexStringToByteArray("18");      //CAN
    /**
     * Each of these holds the byte code of a single character, built through its hex form; the
     * queries send them one per write, followed by a readLine that consumes the echo.
     */
    private static byte [] ASCII_1 = BmdtUtilities.hexStringToByteArray(BmdtUtilities.convertStringToHex("1"));
    private static byte [] ASCII_2 = BmdtUtilities.hexStringToByteArray(BmdtUtilities.convertStringToHex("2"));
    private static byte [] ASCII_3 = BmdtUtilities.hexStringToByteArray(BmdtUtilities.convertStringToHex("3"));
    private static byte [] ASCII_4 = BmdtUtilities.hexStringToByteArray(BmdtUtilities.convertStringToHex("4"));
    private static byte [] ASCII_a = BmdtUtilities.hexStringToByteArray(BmdtUtilities.convertStringToHex("a"));
    private static byte [] ASCII_C = BmdtUtilities.hexStringToByteArray(BmdtUtilities.convertStringToHex("C"));
    private static byte [] ASCII_I = BmdtUtilities.hexStringToByteArray(BmdtUtilities.convertStringToHex("I"));
    private static byte [] ASCII_S = BmdtUtilities.hexStringToByteArray(BmdtUtilities.convertStringToHex("S"));
    private static byte [] ASCII_QUOTE = BmdtUtilities.hexStringToByteArray(BmdtUtilities.convertStringToHex("`")); //get number of records

    /**
     * Bit masks for the flag field of a record, the two hex characters at positions 15–16 of its
     * text. Only the control-solution bit is tested: a flag of hex 20 gives 0x20 and the record is
     * dropped, while hex 04 (low) keeps it.
     */
    private static int GO_CONTROL_SOLUTION = 0x20;
    private static int GO_RESULT_LOW = 0x04;
    private static int GO_RESULT_HIGH = 0x08;
    private static int GO_RESULT_OUTOFTEMPRANGE = 0x40;
    private static int GO_DATETIME_NOTSET = 0x80;
    /**
     * Passed to readDataFromSerialPort for every chunk; readLine keeps reading until a read
     * returns null, so a reply ends only after a quiet gap this long.
     */
    private static long GOTIMEOUT = 300;
    /**
     * Values below 20 become BmdtMeter.LOW_GLUCOSE_VALUE and values above 600 become
     * HIGH_GLUCOSE_VALUE; for example 15 maps to low, 650 to high and 120 is kept.
     */
    private static int GO_LO_GLUCOSE_VALUE_RESULT = 20;
    private static int GO_HI_GLUCOSE_VALUE_RESULT = 600;

    /**
     * The four characters of the record-count reply, one per array, set by getMeterNumberOfRecords
     * and sent as the count argument of the first-record request; a reply of "0042" gives
     * '0','0','4','2'. They stay null until a count reply passes its checksum.
     */
    byte[] numRecord_byte1;
    byte[] numRecord_byte2;
    byte[] numRecord_byte3;
    byte[] numRecord_byte4;

    /**
     * Created fresh by initMeter, so it is null before init and each init discards earlier
     * downloads; every getter returns this same instance.
     */
    private BmdtMeterData meterData = null;

    /**
     * The number of records the meter holds, read at init; every download asks for this many,
     * whatever an earlier download kept.
     */
    private int meterRecordCount;


    /**
     * A logLevel of exactly 1 enables all logging and any other value turns it off; LOGGER is
     * static, so the most recently constructed instance sets the level for all of them.
     */
    public BmdtAccuchekGo(InputStream iStream, OutputStream oStream, int logLevel) {
        super(iStream, oStream, logLevel);
        if(logLevel == 1) LOGGER.setLevel(Level.ALL);
        else LOGGER.setLevel(Level.OFF);
    }

    @Override
    public void init() {
        // Any exception here is swallowed, and initMeter also catches its own, so a failed start
        // shows up only as missing values in meterData.
        try {
            LOGGER.info("BmdtAccuchekGo");

            // The baud rate and toggle state are set only when the base-class flag is on, with
            // pauses before each change.
            if(BmdtBaseMeter.ENABLE_CIRCUIT_TOGGLE_CMDS) {
                delay(FIVE_HUNDRED_MILLI_SECONDS);
                setSerialBaudRate(BAUDRATE_9600);
                delay(FIVE_HUNDRED_MILLI_SECONDS);
                setSerialToggleState(IR_TOGGLE_STATE);
            }

            // One second passes before the first command is sent to the meter.
            delay(ONE_THOUSAND_MILLI_SECONDS);

            // initialize all meter data settings
            initMeter();

        } catch(Exception e) {

        }
    }

    @Override
    public BmdtMeterData getSwInfoFromDevice() {

        // Unlike the serial number and settings, which come from values cached at init, the
        // software version is queried from the meter on every call.
        getMeterSwVersion();

        return meterData;
    }

    @Override
    public BmdtMeterData getSerialNumFromDevice() {
        return meterData;
    }

    @Override
    public BmdtMeterData getSettingsFromDevice() {
        return meterData;
    }

    @Override
    public BmdtMeterData getDateFmtFromDevice() {
        // Overwrites the "yyyy-MM-dd HH:mm:ss" format stored by initMeter with a fixed string,
        // without asking the meter.
        meterData.setDateFormat("mm/dd/yy");
        return meterData;
    }

    @Override
    public int getNumOfRecordsFromDevice() {
        // Returns the count held in meterData: the meter's count after init, but the number of
        // kept records after any download.
        return meterData.getNumRecords();
    }

    @Override
    public BmdtMeterData getAllRecordsFromDevice() {
        // Returns null if the count is zero or any record reply is missing or fails its checksum;
        // records collected before the failure are dropped and meterData is left as it was.
        BmdtMeterData tempMeterData = null;
        List<BmdtGlucoseRecord> glucoseRecordsList = new ArrayList<BmdtGlucoseRecord>();
        GoGlucoseRecord goGlucoseRecord;

        LOGGER.info("getAllRecordsFromDevice");

        int numRecords = meterRecordCount;
        LOGGER.info("numRecords: " + numRecords);
        // A count of zero or less returns before any command is sent.
        if (numRecords <= 0) return tempMeterData;

        // get first record
        goGlucoseRecord = getMeterFirstGlucoseRecord();
        if (goGlucoseRecord == null) {
            return tempMeterData;
        }
        // Invalid records, such as control-solution readings, are skipped but still counted by the
        // loop, so the walk spans every record the meter reported.
        if (goGlucoseRecord.validRecord()) {
            glucoseRecordsList.add(new BmdtGlucoseRecord(goGlucoseRecord.getDateTime(),
                    goGlucoseRecord.getValue(),
                    goGlucoseRecord.getNote()));
        }

        // get next records
        for (int recordNum = 1; recordNum < numRecords; recordNum++) {
            // Records after the first are each fetched with one HEX_6; the loop starts at 1
            // because the first came from the range request, so a count of 5 sends four more
            // requests.
            goGlucoseRecord = getMeterNextGlucoseRecord();
            if (goGlucoseRecord == null) {
                return tempMeterData;
            }
            if (goGlucoseRecord.validRecord()) {
                glucoseRecordsList.add(new BmdtGlucoseRecord(goGlucoseRecord.getDateTime(),
                        goGlucoseRecord.getValue(),
                        goGlucoseRecord.getNote()));
            }
            // update download progress
            if (bMR != null) {
                // Integer percent of records fetched; with 8 records, recordNum 3 reports 37. This
                // loop never reports 100, since recordNum stays below numRecords.
                bMR.updateProgressInPercent((recordNum * 100) / numRecords);
            }
        }

        // meter always places the last record at top. reverse that
        Collections.reverse(glucoseRecordsList);

        // now check for duplicate date/times and add offset to record number thereby making record unique
        // need to put into an array for the record parser to work
        BmdtGlucoseRecord[] grArray = new BmdtGlucoseRecord[glucoseRecordsList.size()];
        // The array is sized to the list, so toArray fills it in place.
        glucoseRecordsList.toArray(grArray);
        // check for identical date time count
        BmdtUtilities.parseRecordsForIdenticalDateTime(grArray);
        // reverse the array
        Collections.reverse(Arrays.asList(grArray));

        // add array to the controller's copy of the meterData
        meterData.setGlucoseRecords(grArray, grArray.length);
        // From here on getNumRecords returns the number of kept records; downloads still ask
        // for meterRecordCount.
        meterData.setNumRecords(grArray.length);

        // The same meterData instance is returned, now holding only the valid records.
        return meterData;
    }

    @Override
    public BmdtMeterData getAllRecordsFromDeviceAfterDateTime(String cutOffDateTime) {
        // Returns null if the count is zero, the cutoff does not parse, any record date does not
        // parse, or a reply is missing; otherwise meterData holds the valid records newer than the
        // cutoff.
        BmdtMeterData tempMeterData = null;
        List<BmdtGlucoseRecord> glucoseRecordsList = new ArrayList<BmdtGlucoseRecord>();
        GoGlucoseRecord goGlucoseRecord;
        SimpleDateFormat sdf;
        Date cutOffDate = null;
        Date recordDate = null;

        int numRecords = meterRecordCount;
        if (numRecords <= 0) {
            return tempMeterData;
        }

        // convert input date to proper type
        sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try
        {
            // The cutoff must use the same pattern that GoGlucoseRecord uses for its dateTime.
            // Both strings are parsed by this one formatter, so they are compared in the same
            // zone.
            cutOffDate = sdf.parse(cutOffDateTime);
        } catch (Exception e) {
            return tempMeterData;
        }

        // get first record
        goGlucoseRecord = getMeterFirstGlucoseRecord();
        if (goGlucoseRecord == null) {
            return tempMeterData;
        }

        // When the first record is at or before the cutoff, the stored records are cleared instead
        // of stopping the walk, and the loop below still requests the next record.
        if (goGlucoseRecord.validRecord()) {
            // convert date to proper type
            try
            {
                recordDate = sdf.parse(goGlucoseRecord.getDateTime());
            } catch (Exception e) {
                return tempMeterData;
            }
            // compare dates
            if (compareTo(cutOffDate, recordDate) >= 0) {
                // key date is on or after record date
                // do not put this record in the record array
                meterData.setGlucoseRecords(null, 0);
            } else {
                // key date is before record date
                glucoseRecordsList.add(new BmdtGlucoseRecord(goGlucoseRecord.getDateTime(),
                        goGlucoseRecord.getValue(),
                        goGlucoseRecord.getNote()));
            }
        }

        // get next records
        for (int recordNum = 1; recordNum < numRecords; recordNum++) {
            // The walk stops at the first valid record that is not newer than the cutoff, relying
            // on the newest-first order noted below; invalid records never stop it.
            goGlucoseRecord = getMeterNextGlucoseRecord();
            if (goGlucoseRecord == null) {
                // A missing reply returns null here as well, and the records gathered so far are
                // not stored.
                return null;
            }
            if (goGlucoseRecord.validRecord()) {
                // convert date to proper type
                try
                {
                    recordDate = sdf.parse(goGlucoseRecord.getDateTime());
                } catch (Exception e) {
                    return tempMeterData;
                }
                // compare dates
                if (compareTo(cutOffDate, recordDate) >= 0) {
                    // key date is on or after record date
                    break;
                } else {
                    // key date is before record date
                    glucoseRecordsList.add(new BmdtGlucoseRecord(goGlucoseRecord.getDateTime(),
                            goGlucoseRecord.getValue(),
                            goGlucoseRecord.getNote()));
                }
            }
            // update download progress
            if (bMR != null) {
                bMR.updateProgressInPercent((recordNum * 100) / numRecords);
            }
        }

        // meter always places the last record at top. reverse that
        Collections.reverse(glucoseRecordsList);

        // now check for duplicate date/times and add offset to record number thereby making record unique
        // need to put into an array for the record parser to work
        BmdtGlucoseRecord[] grArray = new BmdtGlucoseRecord[glucoseRecordsList.size()];
        glucoseRecordsList.toArray(grArray);
        // check for identical date time count
        BmdtUtilities.parseRecordsForIdenticalDateTime(grArray);
        // reverse the array
        Collections.reverse(Arrays.asList(grArray));

        // add array to the controller's copy of the meterData
        meterData.setGlucoseRecords(grArray, grArray.length);
        // The count stored here is the number of kept records, so getNumOfRecordsFromDevice
        // reflects the filtered download.
        meterData.setNumRecords(grArray.length);

        return meterData;
    }

    @Override
    public BmdtGlucoseRecord getRecordFromDevice(int recordNum) {
        GoGlucoseRecord goGlucoseRecord;
        // recordNum is 1-based. Record 1 comes from the range request; record n needs n−1 further
        // HEX_6 requests. For example, recordNum 3 fetches at i=1 and at i=2, then breaks.
        BmdtGlucoseRecord gRecord = null;

        int numRecords = meterRecordCount;
        if (numRecords <= 0) {
            return gRecord;
        }

        // get first record
        goGlucoseRecord = getMeterFirstGlucoseRecord();
        // The first request is always sent, even when a later record is wanted, because every
        // later record is reached by stepping from it.
        if (recordNum == 1) {
            // want the first record
            // already got it, set up return value
            if ((goGlucoseRecord != null) && goGlucoseRecord.validRecord()) {
                gRecord = new BmdtGlucoseRecord(goGlucoseRecord.getDateTime(),
                        goGlucoseRecord.getValue(),
                        goGlucoseRecord.getNote());
            }
            return gRecord;
        }

        // get next records
        for (int i = 1; i < numRecords; i++) {
            goGlucoseRecord = getMeterNextGlucoseRecord();
            // When recordNum is below 1 or above the count, this never matches, so every record is
            // fetched and the last one is returned.
            if (i == recordNum - 1) {
                // got the requested record
                break;
            }
        }

        // Only the last fetched reply is checked; a missing reply earlier in the walk is replaced
        // by the next fetch.
        if ((goGlucoseRecord == null) || (goGlucoseRecord.validRecord() == false)) {
            return gRecord;
        }

        gRecord = new BmdtGlucoseRecord(goGlucoseRecord.getDateTime(),
                goGlucoseRecord.getValue(),
                goGlucoseRecord.getNote());

        return gRecord;
    }

    @Override
    public BmdtMeterData getCurrentDateTimeFromDevice(){
        // The date and the time are two separate queries; if either reply is missing or fails its
        // checksum, the previous currentDateTime stays, which after init is "N/A".
        getMeterDateTime();
        return meterData;
    }

    @Override
    public void closestreams() {
        // The meter is told to shut down before the reader stops, which drops later writes.
        shutdownMeter();
        super.closestreams(-1);
    }

    ////////private methods ///////////////////////
    private void initMeter() {

        // A new object per init, so serial number, units, count and records from any earlier
        // session are dropped.
        meterData = new BmdtMeterData();

        // An exception stops the sequence at that step. If the count was never read,
        // meterRecordCount keeps its earlier value, zero on a first init, and downloads then
        // return null.
        try{
            connectMeter();
            resetMeter();

            getMeterSerial();
            getMeterUnits();
            getMeterNumberOfRecords();
        } catch (Exception e) {
            System.out.println("Exception: " + e.toString());
        }

        // These are set after the queries, unconditionally, so currentDateTime reads "N/A" until
        // getCurrentDateTimeFromDevice succeeds.
        meterData.setSwVersion("N/A");
        meterData.setSwDate("N/A");
        meterData.setCurrentDateTime("N/A");
        meterData.setDateFormat("yyyy-MM-dd HH:mm:ss");

        LOGGER.info("serailNumber = " + meterData.getSerialNum());
        LOGGER.info("Date/Time = " + meterData.getCurrentDateTime());
        LOGGER.info("Units = " + meterData.getUnits());
        LOGGER.info("Number of records = " + meterData.getNumRecords());

    }

    private void connectMeter() {
        LOGGER.info("connectMeter");
        // Stale input is flushed first so the reply read after HEX_CAN belongs to this exchange;
        // that reply is discarded.
        flushInputFromSerialPort();
        sendRequesttoDevice(HEX_CAN);
        readLine();
    }

    private void resetMeter() {
        LOGGER.info("resetMeter");
        // Both replies are only consumed or logged; nothing from the reset is stored.
        flushInputFromSerialPort();

        sendRequesttoDevice(HEX_B);
        readLine();

        sendRequesttoDevice(HEX_D);
        byte[] data = readLine();

        LOGGER.info("Got " + data.length + " bytes");
    }

    private void shutdownMeter() {
        // The same byte that requests the next record; no reply is read, and the 200 ms pause
        // comes before the streams are closed.
        sendRequesttoDevice(HEX_6);

        delay(TWO_HUNDRED_MILLI_SECONDS);
    }

    private void getMeterSerial() {
        // Command C, space, 3, HEX_D. In the final reply, bytes 4 to length−5 are the payload and
        // the two bytes before the last two are its checksum. A 14-byte reply gives payload bytes
        // 4–9 and checksum bytes 10–11.
        sendRequesttoDevice(ASCII_C);
        readLine();
        sendRequesttoDevice(HEX_20);
        readLine();
        sendRequesttoDevice(ASCII_3);
        readLine();
        sendRequesttoDevice(HEX_D);
        byte[] data = readLine();

        // Bytes from index 2 up to the last two are passed on; isValidCRC takes the last two of
        // those as the checksum and XORs the rest after skipping two more, which is exactly the
        // payload span used below.
        byte [] crcData = new byte[data.length-4];
        System.arraycopy(data, 2, crcData, 0, data.length - 4);
        if(isValidCRC(crcData) == true) {
            String serialNumber = (new String(data)).substring(4, (data.length-4));
            LOGGER.info("serialNumber = " + serialNumber);
            meterData.setSerialNum(serialNumber);
        }
    }

    private void getMeterUnits() {
        LOGGER.info("getMeterUnits");
        // Command S, space, 3, HEX_D; any payload other than "mg/dL" (case ignored) is stored as
        // "mmoL", and a failed checksum leaves units unset.
        sendRequesttoDevice(ASCII_S);
        readLine();
        sendRequesttoDevice(HEX_20);
        readLine();
        sendRequesttoDevice(ASCII_3);
        readLine();
        sendRequesttoDevice(HEX_D);
        byte[] data = readLine();

        byte [] crcData = new byte[data.length-4];
        System.arraycopy(data, 2, crcData, 0, data.length - 4);
        if(isValidCRC(crcData) == true) {
            if((new String(data)).substring(4, (data.length-4)).equalsIgnoreCase("mg/dL")) {
                meterData.setUnits("mg/dL");
            } else {
                meterData.setUnits("mmoL");
            }
        }

    }

    private void getMeterSwVersion() {
        LOGGER.info("getMeterSwVersion");
        // Command C, space, 1, HEX_D; same framing as the serial-number reply, and a passing reply
        // also resets the software date to "N/A".
        sendRequesttoDevice(ASCII_C);
        readLine();
        sendRequesttoDevice(HEX_20);
        readLine();
        sendRequesttoDevice(ASCII_1);
        readLine();
        sendRequesttoDevice(HEX_D);
        byte[] data = readLine();
        // No reply leaves the version as it was.
        if (data == null) return;

        byte [] crcData = new byte[data.length-4];
        System.arraycopy(data, 2, crcData, 0, data.length - 4);
        if(isValidCRC(crcData) == true) {
            String swVers = (new String(data)).substring(4, (data.length-4));
            LOGGER.info("swVers = " + swVers);
            meterData.setSwVersion(swVers);
            meterData.setSwDate("N/A");
        }

    }

    private void getMeterDateTime() {
        LOGGER.info("getMeterDateTime");
        // Command S, space, 1 returns the date and S, space, 2 the time, each as six digits in
        // framing like the serial reply. The date query must pass before the time query is sent.
        sendRequesttoDevice(ASCII_S);
        readLine();
        sendRequesttoDevice(HEX_20);
        readLine();
        sendRequesttoDevice(ASCII_1);
        readLine();
        sendRequesttoDevice(HEX_D);
        byte[] data = readLine();
        // No reply leaves the date and time as they were.
        if (data == null) return;

        //Get the date portion of the date/time
        byte [] crcData  = new byte[data.length-4];
        System.arraycopy(data, 2, crcData, 0, data.length - 4);
        if(isValidCRC(crcData) == true) {
            String dateReply = (new String(data)).substring(4, (data.length-4));
            // The payload digits are two-digit year, month and day; the year is offset by 2000 and
            // the month shifted down by one because Calendar months start at 0.
            int year = Integer.parseInt(dateReply.substring(0,2)) + 2000;
            int month = Integer.parseInt(dateReply.substring(2,4)) - 1;
            int day = Integer.parseInt(dateReply.substring(4,6));
            LOGGER.info("year = " + year + " month = " + month + " day = " + day);


            //Get the time portion of date/time
            sendRequesttoDevice(ASCII_S);
            readLine();
            sendRequesttoDevice(HEX_20);
            readLine();
            sendRequesttoDevice(ASCII_2);
            readLine();
            sendRequesttoDevice(HEX_D);
            data = readLine();
            if (data == null) return;

            crcData  = new byte[data.length-4];
            System.arraycopy(data, 2, crcData, 0, data.length - 4);
            if(isValidCRC(crcData) == true) {
                String timeReply = (new String(data)).substring(4, (data.length-4));
                int hour =  Integer.parseInt(timeReply.substring(0,2));
                int minutes =  Integer.parseInt(timeReply.substring(2,4));
                int seconds =  Integer.parseInt(timeReply.substring(4,6));
                LOGGER.info("hour = " + hour + " min = " + minutes + " sec = " + seconds);

                // The fields are set and then formatted through a GMT calendar as "yyyy-MM-dd
                // HH:mm:ss", the same form GoGlucoseRecord produces.
                Calendar cal = new GregorianCalendar();
                cal.set(year, month, day, hour, minutes, seconds);
                cal.setTimeZone(TimeZone.getTimeZone("GMT"));
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                sdf.setCalendar(cal);
                meterData.setCurrentDateTime(sdf.format(cal.getTime()));
            }
        }

    }

    private void getMeterNumberOfRecords() {
        LOGGER.info("getMeterNumberOfRecords");
        // Command backquote, then HEX_D; the payload is the record count in decimal digits.
        sendRequesttoDevice(ASCII_QUOTE);
        readLine();
        sendRequesttoDevice(HEX_D);

        byte[] data = readLine();

        byte [] crcData = new byte[data.length-4];
        System.arraycopy(data, 2, crcData, 0, data.length - 4);
        if(isValidCRC(crcData) == true) {
            String dataStr =  (new String(data)).substring(4, (data.length-4));
            // The whole payload is parsed as the count, but only its first four characters are
            // kept as command bytes, so the payload needs at least four digits; for example "0042"
            // gives 42.
            int numRecords = Integer.parseInt(dataStr);
            LOGGER.info("numRecords " + numRecords);
            numRecord_byte1 = BmdtUtilities.hexStringToByteArray(BmdtUtilities.convertStringToHex(dataStr.substring(0,1)));
            numRecord_byte2 = BmdtUtilities.hexStringToByteArray(BmdtUtilities.convertStringToHex(dataStr.substring(1,2)));
            numRecord_byte3 = BmdtUtilities.hexStringToByteArray(BmdtUtilities.convertStringToHex(dataStr.substring(2,3)));
            numRecord_byte4 = BmdtUtilities.hexStringToByteArray(BmdtUtilities.convertStringToHex(dataStr.substring(3,4)));

            meterData.setNumRecords(numRecords);
            // meterRecordCount is set only on a passing checksum; a failed reply leaves the value
            // from the previous init.
            meterRecordCount = numRecords;
        }
    }

    private GoGlucoseRecord getMeterFirstGlucoseRecord() {
        GoGlucoseRecord result = null;

        LOGGER.info("getMeterFirstGlucoseRecord");
        // Sends a, space, 1, space, the four count digits, then HEX_D, reading after each byte;
        // the count bytes must already be set by getMeterNumberOfRecords.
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
        if(data != null) {
            // This reply has one more leading byte than a next-record reply. The checksum is bytes
            // length−3 to length−2 and covers from byte 4 to just before it, and the record text
            // starts at byte 3, so its character 1 is the first checksummed byte.
            byte[] crcData = new byte[data.length - 3];
            System.arraycopy(data, 2, crcData, 0, data.length - 3);
            if(crcData != null && isValidCRC(crcData) == true) {
                LOGGER.info("Got " + data.length + " bytes");
                byte[] recordBytes = new byte[data.length - 3];
                System.arraycopy(data, 3, recordBytes, 0, data.length - 3);
                result = new GoGlucoseRecord(recordBytes);
            }
        }
        return result;
    }

    private GoGlucoseRecord getMeterNextGlucoseRecord() {
        GoGlucoseRecord result = null;
        LOGGER.info("getMeterNextGlucoseRecord");
        sendRequesttoDevice(HEX_6);
        byte[] data = readLine();
        if(data != null) {
            // The checksum is again bytes length−3 to length−2, now covering from byte 3, and the
            // record text starts at byte 2, keeping the same layout relative to the record as the
            // first reply.
            byte[] crcData = new byte[data.length - 2];
            System.arraycopy(data, 1, crcData, 0, data.length - 2);
            if(isValidCRC(crcData) == true) {
            LOGGER.info("Got " + data.length + " bytes");
            byte[] recordBytes = new byte[data.length - 2];
            System.arraycopy(data, 2, recordBytes, 0, data.length - 2);
            result = new GoGlucoseRecord(recordBytes);
            }
        }
        return result;
    }

    private boolean isValidCRC(byte [] data){
        boolean valid = false;

        // Needs at least four bytes. The last two characters are the received checksum, which is
        // compared case-insensitively with the computed two-digit hex.
        String recvCRC = (new String(data)).substring(data.length-2, data.length);

        // The buffer is two bytes longer than the copied span; its trailing zero bytes leave the
        // XOR unchanged.
        byte [] crcData = new byte[data.length-2];

        System.arraycopy(data, 2, crcData, 0, data.length - 4);
        String calcCRC = calculateGoCRC(crcData);

        if(!calcCRC.equalsIgnoreCase(recvCRC)) {
            LOGGER.info("CRC Check Failed!");
        } else {
            LOGGER.info("CRC Check Passed!");
            LOGGER.info("recvCRC = " + recvCRC);
            LOGGER.info("calcCRC = " + calcCRC);
            valid = true;
        }

        return valid;
    }

    /**
     * XOR of every byte, starting from a fixed seed, rendered as two hex digits; isValidCRC
     * compares it case-insensitively with the two received characters.
     */
    private String calculateGoCRC(byte [] data){
        byte [] crc = new byte[1];
        crc[0] = 0x6e;

        for(int i = 0 ; i < data.length ; ++i) {
            crc[0] = (byte) (data[i] ^ crc[0]);
        }
        // Masking with 0xFF keeps a negative byte from sign-extending, so 0x9a formats as "9a" and
        // not as eight digits.
        return String.format("%02x", crc[0] & 0xFF);
    }

    private byte[] readLine() {
        // Chunks are joined until a read times out with null. A result of zero or one byte becomes
        // null, so callers that use the reply must check for null.
        byte[] result = new byte[0];
        byte[] chunk = readDataFromSerialPort(GOTIMEOUT);
        while(chunk != null) {
            byte[] tmp = result;
            result = new byte[tmp.length + chunk.length];
            System.arraycopy(tmp, 0, result, 0, tmp.length);
            System.arraycopy(chunk, 0, result, tmp.length, chunk.length);

            chunk = readDataFromSerialPort(GOTIMEOUT);

        }
        if(result == null || result.length <= 1) {
            result = null;
        }
        return result;
    }

    /**
     * The record text is parsed by fixed positions. Character 0 is skipped, 1–4 hold the glucose
     * value, 5–6 the hour and 7–8 the minute, then come day, month, two-digit year at 13–14, and
     * flag hex at 15–16; seconds are always 0.
     */
    private class GoGlucoseRecord {

        private boolean validRecord = true;
        private int glucoseValue;
        private String dateTime;
        private String note;

        GoGlucoseRecord(byte[] data) {
            int hour;
            int minutes;
            int seconds;
            int day;
            int month;
            int year;

            // parse the data
            String resultString = new String(data);
            LOGGER.info("Glucose Record: " + resultString);

            // parse glucose value
            glucoseValue = Integer.parseInt(resultString.substring(1,5));
            // Out-of-range values are replaced by the meter-wide low or high markers; only the
            // flag check below marks a record invalid.
            glucoseValue = validateGlucoseValue(glucoseValue);

            // parse date and time
            hour = Integer.parseInt(resultString.substring(5,7));
            minutes = Integer.parseInt(resultString.substring(7,9));
                                    // 9-10 day
                                    // 11-12 month
            seconds = 0;
            // The two-digit year is offset by 2000, and the month is shifted down by one because
            // Calendar months start at 0.
            year = Integer.parseInt(resultString.substring(13, 15)) + 2000;
            month = Integer.parseInt(resultString.substring(11, 13)) - 1;
            day = Integer.parseInt(resultString.substring(9, 11));

            Calendar cal = new GregorianCalendar();
            cal.set(year, month, day, hour, minutes, seconds);
            cal.setTimeZone(TimeZone.getTimeZone("GMT"));
            // Formatted through a GMT calendar, in the same pattern
            // getAllRecordsFromDeviceAfterDateTime parses when comparing against its cutoff.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            sdf.setCalendar(cal);
            dateTime = sdf.format(cal.getTime());

            String ctlSolution = resultString.substring(15, 17);
            // The flag field is read as hex; a set control-solution bit clears validRecord, and
            // the download methods then skip the record.
            note = parseGlucoseResultCommentField(Integer.parseInt(ctlSolution, 16));
            parseGlucoseResultControlSolutionField(Integer.parseInt(ctlSolution, 16));
        }

        String getDateTime() {
            return dateTime;
        }

        int getValue() {
            return glucoseValue;
        }

        String getNote() {
            return note;
        }

        boolean validRecord() {
            return validRecord;
        }

        private int validateGlucoseValue(int gValue) {
            if (gValue < GO_LO_GLUCOSE_VALUE_RESULT) {
                // below lower range
                gValue = BmdtMeter.LOW_GLUCOSE_VALUE;
            } else if (gValue > GO_HI_GLUCOSE_VALUE_RESULT) {
                // above upper range
                gValue = BmdtMeter.HIGH_GLUCOSE_VALUE;
            } else if ((gValue >= GO_LO_GLUCOSE_VALUE_RESULT) &&
                    (gValue <= GO_HI_GLUCOSE_VALUE_RESULT)) {
                // do nothing, value is valid
            } else {
                // do not include this record
                validRecord = false;
                gValue = BmdtMeter.ERROR_GLUCOSE_VALUE;
            }
            return gValue;
        }

        private String parseGlucoseResultCommentField(int commentFlag) {
            String temp = "";

            return temp;
        }

        private void parseGlucoseResultControlSolutionField(int ctrlSolutionFlag) {
            // Only the control-solution bit is tested. The low, high, temperature and unset-date
            // bits do not affect validity.
            if ((ctrlSolutionFlag & GO_CONTROL_SOLUTION) != 0) {
                validRecord = false;
            }
        }

    }



}
