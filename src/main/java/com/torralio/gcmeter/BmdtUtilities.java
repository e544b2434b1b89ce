package com.torralio.gcmeter;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;
import java.util.logging.Logger;

/**
 * Helper functions for hex conversion, checksums and glucose record dates.
 */
class BmdtUtilities{
    private static final Logger LOGGER = Logger.getLogger(BmdtUtilities.class
            .getName());

    /**
     * Convert String to HexString Format
     */
    static String convertStringToHex(String str) {
        // Each char becomes hex with no zero padding, so a char below 0x10 gives one digit ('\n'
        // gives "a").
        char[] chars = str.toCharArray();
        StringBuffer hex = new StringBuffer();
        for (int i = 0; i < chars.length; i++) {
            hex.append(Integer.toHexString(chars[i]));
        }
        return hex.toString();
    }

    /**
     * Function to print the buffer contents in hex, starting a new line
     * at the end of each frame that begins with 0x02.
     */
    static void printBufferContents(byte[] contents, int numBytes) {
        StringBuilder sb = new StringBuilder();
        sb.append("Num Bytes Dumping :" + numBytes + "\n");

        // With zero bytes nothing is logged at all, not even the count line.
        if (numBytes != 0) {
            // CR is the index just past the current frame; a 0x02 before CR is data inside the
            // frame, not a new start.
            int CR = 0;
            for (int i = 0; i < numBytes; i++) {
                if ((CR <= i) &&  (contents[i] == (byte) 0x02) && (i + 1 < numBytes)){
                    // the byte after the start byte holds the frame length; a start byte that
                    // ends the buffer has none
                    CR += contents[i+1];
                }
                sb.append(String.format("%02X", contents[i]));
                if (CR - 1 == i) {
                    sb.append("\n");
                }
            }
            LOGGER.info(sb.toString());
        }
    }

    /**
     * Function to print the buffer contents as ASCII text
     */
    static void printBufferContentsASCII(byte[] data) {
        StringBuilder sb = new StringBuilder(data.length);
        for (int i=0; i<data.length; i++) {
            // Any byte of 0x80 or above is negative as a Java byte and is rejected rather than
            // printed.
            if (data[i] < 0) throw new IllegalArgumentException();
            sb.append((char)data[i]);
        }
        LOGGER.info(sb.toString());
    }

    /**
     * Convert Hex string to byte array
     */
    static byte[] hexStringToByteArray(String s) {
        int len = s.length();
        byte[] data = new byte[len / 2];
        // Reads the string in pairs, so it needs an even length; "1F" gives one byte of 31.
        for (int i = 0; i < len; i += 2) {
            data[i / 2] = (byte) ((Character.digit(s.charAt(i), 16) << 4) + Character
                    .digit(s.charAt(i + 1), 16));
        }
        return data;
    }

    /**
     * Convert Hex string to Ascii format data.
     */
    static String convertHexToString(String hex) {
        StringBuilder sb = new StringBuilder();
        // Stopping one short of the length drops a trailing odd digit instead of failing in
        // substring.
        for (int i = 0; i < hex.length() - 1; i += 2) {
            String output = hex.substring(i, (i + 2));
            int decimal = Integer.parseInt(output, 16);
            sb.append((char) decimal);
        }
        return (sb.toString());
    }

    /**
     * Fletcher checksum algorithm
     */
    static int fletcherCalculateCRC(byte[] data, int len) {
        int c0, c1;
        int i;
        int index = 0;
        int tlen = 0;
        int frame_len = len;

        // Both sums start at 0xFFFF, and data is taken in blocks of at most 360 bytes so that int
        // sums are folded before they can overflow.
        for (c0 = c1 = 0xFFFF; frame_len > 0;
             frame_len -= tlen) {
            tlen = frame_len > 360 ? 360 : frame_len;

            for (i = 0; i < tlen; i++) {
                // Bytes are added as signed Java bytes, so 0xFF adds -1.
                c0 += data[index++];
                c1 += c0;
            }

            // Folds the carry back into 16 bits: 0x10003 becomes 0x0004.
            c0 = (c0 & 0xFFFF) + (c0 >> 16);
            c1 = (c1 & 0xFFFF) + (c1 >> 16);
        }
        // A block fold can leave a value just over 0xFFFF; this second fold brings it back to 16
        // bits.
        c0 = (c0 & 0xFFFF) + (c0 >> 16);
        c1 = (c1 & 0xFFFF) + (c1 >> 16);

        return c0;
    }

    /**
     * Fletcher-style checksum for the Freestyle meter: the first sum is
     * reduced by the number of times it rolled over between blocks.
     * The data is treated as 8-bit values.
     */
    static int fletcherCalculateCRCForFreestyle(byte[] data, int len) {
        int c0, c1;
        int i;
        int index = 0;
        int tlen = 0;
        int numberOfRollover = 0;

        int frame_len = len;
        int old_c0 = 0;

        for (c0 = c1 = 0xFFFF; frame_len > 0;
             frame_len -= tlen) {
            tlen = frame_len > 360 ? 360 : frame_len;

            for (i = 0; i < tlen; i++) {
                c0 += data[index++];
                c1 += c0;
            }

            c0 = (c0 & 0xFFFF) + (c0 >> 16);
            c1 = (c1 & 0xFFFF) + (c1 >> 16);

            // old_c0 starts at 0, so the first block is never counted as a rollover.
            if(old_c0 > c0) {
                numberOfRollover++;
            }
            old_c0 = c0;
        }
        c0 = (c0 & 0xFFFF) + (c0 >> 16);
        c1 = (c1 & 0xFFFF) + (c1 >> 16);

        return (c0 - numberOfRollover);
    }

    /**
     * Function to convert the date from "yyyyMMddHHmm"
     * format into "yyyy-MM-dd HH:mm:ss"
     */
    static String convertDateFromYYYYMMDDHHMM(String fromDate) {
        int year = Integer.parseInt(fromDate.substring(0, 4));
        // Calendar months run from 0, so "01" becomes 0.
        int month = Integer.parseInt(fromDate.substring(4, 6)) - 1;
        int day = Integer.parseInt(fromDate.substring(6, 8));
        int hour = Integer.parseInt(fromDate.substring(8, 10));
        int minutes = Integer.parseInt(fromDate.substring(10, 12));
        int seconds = 0;

        Calendar cal = new GregorianCalendar();
        cal.set(year, month, day, hour, minutes, seconds);
        // sdf uses cal and so its GMT zone; the output keeps the same fields, with seconds always
        // 00.
        cal.setTimeZone(TimeZone.getTimeZone("GMT"));

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        sdf.setCalendar(cal);
        return (sdf.format(cal.getTime()));
    }

    /**
     * Function to calculate the 1-byte checksum
     */
    static String calculate1ByteChecksum(byte[] b, int len) {
        byte lcrsum = 0;
        int i;
        for (i = 0; i < len; i++) {
            lcrsum += b[i];
        }
        // The byte sum wraps modulo 256; it is returned as two lowercase hex digits, so 0x10F
        // gives "0f".
        String checksumStr = Integer.toHexString(lcrsum & 0xFF);
        if (checksumStr.length() == 1) {
            checksumStr = "0" + checksumStr;
        }
        return checksumStr;
    }

    /**
     * Function to parse the received array of records
     * which have same time stamp.
     */
    static void parseRecordsForIdenticalDateTime(BmdtGlucoseRecord[] grArray) {
        // Only adjacent records with equal dates form a run; each later one is compared with the
        // run's first, unchanged record.
        for (int i = 0; i < grArray.length; ) {
            BmdtGlucoseRecord glucoseRecord = grArray[i];
            int j = i + 1;
            while (j <= (grArray.length - 1)) {
                BmdtGlucoseRecord nextGlucoseRecord = grArray[j];
                if (glucoseRecord.getDate().equals(nextGlucoseRecord.getDate())) {
                    int diff = j - i;
                    // The k-th repeat moves forward k seconds: three records at 10:00:00 become
                    // 10:00:00, 10:00:01 and 10:00:02. A date that cannot be parsed leaves null in
                    // the array.
                    BmdtGlucoseRecord replacedGlucoseRecord = updateGlucoseRecordDate(nextGlucoseRecord, diff);
                    grArray[j] = replacedGlucoseRecord;
                    ++j;
                } else {
                    break;
                }
            }
            i = j;
        }
    }

    /**
     * Returns a copy of the record with its date moved forward by the given
     * number of seconds, or null if the date cannot be parsed.
     */
    private static BmdtGlucoseRecord updateGlucoseRecordDate(BmdtGlucoseRecord glucoseRecord, int seconds) {
        BmdtGlucoseRecord record;
        SimpleDateFormat dateFormat = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss");
        String body;

        try {
            long time = dateFormat.parse(glucoseRecord.getDate()).getTime();
            // Parse and format both use the default time zone, so only the seconds change.
            Date date = new Date(time + (seconds * 1000));
            body = dateFormat.format(date);
        } catch (Exception ignored) {
            return null;
        }
        record = new BmdtGlucoseRecord(body, glucoseRecord.getValue(), glucoseRecord.getComment());
        return record;
    }
}
