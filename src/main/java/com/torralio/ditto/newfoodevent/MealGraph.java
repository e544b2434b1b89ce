/*
 * Shows a user's meal carbohydrates as a seven-bar chart, four meal-type figures and a carbs
 * total, with a list of that period's meals underneath, all read from the local SQLite database.
 * The day, week and month buttons set DittoUtil's selected mode, and setDate then loads the
 * period. In day mode, bars are carbs per time-of-day slot and meal figures are totals. In week
 * and month modes, bars are per-weekday averages and meal figures are per-entry averages.
 * readPersonsDataFromDB fills the static logBookMap and dateList, which the inner adapter reads.
 * Deleting a meal from the list marks it deleted locally and starts a background push to the
 * server.
 */
package com.torralio.ditto.newfoodevent;

import android.annotation.SuppressLint;
import android.app.ActionBar;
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
import com.torralio.ditto.sync.server.SyncMealNew;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Activity and click handler for every button on the screen; most fields are views bound in init
 * and setHeader and must be bound before any graph method runs.
 */
@SuppressLint("InflateParams") public class MealGraph extends Activity implements View.OnClickListener {

	/**
	 * Loaded in onCreate before init and setHeader, so every typeface those methods set uses the
	 * custom font.
	 */
	private Typeface tf;
	private Button textViewMonth;
	private Button textViewWeek;
	private Button textViewDay;
	private TextView textViewTarget;
	private TextView lunch;
	private TextView dinner;
	private TextView snack;
	private TextView breakfast;

	private Button btnSave;
	private Button btnCancel;
	private TextView textViewDate;
	private TextView textViewDateHidden;

	ImageView imageViewBack;
	ImageView imageViewNext;
	/**
	 * Carbs target in grams from DittoUtil.ReadMealRanges; it is the weight sum of every bar
	 * container, so a bar's value is drawn as a share of this target.
	 */
	private float carbs_target;
	private LinearLayout layoutList;
	private LinearLayout bar6Weight;
	private LinearLayout bar7;
	private LinearLayout bar6;
	private LinearLayout bar5;
	private LinearLayout bar4;
	private LinearLayout bar3;
	private LinearLayout bar2;
	private LinearLayout bar1;
	private LinearLayout bar7Weight;

	private LinearLayout bar5Weight;
	private LinearLayout bar4Weight;
	private TextView bar6Text;
	private TextView bar5Text;
	private TextView bar4Text;
	private TextView bar7Text;
	private TextView bar3Text;
	private TextView bar2Text;
	private TextView bar1Text;

	private TextView bar6Head;
	private TextView bar5Head;
	private TextView bar4Head;
	private TextView bar7Head;
	private TextView bar3Head;
	private TextView bar2Head;
	private TextView bar1Head;

	/**
	 * Sectioned list view added into layoutList; its header row holds the meal-type figures and
	 * carbs text views.
	 */
	HeaderListViewNoSticky list;
	private LinearLayout bar3Weight;
	private LinearLayout bar2Weight;
	private LinearLayout bar1Weight;
	private TextView texttype;
	private SharedPreferences prefrence;

	LogBook logBook;
	/**
	 * Static so the dialog listeners created in onRowItemLongClick read the row that was
	 * long-pressed when they run later.
	 */
	static LogBook selectedLog;
	/**
	 * Section index to that section's entries; the key is the entry's position in dateList, so
	 * section i is the date dateList.get(i). It is rebuilt on each readPersonsDataFromDB call.
	 */
	static Map<Integer, List<LogBook>> logBookMap;


	DBOpenHelper dbOpenHelper;
	LogBookAdapter adapter;
	Context context;
	/**
	 * Distinct entry dates as "yyyy-MM-dd" strings, in the order they first appear in the sorted
	 * entries.
	 */
	ArrayList dateList;

	private String currentFormatedDate;
	AlertDialog alert;
	private AlertDialog.Builder dialogBuilder;
	private TextView textBreakfast;
	private TextView textLunch;
	private TextView textDinner;
	private TextView textSnack;
	private TextView textViewCarbs;
	private TextView textViewCarbsDaysDaily;
	ImageView imageMeal;

	RelativeLayout bar7RelativeLayout;
	Button btnNewFood;

	/**
	 * Per-meal-type carb totals and entry counts, reset by each graph load and filled through
	 * setMealGraphValue.
	 */
	MealGraphPojo mealGraphValues;
	/**
	 * Seven weekday slots for week and month modes; index 0 is drawn as the Sunday bar and indexes
	 * 1 to 6 as Monday to Saturday.
	 */
	List <MealGraphPojo>days;
	/**
	 * Carb sums for the six time-of-day slots in day mode.
	 */
	MealGraphDay mealGraphDay;

	/**
	 * Begin and end times of the six day-mode slots, set by SetTimeRanges; getGraphValueDay
	 * compares each meal time against them, so they must be set first.
	 */
	Date mornB,mornE,nightB,nightE,noonB,noonE,noonafB,noonafE,eveningltE,eveningltB,eveningE,eveningB;

	/**
	 * Label over the carbs total: headDay in day mode, headWeek in week and month modes.
	 */
	String headDay = "Day's Total";
	String headWeek = "Daily Average";
	String prevoiusCurrentDate;
	String previousFrom;
	String previousTo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		dbOpenHelper = new DBOpenHelper(this);
		// Must come before init, which finds every view in this layout by id.
		setContentView(R.layout.activity_graph_meal);
		context = this;
		final ActionBar actionBar = getActionBar();
		getActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.btnColor)));
		getActionBar().setDisplayShowHomeEnabled(false);
		getActionBar().setDisplayShowTitleEnabled(false);

		/* Inflate the Custom Action Bar Style */
		final LayoutInflater mInflater = LayoutInflater.from(this);
		final View mCustomView = mInflater.inflate(R.layout.custom_actionbar, null);

		final TextView mTitleTextView = (TextView) mCustomView.findViewById(R.id.textTitle);
		// Assigned before init is called two lines below so the bar labels get this font rather
		// than null.
		tf = Typeface.createFromAsset(getAssets(), "fonts/MyriadPro-Regular.ttf");
		mTitleTextView.setText("Meals");
		mTitleTextView.setTypeface(tf);
		/***Init******/

		init();
		mTitleTextView.setTextColor(getResources().getColor(R.color.black));


		btnSave = (Button) mCustomView.findViewById(R.id.btnSave);
		btnCancel = (Button) mCustomView.findViewById(R.id.btnCancel);
		btnSave.setText("");
		btnCancel.setText("");
		btnCancel.setBackgroundResource(R.drawable.backicon);
		actionBar.setCustomView(mCustomView);
		actionBar.setDisplayShowCustomEnabled(true);
		btnCancel.setOnClickListener(this);
		/*
		 * To get UserId from Shared Preference.
		 */
		prefrence = getSharedPreferences("Ditto", Activity.MODE_PRIVATE);
		dbOpenHelper = new DBOpenHelper(this);

		// Records "Meal" under EVENT in the same "Ditto" preferences file that prefrence reads.
		SharedPreferences.Editor prefrenceEditor = getSharedPreferences("Ditto", Context.MODE_PRIVATE).edit();
		/*
		 * Event String for Food Log
		 */
		prefrenceEditor.putString("EVENT", "Meal");
		prefrenceEditor.commit();
		/***store previous date*****/
		setPreviousDate();

		
		// Created before setHeader, which takes its inner ListView to add the header row.
		list = new HeaderListViewNoSticky(this);

		layoutList.addView(list);

		
		// Must run before the mode switch below, because setGraphHead1 and setGraphHead2 write to
		// the header's meal labels and the graph methods fill its text views.
		setHeader();

		// The stored name and id go to DittoUtil; every query here filters on the user id.
		String user = prefrence.getString("USERNAME","");
		String userId = prefrence.getString("USERID","");
		DittoUtil.setUser(user);
		DittoUtil.setUserID(userId);
		currentFormatedDate = DittoUtil.getCurrentSelectedDate();


		// Read before the first graph draw, since setGraph and setGraph2 use carbs_target as the
		// bar weight sum.
		int target = DittoUtil.ReadMealRanges(dbOpenHelper);
		carbs_target = target;
		textViewTarget.setText("Carbs " + Integer.toString(target) + "g");


		// 1 = day, 2 = week, 3 = month
		int selectedDay = DittoUtil.getCAL_SELECTED();
		// Restores the last mode kept in DittoUtil; any value outside 1 to 3 draws nothing until a
		// mode button is tapped.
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
		default:
			break;
		}

	}

	/**
	 * Binds the mode buttons, date label, seven bar layouts with their value and heading labels,
	 * the paging arrows and the new-meal button, and registers this activity as their click
	 * listener.
	 */
	private void init() {
		layoutList = (LinearLayout) findViewById(R.id.layoutList);
		textViewDay = (Button) findViewById(R.id.textViewDay);
		textViewWeek = (Button) findViewById(R.id.textViewWeek);
		textViewMonth = (Button) findViewById(R.id.textViewMonth);
		textViewDay.setOnClickListener(this);
		textViewWeek.setOnClickListener(this);
		textViewMonth.setOnClickListener(this);
		// Day is shown bold at first; the set*Selected methods set the final bold state once the
		// mode is known.
		textViewDay.setTypeface(null,Typeface.BOLD);
		textViewDate = (TextView) findViewById(R.id.textViewDate);
		textViewDateHidden = (TextView) findViewById(R.id.textViewDateHidden);
		textViewDateHidden.setOnClickListener(this);
		bar1Text=(TextView)findViewById(R.id.bar1Text);
		bar1Text.setTypeface(tf);
		bar2Text=(TextView)findViewById(R.id.bar2Text);
		bar2Text.setTypeface(tf);
		bar3Text=(TextView)findViewById(R.id.bar3Text);
		bar3Text.setTypeface(tf);
		bar4Text=(TextView)findViewById(R.id.bar4Text);
		bar4Text.setTypeface(tf);
		bar5Text=(TextView)findViewById(R.id.bar5Text);
		bar5Text.setTypeface(tf);
		bar6Text=(TextView)findViewById(R.id.bar6Text);
		bar6Text.setTypeface(tf);
		bar7Text=(TextView)findViewById(R.id.bar7Text);
		bar7Text.setTypeface(tf);



		bar1Head=(TextView)findViewById(R.id.bar1Head);
		bar1Head.setTypeface(tf);
		bar2Head=(TextView)findViewById(R.id.bar2Head);
		bar2Head.setTypeface(tf);
		bar3Head=(TextView)findViewById(R.id.bar3Head);
		bar3Head.setTypeface(tf);
		bar4Head=(TextView)findViewById(R.id.bar4Head);
		bar4Head.setTypeface(tf);
		bar5Head=(TextView)findViewById(R.id.bar5Head);
		bar5Head.setTypeface(tf);
		bar6Head=(TextView)findViewById(R.id.bar6Head);
		bar6Head.setTypeface(tf);
		bar7Head=(TextView)findViewById(R.id.bar7Head);
		bar7Head.setTypeface(tf);

		bar1=(LinearLayout)findViewById(R.id.bar1);
		bar2=(LinearLayout)findViewById(R.id.bar2);
		bar3=(LinearLayout)findViewById(R.id.bar3);
		bar4=(LinearLayout)findViewById(R.id.bar4);
		bar5=(LinearLayout)findViewById(R.id.bar5);
		bar6=(LinearLayout)findViewById(R.id.bar6);
		bar7=(LinearLayout)findViewById(R.id.bar7);

		bar1Weight=(LinearLayout)findViewById(R.id.bar1Weight);
		bar2Weight=(LinearLayout)findViewById(R.id.bar2Weight);
		bar3Weight=(LinearLayout)findViewById(R.id.bar3Weight);
		bar4Weight=(LinearLayout)findViewById(R.id.bar4Weight);
		bar5Weight=(LinearLayout)findViewById(R.id.bar5Weight);
		bar6Weight=(LinearLayout)findViewById(R.id.bar6Weight);
		bar7Weight=(LinearLayout)findViewById(R.id.bar7Weight);
		imageViewBack = (ImageView) findViewById(R.id.imageViewBack);
		imageViewNext = (ImageView) findViewById(R.id.imageViewNext);
		imageViewNext.setOnClickListener(this);
		imageViewBack.setOnClickListener(this);
		bar7RelativeLayout = (RelativeLayout)findViewById(R.id.bar7RelativeLayout);
		btnNewFood =(Button)findViewById(R.id.btnNewFood);
		btnNewFood.setTypeface(tf);
		btnNewFood.setOnClickListener(this);

	}

	/**
	 * Day-mode labels: six time-of-day headings in the same order as getGraphValueDay's slots, and
	 * bar 7 and its container hidden because day mode fills only six bars.
	 */
	private void setGraphHead1(){
		bar1Head.setText("Night");
		bar2Head.setText("Morn");
		bar3Head.setText("Noon");
		bar4Head.setText("Aft Noon");
		bar5Head.setText("Even");
		bar6Head.setText("Lt. Even");
		bar7Head.setVisibility(View.GONE);
		bar7RelativeLayout.setVisibility(View.GONE);
		breakfast.setText(R.string.title_activity_breakfast);
		dinner.setText(R.string.title_activity_dinner);
		snack.setText(R.string.title_activity_sanck);
		lunch.setText(R.string.title_activity_lunch);
	}

	/**
	 * Weekday headings for week and month modes, Monday first, with bar 7 shown for Sunday and the
	 * meal labels switched to their average titles.
	 */
	private void setGraphHead2(){
		bar1Head.setText("M");
		bar2Head.setText("T");
		bar3Head.setText("W");
		bar4Head.setText("Th");
		bar5Head.setText("F");
		bar6Head.setText("Sa");
		bar7Head.setText("Su");
		bar7Head.setVisibility(View.VISIBLE);
		bar7RelativeLayout.setVisibility(View.VISIBLE);
		breakfast.setText(R.string.avg_breakfast);
		dinner.setText(R.string.avg_dinner);
		snack.setText(R.string.avg_snack);
		lunch.setText(R.string.avg_lunch);
	}

	/**
	 * Inflates header_graph_meal as a non-selectable list header and binds the meal-type figure
	 * views, their labels, the target and carbs texts from it.
	 */
	private void setHeader() {

		ListView listView = list.getListView();
		listView.setDivider(getResources().getDrawable(R.drawable.custom_divider));
		listView.setDividerHeight(2);
		// Inflated against listView with attachToRoot false so its layout params fit the list
		// while addHeaderView does the attaching.
		LinearLayout header = (LinearLayout) getLayoutInflater().inflate(R.layout.header_graph_meal, listView, false);
		int padding_in_dp = 10;
		header.setPadding(padding_in_dp, padding_in_dp, padding_in_dp, 0);
		textBreakfast = (TextView)header.findViewById(R.id.textBreakfast);
		textBreakfast.setTypeface(tf);
		textLunch = (TextView)header.findViewById(R.id.textLunch);
		textLunch.setTypeface(tf);
		textDinner = (TextView)header.findViewById(R.id.textDinner);
		textDinner.setTypeface(tf);
		textSnack = (TextView)header.findViewById(R.id.textSnack);
		textSnack.setTypeface(tf);
		breakfast = (TextView)header.findViewById(R.id.breakfast);
		breakfast.setTypeface(tf);
		lunch = (TextView)header.findViewById(R.id.lunch);
		lunch.setTypeface(tf);
		dinner = (TextView)header.findViewById(R.id.dinner);
		dinner.setTypeface(tf);
		snack = (TextView)header.findViewById(R.id.snack);
		snack.setTypeface(tf);
		textViewTarget = (TextView)header.findViewById(R.id.textViewTarget);
		textViewTarget.setTypeface(tf);
		textViewCarbs = (TextView)header.findViewById(R.id.textViewCarbs);
		textViewCarbs.setTypeface(tf);
		textViewCarbsDaysDaily = (TextView)header.findViewById(R.id.textViewCarbsDaysDaily);
		textViewCarbsDaysDaily.setTypeface(tf);
		texttype = (TextView)header.findViewById(R.id.texttype);
		texttype.setTypeface(tf);
		// The false argument makes the header row non-selectable.
		listView.addHeaderView(header, null, false);
	}

	/**
	 * Stores the currently selected date and date range.
	 * 
	 */

	private void  setPreviousDate() {
		prevoiusCurrentDate = DittoUtil.getCurrentSelectedDate();
		previousFrom = DittoUtil.getCurrentSelectedDateFrom();
		previousTo= DittoUtil.getCurrentSelectedDateTO();
	}

	/**
	 * The mode is stored in DittoUtil before setDate because setDate reads it back to choose the
	 * date call and the graph; the same holds for the week and month methods.
	 */
	private void setDaySelected() {
		textViewDay.setTypeface(null,Typeface.BOLD);
		textViewWeek.setTypeface(null,Typeface.NORMAL);
		textViewMonth.setTypeface(null,Typeface.NORMAL);
		DittoUtil.setCAL_SELECTED(1);
		setDate(3);
		setGraphHead1();
	}

	private void setWeekSelected() {
		textViewDay.setTypeface(null,Typeface.NORMAL);
		textViewWeek.setTypeface(null,Typeface.BOLD);
		textViewMonth.setTypeface(null,Typeface.NORMAL);
		DittoUtil.setCAL_SELECTED(2);
		setDate(3);
		setGraphHead2();
	}

	private void setMonthSelected() {
		textViewDay.setTypeface(null,Typeface.NORMAL);
		textViewWeek.setTypeface(null,Typeface.NORMAL);
		textViewMonth.setTypeface(null,Typeface.BOLD);
		DittoUtil.setCAL_SELECTED(3);
		setDate(3);
		setGraphHead2();
	}


	/**
	 * Reloads the screen for the current mode. val is passed on to the DittoUtil date call for
	 * that mode: 3 when a mode is chosen or the current date is restored, 2 from the back arrow, 1
	 * from the next arrow. A mode outside 1 to 3 leaves dat null.
	 */
	public void setDate(int val)
	{
		String dat = null;
		int optionsDay = DittoUtil.getCAL_SELECTED();
		switch (optionsDay) {
		case 1:
			dat =  DittoUtil.getDayMinusDay(val);
			break;
		case 2:
			dat =  DittoUtil.getDayMinusWeek(val);
			break;
		case 3:
			dat  =  DittoUtil.getDayMinusMonth(val);
			break;
		default:
			break;
		}
		textViewDate.setText(dat);
		// Day mode reads the user's time slots before summing, since getGraphValueDay needs all
		// twelve range fields set.
		if(optionsDay == 1){
			SetTimeRanges();
			setGraphValueDay(optionsDay, dbOpenHelper);
		}else{
			setGraphValueMonthWeek(optionsDay,dbOpenHelper);
		}
		// The list is reloaded after the graph so both read the same date range, then a new
		// adapter is set.
		readPersonsDataFromDB();
		setList();

	}

	/**
	 * A new adapter over the rebuilt logBookMap is set on every reload.
	 */
	public void setList() {
		adapter = new LogBookAdapter();
		adapter.notifyDataSetChanged();
		list.setAdapter(adapter);
	}

	/**
	 * Sets DittoUtil's selected date to today's date string, then reloads with val 3.
	 */
	private void setCurrentDate() {
		currentFormatedDate = DittoUtil.getCurrentDateStr();
		DittoUtil.setCurrentSelectedDate(currentFormatedDate);
		setDate(3);
	}

	/**
	 * Pages forward only while the end of the selected range is before today's date, so the view
	 * never moves past the current period; otherwise the tap does nothing.
	 */
	private void setNextDate() {
		Date dateto = DittoUtil.stringToDate(DittoUtil.getCurrentSelectedDateTO());
		Date dateCurrent = DittoUtil.stringToDate(DittoUtil.getCurrentDateStr());

		if(dateto.before(dateCurrent)){
			setDate(1);
		}

	}

	/**
	 * Pages back by passing 2 to setDate, with no lower limit.
	 */
	private void setBackDate() {
		setDate(2);
	}

	/**
	 * setDateTimeGraph is called before the queries, which read DittoUtil.dateParamFrom and
	 * dateParamTo. The weekday averages and meal-type sums must both be ready before setGraph
	 * draws them.
	 */
	private void setGraphValueMonthWeek(int optionsDay, DBOpenHelper dbOpenHelper) {
		DittoUtil.setDateTimeGraph(optionsDay);
		getGraphValueMonthWeek(dbOpenHelper);
		setMealGraphValueMonthWeek(dbOpenHelper);
		setGraph();
	}

	/**
	 * Same order as the week and month path, but a single pass fills both the slot sums and the
	 * meal-type totals before setGraph2 draws.
	 */
	private void setGraphValueDay(int optionsDay,  DBOpenHelper dbOpenHelper) {
		DittoUtil.setDateTimeGraph(optionsDay);
		getGraphValueDay(dbOpenHelper);
		setGraph2();
	}

	/**
	 * Fills the seven weekday slots: for each meal row with carbs it adds the carbs to the slot
	 * for that row's weekday and counts each calendar date once. It then sets each slot's average
	 * as total divided by the number of distinct dates.
	 */
	public void getGraphValueMonthWeek(DBOpenHelper dbOpenHelper){
		

		mealGraphValues = new MealGraphPojo();
		days = new ArrayList<MealGraphPojo>();
		// Dates already counted. Each date falls on a single weekday, so sharing one set across
		// slots still counts each date once in its own slot.
		Set <String> testSet = new HashSet<String>();
		SQLiteDatabase db = dbOpenHelper.getReadableDatabase();
		String query = "select * from meals where mealDateTime between ? and ? and isDeleted=0 and userID=?";
		Cursor meal_user = db.rawQuery(query, new String[] {DittoUtil.dateParamFrom,DittoUtil.dateParamTo,DittoUtil.getUserID()});
		// All seven slots exist before the rows are read, so days.get never fails for an index
		// from 0 to 6, and empty weekdays draw as 0.
		for (int i=0;i<7;i++){
			days.add(new MealGraphPojo());
		}
	
		if (meal_user.getCount() > 0) {
			if (meal_user.isAfterLast() == false) {
				meal_user.moveToFirst();
				while (meal_user.isAfterLast() == false) {
					String mealDate = meal_user.getString(meal_user.getColumnIndex("mealDateTime"));
					// The date part alone, so meals at different times on one day count as one
					// day.
					String mdate=  DittoUtil.getFormattedDate("yyyy-MM-dd HH:mm:ss","yyyy-MM-dd" , mealDate,null);
					String carbo = meal_user.getString(meal_user.getColumnIndex("totalCarbs"));
					int dayIndex =DittoUtil.getDayIndex(mealDate);
					// getDayIndex must return 1 to 7, because setGraph reads slot 0 as Sunday and
					// days.get throws for any other index.
					int index = dayIndex-1;
					MealGraphPojo mealGraphPojo = days.get(index);
					// Rows with no carbs value are skipped, as in the day graph.
					if(carbo != null) {
					// count each calendar day only once per weekday
					if(!testSet.contains(mdate)) {
						mealGraphPojo.setCount(mealGraphPojo.getCount() + 1);
						testSet.add(mdate);
					}
					// The total adds every meal row while the count adds only new dates; for
					// example two Mondays with 30g and 20g on the first and 40g on the second give
					// total 90 and count 2.
					mealGraphPojo.setTotal(mealGraphPojo.getTotal()+Float.parseFloat(carbo));
					mealGraphPojo.setDay(index);
					}
					meal_user.moveToNext();
				}
				meal_user.close();
			}
		}

		// Slots with count 0 keep their default average. For the example above, 90 / 2 = 45.0,
		// which Math.round stores as 45.
		for (int i=0;i<7;i++){
			MealGraphPojo mealGraphPojo = days.get(i);
			if (mealGraphPojo.getCount()!=0){
				try {
					mealGraphPojo.setAvg(Math.round(mealGraphPojo.getTotal()/(int)mealGraphPojo.getCount()));
				}catch (ArithmeticException e){
				}
			}
		}
		
	}
	/**
	 * Runs the same query as getGraphValueMonthWeek and adds each row with carbs to its meal
	 * type's total and count in mealGraphValues; setGraph turns those into per-entry averages.
	 */
	public void setMealGraphValueMonthWeek(DBOpenHelper dbOpenHelper){

		SQLiteDatabase db = dbOpenHelper.getReadableDatabase();
		String query = "select * from meals where mealDateTime between ? and ? and isDeleted=0 and userID=?";
		Cursor meal_user = db.rawQuery(query, new String[] {DittoUtil.dateParamFrom,DittoUtil.dateParamTo,DittoUtil.getUserID()});



		if (meal_user.getCount() > 0) {
			if (meal_user.isAfterLast() == false) {
				meal_user.moveToFirst();
				while (meal_user.isAfterLast() == false) {
					String carbo = meal_user.getString(meal_user.getColumnIndex("totalCarbs"));
					String meal_type = meal_user.getString(meal_user.getColumnIndex("mealType"));
					if(carbo != null) {
						setMealGraphValue(meal_type,carbo);
					}
					meal_user.moveToNext();
				}
				meal_user.close();
			}
		}

		
	}

	/*Functions specially used for Daily graph*/

	public void getGraphValueDay(DBOpenHelper dbOpenHelper) {
		
		// Day mode fills mealGraphValues and mealGraphDay in one pass over the day's rows, so both
		// are reset here first.
		mealGraphValues = new MealGraphPojo();
		mealGraphDay = new MealGraphDay();
		SQLiteDatabase db = dbOpenHelper.getReadableDatabase();
		String query = "select * from meals where mealDateTime between ? and ? and isDeleted=0 and userID=?";
		Cursor meal_user = db.rawQuery(query, new String[] {DittoUtil.dateParamFrom,DittoUtil.dateParamTo,DittoUtil.getUserID()});

		float carboval = 0;

		if (meal_user.getCount() > 0) {
			if (meal_user.isAfterLast() == false) {
				meal_user.moveToFirst();
				while (meal_user.isAfterLast() == false) {
					String mealDate = meal_user.getString(meal_user.getColumnIndex("mealDateTime"));
					String carbo = meal_user.getString(meal_user.getColumnIndex("totalCarbs"));
					String meal_title = meal_user.getString(meal_user.getColumnIndex("mealType"));


					// Rows with null carbs are skipped entirely and count toward neither a slot
					// nor a meal type.
					if(carbo != null) {
						carboval = Float.parseFloat(carbo);
						// The meal-type total is added before the slot test, so a meal whose time
						// fits no slot still counts in the meal figures and the day total but in
						// no bar.
						setMealGraphValue(meal_title,carbo);
						Date date = DittoUtil.stringToDate2(mealDate);
						// The meal's time is put on the same basis as the slot bounds from
						// getGraphDate, so that before and after compare times of day.
						date = DittoUtil.getGraphDate2(date);
						// Each slot is half-open, begin included and end excluded, so a meal
						// exactly at a shared bound such as 6 AM goes to the slot that begins
						// there. The first match in this order wins.
						if((date.after(nightB) || date.equals(nightB)) && (date.before(nightE))){
							mealGraphDay.setNight(mealGraphDay.getNight()+carboval);
						}else if(((date.after(mornB) || date.equals(mornB)) && (date.before(mornE)))){
							mealGraphDay.setMorn(mealGraphDay.getMorn()+carboval);
						}else if(((date.after(noonB) || date.equals(noonB)) && (date.before(noonE)))){
							mealGraphDay.setNoon(mealGraphDay.getNoon()+carboval);
						}else if(((date.after(noonafB) || date.equals(noonafB)) && (date.before(noonafE)))){
							mealGraphDay.setAftnoon(mealGraphDay.getAftnoon()+carboval);
						}else if(((date.after(eveningB) || date.equals(eveningB)) && (date.before(eveningE)))){
							mealGraphDay.setEven(mealGraphDay.getEven()+carboval);
						}else if(((date.after(eveningltB)|| date.equals(eveningltB)) && (date.before(eveningltE)))){
							mealGraphDay.setLteven(mealGraphDay.getLteven()+carboval);
						}
						
					}
					meal_user.moveToNext();
				}
				meal_user.close();
			}
		}
		
	}



	/**
	 * Loads the six slot ranges from the user's row in profile_user_timeRange, or uses fixed
	 * defaults when the user has none. In either case each end is then passed through checkPMtoAM
	 * with its begin.
	 */
	private void SetTimeRanges() {
		DBOpenHelper helper = new DBOpenHelper(this);
		SQLiteDatabase db = helper.getWritableDatabase();

		String[] columns = {"id", "userID", "nightBegins", "nightEnds", "morningBegins", "morningEnds",
				"noonBegins", "noonEnds", "noonEnds", "eveningBegins", "eveningEnds", "afternoonBegins",
				"afternoonEnds", "laterEveBegins", "laterEveEnds", "updatedAt"
		};
		//From database
		Cursor cursor = db.query("profile_user_timeRange", columns, "userID = ?", new String[] { DittoUtil.getUserID() }, null, null, null);
		// With several rows for a user, the loop overwrites the fields each time, so the last row
		// read wins.
		if(cursor.getCount() > 0) {
			if(cursor.isAfterLast() == false){
				cursor.moveToNext();
				while(cursor.isAfterLast() == false){
					nightB = DittoUtil.getGraphDate(cursor.getString(cursor.getColumnIndex("nightBegins")));
					nightE = DittoUtil.getGraphDate(cursor.getString(cursor.getColumnIndex("nightEnds")));
					mornB = DittoUtil.getGraphDate(cursor.getString(cursor.getColumnIndex("morningBegins")));
					mornE = DittoUtil.getGraphDate(cursor.getString(cursor.getColumnIndex("morningEnds")));
					noonB = DittoUtil.getGraphDate(cursor.getString(cursor.getColumnIndex("noonBegins")));
					noonE = DittoUtil.getGraphDate(cursor.getString(cursor.getColumnIndex("noonEnds")));
					noonafB = DittoUtil.getGraphDate(cursor.getString(cursor.getColumnIndex("afternoonBegins")));
					noonafE = DittoUtil.getGraphDate(cursor.getString(cursor.getColumnIndex("afternoonEnds")));
					eveningltB = DittoUtil.getGraphDate(cursor.getString(cursor.getColumnIndex("laterEveBegins")));
					eveningltE = DittoUtil.getGraphDate(cursor.getString(cursor.getColumnIndex("laterEveEnds")));
					eveningB = DittoUtil.getGraphDate(cursor.getString(cursor.getColumnIndex("eveningBegins")));
					eveningE = DittoUtil.getGraphDate(cursor.getString(cursor.getColumnIndex("eveningEnds")));
					cursor.moveToNext();
				}
				db.close();
			}

		}else{
			// Default slots, each beginning where the previous one ends: night 12 AM to 6 AM,
			// morning 6 to 10 AM, noon 10 AM to 2 PM, afternoon 2 to 4 PM, evening 4 to 8 PM and
			// late evening 8 PM to 12 AM.
			nightB =DittoUtil.getGraphDate("12 AM");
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

			// Runs for both stored and default ranges. Each end is recomputed from its begin, and
			// the result replaces only the end.
			nightE = DittoUtil.checkPMtoAM(nightB,nightE);
			mornE = DittoUtil.checkPMtoAM(mornB,mornE);
			noonE = DittoUtil.checkPMtoAM(noonB,noonE);
			noonafE = DittoUtil.checkPMtoAM(noonafB,noonafE);
			eveningltE = DittoUtil.checkPMtoAM(eveningltB,eveningltE);
			eveningE = DittoUtil.checkPMtoAM(eveningB,eveningE);

		}

		/**
		 * Adds one entry's carbs to its meal type's total and raises that type's count by one. The
		 * type is matched ignoring case, and any other type, such as an empty or unknown one, is
		 * ignored. carbo must parse as a float or this throws.
		 */
		private void setMealGraphValue(String meal_type,String carbo){
			float carboVal = Float.parseFloat(carbo);
			if("BreakFast".equalsIgnoreCase(meal_type)){
				mealGraphValues.setBreakfast_total(mealGraphValues.getBreakfast_total()+carboVal);
				mealGraphValues.setBreakfast_count(mealGraphValues.getBreakfast_count()+1);

			}else if ("Lunch".equalsIgnoreCase(meal_type)){
				mealGraphValues.setLunch_total(mealGraphValues.getLunch_total()+carboVal);
				mealGraphValues.setLunch_count(mealGraphValues.getLunch_count()+1);

			}else if ("Snack".equalsIgnoreCase(meal_type)){
				mealGraphValues.setSnack_total(mealGraphValues.getSnack_total()+carboVal);
				mealGraphValues.setSnack_count(mealGraphValues.getSnack_count()+1);

			}else if ("Dinner".equalsIgnoreCase(meal_type)){
				mealGraphValues.setDinner_total(mealGraphValues.getDinner_total()+carboVal);
				mealGraphValues.setDinner_count(mealGraphValues.getDinner_count()+1);

			}
		}
		/**
		 * Draws week and month modes. The bars show the weekday averages from days, the meal
		 * figures show per-entry averages, and the carbs text shows the value from
		 * DittoUtil.getGraph2Values.
		 */
		private void setGraph(){

GraphValue graphValue = new GraphValue();
		textViewCarbsDaysDaily.setText(headWeek);

		// Each bar's weight is its carbs value against a weight sum equal to the target; with a
		// 60g target, a 30g average takes half the container's height and a 60g one takes all of
		// it.
		bar1Weight.setWeightSum(carbs_target);
		bar2Weight.setWeightSum(carbs_target);
		bar3Weight.setWeightSum(carbs_target);
		bar4Weight.setWeightSum(carbs_target);
		bar5Weight.setWeightSum(carbs_target);
		bar6Weight.setWeightSum(carbs_target);
		bar7Weight.setWeightSum(carbs_target);

		// bars start at Monday; index 0 is Sunday
		bar1.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,0,days.get(1).getAvg()));
		bar2.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,0,days.get(2).getAvg()));
		bar3.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,0,days.get(3).getAvg()));
		bar4.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,0,days.get(4).getAvg()));
		bar5.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,0,days.get(5).getAvg()));
		bar6.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,0,days.get(6).getAvg()));
		bar7.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,0,days.get(0).getAvg()));

		// Labels are rounded whole grams, e.g. an average of 45 reads "45g"; bar 7 shows slot 0,
		// Sunday.
		bar1Text.setText(Math.round(days.get(1).getAvg())+"g");
		bar2Text.setText(Math.round(days.get(2).getAvg())+"g");
		bar3Text.setText(Math.round(days.get(3).getAvg())+"g");
		bar4Text.setText(Math.round(days.get(4).getAvg())+"g");
		bar5Text.setText(Math.round(days.get(5).getAvg())+"g");
		bar6Text.setText(Math.round(days.get(6).getAvg())+"g");
		bar7Text.setText(Math.round(days.get(0).getAvg())+"g");
		// Raised above the bar views so the values stay visible over the bars.
		bar1Text.bringToFront();
		bar2Text.bringToFront();
		bar3Text.bringToFront();
		bar4Text.bringToFront();
		bar5Text.bringToFront();
		bar6Text.bringToFront();
		bar7Text.bringToFront();

		// The meal figures are reset to 0g first so types with no entries show 0g.
		textBreakfast.setText("0g");
		textDinner.setText("0g");
		textLunch.setText("0g");
		textSnack.setText("0g");
		int breakfast = 0;
		int dinner = 0;
		int snack = 0;
		int lunch = 0;

			// Per-entry averages divided in double; for example breakfasts of 40g and 25g give 65
			// / 2 = 32.5, which rounds to 33. A type with count 0 stays 0, which avoids dividing
			// by zero.
			if (mealGraphValues.getBreakfast_count()>0){
				breakfast = (int) Math.round((double) mealGraphValues.getBreakfast_total()/mealGraphValues.getBreakfast_count());
			}
			if (mealGraphValues.getDinner_count()>0){
			dinner = (int) Math.round((double) mealGraphValues.getDinner_total()/mealGraphValues.getDinner_count());
			}
			if (mealGraphValues.getSnack_count()>0){
			snack = (int) Math.round((double) mealGraphValues.getSnack_total()/mealGraphValues.getSnack_count());
			}
			if (mealGraphValues.getLunch_count()>0){
			lunch = (int) Math.round((double) mealGraphValues.getLunch_total()/mealGraphValues.getLunch_count());
			}

		textBreakfast.setText(breakfast +"g");
		textDinner.setText(dinner +"g");
		textSnack.setText(snack+"g");
		textLunch.setText(lunch+"g");
		// The total comes from DittoUtil.getGraph2Values, not from the figures above, unlike
		// setGraph2.
		float total_Carbs = DittoUtil.getGraph2Values(dbOpenHelper, graphValue).getGraph2TextVal();

		setCarbsText(total_Carbs);

	}

	private void setCarbsText(float total_Carbs) {
		textViewCarbs.setText("Carbs "+ Math.round(total_Carbs) +"g");
	}


	/**
	 * Draws day mode. Six bars hold the slot sums, the meal figures are plain totals, and the
	 * carbs text is their sum.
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

		// Bar 7 is not set here; setGraphHead1 hides it in day mode.
		bar1.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,0,mealGraphDay.getNight()));
		bar2.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,0,mealGraphDay.getMorn()));
		bar3.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,0,mealGraphDay.getNoon()));
		bar4.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,0,mealGraphDay.getAftnoon()));
		bar5.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,0,mealGraphDay.getEven()));
		bar6.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,0,mealGraphDay.getLteven()));

		bar1Text.setText(Math.round(mealGraphDay.getNight())+"g");
		bar2Text.setText(Math.round(mealGraphDay.getMorn())+"g");
		bar3Text.setText(Math.round(mealGraphDay.getNoon())+"g");
		bar4Text.setText(Math.round(mealGraphDay.getAftnoon())+"g");
		bar5Text.setText(Math.round(mealGraphDay.getEven())+"g");
		bar6Text.setText(Math.round(mealGraphDay.getLteven())+"g");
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
		// Day-mode meal figures are totals, not averages, so counts are ignored here.
		float breakfast = mealGraphValues.getBreakfast_total();
		float dinner = mealGraphValues.getDinner_total();
		float snack = mealGraphValues.getSnack_total();
		float lunch = mealGraphValues.getLunch_total();
		textBreakfast.setText(Math.round(breakfast)+"g");
		textDinner.setText(Math.round(dinner)+"g");
		textSnack.setText(Math.round(snack)+"g");
		textLunch.setText(Math.round(lunch)+"g");
		// The day total counts only the four known meal types, so it also includes meals whose
		// time fell in no slot.
		float total_Carbs = breakfast+dinner+snack+lunch;

		setCarbsText(total_Carbs);
	}

	
	@Override
	public void onClick(View view) {
		// Routes every registered click. Mode buttons reload through the set*Selected methods,
		// arrows page the range, the date label returns to today, and the action-bar back button
		// closes the screen.
		switch (view.getId()) {
		case R.id.btnNewFood:
			// Opens MealEvent to log a meal; the list reloads through onRestart when the user
			// comes back.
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
		case R.id.textViewDateHidden:
			setCurrentDate();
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
	 * DB Access functions
	 * 
	 */
	private void readPersonsDataFromDB() {
		// Rebuilds logBookMap and dateList for the selected range from two queries: meals with
		// food items, and meals without any. Results are sorted, a closing row is added, and the
		// entries are grouped into one section per date.
		List<LogBook> logArray = new ArrayList<LogBook>();
		SQLiteDatabase db = dbOpenHelper.getReadableDatabase();
		logBookMap = new LinkedHashMap<Integer, List<LogBook>>();
		dateList = new ArrayList();

		// Inner join on Meal_Food_Items, so only meals with at least one item appear. Carbs are
		// summed and food descriptions comma-joined per meal through GROUP BY t2.mealId.
		String query = "SELECT t1.id,  t1.userId, t1.mealTitle, t1.mealDateTime,t1.snapshotUrl,t1.serverSanpUrl, t1.mealType, "
		               + "SUM(t2.totalCarbs) AS carbohydrate, " + "GROUP_CONCAT(IFNULL(t3.longDescription,fo.longDescription)) foodName "
		               + "FROM Meals t1 INNER JOIN Meal_Food_Items t2 " + " ON t1.id = t2.mealId "
		               + "LEFT JOIN Foods t3 ON t3.id = t2.foodId " + "LEFT JOIN Foods fo ON fo.id = t2.foodId "
		               + "WHERE t1.userId = ? AND t1.isDeleted = ? and t1.mealDateTime between ? and ? "
		               + "GROUP BY t2.mealId";
		// Same parameter order as the placeholders: user id, isDeleted "0", then the range bounds
		// from DittoUtil.
		Cursor food_cursor = db.rawQuery(query, new String[] { prefrence.getString("USERID", ""), "0", DittoUtil.dateParamFrom ,DittoUtil.dateParamTo});
		logArray.clear();

		if (food_cursor.getCount() > 0) {
			if (food_cursor.isAfterLast() == false) {
				food_cursor.moveToFirst();
				while (food_cursor.isAfterLast() == false) {
					logBook = new LogBook();
					logBook.mealid = food_cursor.getString(food_cursor.getColumnIndex("id"));
					logBook.userId = food_cursor.getString(food_cursor.getColumnIndex("userID"));
					logBook.mealTitle = food_cursor.getString(food_cursor.getColumnIndex("mealTitle"));
					logBook.foodName = food_cursor.getString(food_cursor.getColumnIndex("foodName"));
					logBook.mealDateTime = food_cursor.getString(food_cursor.getColumnIndex("mealDateTime"));
					logBook.eventDateTime = logBook.mealDateTime;
					// Epoch milliseconds of the meal time; mealDateTime must match "yyyy-MM-dd
					// HH:mm:ss".
					logBook.eventTime =  DittoUtil.getDateFromString(logBook.mealDateTime,"yyyy-MM-dd HH:mm:ss").getTime();
					logBook.snapshotUrl = food_cursor.getString(food_cursor.getColumnIndex("snapshotUrl"));
					logBook.serverSnapshotUrl = food_cursor.getString(food_cursor.getColumnIndex("serverSanpUrl"));
					logBook.mealType = food_cursor.getString(food_cursor.getColumnIndex("mealType"));
					logBook.carbohydrate = food_cursor.getFloat(food_cursor.getColumnIndex("carbohydrate"));
					logBook.food_type = 2;
					logBook.type = 0;
					// A server image path is swapped for a signed URL only when it is present,
					// non-empty and not the text "Null"; otherwise it is kept as read.
					if(logBook.serverSnapshotUrl!=null && !logBook.serverSnapshotUrl.equals("") && !logBook.serverSnapshotUrl.equalsIgnoreCase("Null"))
						logBook.serverSnapshotUrl = DittoUtil.getSignedURL(logBook.serverSnapshotUrl).toExternalForm();
					logArray.add(logBook);
					food_cursor.moveToNext();
				}
				if (!food_cursor.isClosed()) {
					food_cursor.close();
				}
			}

		}

		// meals that have a snapshot but no food items
		query = "select t1.* from Meals t1 left join Meal_Food_Items t2 on t2.mealID= t1.id where t1.userID= ? and t1.isDeleted= ? and t2.mealID is null  and t1.mealDateTime between ? and ?";
		// Left join with t2.mealID null picks only meals with no food items, so no meal appears in
		// both queries. These rows keep the default carbohydrate and a null food name.
		Cursor sanp_cursor = db.rawQuery(query, new String[] { prefrence.getString("USERID", ""), "0", DittoUtil.dateParamFrom ,DittoUtil.dateParamTo});
		if (sanp_cursor.getCount() > 0) {
			if (sanp_cursor.isAfterLast() == false) {
				sanp_cursor.moveToFirst();
				while (sanp_cursor.isAfterLast() == false) {
					logBook = new LogBook();
					logBook.mealid = sanp_cursor.getString(sanp_cursor.getColumnIndex("id"));
					logBook.userId = sanp_cursor.getString(sanp_cursor.getColumnIndex("userID"));
					logBook.mealTitle = sanp_cursor.getString(sanp_cursor.getColumnIndex("mealTitle"));
					logBook.mealDateTime = sanp_cursor.getString(sanp_cursor.getColumnIndex("mealDateTime"));
					logBook.eventDateTime = logBook.mealDateTime;
					logBook.eventTime =  DittoUtil.getDateFromString(logBook.mealDateTime,"yyyy-MM-dd HH:mm:ss").getTime();
					logBook.snapshotUrl = sanp_cursor.getString(sanp_cursor.getColumnIndex("snapshotUrl"));
					logBook.serverSnapshotUrl = sanp_cursor.getString(sanp_cursor.getColumnIndex("serverSanpUrl"));
					logBook.mealType = sanp_cursor.getString(sanp_cursor.getColumnIndex("mealType"));
					logBook.food_type = 2;
					logBook.type = 0;
					if(logBook.serverSnapshotUrl!=null && !logBook.serverSnapshotUrl.equals("") && !logBook.serverSnapshotUrl.equalsIgnoreCase("Null"))
					logBook.serverSnapshotUrl = DittoUtil.getSignedURL(logBook.serverSnapshotUrl).toExternalForm();
					logArray.add(logBook);
					sanp_cursor.moveToNext();
				}
				if (!sanp_cursor.isClosed()) {
					sanp_cursor.close();
				}
			}

		}

		// Sorted by LogBook's own ordering, so entries from both queries are interleaved before
		// grouping.
		Collections.sort(logArray);

		// closing row after the last entry
		if(!logArray.isEmpty()) {
			// The closing row copies the last entry's date, so it falls in the last section. It is
			// type 1, which the adapter draws as last_log_adapter and the long-press ignores.
			LogBook last = logArray.get(logArray.size() - 1);
			LogBook dummy = new LogBook();
			dummy.eventDateTime = last.eventDateTime;
			dummy.type = 1;
			logArray.add(dummy);
		}

		// group entries by date, one section per day
		for (LogBook curLog : logArray) {
			// Only the date part before the space becomes the section key. For example, entries on
			// days A, A, B give dateList [A, B] and logBookMap {0: two entries, 1: one entry plus
			// the closing row}.
			String dateTime = curLog.eventDateTime;
			String eventDate = dateTime.split(" ")[0];
			int index = dateList.indexOf(eventDate);
			if (index == -1) {
				dateList.add(eventDate);
			}
			index = dateList.indexOf(eventDate);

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

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * Only the list is rebuilt on return; the bars and figures keep their values until setDate
	 * runs again.
	 */
	@Override
	public void onRestart() {
		super.onRestart();
		readPersonsDataFromDB();
		adapter.notifyDataSetChanged();
	}

	/**
	 * @category Food ViewHolder
	 */
	static class FoodViewHolder {
		/**
		 * Row views of one meal entry, stored as the row's tag so recycled rows skip findViewById.
		 */
		private TextView time;
		private TextView txtfooditems;
		private TextView txtFoodType;
		private TextView txtCarbs;
		private TextView textAm;
		private ImageView imageMeal;
	}

	

	/*
	 * ListView Adapter class.
	 */
	class LogBookAdapter extends SectionAdapter {

		@Override
		public int numberOfSections() {
			// One section per date key in logBookMap.
			return logBookMap.keySet() == null ? 0 : logBookMap.keySet().size();
		}

		@Override
		public int numberOfRows(int section) {
			// A section index of -1 is answered with no rows instead of a map lookup.
			if (section == -1)
				return 0;
			else
				return logBookMap.get(section).size();
		}

		@Override
		public int getRowViewTypeCount() {
			// 2 types: meal entries and the closing row
			return 2;
		}

		/**
		 * Type 0 for meal rows and 1 for the closing row, so a recycled view is only given to a
		 * row of its own kind.
		 */
		public int getRowItemViewType(int section, int row) {
			LogBook logBook = logBookMap.get(section).get(row);
			return logBook.type == 0 ? 0 : 1;

		}

		public View getRowView(int section, int row, View convertView, ViewGroup parent) {

			// Meal rows bind time, meal type, rounded carbs, am/pm, food names and a snapshot. The
			// closing row is inflated once and bound to nothing.
			LogBook logBook = logBookMap.get(section).get(row);

			if (logBook.type == 0) {
				FoodViewHolder holder;
				// A new row is inflated and its holder made only when there is no view to reuse;
				// because view types are separate, a reused type 0 view always carries a
				// FoodViewHolder.
				if (convertView == null) {
					convertView = (LinearLayout) getLayoutInflater().inflate(getResources().getLayout(R.layout.food_log_adapter), null);
					holder = new FoodViewHolder();
					holder.time = (TextView) convertView.findViewById(R.id.txtTime);
					holder.time.setTypeface(tf);
					holder.txtFoodType = (TextView) convertView.findViewById(R.id.txtFoodType);
					holder.txtFoodType.setTypeface(tf);
					holder.txtCarbs = (TextView) convertView.findViewById(R.id.txtCarbs);
					holder.txtCarbs.setTypeface(tf);
					holder.textAm = (TextView) convertView.findViewById(R.id.textAm);
					holder.textAm.setTypeface(tf);
					holder.txtfooditems = (TextView) convertView.findViewById(R.id.txtfooditems);
					holder.txtfooditems.setTypeface(tf);
					holder.imageMeal = (ImageView) convertView.findViewById(R.id.imageMeal);
					convertView.setTag(holder);

				} else {
					holder = (FoodViewHolder) convertView.getTag();
				}

				holder.time.setText(DittoUtil.getFormattedDate( "yyyy-mm-dd HH:mm:ss","h:mm",logBook.mealDateTime,null));

				// The stored spelling "BreakFast" is shown as "Breakfast"; other types are shown
				// as stored. A null mealType would throw here.
				if(logBook.mealType.equals("BreakFast")) {
					holder.txtFoodType.setText("Breakfast");
				}
				else {
					holder.txtFoodType.setText(logBook.mealType);
				}
				holder.txtCarbs.setText(""+Math.round(logBook.carbohydrate));
				// The am/pm text is the last two characters of the "hh:mma" output, lowercased;
				// for example "07:45PM" gives "pm".
				String date =  DittoUtil.getFormattedDate( "yyyy-mm-dd HH:mm:ss","hh:mma",logBook.mealDateTime,null);
				int number = date.length() - 2;
				String ampm = date.substring(number);
				holder.textAm.setText(ampm.toLowerCase(Locale.getDefault()));
				holder.txtfooditems.setText(logBook.foodName);
				try {
					// The server image is used only when the device reports a connection and a
					// usable server URL exists. Otherwise a local snapshot file path is used if
					// present, and with neither the image view is hidden. Picasso fits either one
					// to 350 by 250 with center crop, and snap is both the placeholder and the
					// error image.
					if (DittoUtil.hasActiveInternetConnection(MealGraph.this)
							&& (logBook.serverSnapshotUrl != null && !logBook.serverSnapshotUrl.equals("")&& !logBook.serverSnapshotUrl.equalsIgnoreCase("Null"))) {
						holder.imageMeal.setTag(logBook.serverSnapshotUrl);
						holder.imageMeal.setVisibility(View.VISIBLE);
						String url = logBook.serverSnapshotUrl;
						Picasso.with(context.getApplicationContext()).load(url).placeholder(R.drawable.snap).
						noFade().error(R.drawable.snap).resize(350, 250).
						centerCrop().into(holder.imageMeal);

					} else if (logBook.snapshotUrl != null) {
						holder.imageMeal.setVisibility(View.VISIBLE);
						File f = new File(logBook.snapshotUrl);
						Picasso.with(context.getApplicationContext()).load(f).placeholder(R.drawable.snap).
						noFade().error(R.drawable.snap).resize(350, 250).
						centerCrop().into(holder.imageMeal);

					} else {
						holder.imageMeal.setVisibility(View.GONE);

					}
					
				}
				catch(Exception e){
					// Any failure while choosing or loading the image is printed and the row is
					// returned without it.
					System.out.println(e.getMessage());
				}


			} else if (logBook.type == 1) {
				// Closing row: inflated once and tagged with a holder from DashBoard; recycled
				// views are returned as they are.
				if (convertView == null) { 
					convertView = (LinearLayout) getLayoutInflater().inflate(getResources().getLayout(R.layout.last_log_adapter), null);
					DashBoard.NotesViewHolder holder = new DashBoard.NotesViewHolder();
					holder.lastLayout = (LinearLayout) convertView.findViewById(R.id.lastLayout);
					convertView.setTag(holder);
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
		 * Alternates header view types by section parity.
		 */
		public int getSectionHeaderItemViewType(int section) {
			return section % 2;
		}

		@Override
		public View getSectionHeaderView(int section, View convertView, ViewGroup parent) {

			// Both parity branches inflate sub_header and format the date the same way, so even
			// and odd headers look alike.
			if (convertView == null) {
				if (getSectionHeaderItemViewType(section) == 0) {
					convertView = getLayoutInflater().inflate(getResources().getLayout(R.layout.sub_header), null);
				} else {
					convertView = getLayoutInflater().inflate(getResources().getLayout(R.layout.sub_header), null);
				}
			}

			TextView textHeader = (TextView) convertView.findViewById(R.id.textHeader);

			GregorianCalendar cal = new GregorianCalendar();
			int curYear = cal.get(GregorianCalendar.YEAR);
			String destFormat;

			// The year is the first four characters of the "yyyy-MM-dd" key; it is shown only when
			// it differs from the current year.
			if( curYear != Integer.parseInt(((String) dateList.get(section)).substring(0, 4)))
				destFormat = "EEE,MMM dd, yyyy";	//IF year doesn't match current year then show with year
			else
				destFormat = "EEE,MMM dd";			//Else not

			if (getSectionHeaderItemViewType(section) == 0) {
				textHeader.setText(DittoUtil.getFormattedDate("yyyy-MM-dd", destFormat, (String) dateList.get(section), null));
			} else {
				textHeader.setText(DittoUtil.getFormattedDate("yyyy-MM-dd", destFormat, (String) dateList.get(section), null));
			}

		 textHeader.setBackgroundColor(getResources().getColor(R.color.hint));
			textHeader.setTextColor(getResources().getColor(android.R.color.white));
			textHeader.setTypeface(Typeface.DEFAULT_BOLD);

			return convertView;
		}

		/**
		 * Offers edit or delete for a long-pressed meal through a dialog. It returns true when the
		 * dialog is shown and false for the closing row.
		 */
		public boolean onRowItemLongClick(AdapterView<?> parent, View view, int section, int row, long id) {
			super.onRowItemLongClick(parent, view, section, row, id);

			
			selectedLog = logBookMap.get(section).get(row);
			// The trailing marker row is no meal.
			if (selectedLog.type == 1) {
				return false;
			}

			dialogBuilder = new AlertDialog.Builder(MealGraph.this);
			dialogBuilder.setTitle(R.string.select);
			dialogBuilder.setPositiveButton(R.string.edit, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {

					// EditMeal gets the meal's title, type, id and carbohydrate as a string.
					Intent intent = new Intent(MealGraph.this,EditMeal.class);
					Bundle extras = new Bundle();
					extras.putString("title", selectedLog.mealTitle);
					extras.putString("actionTitle", selectedLog.mealType);
					extras.putString("Carbs", selectedLog.carbohydrate+"");
					extras.putString("Id", selectedLog.mealid);
					intent.putExtras(extras);
					startActivity(intent);
				}
			});
			dialogBuilder.setNegativeButton(R.string.delete, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					// mark as deleted locally, then push the change to the server
					SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
					// Soft delete: the row stays with isDeleted 1, isSynced 0 and updatedAt set to
					// now, so the queries here skip it from then on.
					ContentValues cv = new ContentValues();
					cv.put("isSynced", "0");
					cv.put("isDeleted", "1");
					cv.put("updatedAt",  DittoUtil.getFormattedDate(null, "yyyy-MM-dd HH:mm:ss", new Date(), null));
					db.update("Meals", cv, "userID =?  and id =? ", new String[] {
							prefrence.getString("USERID", ""), selectedLog.mealid });
					// The list is reloaded from the database before the server push, so the
					// deleted meal leaves the list at once.
					readPersonsDataFromDB();
					adapter.notifyDataSetChanged();
					StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().detectNetwork().detectAll().build();
					StrictMode.setThreadPolicy(policy);
					// Sets a StrictMode thread policy that detects network and all other checks,
					// then starts the push.
					new SyncMealData().execute(MealGraph.this);
				}
			});
			alert = dialogBuilder.create();
			alert.show();


			return true;
			
		}

		


	}
	/**
	 * Pushes local meal changes to the server off the UI thread, using the stored USERNAME, TOKEN
	 * and USERID. Its result is not used.
	 */
	class SyncMealData extends AsyncTask<Activity, Void, InputStream> {

		@Override
		protected InputStream doInBackground(Activity... activities) {
			InputStream result = null;
			// The push runs only when the passed activity reports a connection; otherwise the task
			// returns null and nothing is sent.
			if (DittoUtil.hasActiveInternetConnection(activities[0])) {
				result = (new SyncMealNew()).push(prefrence.getString("USERNAME",""), prefrence.getString("TOKEN",""), prefrence.getString("USERID", ""), dbOpenHelper);
			}
			return result;

		}

		/**
		 * Does nothing beyond the superclass call, so the returned stream is not read.
		 */
		@Override
		protected void onPostExecute(InputStream result) {
			super.onPostExecute(result);
		}

	};

}
