/*
 * Shows a user's meal carbohydrates for a chosen day, week or month as a bar chart with a
 * per-meal-type summary, followed by a list of the logged meals grouped by day. Every period
 * switch, arrow tap or date tap goes through setDate. setDate gets the new date label from
 * DittoUtil, fills the chart from the meal_user and meal_foodItem tables, then rebuilds the list
 * from the Meals, Meal_Food_Items and Foods tables. The selected mode, the selected date and the
 * query bounds dateParamFrom and dateParamTo are shared state held in DittoUtil, and setDate
 * always calls DittoUtil.setDateTimeGraph before any query reads those bounds. Long-pressing a
 * meal offers editing in EditMeal or a soft delete, after which a background task pushes meals to
 * the server.
 */
package com.torralio.ditto.foodevent;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torralio.ditto.R;
import com.torralio.ditto.glucose.DashBoard;
import com.torralio.ditto.glucose.GraphValue;
import com.torralio.ditto.glucose.HeaderListViewNoSticky;
import com.torralio.ditto.glucose.LogBook;
import com.torralio.ditto.glucose.SectionAdapter;
import com.torralio.ditto.helper.DBOpenHelper;
import com.torralio.ditto.helper.DittoUtil;
import com.torralio.ditto.newfoodevent.EditMeal;
import com.torralio.ditto.newfoodevent.MealEvent;
import com.torralio.ditto.sync.server.SyncMealNew;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The activity is its own click listener; onClick routes every button, arrow and date tap
 * registered in init and onCreate.
 */
public class MealGraph extends Activity implements View.OnClickListener {

	private TextView texttype;
	private SharedPreferences prefrence;
	private LinearLayout layoutList;
	private TextView textBreakfast;
	private TextView textLunch;
	private TextView textDinner;
	private TextView textSnack;
	private Button textViewDay;
	private Button textViewWeek;
	private Button textViewMonth;
	private TextView textViewDate;
	private TextView textViewTarget;
	private TextView textViewCarbs;
	private TextView textViewCarbsDaysDaily;

	private LinearLayout bar1;
	private LinearLayout bar2;
	private LinearLayout bar3;
	private LinearLayout bar4;
	private LinearLayout bar5;
	private LinearLayout bar6;
	private LinearLayout bar7;
	private LinearLayout bar1Weight;
	private LinearLayout bar2Weight;
	private LinearLayout bar3Weight;
	private LinearLayout bar4Weight;
	private LinearLayout bar5Weight;
	private LinearLayout bar6Weight;
	private LinearLayout bar7Weight;
	private TextView bar1Text;
	private TextView bar2Text;
	private TextView bar3Text;
	private TextView bar4Text;
	private TextView bar5Text;
	private TextView bar6Text;
	private TextView bar7Text;

	private TextView bar1Head;
	private TextView bar2Head;
	private TextView bar3Head;
	private TextView bar4Head;
	private TextView bar5Head;
	private TextView bar6Head;
	private TextView bar7Head;
	private Button btnSave;
	private Button btnCancel;

	ImageView imageViewBack;
	ImageView imageViewNext;
	ImageView imageMeal;

	/**
	 * Loaded from assets in onCreate before init and setHeader run, because both apply it to their
	 * views.
	 */
	private Typeface tf;
	AlertDialog alert;

	/**
	 * Snapshot of DittoUtil's selected date and its from/to range, taken once when the screen
	 * opens.
	 */
	String prevoiusCurrentDate;
	String previousFrom;
	String previousTo;

	private String currentFormatedDate;

	LogBook logBook;
	private AlertDialog.Builder dialogBuilder;
	Context context;

	/**
	 * Caption under the carbs figure: the day view shows totals for the day, while the week and
	 * month views show averages.
	 */
	String headDay = "Day's Total";
	String headWeek = "Daily Average";

	/**
	 * Distinct yyyy-MM-dd days of the listed entries, in the order they are first met; a day's
	 * position in this list is its section number and its key in logBookMap.
	 */
	ArrayList dateList;
	/**
	 * Container of the seventh bar; it is hidden in the day view, which uses only six time-of-day
	 * bars.
	 */
	RelativeLayout bar7RelativeLayout;
	/**
	 * Per-meal-type carb totals and counts for the current window; each getGraphValue call
	 * replaces it before anything adds to it.
	 */
	MealGraphPojo mealGraphValues;
	/**
	 * Carb totals per time-of-day range for the day view, filled by getGraphValueDay.
	 */
	MealGraphDay mealGraphDay;
	/**
	 * Seven weekday slots filled by getGraphValueMonthWeek; slot 0 is drawn in the bar headed Su
	 * and slots 1 to 6 in the bars headed M to Sa.
	 */
	List<MealGraphPojo> days;

	DBOpenHelper dbOpenHelper;

	Button btnNewFood;

	/**
	 * Carbs target read through DittoUtil.ReadMealRanges; every bar container uses it as its
	 * weight sum.
	 */
	private float carbs_target;

	/**
	 * Begin and end times of the six day-view ranges, set by SetTimeRanges; getGraphValueDay
	 * treats each begin as inclusive and each end as exclusive.
	 */
	Date nightB, nightE, mornB, mornE, noonB, noonE, noonafB, noonafE;
	Date eveningltB, eveningltE, eveningB, eveningE;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		dbOpenHelper = new DBOpenHelper(this);

		setContentView(R.layout.activity_graph_meal);
		context = this;
		// Customize actionbar
		getActionBar().setBackgroundDrawable(
				new ColorDrawable(getResources().getColor(R.color.btnColor)));
		getActionBar().setDisplayShowHomeEnabled(false);
		getActionBar().setDisplayShowTitleEnabled(false);
		LayoutInflater mInflater = LayoutInflater.from(this);
		View mCustomView = mInflater.inflate(R.layout.custom_actionbar, null);
		TextView mTitleTextView = (TextView) mCustomView
				.findViewById(R.id.textTitle);
		// The font must exist before init() on the next lines, since init applies it to the bar
		// labels and the new-meal button.
		tf = Typeface.createFromAsset(getAssets(), "fonts/MyriadPro-Regular.ttf");
		mTitleTextView.setText("Meals");
		mTitleTextView.setTypeface(tf);
		init();
		mTitleTextView.setTextColor(getResources().getColor(R.color.black));
		btnSave = (Button) mCustomView.findViewById(R.id.btnSave);
		btnCancel = (Button) mCustomView.findViewById(R.id.btnCancel);

		btnSave.setText("");
		btnCancel.setText("");

		btnCancel.setBackgroundResource(R.drawable.backicon);

		getActionBar().setCustomView(mCustomView);
		getActionBar().setDisplayShowCustomEnabled(true);
		btnCancel.setOnClickListener(this);
		
		// Records "Meal" under EVENT in the shared "Ditto" preferences, which are also the source
		// of the user name, id and token used below.
		prefrence = getSharedPreferences("Ditto", Context.MODE_PRIVATE);
		dbOpenHelper = new DBOpenHelper(this);
		SharedPreferences.Editor edit = getSharedPreferences("Ditto",
				Context.MODE_PRIVATE).edit();
		edit.putString("EVENT", "Meal");
		edit.commit();
		
		// Keeps DittoUtil's selected date and range as they were when the screen opened.
		setPreviousDate();
		
		// The list must exist before setHeader, which adds the summary header to its ListView and
		// binds textViewTarget and the other header fields that the lines below and the first draw
		// write to.
		list = new HeaderListViewNoSticky(this);
		layoutList.addView(list);
		setHeader();
		// The stored user name and id are handed to DittoUtil before the first draw, because the
		// chart queries take their user filter from DittoUtil.getUserID().
		String user = prefrence.getString("USERNAME", "");
		String username = prefrence.getString("USERID", "");
		DittoUtil.setUser(user);
		DittoUtil.setUserID(username);

		currentFormatedDate = DittoUtil.getCurrentSelectedDate();
		// The target appears both as the header label and as the bar scale; for example a target
		// of 60 shows "Carbs 60g" and gives each bar container a weight sum of 60.
		int target = DittoUtil.ReadMealRanges(dbOpenHelper);
		carbs_target = target;
		textViewTarget.setText("Carbs " + Integer.toString(target) + "g");
		// Restores the last chosen mode: 1 is day, 2 is week, 3 is month; any other value leaves
		// the chart and the list unfilled on this pass.
		int selectedDay = DittoUtil.getCAL_SELECTED();
		switch (selectedDay) {
		case 1:
			setDaySelected();
			break;
		case 2:
			setWeekSelected();
			break;
		case 3:
			setMonthSelected();
			break;
		}
	}

	/**
	 * Binds the period buttons, the date label, the arrows, the bars and the new-meal button, and
	 * sends their clicks to onClick; Day starts bold until onCreate's mode switch restyles the
	 * buttons.
	 */
	private void init() {
		
		layoutList = (LinearLayout) findViewById(R.id.layoutList);
		textViewDay = (Button) findViewById(R.id.textViewDay);
		textViewWeek = (Button) findViewById(R.id.textViewWeek);
		textViewMonth = (Button) findViewById(R.id.textViewMonth);
		textViewDay.setOnClickListener(this);
		textViewWeek.setOnClickListener(this);
		textViewMonth.setOnClickListener(this);
		textViewDay.setTypeface(null, Typeface.BOLD);
		textViewDate = (TextView) findViewById(R.id.textViewDate);
		textViewDate.setOnClickListener(this);

		bar1Text = (TextView) findViewById(R.id.bar1Text);
		bar1Text.setTypeface(tf);
		bar2Text = (TextView) findViewById(R.id.bar2Text);
		bar2Text.setTypeface(tf);
		bar3Text = (TextView) findViewById(R.id.bar3Text);
		bar3Text.setTypeface(tf);
		bar4Text = (TextView) findViewById(R.id.bar4Text);
		bar4Text.setTypeface(tf);
		bar5Text = (TextView) findViewById(R.id.bar5Text);
		bar5Text.setTypeface(tf);
		bar6Text = (TextView) findViewById(R.id.bar6Text);
		bar6Text.setTypeface(tf);
		bar7Text = (TextView) findViewById(R.id.bar7Text);
		bar7Text.setTypeface(tf);

		bar1Head = (TextView) findViewById(R.id.bar1Head);
		bar1Head.setTypeface(tf);
		bar2Head = (TextView) findViewById(R.id.bar2Head);
		bar2Head.setTypeface(tf);
		bar3Head = (TextView) findViewById(R.id.bar3Head);
		bar3Head.setTypeface(tf);
		bar4Head = (TextView) findViewById(R.id.bar4Head);
		bar4Head.setTypeface(tf);
		bar5Head = (TextView) findViewById(R.id.bar5Head);
		bar5Head.setTypeface(tf);
		bar6Head = (TextView) findViewById(R.id.bar6Head);
		bar6Head.setTypeface(tf);
		bar7Head = (TextView) findViewById(R.id.bar7Head);
		bar7Head.setTypeface(tf);

		bar1 = (LinearLayout) findViewById(R.id.bar1);
		bar2 = (LinearLayout) findViewById(R.id.bar2);
		bar3 = (LinearLayout) findViewById(R.id.bar3);
		bar4 = (LinearLayout) findViewById(R.id.bar4);
		bar5 = (LinearLayout) findViewById(R.id.bar5);
		bar6 = (LinearLayout) findViewById(R.id.bar6);
		bar7 = (LinearLayout) findViewById(R.id.bar7);

		bar1Weight = (LinearLayout) findViewById(R.id.bar1Weight);
		bar2Weight = (LinearLayout) findViewById(R.id.bar2Weight);
		bar3Weight = (LinearLayout) findViewById(R.id.bar3Weight);
		bar4Weight = (LinearLayout) findViewById(R.id.bar4Weight);
		bar5Weight = (LinearLayout) findViewById(R.id.bar5Weight);
		bar6Weight = (LinearLayout) findViewById(R.id.bar6Weight);
		bar7Weight = (LinearLayout) findViewById(R.id.bar7Weight);

		imageViewBack = (ImageView) findViewById(R.id.imageViewBack);
		imageViewNext = (ImageView) findViewById(R.id.imageViewNext);
		imageViewNext.setOnClickListener(this);
		imageViewBack.setOnClickListener(this);
		bar7RelativeLayout = (RelativeLayout) findViewById(R.id.bar7RelativeLayout);
		
		btnNewFood = (Button) findViewById(R.id.btnNewFood);
		btnNewFood.setTypeface(tf);
		btnNewFood.setOnClickListener(this);
	}

	/**
	 * Labels six bars with the time-of-day ranges in the same order getGraphValueDay fills them,
	 * and hides the seventh bar, which the day view never sets.
	 */
	private void setGraphHead1() {
		bar1Head.setText("Night");
		bar2Head.setText("Morn");
		bar3Head.setText("Noon");
		bar4Head.setText("Aft Noon");
		bar5Head.setText("Even");
		bar6Head.setText("Lt. Even");
		bar7Head.setVisibility(View.GONE);
		bar7RelativeLayout.setVisibility(View.GONE);
	}

	/**
	 * Weekday labels for the week and month views; the seventh bar is shown again because it
	 * carries slot 0 of the weekday data.
	 */
	private void setGraphHead2() {
		bar1Head.setText("M");
		bar2Head.setText("T");
		bar3Head.setText("W");
		bar4Head.setText("Th");
		bar5Head.setText("F");
		bar6Head.setText("Sa");
		bar7Head.setText("Su");
		bar7Head.setVisibility(View.VISIBLE);
		bar7RelativeLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * Inflates the summary block (per-meal-type carbs, target, total and caption) as a list
	 * header, so it scrolls together with the meal entries.
	 */
	private void setHeader() {
		ListView listView = list.getListView();
		Drawable dr = getResources().getDrawable(R.drawable.custom_divider);
		listView.setDivider(dr);
		listView.setDividerHeight(2);

		LinearLayout header = (LinearLayout) getLayoutInflater().inflate(
				R.layout.header_graph_meal, listView, false);
		int padding_in_dp = 10;

		header.setPadding(padding_in_dp, padding_in_dp, padding_in_dp, 0);
		textBreakfast = (TextView) header.findViewById(R.id.textBreakfast);
		textBreakfast.setTypeface(tf);
		textLunch = (TextView) header.findViewById(R.id.textLunch);
		textLunch.setTypeface(tf);
		textDinner = (TextView) header.findViewById(R.id.textDinner);
		textDinner.setTypeface(tf);
		textSnack = (TextView) header.findViewById(R.id.textSnack);
		textSnack.setTypeface(tf);

		textViewTarget = (TextView) header.findViewById(R.id.textViewTarget);
		textViewTarget.setTypeface(tf);
		textViewCarbs = (TextView) header.findViewById(R.id.textViewCarbs);
		textViewCarbs.setTypeface(tf);
		textViewCarbsDaysDaily = (TextView) header
				.findViewById(R.id.textViewCarbsDaysDaily);
		textViewCarbsDaysDaily.setTypeface(tf);
		texttype = (TextView) header.findViewById(R.id.texttype);
		texttype.setTypeface(tf);
		// Passing false for isSelectable keeps the header out of the list's item clicks, so only
		// meal rows react to taps and long presses.
		listView.addHeaderView(header, null, false);
	}

	/**
	 * Called once from onCreate; the three values are read from DittoUtil as they stand at that
	 * moment.
	 */
	private void setPreviousDate() {
		prevoiusCurrentDate = DittoUtil.getCurrentSelectedDate();
		previousFrom = DittoUtil.getCurrentSelectedDateFrom();
		previousTo = DittoUtil.getCurrentSelectedDateTO();
		
	}

	/**
	 * Each mode selector bolds its own button, saves the mode in DittoUtil, redraws with
	 * setDate(3) and relabels the bars; the mode must be saved first because setDate reads it back
	 * from DittoUtil.
	 */
	private void setDaySelected() {
		textViewDay.setTypeface(null, Typeface.BOLD);
		textViewWeek.setTypeface(null, Typeface.NORMAL);
		textViewMonth.setTypeface(null, Typeface.NORMAL);
		DittoUtil.setCAL_SELECTED(1);
		setDate(3);
		setGraphHead1();
	}

	private void setWeekSelected() {
		textViewDay.setTypeface(null, Typeface.NORMAL);
		textViewWeek.setTypeface(null, Typeface.BOLD);
		textViewMonth.setTypeface(null, Typeface.NORMAL);
		DittoUtil.setCAL_SELECTED(2);
		setDate(3);
		setGraphHead2();
	}

	private void setMonthSelected() {
		textViewDay.setTypeface(null, Typeface.NORMAL);
		textViewWeek.setTypeface(null, Typeface.NORMAL);
		textViewMonth.setTypeface(null, Typeface.BOLD);
		DittoUtil.setCAL_SELECTED(3);
		setDate(3);
		setGraphHead2();
	}

	/**
	 * Callers pass 3 to redraw at the current selection, 2 from the back arrow and 1 from the
	 * forward arrow; the value goes unchanged to DittoUtil's day, week or month step for the
	 * active mode, and the returned string becomes the date label. The chart is drawn before the
	 * list, because readPersonsDataFromDB uses the bounds that the chart step has just set.
	 */
	public void setDate(int val) {
		String dat = null;
		int optionsDay = DittoUtil.getCAL_SELECTED();
		switch (optionsDay) {
		case 1:
			dat = DittoUtil.getDayMinusDay(val);
			break;
		case 2:
			dat = DittoUtil.getDayMinusWeek(val);
			break;
		case 3:
			dat = DittoUtil.getDayMinusMonth(val);
			break;
		}
		textViewDate.setText(dat);
		switch (optionsDay) {
		case 1:
			// Day mode reloads the time ranges first, because getGraphValueDay compares each meal
			// against them and they are null until SetTimeRanges has run.
			SetTimeRanges();
			setGraphValueDay(optionsDay,dbOpenHelper);
			break;
		default:
			setGraphValueMonthWeek(optionsDay,dbOpenHelper);
			break;

		}
		readPersonsDataFromDB();
		setList();
		
	}

	/**
	 * A new adapter is attached on every redraw; it reads the static logBookMap and dateList, so
	 * readPersonsDataFromDB must run before this method.
	 */
	public void setList(){
		adapter = new LogBookAdapter();
		adapter.notifyDataSetChanged();
		list.setAdapter(adapter);
		
	}
	
	/**
	 * Tapping the date label moves the selection back to today and redraws in the current mode.
	 */
	private void setCurrentDate() {
		currentFormatedDate = DittoUtil.getCurrentDateStr();
		DittoUtil.setCurrentSelectedDate(currentFormatedDate);
		setDate(3);
	}

	/**
	 * Moves forward only while the end of the shown range lies before today, so the view never
	 * steps past the current period; otherwise the tap does nothing.
	 */
	private void setNextDate() {
		Date dateto = DittoUtil.stringToDate(DittoUtil
				.getCurrentSelectedDateTO());
		Date dateCurrent = DittoUtil.stringToDate(DittoUtil.getCurrentDateStr());
		if (dateto.before(dateCurrent)) {
			setDate(1);
		}

	}

	/**
	 * 2 is the value setDate hands to DittoUtil for a step backwards.
	 */
	private void setBackDate() {
		setDate(2);
	}

	/**
	 * For week and month, the weekday slots are filled first and the meal-type tallies second,
	 * because setMealGraphValueMonthWeek adds into the mealGraphValues object that
	 * getGraphValueMonthWeek creates; swapping the two calls would lose the tallies.
	 */
	private void setGraphValueMonthWeek(int optionsDay, DBOpenHelper dbOpenHelper) {
		DittoUtil.setDateTimeGraph(optionsDay);
		getGraphValueMonthWeek(dbOpenHelper);
		setMealGraphValueMonthWeek(dbOpenHelper);
		setGraph();
	}

	/**
	 * Fills mealGraphDay and the meal-type totals in one pass, then draws the six time-of-day
	 * bars.
	 */
	private void setGraphValueDay(int optionsDay,DBOpenHelper dbOpenHelper) {
		DittoUtil.setDateTimeGraph(optionsDay);
		getGraphValueDay(dbOpenHelper);
		setGraph2();
	}

	/**
	 * Each query row is one meal, grouped by mealId, with its food items' carbohydrate summed into
	 * totalcarbo. Every meal adds to its weekday slot's total, and each distinct date adds one to
	 * that slot's count, so the average is carbs per day that had meals.
	 */
	public void getGraphValueMonthWeek(DBOpenHelper dbOpenHelper) {
		mealGraphValues = new MealGraphPojo();

		days = new ArrayList<MealGraphPojo>();

		// Dates already counted; a date always maps to a single weekday, so each slot's count ends
		// up as the number of distinct days with meals in that slot.
		Set<String> testSet = new HashSet();

		SQLiteDatabase db = dbOpenHelper.getReadableDatabase();
		String query = "select sum(MF.carbohydrate) as totalcarbo,* from meal_user as MU,meal_foodItem as MF where MU.mealDateTime between ? and ? and MU.id=MF.MealId and MU.isDeleted=0 and MU.userID=? group by mealId";

		Cursor meal_user = db.rawQuery(query, new String[] {
				DittoUtil.dateParamFrom, DittoUtil.dateParamTo,
				DittoUtil.getUserID() });
		// All seven slots exist before any row is read, so every bar has a value to draw even when
		// no meals fall in the window.
		for (int i = 0; i < 7; i++) {
			days.add(new MealGraphPojo());
		}
		if (meal_user.getCount() > 0) {

			if (!meal_user.isAfterLast()) {
				meal_user.moveToFirst();
				while (!meal_user.isAfterLast()) {
					String mealDate = meal_user.getString(meal_user
							.getColumnIndex("mealDateTime"));
					String mdate = DittoUtil.getFormattedDate(
							"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd", mealDate,
							null);
					String carbo = meal_user.getString(meal_user
							.getColumnIndex("totalcarbo"));
					String meal_type = meal_user
							.getString(meal_user
									.getColumnIndex("mealType"));
					// getDayIndex must return 1 to 7 here; the slot is one less, and any other
					// value makes days.get throw.
					int dayIndex = DittoUtil.getDayIndex(mealDate);
					int index = dayIndex - 1;
					MealGraphPojo mealGraphPojo = days.get(index);
					// count each calendar date only once
					if (!testSet.contains(mdate)) {
						mealGraphPojo.setCount(mealGraphPojo.getCount() + 1);
						testSet.add(mdate);
					}

					// Every meal adds to the slot total; for example two Mondays, one with meals
					// of 30g and 40g and one with a 50g meal, give a total of 120 and a count of
					// 2.
					mealGraphPojo.setTotal(mealGraphPojo.getTotal()
							+ Integer.parseInt(carbo));
					
					// Records which slot this object stands for.
					mealGraphPojo.setDay(index);

					meal_user.moveToNext();

				}
				meal_user.close();
			}

		} else {
			meal_user.close();
		}
		// The average is total divided by count, rounded: 120 / 2 gives 60, and 100 / 3 = 33.33
		// gives 33. Slots with no meals are skipped and keep their default average.
		for (int i = 0; i < 7; i++) {
			MealGraphPojo mealGraphPojo = days.get(i);
			if (mealGraphPojo.getCount() == 0)
				continue;
			try {
				mealGraphPojo.setAvg(Math.round((float) mealGraphPojo.getTotal()
						/ (float) mealGraphPojo.getCount()));
			} catch (java.lang.ArithmeticException ex) {

			}
		}
	}

	/**
	 * Runs the same per-meal query again and feeds each meal's type and summed carbs to
	 * setMealGraphValue, building the per-meal-type averages shown in the header.
	 */
	public void setMealGraphValueMonthWeek(DBOpenHelper dbOpenHelper) {
		SQLiteDatabase db = dbOpenHelper.getReadableDatabase();
		String query = "select sum(MF.carbohydrate) as totalcarbo,* from meal_user as MU,meal_foodItem as MF where MU.mealDateTime between ? and ? and MU.id=MF.MealId and MU.isDeleted=0 and MU.userID=? group by mealId  ";
		Cursor meal_user = db.rawQuery(query, new String[] {
				DittoUtil.dateParamFrom, DittoUtil.dateParamTo,
				DittoUtil.getUserID() });
		if (meal_user.getCount() > 0) {
			if (!meal_user.isAfterLast()) {
				meal_user.moveToFirst();
				while (!meal_user.isAfterLast()) {
					String carbo = meal_user.getString(meal_user
							.getColumnIndex("totalcarbo"));
					String meal_type = meal_user
							.getString(meal_user
									.getColumnIndex("mealType"));
					setMealGraphValue(meal_type, carbo);
					meal_user.moveToNext();
				}
				meal_user.close();
			}
		} else {
			meal_user.close();
		}
	}

	/**
	 * A single pass over the day's meals feeds both the per-meal-type totals and the time-of-day
	 * buckets; the buckets need SetTimeRanges to have run first.
	 */
	public void getGraphValueDay(DBOpenHelper dbOpenHelper) {
		mealGraphValues = new MealGraphPojo();
		mealGraphDay = new MealGraphDay();
		SQLiteDatabase db = dbOpenHelper.getReadableDatabase();
		String query = "select sum(MF.carbohydrate) as totalcarbo,* from meal_user as MU,meal_foodItem as MF where MU.mealDateTime between ? and ? and MU.id=MF.MealId and MU.isDeleted=0 and MU.userID=? group by mealId  ";
		Cursor meal_user = db.rawQuery(query, new String[] {
				DittoUtil.dateParamFrom, DittoUtil.dateParamTo,
				DittoUtil.getUserID() });
		if (meal_user.getCount() > 0) {
			if (!meal_user.isAfterLast()) {
				meal_user.moveToFirst();
				while (!meal_user.isAfterLast()) {

					String mealDate = meal_user.getString(meal_user
							.getColumnIndex("mealDateTime"));
					String carbo = meal_user.getString(meal_user
							.getColumnIndex("totalcarbo"));
					String meal_title = meal_user
							.getString(meal_user
									.getColumnIndex("mealType"));
					// The summed carbs must be an integer string; anything else makes parseInt
					// throw NumberFormatException.
					int carboval = Integer.parseInt(carbo);
					setMealGraphValue(meal_title, carbo);

					// The meal timestamp is parsed and passed through getGraphDate2 so it can be
					// compared with the range Dates that getGraphDate built.
					Date date = DittoUtil.stringToDate2(mealDate);
					date = DittoUtil.getGraphDate2(date);

					// Ranges are tested in order night, morning, noon, afternoon, evening, late
					// evening, and the first match wins. A meal that matches none still counts in
					// the meal-type totals but in no bar. With the default ranges, a 10 AM meal
					// fails the morning test because it is not before 10 AM, and it lands in noon.
					if ((date.after(nightB) || date.equals(nightB))
							&& (date.before(nightE))) {
						mealGraphDay.setNight(mealGraphDay.getNight()
								+ carboval);

					} else if ((date.after(mornB) || date.equals(mornB))
							&& (date.before(mornE))) {
						mealGraphDay.setMorn(mealGraphDay.getMorn() + carboval);

					} else if ((date.after(noonB) || date.equals(noonB))
							&& (date.before(noonE))) {
						mealGraphDay.setNoon(mealGraphDay.getNoon() + carboval);

					}

					else if ((date.after(noonafB) || date.equals(noonafB))
							&& (date.before(noonafE))) {
						mealGraphDay.setAftnoon(mealGraphDay.getAftnoon()
								+ carboval);
					}

					else if ((date.after(eveningB) || date.equals(eveningB))
							&& (date.before(eveningE))) {
						mealGraphDay.setEven(mealGraphDay.getEven() + carboval);
					}

					else if ((date.after(eveningltB) || date
							.equals(eveningltB))
							&& (date.before(eveningltE))) {
						mealGraphDay
								.setLteven(mealGraphDay.getLteven() + carboval);
					}

					meal_user.moveToNext();
				}
				meal_user.close();
			}
		} else {
			meal_user.close();
		}
	}

	/**
	 * Loads the user's six ranges from profile_user_timeRange, using its own helper and database,
	 * which are closed here. If several rows match, the last row wins; if none match, fixed
	 * defaults are used.
	 */
	private void SetTimeRanges() {

		DBOpenHelper helper = new DBOpenHelper(this);
		SQLiteDatabase db = helper.getWritableDatabase();
		String[] columns = new String[] { "id", "userID", "nightBegins",
				"nightEnds", "morningBegins", "morningEnds", "noonBegins",
				"noonEnds", "noonEnds", "eveningBegins", "eveningEnds",
				"afternoonBegins", "afternoonEnds", "laterEveBegins",
				"laterEveEnds", "updatedAt" };

		Cursor c = db.query("profile_user_timeRange", columns, "userID = ?",
				new String[] { DittoUtil.getUserID() } /* selection values */,
				null /* group by */, null /* filter by row groups */, null /* sort order */);

		if (c.getCount() > 0) {
			if (!c.isAfterLast()) {
				// On a fresh cursor moveToNext lands on the first row.
				c.moveToNext();
				while (!c.isAfterLast()) {
					nightB = DittoUtil.getGraphDate(c.getString(c
							.getColumnIndex("nightBegins")));
					nightE = DittoUtil.getGraphDate(c.getString(c
							.getColumnIndex("nightEnds")));

					mornB = DittoUtil.getGraphDate(c.getString(c
							.getColumnIndex("morningBegins")));
					mornE = DittoUtil.getGraphDate(c
							.getString(c
									.getColumnIndex("morningEnds")));

					noonB = DittoUtil
							.getGraphDate(c.getString(c
									.getColumnIndex("noonBegins")));
					noonE = DittoUtil
							.getGraphDate(c.getString(c
									.getColumnIndex("noonEnds")));
					noonafB = DittoUtil
							.getGraphDate(c.getString(c
									.getColumnIndex("afternoonBegins")));
					noonafE = DittoUtil
							.getGraphDate(c.getString(c
									.getColumnIndex("afternoonEnds")));

					eveningltB = DittoUtil
							.getGraphDate(c.getString(c
									.getColumnIndex("laterEveBegins")));
					eveningltE = DittoUtil
							.getGraphDate(c.getString(c
									.getColumnIndex("laterEveEnds")));

					eveningB = DittoUtil.getGraphDate(c.getString(c
							.getColumnIndex("eveningBegins")));
					eveningE = DittoUtil.getGraphDate(c.getString(c
							.getColumnIndex("eveningEnds")));
					c.moveToNext();
				}
				c.close();
				db.close();
			}
		} else {
			c.close();
			db.close();
			// The defaults split the day into six contiguous ranges: night 12 to 6 AM, morning 6
			// to 10 AM, noon 10 AM to 2 PM, afternoon 2 to 4 PM, evening 4 to 8 PM and late
			// evening 8 PM to 12 AM.
			nightB = DittoUtil.getGraphDate("12 AM");
			nightE = DittoUtil.getGraphDate("6 AM");

			mornB = DittoUtil.getGraphDate("6 AM");
			mornE = DittoUtil.getGraphDate("10 AM");

			noonB = DittoUtil.getGraphDate("10 AM");
			noonE = DittoUtil.getGraphDate("2 PM");
			noonafB = DittoUtil.getGraphDate("2 PM");
			noonafE = DittoUtil.getGraphDate("4 PM");
			eveningltB = DittoUtil.getGraphDate("8 PM");
			eveningltE = DittoUtil.getGraphDate("12 AM");

			eveningB = DittoUtil.getGraphDate("4 PM");
			eveningE = DittoUtil.getGraphDate("8 PM");
		}
		// Each end is re-derived from its begin through DittoUtil.checkPMtoAM, for stored and
		// default ranges alike, before any meal is compared against them.
		nightE = DittoUtil.checkPMtoAM(nightB, nightE);
		mornE = DittoUtil.checkPMtoAM(mornB, mornE);
		noonE = DittoUtil.checkPMtoAM(noonB, noonE);
		noonafE = DittoUtil.checkPMtoAM(noonafB, noonafE);
		eveningltE = DittoUtil.checkPMtoAM(eveningltB, eveningltE);
		eveningE = DittoUtil.checkPMtoAM(eveningB, eveningE);
	}

	/**
	 * Adds one meal's carbs and one to the count for its type. Types are matched ignoring case, so
	 * "breakfast" and "BreakFast" both count as breakfast, and types other than the four are
	 * ignored. carbo must parse as an int.
	 */
	private void setMealGraphValue(String meal_type, String carbo) {
		int carboVal = Integer.parseInt(carbo);
		if ("BreakFast".equalsIgnoreCase(meal_type)) {
			mealGraphValues.setBreakfast_total(mealGraphValues
					.getBreakfast_total() + carboVal);
			mealGraphValues.setBreakfast_count(mealGraphValues
					.getBreakfast_count() + 1);
		} else if ("Lunch".equalsIgnoreCase(meal_type)) {
			mealGraphValues.setLunch_total(mealGraphValues.getLunch_total()
					+ carboVal);
			mealGraphValues
					.setLunch_count(mealGraphValues.getLunch_count() + 1);
		} else if ("Snack".equalsIgnoreCase(meal_type)) {
			mealGraphValues.setSnack_total(mealGraphValues.getSnack_total()
					+ carboVal);
			mealGraphValues
					.setSnack_count(mealGraphValues.getSnack_count() + 1);
		} else if ("Dinner".equalsIgnoreCase(meal_type)) {
			mealGraphValues.setDinner_total(mealGraphValues.getDinner_total()
					+ carboVal);
			mealGraphValues
					.setDinner_count(mealGraphValues.getDinner_count() + 1);
		}
	}

	/**
	 * Draws the week and month view: the seven bars show weekday averages and the header shows
	 * per-meal-type averages for the window.
	 */
	private void setGraph() {

		GraphValue graphValue = new GraphValue();

		textViewCarbsDaysDaily.setText(headWeek);
		// Every container's weight sum is the carbs target, so each bar's weight, its carbs, is
		// measured against that target rather than against the other bars.
		bar1Weight.setWeightSum(carbs_target);
		bar2Weight.setWeightSum(carbs_target);
		bar3Weight.setWeightSum(carbs_target);
		bar4Weight.setWeightSum(carbs_target);
		bar5Weight.setWeightSum(carbs_target);
		bar6Weight.setWeightSum(carbs_target);
		bar7Weight.setWeightSum(carbs_target);

		// A height of 0 with a weight lets the layout size each bar from its carbs value alone;
		// bars 1 to 6 take slots 1 to 6 and bar 7, headed Su, takes slot 0.
		bar1.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, 0, days.get(1).getAvg()));
		bar2.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, 0, days.get(2).getAvg()));
		bar3.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, 0, days.get(3).getAvg()));
		bar4.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, 0, days.get(4).getAvg()));
		bar5.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, 0, days.get(5).getAvg()));
		bar6.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, 0, days.get(6).getAvg()));
		bar7.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, 0, days.get(0).getAvg()));

		bar1Text.setText(Integer.toString(days.get(1).getAvg()) + "g");
		bar2Text.setText(Integer.toString(days.get(2).getAvg()) + "g");
		bar3Text.setText(Integer.toString(days.get(3).getAvg()) + "g");
		bar4Text.setText(Integer.toString(days.get(4).getAvg()) + "g");
		bar5Text.setText(Integer.toString(days.get(5).getAvg()) + "g");
		bar6Text.setText(Integer.toString(days.get(6).getAvg()) + "g");
		bar7Text.setText(Integer.toString(days.get(0).getAvg()) + "g");
		// Raises the value labels above the bars so a tall bar does not cover its text.
		bar1Text.bringToFront();
		bar2Text.bringToFront();
		bar3Text.bringToFront();
		bar4Text.bringToFront();
		bar5Text.bringToFront();
		bar6Text.bringToFront();
		bar7Text.bringToFront();

		textBreakfast.setText("0g");
		textDinner.setText("0g");
		textLunch.setText("0g");
		textSnack.setText("0g");

		int breakfast = 0;
		int dinner = 0;
		int snack = 0;
		int lunch = 0;

		// Averages per meal type over the window: for example breakfasts of 20g, 30g and 45g give
		// 95 / 3 = 31.67, which rounds to 32. A type with no meals keeps 0.
		if (mealGraphValues.getBreakfast_count() > 0) {
			breakfast = (int) Math.round((double) mealGraphValues
					.getBreakfast_total()
					/ (double) mealGraphValues.getBreakfast_count());

		}
		if (mealGraphValues.getDinner_count() > 0) {
			dinner = (int) Math.round((double) mealGraphValues
					.getDinner_total()
					/ (double) mealGraphValues.getDinner_count());

		}
		if (mealGraphValues.getSnack_count() > 0) {
			snack = (int) Math.round((double) mealGraphValues.getSnack_total()
					/ (double) mealGraphValues.getSnack_count());

		}
		if (mealGraphValues.getLunch_count() > 0) {
			lunch = (int) Math.round((double) mealGraphValues.getLunch_total()
					/ (double) mealGraphValues.getLunch_count());

		}
		textBreakfast.setText(Integer.toString(breakfast) + "g");
		textDinner.setText(Integer.toString(dinner) + "g");
		textSnack.setText(Integer.toString(snack) + "g");
		textLunch.setText(Integer.toString(lunch) + "g");

		int total_Carbs = breakfast + dinner + snack + lunch;
		// The carbs figure shown comes from DittoUtil.getGraph2Values(...).getGraph2TextVal(),
		// which replaces the sum of the four averages computed just above.
		total_Carbs = DittoUtil.getGraph2Values(dbOpenHelper, graphValue)
				.getGraph2TextVal();
		setCarbsText(total_Carbs);

	}

	private void setCarbsText(int total_Carbs) {
		textViewCarbs.setText("Carbs " + Integer.toString(total_Carbs) + "g");
	}

	/**
	 * Draws the day view: bars 1 to 6 show the time-of-day totals from mealGraphDay, and the
	 * header shows per-meal-type totals rather than averages. Bar 7 is not touched here because
	 * setGraphHead1 hides it.
	 */
	private void setGraph2() {
		textViewCarbsDaysDaily.setText(headDay);
		bar1Weight.setWeightSum(carbs_target);
		bar2Weight.setWeightSum(carbs_target);
		bar3Weight.setWeightSum(carbs_target);
		bar4Weight.setWeightSum(carbs_target);
		bar5Weight.setWeightSum(carbs_target);
		bar6Weight.setWeightSum(carbs_target);
		bar7Weight.setWeightSum(carbs_target);
		bar1.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, 0, mealGraphDay
						.getNight()));
		bar2.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, 0, mealGraphDay
						.getMorn()));
		bar3.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, 0, mealGraphDay
						.getNoon()));
		bar4.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, 0, mealGraphDay
						.getAftnoon()));
		bar5.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, 0, mealGraphDay
						.getEven()));
		bar6.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, 0, mealGraphDay
						.getLteven()));

		bar1Text.setText(Integer.toString(mealGraphDay.getNight()) + "g");
		bar2Text.setText(Integer.toString(mealGraphDay.getMorn()) + "g");
		bar3Text.setText(Integer.toString(mealGraphDay.getNoon()) + "g");
		bar4Text.setText(Integer.toString(mealGraphDay.getAftnoon()) + "g");
		bar5Text.setText(Integer.toString(mealGraphDay.getEven()) + "g");
		bar6Text.setText(Integer.toString(mealGraphDay.getLteven()) + "g");
		bar1Text.bringToFront();
		bar2Text.bringToFront();
		bar3Text.bringToFront();
		bar4Text.bringToFront();
		bar5Text.bringToFront();
		bar6Text.bringToFront();

		textBreakfast.setText("0g");
		textDinner.setText("0g");
		textLunch.setText("0g");
		textSnack.setText("0g");

		int breakfast = 0;
		int dinner = 0;
		int snack = 0;
		int lunch = 0;

		breakfast = mealGraphValues.getBreakfast_total();
		dinner = mealGraphValues.getDinner_total();
		snack = mealGraphValues.getSnack_total();
		lunch = mealGraphValues.getLunch_total();

		textBreakfast.setText(breakfast + "g");
		textDinner.setText(Integer.toString(dinner) + "g");
		textSnack.setText(Integer.toString(snack) + "g");
		textLunch.setText(Integer.toString(lunch) + "g");
		// The day's carbs figure is the plain sum of the four meal-type totals, for example 30 +
		// 45 + 60 + 15 gives "Carbs 150g".
		int total_Carbs = breakfast + dinner + snack + lunch;
		setCarbsText(total_Carbs);

	}

	/**
	 * The new-meal button opens MealEvent, the mode buttons and arrows redraw through setDate, and
	 * the action bar's cancel button closes the screen.
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btnNewFood:
			startActivity(new Intent(this, MealEvent.class));
			break;
		case R.id.textViewDay:
			setDaySelected();
			break;
		case R.id.textViewWeek:
			setWeekSelected();
			break;
		case R.id.textViewMonth:
			setMonthSelected();
			break;
		
		case R.id.imageViewBack:
			setBackDate();
			break;
		case R.id.textViewDate:
			setCurrentDate();
			break;
		case R.id.imageViewNext:
			setNextDate();
			break;

			
		case R.id.btnCancel:
			finish();
			break;
		}
	}

	/**
	 * logBookMap maps a section index, a position in dateList, to that day's entries; it is static
	 * and is replaced whole by each readPersonsDataFromDB call.
	 */
	MealGraph.LogBookAdapter adapter;
	static Map<Integer, List<LogBook>> logBookMap;
	HeaderListViewNoSticky list;
	/**
	 * The entry picked by the last long press; the dialog's Edit and Delete buttons read it when
	 * tapped.
	 */
	static LogBook selectedLog;

	/**
	 * Builds the list for the current bounds from two queries, one for meals with food items and
	 * one for meals without, then sorts the entries, adds a trailing marker row and groups
	 * everything by day.
	 */
	private void readPersonsDataFromDB() {
		List<LogBook> logArray = new ArrayList<LogBook>();
		SQLiteDatabase db = dbOpenHelper.getReadableDatabase();
		logBookMap = new LinkedHashMap<Integer,List<LogBook>>();
		dateList = new ArrayList<String>();

		// Joins each meal to its food items, sums the items' carbs and joins the food names into
		// one string per meal. The inner join drops meals that have no items, which the second
		// query adds back, while the left joins keep items whose food row is missing.
		String query = "SELECT t1.id,  t1.userId, t1.mealTitle, t1.mealDateTime,t1.snapshotUrl, t1.mealType, SUM(t2.totalCarbs) AS carbohydrate, GROUP_CONCAT(IFNULL(t3.longDescription,fo.longDescription)) foodName FROM Meals t1 INNER JOIN Meal_Food_Items t2  ON t1.id = t2.mealId LEFT JOIN Foods t3 ON t3.id = t2.foodId LEFT JOIN Foods fo ON fo.id = t2.foodId WHERE t1.userId = ? AND t1.isDeleted = ? and t1.mealDateTime between ? and ? GROUP BY t2.mealId";

		Cursor food_cursor = db.rawQuery(query, new String[] {
				prefrence.getString("USERID", ""), "0",
				DittoUtil.dateParamFrom, DittoUtil.dateParamTo });

		logArray.clear();

		if (food_cursor.getCount() > 0) {

			if (!food_cursor.isAfterLast()) {
				food_cursor.moveToFirst();

				while (!food_cursor.isAfterLast()) {
					logBook = new LogBook();
					logBook.mealid = food_cursor.getString(food_cursor
							.getColumnIndex("id"));
					logBook.userId = food_cursor.getString(food_cursor
							.getColumnIndex("userID"));
					logBook.mealTitle = food_cursor.getString(food_cursor
							.getColumnIndex("mealTitle"));
					logBook.foodName = food_cursor.getString(food_cursor
							.getColumnIndex("foodName"));

					logBook.mealDateTime = food_cursor.getString(food_cursor
							.getColumnIndex("mealDateTime"));
					logBook.eventDateTime = logBook.mealDateTime;
					// eventTime holds the meal time in milliseconds, parsed with the pattern
					// yyyy-MM-dd HH:mm:ss.
					logBook.eventTime = DittoUtil.getDateFromString(
							logBook.mealDateTime, "yyyy-MM-dd HH:mm:ss")
							.getTime();

					logBook.snapshotUrl = food_cursor.getString(food_cursor
							.getColumnIndex("snapshotUrl"));
					logBook.mealType = food_cursor.getString(food_cursor
							.getColumnIndex("mealType"));

					logBook.carbohydrate = food_cursor.getInt(food_cursor
							.getColumnIndex("carbohydrate"));

					// type 0 marks a meal row for the adapter; type 1 is the trailing marker.
					logBook.food_type = 2;
					logBook.type = 0;
					logArray.add(logBook);
					food_cursor.moveToNext();
				}

				if (!food_cursor.isClosed()) {
					food_cursor.close();
				}
			}
		}
		// meals that have no food items (snapshot only)
		query = "select t1.* from Meals t1 left join Meal_Food_Items t2 on t2.mealID= t1.id where t1.userID= ? and t1.isDeleted= ? and t2.mealID is null  and t1.mealDateTime between ? and ?";

		// Rows here come from t1.* alone, so these entries keep LogBook's defaults for
		// carbohydrate and foodName.
		Cursor sanp_cursor = db.rawQuery(query, new String[] {
				prefrence.getString("USERID", ""), "0",
				DittoUtil.dateParamFrom, DittoUtil.dateParamTo });
		if (sanp_cursor.getCount() > 0) {

			if (!sanp_cursor.isAfterLast()) {
				sanp_cursor.moveToFirst();

				while (!sanp_cursor.isAfterLast()) {
					logBook = new LogBook();
					logBook.mealid = sanp_cursor.getString(sanp_cursor
							.getColumnIndex("id"));
					logBook.userId = sanp_cursor.getString(sanp_cursor
							.getColumnIndex("userID"));

					logBook.mealTitle = sanp_cursor.getString(sanp_cursor
							.getColumnIndex("mealTitle"));
					logBook.mealDateTime = sanp_cursor.getString(sanp_cursor
							.getColumnIndex("mealDateTime"));
					logBook.eventDateTime = logBook.mealDateTime;
					logBook.eventTime = DittoUtil.getDateFromString(
							logBook.mealDateTime, "yyyy-MM-dd HH:mm:ss")
							.getTime();

					logBook.snapshotUrl = sanp_cursor.getString(sanp_cursor
							.getColumnIndex("snapshotUrl"));
					logBook.mealType = sanp_cursor.getString(sanp_cursor
							.getColumnIndex("mealType"));
					logBook.food_type = 2;
					logBook.type = 0;
					logArray.add(logBook);
					sanp_cursor.moveToNext();
				}

				if (!sanp_cursor.isClosed()) {
					sanp_cursor.close();
				}
			}

		}

		// Ordering comes from LogBook's natural ordering, and the day sections follow that order.
		Collections.sort(logArray);

		// trailing marker row shown after the last entry
		if (!logArray.isEmpty()) {
			// The marker copies the last entry's date and time, so it falls into the last day's
			// section and is drawn after that day's meals; an empty list gets no marker.
			LogBook last = logArray.get((logArray.size() - 1));
			LogBook dummy = new LogBook();
			dummy.eventDateTime = last.eventDateTime;
			dummy.type = 1;
			logArray.add(dummy);
		}

		// Groups the entries by day: entries on days A, A and B plus the marker give dateList [A,
		// B] and a map of {0: [first, second], 1: [third, marker]}.
		for (LogBook curLog : logArray) {
			String dateTime = curLog.eventDateTime;
			// The day key is the text before the first space of yyyy-MM-dd HH:mm:ss.
			String eventDay = dateTime.split(" ")[0];
			int index = dateList.indexOf(eventDay);
			if (index == -1) {
				dateList.add(eventDay);
			}
			index = dateList.indexOf(eventDay);
			if (logBookMap.containsKey(index)) {

				List<LogBook> tempLogArray = logBookMap.get(index);

				tempLogArray.add(curLog);
				logBookMap.put(index, tempLogArray);
			} else {

				List<LogBook> arrLogBooks = new LinkedList<LogBook>();
				arrLogBooks.add(curLog);
				logBookMap.put(index, arrLogBooks);
			}
		}
	}

	/**
	 * Section adapter over logBookMap and dateList: one section per day, with a header showing the
	 * date and rows for that day's meals and the marker.
	 */
	class LogBookAdapter extends SectionAdapter {
		
		@Override
		public int numberOfSections() {
			// One section per distinct day; an empty window gives zero sections.
			return logBookMap.keySet() == null ? 0 : logBookMap.keySet().size();
		}

		@Override
		public int numberOfRows(int section) {
			if (section != -1) {
				return logBookMap.get(section).size();
			}
			return 0;
		}

		/**
		 * Two row types keep the recycled views of meal rows and marker rows apart, so each kind
		 * always gets back a view of its own layout.
		 */
		@Override
		public int getRowViewTypeCount() {
			return 2;
		}

		@Override
		public int getRowItemViewType(int section, int row) {

			LogBook logBook = logBookMap.get(section).get(row);
			if (logBook.type == 0) {
				return 0;
			}
			return 1;
		}

		@Override
		public View getRowView(int section, int row, View convertView,
				ViewGroup parent) {
			// Meal rows inflate food_log_adapter once and keep their child views in a
			// FoodViewHolder tag. Marker rows inflate last_log_adapter. A recycled convertView is
			// safe to reuse because getRowItemViewType sorts the rows the same way.
			LogBook logBook = logBookMap.get(section).get(row);

			if (logBook.type == 0) {

				MealGraph.FoodViewHolder holder;

				if (convertView == null) {
					convertView = (LinearLayout) getLayoutInflater().inflate(
							getResources().getLayout(R.layout.food_log_adapter),
							null);
					holder = new MealGraph.FoodViewHolder();
					holder.time = (TextView) convertView
							.findViewById(R.id.txtTime);
					holder.time.setTypeface(tf);
					holder.txtFoodType = (TextView) convertView
							.findViewById(R.id.txtFoodType);
					holder.txtFoodType.setTypeface(tf);

					holder.txtCarbs = (TextView) convertView
							.findViewById(R.id.txtCarbs);
					holder.txtCarbs.setTypeface(tf);

					holder.textAm = (TextView) convertView
							.findViewById(R.id.textAm);
					holder.textAm.setTypeface(tf);

					holder.txtfooditems = (TextView) convertView
							.findViewById(R.id.txtfooditems);
					holder.txtfooditems.setTypeface(tf);

					holder.imageMeal = (ImageView) convertView
							.findViewById(R.id.imageMeal);
					convertView.setTag(holder);
				} else {
					holder = (MealGraph.FoodViewHolder) convertView.getTag();
				}

				holder.time.setText(DittoUtil
						.getFormattedDate("yyyy-mm-dd HH:mm:ss",
								"h:mm", logBook.mealDateTime, null));

				// The stored type "BreakFast" is shown as "Breakfast"; every other type is shown
				// exactly as stored.
				if (logBook.mealType.equals("BreakFast")) {

					holder.txtFoodType.setText("Breakfast");
				}

				else {
					holder.txtFoodType.setText(logBook.mealType);
				}

				holder.txtCarbs.setText("" + logBook.carbohydrate);

				// The am/pm text is the last two characters of the time formatted as "hh:mma",
				// lowercased; for example "07:45PM" gives "pm".
				String date = DittoUtil.getFormattedDate("yyyy-mm-dd HH:mm:ss",
						"hh:mma", logBook.mealDateTime, null);
				int number = date.length() - 2;
				String ampm = date.substring(number);
				holder.textAm.setText(ampm.toLowerCase());
				holder.txtfooditems.setText(logBook.foodName);
				// The image comes from the local snapshot path first. When there is no local path,
				// the server URL is used, and only while a connection is active. When neither is
				// set, the placeholder is loaded and the image hidden. Picasso resizes to 350 by
				// 250 and shows the snap drawable while loading and on error.
				boolean isValidImage = false;
				try {
					if (logBook.snapshotUrl != null) {
						holder.imageMeal.setVisibility(View.VISIBLE);
						File f = new File(logBook.snapshotUrl);
						Picasso.with(context.getApplicationContext()).load(f).placeholder(R.drawable.snap).noFade().error(R.drawable.snap).resize(350, 250).into(holder.imageMeal);
						isValidImage = true;
					}
					
					if(!isValidImage){
						if (logBook.serverSnapshotUrl != null
								&& !logBook.serverSnapshotUrl.equals("")
								&& !logBook.serverSnapshotUrl.equalsIgnoreCase("Null")) {
							holder.imageMeal.setTag(logBook.serverSnapshotUrl);
							if (DittoUtil.hasActiveInternetConnection(MealGraph.this)) {
								holder.imageMeal
										.setVisibility(View.VISIBLE);

							    String url= logBook.serverSnapshotUrl;
								Picasso.with(context.getApplicationContext()).load(url).placeholder(R.drawable.snap).noFade().error(R.drawable.snap).resize(350, 250).into(holder.imageMeal);
						
							}

						} else {
							Picasso.with(context.getApplicationContext()).load(R.drawable.snap).placeholder(R.drawable.snap).noFade().error(R.drawable.snap).resize(350, 250).into(holder.imageMeal);
							holder.imageMeal.setVisibility(View.GONE);
						}
					}
				} catch (Exception ex) {
					// Any failure while loading the image is printed and the row is still
					// returned, without its picture.
					System.out.println(ex.getMessage());
				}

			} else if (logBook.type == 1) {

				if (convertView == null) {
					convertView = (LinearLayout) getLayoutInflater().inflate(
							getResources().getLayout(R.layout.last_log_adapter),
							null);
					DashBoard.NotesViewHolder tag = new DashBoard.NotesViewHolder();
					tag.lastLayout = (LinearLayout) convertView
							.findViewById(R.id.lastLayout);
					convertView.setTag(tag);
				}
			}
			return convertView;
		}

		@Override
		public Object getRowItem(int section, int row) {
			return null;
		}

		@Override
		public boolean hasSectionHeaderView(int section) {

			return true;
		}

		@Override
		public int getSectionHeaderViewTypeCount() {
			return 2;
		}

		/**
		 * Header types alternate by section parity, but both types use the sub_header layout and
		 * the same styling.
		 */
		@Override
		public int getSectionHeaderItemViewType(int section) {
			return section % 2;
		}

		@Override
		public View getSectionHeaderView(int section, View convertView,
				ViewGroup parent) {
			if (convertView == null) {
				if (getSectionHeaderItemViewType(section) == 0) {
					convertView = getLayoutInflater()
							.inflate(
									getResources().getLayout(
											R.layout.sub_header), null);

				} else {
					convertView = getLayoutInflater()
							.inflate(
									getResources().getLayout(
											R.layout.sub_header), null);
				}
			}
			TextView textHeader = (TextView) convertView
					.findViewById(R.id.textHeader);
			if (getSectionHeaderItemViewType(section) == 0) {

				// The header shows the section's day, taken from dateList, formatted as
				// MM/dd/yyyy.
				textHeader.setText(DittoUtil.getFormattedDate("yyyy-MM-dd",
						"MM/dd/yyyy", (String) dateList.get(section), null));
				textHeader.setBackgroundColor(getResources().getColor(
						R.color.hint));
				textHeader.setTextColor(getResources().getColor(
						android.R.color.white));
				textHeader.setTypeface(Typeface.DEFAULT_BOLD);

			} else {
				textHeader.setText(DittoUtil.getFormattedDate("yyyy-MM-dd",
						"MM/dd/yyyy", (String) dateList.get(section), null));
				textHeader.setBackgroundColor(getResources().getColor(
						R.color.hint));
				textHeader.setTextColor(getResources().getColor(
						android.R.color.white));
				textHeader.setTypeface(Typeface.DEFAULT_BOLD);
			}
			return convertView;
		}

		@Override
		public boolean onRowItemLongClick(AdapterView<?> parent, View view,
				int section, int row, long id) {
			// Stores the long-pressed entry in selectedLog and opens a dialog; returning true
			// consumes the long press.
			super.onRowItemLongClick(parent, view, section, row, id);
			selectedLog = logBookMap.get(section).get(row);
			dialogBuilder = new AlertDialog.Builder(MealGraph.this);
			dialogBuilder.setTitle(R.string.select);
			dialogBuilder.setPositiveButton(R.string.edit,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Intent intent = new Intent(MealGraph.this,
									EditMeal.class);
							Bundle extras = new Bundle();

							// EditMeal receives the title, the meal type as "actionTitle", the
							// carbs as a string and the meal id.
							extras.putString("title", selectedLog.mealTitle);
							extras.putString("actionTitle", selectedLog.mealType);
							extras.putString("Carbs", "" + selectedLog.carbohydrate);
							extras.putString("Id", selectedLog.mealid);
							intent.putExtras(extras); 
							startActivity(intent);
						}
					});
			dialogBuilder.setNegativeButton(R.string.delete,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Soft delete: the meal_user row with this user and meal id gets
							// isDeleted 1, isSynced 0 and updatedAt set to now. The list is then
							// re-read and the adapter notified, and a SyncMealData task starts.
							SQLiteDatabase db = dbOpenHelper
									.getWritableDatabase();
							ContentValues cv = new ContentValues();
							cv.put("isSynced", "0");
							cv.put("isDeleted", "1");
							cv.put("updatedAt", DittoUtil
									.getFormattedDate(null,
											"yyyy-MM-dd HH:mm:ss",
											new Date(), null));
							db.update(
									"meal_user",
									cv,
									"userID =?  and id =? ",
									new String[] {
											prefrence.getString(
													"USERID", ""),
											selectedLog.mealid });
							readPersonsDataFromDB();
							adapter.notifyDataSetChanged();
							// Sets a thread policy that detects network and all other violations
							// before the sync task starts.
							StrictMode
									.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
											.detectNetwork().detectAll()
											.build());
							new SyncMealData().execute(MealGraph.this);
						}
					});
			alert = dialogBuilder.create();
			alert.show();
			return true;
		}
	}

	/**
	 * Pushes meals in the background through SyncMealNew using the stored USERNAME, TOKEN and
	 * USERID, but only while the passed activity has an active connection; without one it returns
	 * null. onPostExecute does nothing with the result.
	 */
	class SyncMealData extends AsyncTask<Activity, Void, InputStream> {

		@Override
		protected InputStream doInBackground(Activity... activities) {
			InputStream result = null;

			if (DittoUtil.hasActiveInternetConnection(activities[0])) {
				SyncMealNew syncMealsData = new SyncMealNew();
				result = syncMealsData.push(
						prefrence.getString("USERNAME", ""),
						prefrence.getString("TOKEN", ""),
						prefrence.getString("USERID", ""),
						dbOpenHelper);

			}
			return result;

		}

		@Override
		protected void onPostExecute(InputStream result) {
			super.onPostExecute(result);

		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * On return from another screen, such as MealEvent or EditMeal, the list is re-read and the
	 * adapter refreshed. The chart keeps the values from its last draw.
	 */
	@Override
	public void onRestart() {
		super.onRestart();
		readPersonsDataFromDB();
		adapter.notifyDataSetChanged();
	}

	/**
	 * Caches a meal row's child views; getRowView stores it as the row's tag so recycled rows skip
	 * the lookups.
	 */
	static class FoodViewHolder {
		private TextView time;
		private TextView txtFoodType;
		private TextView txtCarbs;
		private TextView textAm;
		private ImageView imageMeal;
		private TextView txtfooditems;
	}
}
