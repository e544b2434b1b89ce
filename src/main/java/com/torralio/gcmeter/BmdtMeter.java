/*
 * Shared constants for the meter code: unit strings and codes, meal event and entry types, date
 * format patterns, model names, manufacturer and model ids, and sentinel glucose values. The class
 * has no state or methods, and other classes read the fields directly. For example, the meter
 * reader maps out-of-range readings to the sentinels here, and the meter data maps the unit
 * strings to the unit codes.
 */
package com.torralio.gcmeter;

/**
 * Definitions of constants and types common to all meters
 * 
 */
public class BmdtMeter{
	/**
	 * The meter data compares its stored unit string against these two to derive the numeric unit
	 * code.
	 */
	public static final String GCUNIT_MG_DL_STR="mg/dL";
	public static final String GCUNIT_MMOL_STR="mmoL";
	public static final String GCEVENTTYPE_AFTERMEAL_STRING="After Meal";
	public static final String GCEVENTTYPE_BEFOREMEAL_STRING="Before Meal";
	/**
	 * A random reading carries an empty event label, and the meter reader gives every record this
	 * label.
	 */
	public static final String GCEVENTTYPE_RANDOM_STRING="";
	public static final String DATEFORMAT_US="mm/dd/yy";
	public static final String DATEFORMAT_US_HHMM="MM/dd/yy HH:mm";
	public static final String DATEFORMAT_US_HHMMSS="MM/dd/yy HH:mm:ss";
	public static final String DATEFORMAT_EU="dd/mm/yy";
	public static final String DATEFORMAT_EU_HHMM="dd/MM/yy HH:mm";
	public static final String DATEFORMAT_EU_HHMMSS="dd/MM/yy HH:mm:ss";
	public static final String DATEFORMAT_DAY_MONTH="dd/mm";
	public static final String DATEFORMAT_MONTH_DAY="mm/dd";
	/**
	 * Matches the year-first layout, with seconds, that the meter reader builds for each record's
	 * time.
	 */
	public static final String DATEFORMAT_UNIVERSAL="yyyy-MM-dd HH:mm:ss";
	public static final String BMDT_ULTRA2 = "Ultra2";
	public static final String BMDT_ULTRAMINI = "UltraMini";
	public static final String BMDT_FREESTYE = "Freestyle";
	public static final String BMDT_FREESTYE_LITE = "FreestyleLite";
	public static final String BMDT_ONETOUCH_PROFILE = "OneTouchProfile";
	public static final String BMDT_GLUCOCARD01 = "Glucocard01";
	public static final String BMDT_RELION_CONFIRM = "Confirm";
	public static final String BMDT_RELION_PRIME = "Prime";
	public static final String BMDT_FREESTYE_FREEDOM_LITE = "FreestyleFreedomLite";
	public static final String BMDT_ACCUCHEK_NANO = "AccuchekNano";
	public static final String BMDT_CONTOUR = "Contour";
	public static final String BMDT_CONTOUR_NEXT_EZ = "ContourNextEZ";	
	/**
	 * A reading of -1 is dropped by the reader, while 9999 and -9999 replace values above or below
	 * the meter's range and are kept.
	 */
	public static final int ERROR_GLUCOSE_VALUE=-1;
	public static final int INVALID_GLUCOSE_VALUE=-1000;
	public static final int HIGH_GLUCOSE_VALUE=9999;
	public static final int LOW_GLUCOSE_VALUE=-9999;
	/**
	 * 0 is also what the meter data returns when its unit string matches neither unit string.
	 */
	public static final int GCUNIT_MG_DL = 0;
	public static final int GCUNIT_MMOL = 1;
	public static final int MFGID_LIFESCAN = 0;
	public static final int MFGID_ARKRAY = 1;
	public static final int MFGID_ROCHE = 2;
	public static final int MFGID_ABBOT = 3;	
	public static final int MFGID_BAYER = 4;
	public static final int MFGID_RELION = 5;
	/**
	 * Model ids fall in groups based on multiples of ten, and each group is numbered up from its
	 * base.
	 */
	public static final int MODELID_ULTRA2 = 0;
	public static final int MODELID_ULTRAMINI = 1;
	public static final int MODELID_NANO = 20;
	public static final int MODELID_FREESTYE = 30;
	public static final int MODELID_FREESTYE_LITE = 31;
	public static final int MODELID_FREESTYE_FREEDOM_LITE = 32;
	public static final int MODELID_CONTOUR = 40;
	public static final int MODELID_CONTOUR_NEXT_EZ = 41;
	public static final int MODELID_GLUCOCARD01 = 10;
	public static final int MODELID_CONFIRM = 11;
	public static final int MODELID_PRIME = 12;
	public static final int GCEVENTTYPE_RANDOM=0;
	public static final int GCEVENTTYPE_BEFOREMEAL=1;
	public static final int GCEVENTTYPE_AFTERMEAL=2;
	public static final int GCENTRYTYPE_METER = 0 ;
	public static final int GCENTRYTYPE_MANUAL = 1;
	public static final int GCENTRYTYPE_CLOUD = 2;
		
}
