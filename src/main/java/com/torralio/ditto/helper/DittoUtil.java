package com.torralio.ditto.helper;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.torralio.ditto.R;
import com.torralio.ditto.glucose.GraphValue;
import com.torralio.ditto.profile.User;

import java.net.MalformedURLException;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

/**
 * Shared helpers. The selected graph period (mode and anchor date) is process-wide state shared
 * by the graph screens. Dates are stored as "yyyy-MM-dd HH:mm:ss" text, so the period bounds
 * dateParamFrom and dateParamTo are in that form, compared with string BETWEEN.
 */
public class DittoUtil {

	public static String dateParamFrom, dateParamTo;
	public static User glucoseRanges = new User();

	private static String user, userID, refurl;
	/** 1 day, 2 week, 3 month. */
	private static int CAL_SELECTED = 1;
	private static Calendar selected = Calendar.getInstance();
	private static String selectedFrom, selectedTo;

	private static final String DAY = "yyyy-MM-dd";
	private static final String STORED = "yyyy-MM-dd HH:mm:ss";

	public static void setUser(String user) {
		DittoUtil.user = user;
	}

	public static void setUserID(String userId) {
		DittoUtil.userID = userId;
	}

	public static String getUserID() {
		return userID;
	}

	public static int getCAL_SELECTED() {
		return CAL_SELECTED;
	}

	public static void setCAL_SELECTED(int mode) {
		CAL_SELECTED = mode;
	}

	public static String getCurrentDateStr() {
		return format(DAY, new Date(), null);
	}

	public static void setCurrentSelectedDate(String date) {
		selected.setTime(stringToDate(date));
	}

	public static String getCurrentSelectedDate() {
		return format(DAY, selected.getTime(), null);
	}

	public static String getCurrentSelectedDateFrom() {
		return selectedFrom;
	}

	public static String getCurrentSelectedDateTO() {
		return selectedTo;
	}

	/** val 1 moves the anchor to the next day, 2 to the day before, 3 keeps it. */
	public static String getDayMinusDay(int val) {
		move(Calendar.DAY_OF_MONTH, val);
		setPeriod(1);
		return format("EEE, MMM dd, yyyy", selected.getTime(), null);
	}

	public static String getDayMinusWeek(int val) {
		move(Calendar.WEEK_OF_YEAR, val);
		setPeriod(2);
		return format("MMM dd", stringToDate(selectedFrom), null) + " - "
				+ format("MMM dd, yyyy", stringToDate(selectedTo), null);
	}

	public static String getDayMinusMonth(int val) {
		move(Calendar.MONTH, val);
		setPeriod(3);
		return format("MMMM yyyy", selected.getTime(), null);
	}

	private static void move(int field, int val) {
		if (val == 1) {
			selected.add(field, 1);
		} else if (val == 2) {
			selected.add(field, -1);
		}
	}

	/** The selected day; the week from Sunday to Saturday; the month from its first day to its last. */
	private static void setPeriod(int mode) {
		Calendar from = (Calendar) selected.clone();
		Calendar to = (Calendar) selected.clone();
		if (mode == 2) {
			from.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
			to.setTime(from.getTime());
			to.add(Calendar.DAY_OF_MONTH, 6);
		} else if (mode == 3) {
			from.set(Calendar.DAY_OF_MONTH, 1);
			to.set(Calendar.DAY_OF_MONTH, to.getActualMaximum(Calendar.DAY_OF_MONTH));
		}
		selectedFrom = format(DAY, from.getTime(), null);
		selectedTo = format(DAY, to.getTime(), null);
	}

	public static void setDateTimeGraph(int optionsDay) {
		setPeriod(optionsDay);
		dateParamFrom = selectedFrom + " 00:00:00";
		dateParamTo = selectedTo + " 23:59:59";
	}

	public static String getFormattedDate(String srcFormat, String destFormat, String value, String timeZone) {
		return format(destFormat, getDateFromString(value, srcFormat), timeZone);
	}

	public static String getFormattedDate(String srcFormat, String destFormat, Date value, String timeZone) {
		return format(destFormat, value, timeZone);
	}

	private static String format(String pattern, Date value, String timeZone) {
		SimpleDateFormat sdf = new SimpleDateFormat(pattern, Locale.US);
		if (timeZone != null) {
			sdf.setTimeZone(TimeZone.getTimeZone(timeZone));
		}
		return sdf.format(value);
	}

	/** Parses leniently; text that does not parse gives the current time. */
	public static Date getDateFromString(String date, String format) {
		try {
			return new SimpleDateFormat(format, Locale.US).parse(date);
		} catch (ParseException e) {
			return new Date();
		}
	}

	public static Date stringToDate(String date) {
		return getDateFromString(date, DAY);
	}

	public static Date stringToDate2(String dateTime) {
		return getDateFromString(dateTime, STORED);
	}

	/** The time of day of dateTime on the reference day that getGraphDate uses. */
	public static Date getGraphDate2(Date dateTime) {
		return getDateFromString(format("HH:mm:ss", dateTime, null), "HH:mm:ss");
	}

	/** A time of day such as "6 AM" on the reference day. */
	public static Date getGraphDate(String timeOfDay) {
		return getDateFromString(timeOfDay, "h a");
	}

	/** An end earlier than its begin lies on the next day. */
	public static Date checkPMtoAM(Date begin, Date end) {
		if (end.after(begin)) {
			return end;
		}
		return new Date(end.getTime() + 24L * 60 * 60 * 1000);
	}

	/** Calendar.DAY_OF_WEEK, 1 for Sunday to 7 for Saturday. */
	public static int getDayIndex(String dateTime) {
		return getDayIndexWithDateOnly(dateTime, STORED);
	}

	public static int getDayIndexWithDateOnly(String date, String format) {
		Calendar c = Calendar.getInstance();
		c.setTime(getDateFromString(date, format));
		return c.get(Calendar.DAY_OF_WEEK);
	}

	/** Days in from..to, both included, that fall on dayOfWeek; 0 counts every day. */
	public static int getNoOfWeekDaysBetweenDates(String from, String to, int dayOfWeek) {
		int count = 0;
		Calendar c = Calendar.getInstance();
		c.setTime(stringToDate(from));
		Date end = stringToDate(to);
		while (!c.getTime().after(end)) {
			if (dayOfWeek == 0 || c.get(Calendar.DAY_OF_WEEK) == dayOfWeek) {
				count++;
			}
			c.add(Calendar.DAY_OF_MONTH, 1);
		}
		return count;
	}

	public static int getTotalNoOfDaysBetweenDates(String from, String to) {
		return getNoOfWeekDaysBetweenDates(from, to, 0);
	}

	public static String getTimeZone() {
		return TimeZone.getDefault().getID();
	}

	public static ContentValues setTimeZone(ContentValues values, String key) {
		values.put(key, getTimeZone());
		return values;
	}

	/**
	 * Glucose statistics of the user's readings in the selected period: average, lowest and
	 * highest, tests (per day for a week or month), and the shares below, in and above the
	 * user's range. HI (9999) and LO (-9999) count as above and below but not in the values.
	 */
	public static GraphValue getGraph1Values(DBOpenHelper helper, GraphValue gv) {
		SQLiteDatabase db = helper.getReadableDatabase();
		glucoseRanges = readGlucoseRanges(db);
		int low = Integer.parseInt(glucoseRanges.beforeMealLow);
		int high = Integer.parseInt(glucoseRanges.afterMealHigh);
		Cursor c = db.query("Glucose_Data", new String[]{"gcLevel"},
				"rStatus = ? and email = ? and gcDateTime between ? and ?",
				new String[]{"0", user, dateParamFrom, dateParamTo}, null, null, null);
		int count = 0, below = 0, above = 0, measured = 0, sum = 0, lowest = 0, highest = 0;
		while (c.moveToNext()) {
			// A decimal (mmol/L) level counts rounded.
			int level = Math.round(Float.parseFloat(c.getString(0)));
			count++;
			if (level < low) {
				below++;
			} else if (level > high) {
				above++;
			}
			if (level != 9999 && level != -9999) {
				sum += level;
				lowest = measured == 0 ? level : Math.min(lowest, level);
				highest = measured == 0 ? level : Math.max(highest, level);
				measured++;
			}
		}
		c.close();

		gv.setLow(lowest);
		gv.setAbove(highest);
		gv.setTotaltest(CAL_SELECTED == 1 ? count
				: Math.round((float) count / getTotalNoOfDaysBetweenDates(dateParamFrom, dateParamTo)));
		if (measured == 0) {
			gv.setAvg("--");
		} else {
			int avg = Math.round((float) sum / measured);
			gv.setAvg(Integer.toString(avg));
			gv.setRange(avg < low ? 1 : avg > high ? 3 : 2);
		}
		if (count > 0) {
			gv.setBrTextVal(Math.round(100f * below / count));
			gv.setArTextVal(Math.round(100f * above / count));
			gv.setIrTextVal(100 - gv.getBrTextVal() - gv.getArTextVal());
		}
		gv.setBrVal(gv.getBrTextVal());
		gv.setIrVal(gv.getIrTextVal());
		gv.setArVal(gv.getArTextVal());
		return gv;
	}

	/** The user's glucose range; 130/70/180/70 when none is saved, and 0 for a blank limit. */
	private static User readGlucoseRanges(SQLiteDatabase db) {
		User ranges = new User();
		Cursor c = db.query("profile_user_glucoseRange",
				new String[]{"beforeMealHigh", "beforeMealLow", "afterMealHigh", "afterMealLow"},
				"userID = ?", new String[]{String.valueOf(userID)}, null, null, null);
		if (c.moveToLast()) {
			ranges.beforeMealHigh = orZero(c.getString(0));
			ranges.beforeMealLow = orZero(c.getString(1));
			ranges.afterMealHigh = orZero(c.getString(2));
			ranges.afterMealLow = orZero(c.getString(3));
		}
		c.close();
		return ranges;
	}

	private static String orZero(String value) {
		return value == null || value.equals("") ? "0" : value;
	}

	/** Average daily carbs of the user's meals over the days of the selected period. */
	public static GraphValue getGraph2Values(DBOpenHelper helper, GraphValue gv) {
		Cursor c = helper.getReadableDatabase().rawQuery(
				"select total(totalCarbs) from Meals where mealDateTime between ? and ? and isDeleted=0 and userID=?",
				new String[]{dateParamFrom, dateParamTo, String.valueOf(userID)});
		c.moveToFirst();
		gv.setGraph2TextVal(Math.round(c.getFloat(0) / getTotalNoOfDaysBetweenDates(dateParamFrom, dateParamTo)));
		c.close();
		return gv;
	}

	/** The user's daily carbs target: the sum of the meal targets, 180 g when none is saved. */
	public static int ReadMealRanges(DBOpenHelper helper) {
		Cursor c = helper.getReadableDatabase().rawQuery(
				"select total(breakfastCarb)+total(lunchCarb)+total(dinnerCarb)+total(snack1Carb)+total(snack2Carb)"
						+ "+total(snack3Carb)+total(snack4Carb)+total(snack5Carb)+total(snack6Carb), count(*)"
						+ " from profile_user_mealTarget where userID=?", new String[]{String.valueOf(userID)});
		c.moveToFirst();
		int target = c.getInt(1) == 0 ? 180 : Math.round(c.getFloat(0));
		c.close();
		return target;
	}

	public static String getValueForOne(float divisor, String value) {
		return Float.toString(number(value) / divisor);
	}

	public static String getFloatValueUptoTwo(float multiplier, String value) {
		return String.format(Locale.US, "%.2f", number(value) * multiplier);
	}

	public static String getFloatValue(float multiplier, String value) {
		return Float.toString(number(value) * multiplier);
	}

	private static float number(String value) {
		return value == null || value.trim().equals("") ? 0 : Float.parseFloat(value.trim());
	}

	public static String stripNonDigits(String s) {
		return s.replaceAll("[^0-9]", "");
	}

	/** meter_N, the drawable SelectMeter shows for model id N; 0 for an unknown model. */
	public static int getMeterImage(int modelId) {
		try {
			return R.drawable.class.getField("meter_" + modelId).getInt(null);
		} catch (Exception e) {
			return 0;
		}
	}

	public static int getActivtyImage(int activityName) {
		return R.drawable.walk_icon;
	}

	public static boolean hasActiveInternetConnection(Context c) {
		ConnectivityManager cm = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/** An id of this install, made once and kept in the "Ditto" preferences. */
	public static String getUUID(Context c) {
		SharedPreferences prefs = c.getSharedPreferences("Ditto", Context.MODE_PRIVATE);
		String uuid = prefs.getString("UUID", null);
		if (uuid == null) {
			uuid = UUID.randomUUID().toString();
			prefs.edit().putString("UUID", uuid).commit();
		}
		return uuid;
	}

	/** No signing service is in the app, so the URL is used as it is. */
	public static URL getSignedURL(String url) {
		try {
			return new URL(url);
		} catch (MalformedURLException e) {
			throw new IllegalArgumentException(e);
		}
	}

	public static void setRefurl(String url) {
		refurl = url;
	}

	public static String getRefurl() {
		return refurl;
	}
}
