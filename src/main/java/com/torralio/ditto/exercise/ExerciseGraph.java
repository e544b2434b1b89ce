/*
 * Shows a user's step counts and exercise minutes for a day, week or month as a bar graph, with a
 * log of the same period listed below it, one section per day. The mode buttons and date arrows
 * store the mode in DittoUtil and call setDate. setDate moves the range, fills the graph from
 * SQLite queries on exercise_user, then rebuilds the log into logBookMap and dateList, which
 * LogBookAdapter reads on each call. Day mode sorts step readings and exercise durations into six
 * time slots taken from profile_user_timeRange, while week and month modes average them per
 * weekday. Deleting a logged exercise marks its row deleted, then pushes and pulls through
 * SyncExercise on background tasks before the log is reloaded.
 */
package com.torralio.ditto.exercise;

import android.annotation.SuppressLint;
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
import android.util.Log;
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
import com.torralio.ditto.glucose.HeaderListViewNoSticky;
import com.torralio.ditto.glucose.LogBook;
import com.torralio.ditto.glucose.SectionAdapter;
import com.torralio.ditto.helper.DBOpenHelper;
import com.torralio.ditto.helper.DittoUtil;
import com.torralio.ditto.sync.server.SyncExercise;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * InflateParams is suppressed because the custom action bar and the adapter rows are inflated with
 * a null parent.
 */
@SuppressLint("InflateParams")
public class ExerciseGraph extends Activity implements View.OnClickListener {
	/**
	 * In day mode, bars 1 to 6 are the six time slots and bar 7 is hidden. In week and month mode,
	 * bars 1 to 6 are Monday to Saturday and bar 7 is Sunday.
	 */
	private LinearLayout bar1,bar2,bar3,bar4,bar5,bar6,bar7;
	/**
	 * The barNText views show each bar's step value. They and the barNTextN views are brought to
	 * the front after each redraw so the bars do not cover them.
	 */
	private TextView bar1Text,bar2Text,bar3Text,bar4Text,bar5Text,bar6Text,bar7Text,bar1Text1,bar2Text2,bar3Text3,bar4Text4,bar5Text5,bar6Text6,bar7Text7; 
	/**
	 * The barNHead views hold the slot or weekday labels, and the barNHeadTime views show the
	 * exercise minutes for the same bar.
	 */
	private TextView bar1Head,bar2Head,bar3Head,bar4Head,bar5Head,bar6Head,bar7Head,bar1HeadTime,bar2HeadTime,bar3HeadTime,bar4HeadTime,bar5HeadTime,bar6HeadTime,bar7HeadTime; 
	/**
	 * Each bar's container gets a weightSum equal to the graph's value span, so a bar's own layout
	 * weight gives its share of the height.
	 */
	private  LinearLayout bar1Weight,bar2Weight,bar3Weight,bar4Weight,bar5Weight,bar6Weight,bar7Weight;
	/**
	 * These layouts wrap the minute labels and are made invisible when a bar has no exercise
	 * minutes.
	 */
	RelativeLayout relative1Layout,relative2Layout,relative3Layout,relative4Layout,relative5Layout,relative6Layout,relative7Layout;
	RelativeLayout bar7RelativeLayout;
	Context context;
	private Typeface tf;
	private TextView txtSteps;
	private TextView txtHeadExercise;
	HeaderListViewNoSticky list;
	private TextView textViewDate;
	private TextView textViewDateHidden;
	ImageView imageViewBack;
	ImageView imageViewNext;
	DecimalFormat formatter;
	private Button btnSave,btnCancel;
	private AlertDialog.Builder dialogBuilder;
	AlertDialog alert;
	/**
	 * Log entries grouped by section index, where the index is the position of the entry's day in
	 * dateList. The field is static, so the adapter and the dialog callbacks read whatever the
	 * last call to readPersonsDataFromDB built.
	 */
	static Map<Integer, List<LogBook>> logBookMap;
	/**
	 * Distinct day strings in yyyy-MM-dd form, in the order they were first met in the sorted log.
	 * Position N is the date of section N.
	 */
	ArrayList dateList;
	LogBookAdapter adapter;
	private Button textViewDay,textViewWeek,textViewMonth;
	private LinearLayout layoutList;
	/**
	 * Seven step accumulators indexed 0 to 6 by weekday. setGraph shows index 0 on the Su bar and
	 * indexes 1 to 6 on the M to Sa bars.
	 */
	List<ExerciseGraphPojo> days;
	/**
	 * Summary values for the header (average steps, exercise minutes and the duration totals).
	 * Each step getter replaces it, so the exercise getter that follows must run after it.
	 */
	ExerciseGraphPojo exGraphValues;
	/**
	 * Seven exercise-minute accumulators with the same weekday indexing as days.
	 */
	List<ExerciseGraphPojo> exerciseDays;
	/**
	 * The row last long-pressed. The edit and delete callbacks read it when a dialog button is
	 * clicked.
	 */
	static LogBook selectedLog;
	LogBook logBook;
	DBOpenHelper dbOpenHelper; 
	TextView textExercise,textSteps,textHeadExercise,textHeadSteps;	
	private String currentFormatedDate;
	/**
	 * Begin and end times of the six day-mode slots, set by SetTimeRanges. A reading belongs to a
	 * slot when it is at or after the begin time and before the end time.
	 */
	Date eveningltE,eveningE,eveningltB,eveningB,noonafE,noonafB,nightE,nightB,mornE,mornB,noonB,noonE;
	private SharedPreferences prefrence;
	
	String previousFrom;
	String previousTo;
	String prevoiusCurrentDate;
	Button btnNewFood;
	/**
	 * Header titles: headDay for the day graph and headWeek for the weekly and monthly averages.
	 */
	String headDay = "Day's";
	String headWeek = "Daily Average";
	 /**
	  * Builds the action bar, header and list first, then loads data for the mode stored in
	  * DittoUtil. The list and header views must exist before the mode switch, because setDate
	  * writes into them.
	  */
	 @Override
	    protected void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        dbOpenHelper  = new DBOpenHelper(this);
	        setContentView(R.layout.activity_graph_exercise);
	        context = this;
	        // Whole numbers with thousands grouping, so 12345 is shown as 12,345.
	        formatter = new DecimalFormat("#,###,###");
	        getActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.btnColor)));
			getActionBar().setDisplayShowHomeEnabled(false);
			getActionBar().setDisplayShowTitleEnabled(false);
			tf = Typeface.createFromAsset(getAssets(), "fonts/MyriadPro-Regular.ttf");
			
			// set custom action bar
			final View mCustomView = LayoutInflater.from(this).inflate(R.layout.custom_actionbar, null);
			TextView mTitleTextView = (TextView) mCustomView.findViewById(R.id.textTitle);
			mTitleTextView.setText("Exercise");
			mTitleTextView.setTypeface(tf);
			// Looks up every view in the content layout. It runs before setHeader and the mode
			// selection, which write into these views.
			init();
			mTitleTextView.setTextColor(getResources().getColor(R.color.black));
			btnSave=(Button) mCustomView.findViewById(R.id.btnSave);		
			btnCancel=(Button) mCustomView.findViewById(R.id.btnCancel);			
			btnSave.setText("");
			btnCancel.setText("");
			btnCancel.setBackgroundResource(R.drawable.backicon);
			getActionBar().setCustomView(mCustomView);
			getActionBar().setDisplayShowCustomEnabled(true);
			btnCancel.setOnClickListener(this);
			
			// The same "Ditto" preferences file supplies USERNAME, USERID and TOKEN here and in
			// the sync tasks.
			prefrence = getSharedPreferences("Ditto", Context.MODE_PRIVATE);
			dbOpenHelper = new DBOpenHelper(this);
			SharedPreferences.Editor editor = getSharedPreferences("Ditto", Activity.MODE_PRIVATE).edit(); 
			// Stores "Exercise" under EVENT in the shared preferences before anything else runs.
			editor.putString("EVENT", "Exercise"); 
			editor.commit();
	        
	        // Copies DittoUtil's current selected date and its from and to bounds into this
	        // activity's fields.
	        setPreviousDate();
			// The list is created and attached before setHeader, which adds the graph header to
			// its ListView, and before any setList call sets its adapter.
			list= new HeaderListViewNoSticky(this);
			layoutList.addView(list);
			setHeader();
			
			// The stored user name and id are pushed into DittoUtil, whose getUserID() is bound
			// into every query below.
			String user = prefrence.getString("USERNAME","");
			String userId = prefrence.getString("USERID", "");
			DittoUtil.setUser(user);
			DittoUtil.setUserID(userId);
			currentFormatedDate = DittoUtil.getCurrentSelectedDate();
			// Mode codes are 1 for day, 2 for week and 3 for month. Any other stored value loads
			// no graph and sets no adapter.
			int selectedDay = DittoUtil.getCAL_SELECTED();
			switch (selectedDay) {
			case 1: {
				setDaySelected();
			}
				break;
			case 2: {
				setWeekSelected();
			}
				break;
			case 3: {
				setMonthSelected();
			}
				break;
			}
	 }
	 
	 /**
	  * On first launch, onResume runs after onCreate, so the selected mode is loaded again here.
	  * On returning from AddExercise or EditExercise, this reload picks up the changes.
	  */
	 @Override
	 protected void onResume() {
		 super.onResume();
		 int selectedDay = DittoUtil.getCAL_SELECTED();
			switch (selectedDay) {
			case 1: {
				setDaySelected();
			}
				break;
			case 2: {
				setWeekSelected();
			}
				break;
			case 3: {
				setMonthSelected();
			}
				break;
			}
	 }
    /**
     * Finds the layout views, applies the custom typeface and registers this activity as click
     * listener for the mode buttons, arrows, hidden date view and add button.
     */
    private void init() {
    	layoutList = (LinearLayout) findViewById(R.id.layoutList);
		textViewDay = (Button) findViewById(R.id.textViewDay);
		
		textViewWeek = (Button) findViewById(R.id.textViewWeek);
		textViewWeek.setTypeface(tf);
		textViewMonth = (Button) findViewById(R.id.textViewMonth);
		textViewMonth.setTypeface(tf);
		textViewDay.setOnClickListener(this);
		textViewWeek.setOnClickListener(this);
		textViewMonth.setOnClickListener(this);
		// The day button starts bold, and setDaySelected, setWeekSelected or setMonthSelected then
		// sets the bold button to match the stored mode.
		textViewDay.setTypeface(null, Typeface.BOLD);
		textViewDate = (TextView) findViewById(R.id.textViewDate);
		textViewDate.setTypeface(tf);
		textViewDateHidden = (TextView) findViewById(R.id.textViewDateHidden);
		// The hidden date view is clickable. onClick sends it to setCurrentDate, which jumps back
		// to today.
		textViewDateHidden.setOnClickListener(this);
		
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
		
		bar1Text1 = (TextView) findViewById(R.id.bar1Text1);
		bar1Text1.setTypeface(tf);
		bar2Text2 = (TextView) findViewById(R.id.bar2Text2);
		bar2Text2.setTypeface(tf);
		bar3Text3 = (TextView) findViewById(R.id.bar3Text3);
		bar3Text3.setTypeface(tf);
		bar4Text4 = (TextView) findViewById(R.id.bar4Text4);
		bar4Text4.setTypeface(tf);
		bar5Text5 = (TextView) findViewById(R.id.bar5Text5);
		bar5Text5.setTypeface(tf);
		bar6Text6 = (TextView) findViewById(R.id.bar6Text6);
		bar6Text6.setTypeface(tf);
		bar7Text7 = (TextView) findViewById(R.id.bar7Text7);
		bar7Text7.setTypeface(tf);
		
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
		
		bar1HeadTime = (TextView) findViewById(R.id.bar1HeadTime);
		bar1HeadTime.setTypeface(tf);
		bar2HeadTime = (TextView) findViewById(R.id.bar2HeadTime);
		bar2HeadTime.setTypeface(tf);
		bar3HeadTime = (TextView) findViewById(R.id.bar3HeadTime);
		bar3HeadTime.setTypeface(tf);
		bar4HeadTime = (TextView) findViewById(R.id.bar4HeadTime);
		bar4HeadTime.setTypeface(tf);
		bar5HeadTime = (TextView) findViewById(R.id.bar5HeadTime);
		bar5HeadTime.setTypeface(tf);
		bar6HeadTime = (TextView) findViewById(R.id.bar6HeadTime);
		bar6HeadTime.setTypeface(tf);
		bar7HeadTime = (TextView) findViewById(R.id.bar7HeadTime);
		bar7HeadTime.setTypeface(tf);
		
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
		
		relative1Layout = (RelativeLayout) findViewById(R.id.relative1Layout);
		relative2Layout = (RelativeLayout) findViewById(R.id.relative2Layout);
		relative3Layout = (RelativeLayout) findViewById(R.id.relative3Layout);
		relative4Layout = (RelativeLayout) findViewById(R.id.relative4Layout);
		relative5Layout = (RelativeLayout) findViewById(R.id.relative5Layout);
		relative6Layout = (RelativeLayout) findViewById(R.id.relative6Layout);
		relative7Layout = (RelativeLayout) findViewById(R.id.relative7Layout);
		
		// Opens AddExercise. onResume reloads the graph and log when this screen comes back.
		btnNewFood = (Button) findViewById(R.id.btnNewFood);
		btnNewFood.setTypeface(tf);
		btnNewFood.setOnClickListener(this);
		
	}
    /**
     * Labels six bars with the day-mode slot names and hides the seventh bar together with its
     * labels.
     */
    private void setGraphHead1() {
		bar1Head.setText("Night");
		bar2Head.setText("Morn");
		bar3Head.setText("Noon");
		bar4Head.setText("Aft Noon");
		bar5Head.setText("Even");
		bar6Head.setText("Lt. Even");
		
		// GONE removes bar 7 from the layout, so the six remaining bars share the width.
		bar7Head.setVisibility(View.GONE);
		bar7HeadTime.setVisibility(View.GONE);
		bar7RelativeLayout.setVisibility(View.GONE);
		
	}
    
	/**
	 * Labels seven bars Monday to Sunday and makes bar 7 visible again after day mode hid it.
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
		bar7HeadTime.setVisibility(View.VISIBLE);
		bar7RelativeLayout.setVisibility(View.VISIBLE);
		
	}
    
    
 	// list header holding the summary and the graph
 	@SuppressWarnings("deprecation")
 	private void setHeader() {
 		
 		// Inflates the summary-and-graph layout as a non-selectable header of the list, so the
 		// graph scrolls with the log.
 		ListView listView = list.getListView();
 		listView.setDivider(getResources().getDrawable(R.drawable.custom_divider));
 		listView.setDividerHeight(2);
 		LinearLayout header = (LinearLayout) getLayoutInflater().inflate(R.layout.header_graph_exercise, listView, false);

 		textSteps = (TextView) header.findViewById(R.id.textSteps);
 		textSteps.setTypeface(tf);
 		txtSteps = (TextView) header.findViewById(R.id.txtSteps);
 		txtSteps.setTypeface(tf);
 		textExercise = (TextView) header.findViewById(R.id.textExercise);
 		textExercise.setTypeface(tf); 		
 		textHeadSteps = (TextView) header.findViewById(R.id.textHeadSteps);
 		textHeadSteps.setTypeface(tf);
 		textHeadExercise = (TextView) header.findViewById(R.id.textHeadExercise);
 		textHeadExercise.setTypeface(tf);
 		txtHeadExercise = (TextView) header.findViewById(R.id.txtHeadExercise);
 		txtHeadExercise.setTypeface(tf);
 		
 		int padding_in_dp = 10;
 		header.setPadding(padding_in_dp, padding_in_dp, padding_in_dp, 0);

 		// The graph height is given in dp and converted to pixels. At a density of 2.0 it is 250 *
 		// 2.0 + 0.5 = 500.5, which truncates to 500 px; the added 0.5 rounds to the nearest pixel.
 		padding_in_dp = 250;
 		final float scale = getResources().getDisplayMetrics().density;
 		int padding_in_px = (int) (padding_in_dp * scale + 0.5f);
 		
 		LinearLayout linearLayoutGraph = (LinearLayout) header.findViewById(R.id.linearLayoutGraph1);
 		linearLayoutGraph.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, padding_in_px));
 		
 		// Passing false for isSelectable keeps the header from being clicked or long-pressed like
 		// a log row.
 		listView.addHeaderView(header, null, false);
 	}
 	
	/**
	 * Copies DittoUtil's current selected date and range into the previous-date fields.
	 */
	private void setPreviousDate(){
		this.prevoiusCurrentDate = DittoUtil.getCurrentSelectedDate();
		this.previousFrom =DittoUtil.getCurrentSelectedDateFrom();
		this.previousTo = DittoUtil.getCurrentSelectedDateTO();
	}
	
	/**
	 * The mode is written to DittoUtil before setDate, because setDate reads it back to choose
	 * both the date step and the graph path.
	 */
	private void setDaySelected(){
		textViewDay.setTypeface(null, Typeface.BOLD);
		textViewWeek.setTypeface(null, Typeface.NORMAL);
		textViewMonth.setTypeface(null, Typeface.NORMAL);
		DittoUtil.setCAL_SELECTED(1);
		setDate(3);
		setGraphHead1();
	}
	
	/**
	 * Week mode uses the weekday graph with Monday to Sunday labels.
	 */
	private void setWeekSelected(){
		textViewDay.setTypeface(null, Typeface.NORMAL);
		textViewWeek.setTypeface(null, Typeface.BOLD);
		textViewMonth.setTypeface(null, Typeface.NORMAL);
		DittoUtil.setCAL_SELECTED(2);
		setDate(3);
		setGraphHead2();
	}
	
	
	/**
	 * Month mode shares the week mode's weekday labels and averaging, and only the date step and
	 * the day count in the averages change.
	 */
	private void setMonthSelected(){
		textViewDay.setTypeface(null, Typeface.NORMAL);
		textViewWeek.setTypeface(null, Typeface.NORMAL);
		textViewMonth.setTypeface(null, Typeface.BOLD);
		DittoUtil.setCAL_SELECTED(3);
		setDate(3);
		setGraphHead2();
	}
	
	/**
	 * Moves or refreshes the range for the current mode, then redraws the graph and the log. The
	 * val code is passed unchanged to the DittoUtil helper for the mode: setNextDate passes 1,
	 * setBackDate passes 2 and every other caller passes 3.
	 */
	public void setDate(int val) {
		String dat = null;
		// An unknown mode leaves dat null, so the date view gets null text while the code below
		// still takes the weekday graph path.
		int optionsDay = DittoUtil.getCAL_SELECTED();
		switch (optionsDay) {
		case 1:{
			dat = DittoUtil.getDayMinusDay(val);
			}
			break;
		case 2:{
			dat = DittoUtil.getDayMinusWeek(val);
		}
			break;
		case 3:{
			dat = DittoUtil.getDayMinusMonth(val);
		}
			break;
		default:
			break;
		}
		
		// The text returned by the DittoUtil helper is shown as the visible range label.
		this.textViewDate.setText(dat);
		
		// Day mode needs the slot boundaries before its readings can be bucketed, so SetTimeRanges
		// runs only on that path.
		if(optionsDay != 1){
			setGraphValueMonthWeek(optionsDay,dbOpenHelper);
		}else{
			SetTimeRanges(); // loads the night, morning, noon and evening ranges used by the day graph
			setGraphValueDay(optionsDay,dbOpenHelper);
		}
		// The log is rebuilt after the graph, using the same DittoUtil date parameters that the
		// graph queries bound.
		readPersonsDataFromDB();
		setList();
	}
	
	/**
	 * A new adapter is set on every refresh. The adapter keeps no data of its own and reads
	 * logBookMap and dateList on each call.
	 */
	public void setList(){
		adapter = new LogBookAdapter();
		adapter .notifyDataSetChanged();
		list.setAdapter(adapter);
	}
	
	/**
	 * Sets the selected date to today in DittoUtil and redraws the current mode around it.
	 */
	private void setCurrentDate(){
		currentFormatedDate = DittoUtil.getCurrentDateStr();
		DittoUtil.setCurrentSelectedDate(currentFormatedDate);
		setDate(3);
	}
	
	/**
	 * Moves forward only while the current range ends before today, so the view never steps past
	 * the current date.
	 */
	private void  setNextDate(){
		Date dateto = DittoUtil.stringToDate(DittoUtil.getCurrentSelectedDateTO());	
		Date dateCurrent = DittoUtil.stringToDate(DittoUtil.getCurrentDateStr());		
        	if(dateto.before(dateCurrent)){
        		setDate(1);
        	}
	}
	
	private void setBackDate(){
		setDate(2);
	}
	
	
	/**
	 * setDateTimeGraph runs before the two getters, which bind DittoUtil.dateParamFrom and
	 * dateParamTo as their range. The step getter comes first because it creates the exGraphValues
	 * that the exercise getter writes into.
	 */
	private void setGraphValueMonthWeek(int optionsDay,DBOpenHelper dbOpenHelper) {
		DittoUtil.setDateTimeGraph(optionsDay);
		getGraphValueMonthWeek(dbOpenHelper);
		getGraphValueMonthWeekExercise(dbOpenHelper);
		setGraph();
	}
	
	/**
	 * Same order as the weekly path: setDateTimeGraph, then the step getter, which also resets
	 * exGraphDay and exGraphValues, then the exercise getter, then drawing.
	 */
	private void setGraphValueDay(int optionsDay,DBOpenHelper dbOpenHelper) {
		DittoUtil.setDateTimeGraph(optionsDay);
		getGraphValueDay(dbOpenHelper);
		getGraphValueExerciseDay(dbOpenHelper);
		setGraph2();
	}
	
	/**
	 * Fills days with per-weekday step averages and sets avg2 to the average steps per day over
	 * the whole range.
	 */
	public void getGraphValueMonthWeek(DBOpenHelper dbOpenHelper) {
		exGraphValues = new ExerciseGraphPojo(); 
		
		days = new ArrayList<ExerciseGraphPojo>();
		
		double stepsAverage = 0;
		int totalCount = 0;
		
		SQLiteDatabase db = dbOpenHelper.getReadableDatabase();
		// The inner query keeps the highest step value of each hour of each day, and the outer
		// query adds those hourly maxima per day. For example, readings of 200 and 350 in the 9
		// o'clock hour and 500 in the 10 o'clock hour give 350 + 500 = 850 for that day. Only step
		// rows (activityName 0) that are not deleted and have a nonzero activitySource count.
		String query = "SELECT start_time,SUM(stepsval) AS sumvalue,* FROM " +
				"(SELECT strftime('%H',eu.startDateTime) as hours,DATE(eu.startDateTime) as start_time, " +
				"max(CAST(eu.value AS integer)) as stepsval,* FROM " +
				"exercise_user eu WHERE EU.startDateTime between ? and ? " +
				"and userId = ? and activityName = " +
						"0 and activitySource!=0 and isDeleted = 0 " +
								"group by start_time,hours )group by start_time";
		
		Cursor ex_user = db.rawQuery(query,
				new String[] { DittoUtil.dateParamFrom, DittoUtil.dateParamTo,DittoUtil.getUserID() });		
		
		// All seven slots exist before the cursor is read, so days.get(index) works for any
		// weekday. Weekdays with no data keep count 0 and are skipped below.
		for(int i=0;i<7;i++){
			days.add(new ExerciseGraphPojo());
		}
		
		if(ex_user.getCount() > 0 && !ex_user.isAfterLast()){
			ex_user.moveToFirst();
			while(!ex_user.isAfterLast()){
				
				String exDate = ex_user.getString(ex_user.getColumnIndex("start_time"));
				 String exercise_value  = ex_user.getString(ex_user.getColumnIndex("sumvalue"));
				 // getDayIndexWithDateOnly gives 1 to 7, so subtracting one maps it onto the 0 to
				 // 6 list positions.
				 int dayIndex = DittoUtil.getDayIndexWithDateOnly(exDate, "yyyy-MM-dd");
				 
                 // We will get day 1 to 7
				 int index = dayIndex-1; // the index should be 0 to 6
				 ExerciseGraphPojo  exerciseGraphPojo  = days.get(index);
				 // Each cursor row is one day, so count is the number of days with steps on that
				 // weekday and total is their step sum.
				 exerciseGraphPojo.setCount(exerciseGraphPojo.getCount()+1);
					exerciseGraphPojo.setTotal(exerciseGraphPojo.getTotal()+Double.parseDouble(exercise_value));
					exerciseGraphPojo.setDay(index);
				 ex_user.moveToNext();
			}
			if(!ex_user.isClosed()){
				ex_user.close();
			}
		}

		// Each weekday's total is divided by how many times that weekday falls in the range, so
		// days without readings lower the average. For example, 15,001 steps over 2 Mondays gives
		// ceil(7,500.5) = 7,501.
		for (int i = 0; i < 7; i++) {
			ExerciseGraphPojo  exerciseGraphPojo  = days.get(i);
			int totalCountDays = DittoUtil.getNoOfWeekDaysBetweenDates(DittoUtil.dateParamFrom, DittoUtil.dateParamTo, i+1);
			if(exerciseGraphPojo.getCount() != 0){
				try{
				exerciseGraphPojo.setAvg((int) Math.ceil(exerciseGraphPojo.getTotal() / totalCountDays));
				// stepsAverage collects the raw totals of all weekdays, which are divided by the
				// day count of the range below.
				stepsAverage += exerciseGraphPojo.getTotal();
				totalCount += exerciseGraphPojo.getCount();
				
				}catch (ArithmeticException e) {
				
				}
			}
		}
		
		int val = 0;
		int totalDays = 0;
		int optionsDay = DittoUtil.getCAL_SELECTED();
		
		// Day count per mode: 1 for day, 7 for week and the whole range's day count for month. An
		// unknown mode keeps 0.
		switch (optionsDay) {
		case 1:
			totalDays = 1;
			break;
		case 2:
			totalDays = 7;
			break;
		case 3:
			totalDays = DittoUtil.getTotalNoOfDaysBetweenDates(DittoUtil.dateParamFrom, DittoUtil.dateParamTo);
			break;
		default:
			break;
		}
		
		// For example, 21,000 steps in a week gives 21,000 / 7 = 3,000. This is the daily average
		// shown in the header.
		val = (int) Math.round(stepsAverage / totalDays);
		exGraphValues.setAvg2(val);
	}
	/**
	 * Rounds the summed exercise duration in exGraphValues divided by totalDays. For example, 95 /
	 * 7 = 13.57 gives 14.
	 */
	private int getTotalExerciseValue(int totalDays) {
		return (int) Math.round((double) exGraphValues.getDuration_total() / totalDays);
	}
	
/**
 * Sums the durations of every non-step, non-deleted entry in the range per weekday into
 * exerciseDays, then sets avgExercise to the minutes per day over the range.
 */
public void getGraphValueMonthWeekExercise(DBOpenHelper dbOpenHelper) {
		
		exerciseDays = new ArrayList<ExerciseGraphPojo>();
		
		double totalCount = 0;
		
		SQLiteDatabase db = dbOpenHelper.getReadableDatabase();
		// Only the duration and startDateTime columns are read from this query. The two "0"
		// arguments select rows that are not deleted and not step rows.
		String query = "select * from exercise_user as EU where EU."
				+"startDateTime"+
				" between ? and ? and  EU."+"userId"
				+"=? and EU."+"isDeleted"+" = ? and "+"activityName"+"!=?";
		Cursor ex_user = db.rawQuery(query,		
				new String[] { DittoUtil.dateParamFrom, DittoUtil.dateParamTo, DittoUtil.getUserID(),"0","0"});		
		
		for(int i=0;i<7;i++){
			exerciseDays.add(new ExerciseGraphPojo());
		}
		
		if(ex_user.getCount() > 0 && !ex_user.isAfterLast()){
			ex_user.moveToFirst();
			while(!ex_user.isAfterLast()){
				
				String exDate = ex_user.getString(ex_user.getColumnIndex("startDateTime"));
				String exercise_value  = ex_user.getString(ex_user.getColumnIndex("duration"));
				
				// Unlike the step query, the weekday here comes from the full startDateTime,
				// through getDayIndex.
				int dayIndex = DittoUtil.getDayIndex(exDate);
				int index = dayIndex-1;
				ExerciseGraphPojo  exerciseGraphPojo  = exerciseDays.get(index);
				exerciseGraphPojo.setExercise_count(exerciseGraphPojo.getExercise_count()+1);
				exerciseGraphPojo.setTotal(exerciseGraphPojo.getTotal()+Integer.parseInt(exercise_value));
				exerciseDays.set(index, exerciseGraphPojo);
				
				ex_user.moveToNext();
			}
			if(!ex_user.isClosed()){
				ex_user.close();
			}
		}
		
		
		for (int i = 0; i < 7; i++) {
			ExerciseGraphPojo  exerciseGraphPojo  = exerciseDays.get(i);
			
			int totalCountDays = DittoUtil.getNoOfWeekDaysBetweenDates(DittoUtil.dateParamFrom, DittoUtil.dateParamTo, i+1);
			
			if(exerciseGraphPojo.getExercise_count() != 0){
				try{
				// The weekday total of minutes is divided by that weekday's count in the range and
				// rounded. For example, 90 minutes over 2 Tuesdays gives 45, shown above the
				// Tuesday bar.
				exerciseGraphPojo.setExercise_avg((int) Math.round(exerciseGraphPojo.getTotal() / totalCountDays));
				totalCount += exerciseGraphPojo.getTotal();
				
				
				}catch (ArithmeticException e) {
				}
				
			}
		}
		
		
		int val = 0;
		// Starts at 1 here, so an unknown mode leaves the divisor at 1.
		int totalDays = 1;
		int optionsDay = DittoUtil.getCAL_SELECTED();
		
		switch (optionsDay) {
		case 1:
			totalDays = 1;
			break;
		case 2:
			totalDays = 7;
			getTotalExerciseValue(totalDays);
			break;
		case 3:
			totalDays = DittoUtil.getTotalNoOfDaysBetweenDates(DittoUtil.dateParamFrom, DittoUtil.dateParamTo);
			break;
		default:
			break;
		}
		
		// For example, 210 minutes of exercise in a week gives 210 / 7 = 30, shown as "30 min" in
		// the header.
		val = (int) Math.round(totalCount / totalDays);
		exGraphValues.setAvgExercise(val);
	}

/**
 * Day-mode step reader. It starts fresh exGraphValues and exGraphDay, adds each hour's highest
 * reading into the time slot that contains it and stores the sum as avg2.
 */
public void getGraphValueDay(DBOpenHelper dbOpenHelper) {
	exGraphValues = new ExerciseGraphPojo();
	exGraphDay = new ExerciseGraphDay();
	
	double stepsAverage = 0;
	SQLiteDatabase db = dbOpenHelper.getReadableDatabase();
	// Grouping by hour alone with max() makes SQLite take the bare columns, including value and
	// startDateTime, from the row holding each hour's highest value. So each hour adds one
	// reading, timed at that reading.
	String query = "SELECT * FROM (SELECT strftime('%H',eu.startDateTime) as hours,DATE(eu.startDateTime) " +
			"as start_time, max(CAST(eu.value AS integer)) as stepsval,* FROM exercise_user eu " +
			"WHERE EU.startDateTime between ? and ? and userId = ? and activityName = 0 and activitySource!=0 and isDeleted = 0 group by hours )";
	
	Cursor ex_user = db.rawQuery(query, new String[] { DittoUtil.dateParamFrom, DittoUtil.dateParamTo, DittoUtil.getUserID() });							
	if (ex_user.getCount() > 0 && !ex_user.isAfterLast()) {
		ex_user.moveToFirst();
		while (!ex_user.isAfterLast()) {
			// The stored start time is parsed and passed through getGraphDate2, so it can be
			// compared with the slot dates built by getGraphDate in SetTimeRanges.
			String exDate = ex_user.getString(ex_user.getColumnIndex("startDateTime"));
			String exValue = ex_user.getString(ex_user.getColumnIndex("value"));
			// Every hour's reading counts toward the day total, including a reading that falls in
			// no slot.
			stepsAverage += Double.parseDouble(exValue);
			float exVAlue_double = Float.parseFloat(exValue);
			Date date = DittoUtil.stringToDate2(exDate);
			date = DittoUtil.getGraphDate2(date);
			// The slots are tested in order: night, morning, noon, afternoon, evening, later
			// evening. A reading goes only into the first slot it matches, and a reading outside
			// all six slots is left out of every bar.
			if ((date.after(nightB) || date.equals(nightB))&& date.before(nightE)) {
				exGraphDay.setNight(exGraphDay.getNight()+exVAlue_double);
			}else if((date.after(mornB) || date.equals(mornB))&& date.before(mornE)){
				//MORNING
				exGraphDay.setMorn(exGraphDay.getMorn()+exVAlue_double);
			}else if((date.after(noonB) || date.equals(noonB))&& date.before(noonE)){
				//NOON 
				exGraphDay.setNoon(exGraphDay.getNoon()+exVAlue_double);	
			}else if((date.after(noonafB) || date.equals(noonafB))&& date.before(noonafE)){
				//Afternoon
				exGraphDay.setAftnoon(exGraphDay.getAftnoon()+exVAlue_double);	
			}else if((date.after(eveningB) || date.equals(eveningB))&& date.before(eveningE)){
				exGraphDay.setEven(exGraphDay.getEven()+exVAlue_double);	
			}else if((date.after(eveningltB) || date.equals(eveningltB))&& date.before(eveningltE)){
				//set even later
				exGraphDay.setLteven(exGraphDay.getLteven()+exVAlue_double);
			}
			ex_user.moveToNext();
		}
		if(!ex_user.isClosed()){
			ex_user.close();
		}
	}
		
	// Day mode has no averaging: avg2 is the rounded sum of the hourly readings.
	int val = (int) Math.round(stepsAverage);
	exGraphValues.setAvg2(val);
	}

/**
 * Day-mode step sums per slot, built by getGraphValueDay and drawn by setGraph2.
 */
ExerciseGraphDay exGraphDay;
/**
 * Day-mode exercise minutes per slot, whose values are shown above the bars in setGraph2.
 */
ExerciseGraphDay exerciseGraphDays;
/**
 * Buckets each exercise entry's duration into the same six slots as the steps. While doing so it
 * adds the durations into exGraphValues through setExerciseGraphValue.
 */
public void getGraphValueExerciseDay(DBOpenHelper dbOpenHelper) {
	
	exerciseGraphDays =  new ExerciseGraphDay();
	
	SQLiteDatabase db = dbOpenHelper.getReadableDatabase();
	String query = "select * from exercise_user as EU where EU."
			+"startDateTime"+
			" between ? and ? and  EU."+"userId"
			+"=? and EU."+"isDeleted"+" = ? and "+"activityName"+"!=?";
	Cursor ex_user = db.rawQuery(query,		
			new String[] { DittoUtil.dateParamFrom, DittoUtil.dateParamTo, DittoUtil.getUserID(),"0","0"});	
	
	if (ex_user.getCount() > 0 && !ex_user.isAfterLast()) {
		
		ex_user.moveToFirst();
		while (!ex_user.isAfterLast()) {
			String exDate = ex_user.getString(ex_user.getColumnIndex("startDateTime"));
			String exValue = ex_user.getString(ex_user.getColumnIndex("duration"));
			
			// The total is kept in exGraphValues, which getGraphValueDay has just replaced, so it
			// starts from zero for each redraw.
			setExerciseGraphValue(exValue);
			
			float exVAlue_double = Float.parseFloat(exValue);
			Date date = DittoUtil.stringToDate2(exDate);
			date = DittoUtil.getGraphDate2(date);
			
			// The slot tests and their order match the step bucketing, so minutes land over the
			// same bars as the steps of that period.
			if ((date.after(nightB) || date.equals(nightB))&& date.before(nightE)) {
				exerciseGraphDays.setNight(exerciseGraphDays.getNight()+exVAlue_double);
			}else if((date.after(mornB) || date.equals(mornB))&& date.before(mornE)){
				//MORNING
				exerciseGraphDays.setMorn(exerciseGraphDays.getMorn()+exVAlue_double);
			}else if((date.after(noonB) || date.equals(noonB))&& date.before(noonE)){
				//NOON 
				exerciseGraphDays.setNoon(exerciseGraphDays.getNoon()+exVAlue_double);	
			}else if((date.after(noonafB) || date.equals(noonafB))&& date.before(noonafE)){
				//Afternoon
				exerciseGraphDays.setAftnoon(exerciseGraphDays.getAftnoon()+exVAlue_double);	
			}else if((date.after(eveningB) || date.equals(eveningB))&& date.before(eveningE)){
				exerciseGraphDays.setEven(exerciseGraphDays.getEven()+exVAlue_double);	
			}else if((date.after(eveningltB) || date.equals(eveningltB))&& date.before(eveningltE)){
				//set even later
				exerciseGraphDays.setLteven(exerciseGraphDays.getLteven()+exVAlue_double);
			}
			
			ex_user.moveToNext();
		}
		if(!ex_user.isClosed()){
			ex_user.close();
		}
	}
	
	// Total exercise minutes of the day, summed up in setExerciseGraphValue.
	exGraphValues.setAvgExercise(exGraphValues.getDuration_total());
}

/**
 * Adds one entry's minutes to the running duration total and counts the entry. The string must
 * hold a whole number for parseInt to accept it.
 */
private void setExerciseGraphValue(String exduration) {
	int durationValue = Integer.parseInt(exduration);
	exGraphValues.setDuration_total(exGraphValues.getDuration_total()+ durationValue);
	exGraphValues.setDuration_count(exGraphValues.getDuration_count() + 1);
}

/**
 * Loads the user's six slot boundaries from profile_user_timeRange or falls back to fixed
 * defaults, then passes each end time through checkPMtoAM together with its begin time.
 */
private void SetTimeRanges() {
	DBOpenHelper helper = new DBOpenHelper(this);
	SQLiteDatabase db = helper.getWritableDatabase();
	String[] columns = { "id", "userID","nightBegins",
			"nightEnds", "morningBegins", "morningEnds",
			"noonBegins", "noonEnds","noonEnds",
			"eveningBegins", "eveningEnds","afternoonBegins",
			"afternoonEnds","laterEveBegins",
			"laterEveEnds", "updatedAt" };
	// The rows are selected by userID only, and any updatedAt ordering is not used.
	Cursor cursor = db.query("profile_user_timeRange",
			columns, "userID" + " = ?",
			new String[] { DittoUtil.getUserID() }, null, null, null);
	
	if (cursor.getCount() > 0) {
		if (!cursor.isAfterLast()) {
			
				// A new cursor sits before the first row, so this first moveToNext lands on row
				// one.
				cursor.moveToNext();
				// Each row overwrites all twelve fields, so with several rows for the user, the
				// last row's ranges are the ones used.
				while (!cursor.isAfterLast()){
				nightB = DittoUtil.getGraphDate(cursor.getString(cursor
						.getColumnIndex("nightBegins")));
				nightE = DittoUtil.getGraphDate(cursor.getString(cursor
						.getColumnIndex("nightEnds")));
				mornB = DittoUtil.getGraphDate(cursor.getString(cursor
						.getColumnIndex("morningBegins")));
				mornE = DittoUtil.getGraphDate(cursor.getString(cursor
						.getColumnIndex("morningEnds")));
				noonB = DittoUtil.getGraphDate(cursor.getString(cursor
						.getColumnIndex("noonBegins")));
				noonE = DittoUtil.getGraphDate(cursor.getString(cursor
						.getColumnIndex("noonEnds")));
				noonafB = DittoUtil.getGraphDate(cursor.getString(cursor
						.getColumnIndex("afternoonBegins")));
				noonafE = DittoUtil.getGraphDate(cursor.getString(cursor
						.getColumnIndex("afternoonEnds")));
				eveningltB = DittoUtil.getGraphDate(cursor.getString(cursor
						.getColumnIndex("laterEveBegins")));
				eveningltE = DittoUtil.getGraphDate(cursor.getString(cursor
						.getColumnIndex("laterEveEnds")));
				eveningB = DittoUtil.getGraphDate(cursor.getString(cursor
						.getColumnIndex("eveningBegins")));
				eveningE = DittoUtil.getGraphDate(cursor.getString(cursor
						.getColumnIndex("eveningEnds")));
				cursor.moveToNext();
			}
				if(!cursor.isClosed()){
					cursor.close();
				}
		}
	} else {
		// Default slots when the user has no stored ranges: night 12 AM to 6 AM, morning to 10 AM,
		// noon to 2 PM, afternoon to 4 PM, evening to 8 PM and later evening to 12 AM.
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
	// The end times from both the stored and the default branches go through checkPMtoAM with
	// their begin times, so every slot is handled the same way before bucketing.
	nightE = DittoUtil.checkPMtoAM(nightB, nightE);
	mornE = DittoUtil.checkPMtoAM(mornB, mornE);
	noonE = DittoUtil.checkPMtoAM(noonB, noonE);
	noonafE = DittoUtil.checkPMtoAM(noonafB, noonafE);
	eveningltE = DittoUtil.checkPMtoAM(eveningltB, eveningltE);
	eveningE = DittoUtil.checkPMtoAM(eveningB, eveningE);
}

	/**
	 * Draws the weekly or monthly graph from days and exerciseDays, and fills the header from
	 * exGraphValues.
	 */
	private void setGraph() {
		
		textHeadSteps.setText(headWeek);
		textHeadExercise.setText(headWeek);
		
		// List index 0 is shown as Sunday on bar 7, and indexes 1 to 6 are shown as Monday to
		// Saturday on bars 1 to 6.
		int sun = Math.round(days.get(0).getAvg());
		int mon = Math.round(days.get(1).getAvg());
		int tue = Math.round(days.get(2).getAvg());
		int wed = Math.round(days.get(3).getAvg());
		int thu = Math.round(days.get(4).getAvg());
		int fri = Math.round(days.get(5).getAvg());
		int sat = Math.round(days.get(6).getAvg());
		
		// The maximum is taken over all seven days. The minimum starts at 9999 and only nonzero
		// days can lower it, so a day without steps does not pull the base down to 0.
		int maxGCVal = 0;
		int minGCVal = 9999;

		if (maxGCVal < sun)
			maxGCVal = sun;
		if (maxGCVal < mon)
			maxGCVal = mon;
		if (maxGCVal < tue)
			maxGCVal = tue;
		if (maxGCVal < wed)
			maxGCVal = wed;
		if (maxGCVal < thu)
			maxGCVal = thu;
		if (maxGCVal < fri)
			maxGCVal = fri;
		if (maxGCVal < sat)
			maxGCVal = sat;

		if (sun != 0) {
			if (minGCVal > sun)
				minGCVal = sun;
		}

		if (mon != 0) {
			if (minGCVal > mon)
				minGCVal = mon;
		}

		if (tue != 0) {
			if (minGCVal > tue)
				minGCVal = tue;
		}

		if (wed != 0) {
			if (minGCVal > wed)
				minGCVal = wed;
		}

		if (thu != 0) {
			if (minGCVal > thu)
				minGCVal = thu;
		}

		if (fri != 0) {
			if (minGCVal > fri)
				minGCVal = fri;
		}

		if (sat != 0) {
			if (minGCVal > sat)
				minGCVal = sat;
		}

		// Bars start from a base 1,000 below the smallest nonzero value, or from 0 if that value
		// is under 1,000. Zero days are left out of the minimum. For 4,000 and 6,000 the base is
		// 3,000 and the weight sum 3,000, so the bars get 1,000 and 3,000 of it: a third of the
		// height and full height. With no steps at all the base is 0 too.
		if (minGCVal - 1000 < 0 || maxGCVal == 0)
			minGCVal = 0;
		else
			minGCVal -= 1000;

		// The value span becomes each container's weightSum. A bar's weight is its value minus the
		// base, so the tallest day fills its container.
		int weight = maxGCVal - minGCVal;
		
		bar1Weight.setWeightSum(weight);
		bar2Weight.setWeightSum(weight);
		bar3Weight.setWeightSum(weight);
		bar4Weight.setWeightSum(weight);
		bar5Weight.setWeightSum(weight);
		bar6Weight.setWeightSum(weight);
		bar7Weight.setWeightSum(weight);
		// The height is 0 with a weight, so LinearLayout hands out the container's height in
		// proportion to value minus base.
		bar1.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, mon - minGCVal));
		bar2.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, tue - minGCVal));
		bar3.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, wed - minGCVal));
		bar4.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, thu - minGCVal));
		bar5.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, fri - minGCVal));
		bar6.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, sat - minGCVal));
		bar7.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, sun - minGCVal));

		
		// The labels show the real averages, not the base-shifted weights.
		bar1Text.setText(formatter.format(mon));
		bar2Text.setText(formatter.format(tue));
		bar3Text.setText(formatter.format(wed));
		bar4Text.setText(formatter.format(thu));
		bar5Text.setText(formatter.format(fri));
		bar6Text.setText(formatter.format(sat));
		bar7Text.setText(formatter.format(sun));
		
		// Minute labels follow the same weekday order as the bars: list index 1 goes on bar 1
		// (Monday) and index 0 goes on bar 7 (Sunday).
		int val = exerciseDays.get(1).getExercise_avg();
		if (val <= 0) {
			// INVISIBLE rather than GONE keeps the empty label's space, so the bars stay aligned.
			relative1Layout.setVisibility(View.INVISIBLE);
		} else {
			relative1Layout.setVisibility(View.VISIBLE);
		}

		bar1HeadTime.setText(Integer.toString(val));

		val = exerciseDays.get(2).getExercise_avg();
		if (val <= 0) {
			relative2Layout.setVisibility(View.INVISIBLE);
		} else {
			relative2Layout.setVisibility(View.VISIBLE);
		}

		bar2HeadTime.setText(Integer.toString(val));

		val = exerciseDays.get(3).getExercise_avg();
		if (val <= 0) {
			relative3Layout.setVisibility(View.INVISIBLE);
		} else {
			relative3Layout.setVisibility(View.VISIBLE);
		}

		bar3HeadTime.setText(Integer.toString(val));
		
		val = exerciseDays.get(4).getExercise_avg();
		if (val <= 0) {
			relative4Layout.setVisibility(View.INVISIBLE);
		} else {
			relative4Layout.setVisibility(View.VISIBLE);
		}
		bar4HeadTime.setText(Integer.toString(val));
		
		val = exerciseDays.get(5).getExercise_avg();
		if (val <= 0) {
			relative5Layout.setVisibility(View.INVISIBLE);
		} else {
			relative5Layout.setVisibility(View.VISIBLE);
		}
		bar5HeadTime.setText(Integer.toString(val));
		
		val = exerciseDays.get(6).getExercise_avg();
		if (val <= 0) {
			relative6Layout.setVisibility(View.INVISIBLE);
		} else {
			relative6Layout.setVisibility(View.VISIBLE);
		}

		bar6HeadTime.setText(Integer.toString(val));
		
		val = exerciseDays.get(0).getExercise_avg();
		if (val <= 0) {
			relative7Layout.setVisibility(View.INVISIBLE);
		} else {
			relative7Layout.setVisibility(View.VISIBLE);
		}

		bar7HeadTime.setText(Integer.toString(val));
		
		
		// bringToFront moves each label to the end of its parent's child list, so it is drawn over
		// the bar whose size has just been changed.
		bar1Text.bringToFront();
		bar2Text.bringToFront();
		bar3Text.bringToFront();
		bar4Text.bringToFront();
		bar5Text.bringToFront();
		bar6Text.bringToFront();
		bar7Text.bringToFront();
		
		
		bar1Text1.bringToFront();
		bar2Text2.bringToFront();
		bar3Text3.bringToFront();
		bar4Text4.bringToFront();
		bar5Text5.bringToFront();
		bar6Text6.bringToFront();
		bar7Text7.bringToFront();
		
		
		 // The header shows the average steps per day and the average exercise minutes per day,
		 // computed by the two weekly getters.
		 textSteps.setText(formatter.format(exGraphValues.getAvg2()));
		 textExercise.setText(Integer.toString(exGraphValues.getAvgExercise())+" min");
	}
	
/**
 * Draws the day graph: six time-slot bars from exGraphDay, minute labels from exerciseGraphDays
 * and the day totals in the header.
 */
private void setGraph2() {
		
		textHeadSteps.setText(headDay);
		textHeadExercise.setText(headDay);
		// Slot sums are floats and are rounded to whole steps for both the bar weights and the
		// labels.
		int night = Math.round(exGraphDay.getNight());
		int morn = Math.round(exGraphDay.getMorn());
		int noon = Math.round(exGraphDay.getNoon());
		int anoon = Math.round(exGraphDay.getAftnoon());
		int eve = Math.round(exGraphDay.getEven());
		int lteve = Math.round(exGraphDay.getLteven());
		
		int maxGCVal = 0;
		int minGCVal = 9999;

		if (maxGCVal < night)
			maxGCVal = night;
		if (maxGCVal < morn)
			maxGCVal = morn;
		if (maxGCVal < noon)
			maxGCVal = noon;
		if (maxGCVal < anoon)
			maxGCVal = anoon;
		if (maxGCVal < eve)
			maxGCVal = eve;
		if (maxGCVal < lteve)
			maxGCVal = lteve;

		if (night != 0) {
			if (minGCVal > night)
				minGCVal = night;
		}

		if (morn != 0) {
			if (minGCVal > morn)
				minGCVal = morn;
		}

		if (noon != 0) {
			if (minGCVal > noon)
				minGCVal = noon;
		}

		if (anoon != 0) {
			if (minGCVal > anoon)
				minGCVal = anoon;
		}

		if (eve != 0) {
			if (minGCVal > eve)
				minGCVal = eve;
		}

		if (lteve != 0) {
			if (minGCVal > lteve)
				minGCVal = lteve;
		}

		// The base drops 100 below the smallest nonzero slot once that slot is at least 1,000, and
		// is 0 otherwise. For slots of 1,500 and 3,000 the base is 1,400, and the bars get 100 and
		// 1,600 of a 1,600 weight sum. With no steps at all the base is 0 too.
		if (minGCVal - 1000 < 0 || maxGCVal == 0)
			minGCVal = 0;
		else
			minGCVal -= 100;

		int weight = maxGCVal - minGCVal;
		
		bar1Weight.setWeightSum(weight);
		bar2Weight.setWeightSum(weight);
		bar3Weight.setWeightSum(weight);
		bar4Weight.setWeightSum(weight);
		bar5Weight.setWeightSum(weight);
		bar6Weight.setWeightSum(weight);
		bar7Weight.setWeightSum(weight);
		// Only bars 1 to 6 are resized. Bar 7 keeps its last weekly size but is hidden by
		// setGraphHead1.
		bar1.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, night - minGCVal));
		bar2.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, morn - minGCVal));
		bar3.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, noon - minGCVal));
		bar4.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, anoon - minGCVal));
		bar5.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, eve - minGCVal));
		bar6.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, lteve - minGCVal));
		bar1Text.setText(formatter.format(Math.round(exGraphDay.getNight())));
		bar2Text.setText(formatter.format(Math.round(exGraphDay.getMorn())));
		bar3Text.setText(formatter.format(Math.round(exGraphDay.getNoon())));
		bar4Text.setText(formatter.format(Math.round(exGraphDay.getAftnoon())));
		bar5Text.setText(formatter.format(Math.round(exGraphDay.getEven())));
		bar6Text.setText(formatter.format(Math.round(exGraphDay.getLteven())));
		
		// For example, 30 and 15 minute entries in the morning slot round to 45 and make the
		// morning minute label visible.
		int val = Math.round(exerciseGraphDays.getNight());
		if (val <= 0) {
			relative1Layout.setVisibility(View.INVISIBLE);
		} else {
			relative1Layout.setVisibility(View.VISIBLE);
		}

		bar1HeadTime.setText(Integer.toString(val));

		val = Math.round(exerciseGraphDays.getMorn());
		if (val <= 0) {
			relative2Layout.setVisibility(View.INVISIBLE);
		} else {
			relative2Layout.setVisibility(View.VISIBLE);
		}

		bar2HeadTime.setText(Integer.toString(val));

		val = Math.round(exerciseGraphDays.getNoon());
		if (val <= 0) {
			relative3Layout.setVisibility(View.INVISIBLE);
		} else {
			relative3Layout.setVisibility(View.VISIBLE);
		}

		bar3HeadTime.setText(Integer.toString(val));
		
		val = Math.round(exerciseGraphDays.getAftnoon());
		if (val <= 0) {
			relative4Layout.setVisibility(View.INVISIBLE);
		} else {
			relative4Layout.setVisibility(View.VISIBLE);
		}
		bar4HeadTime.setText(Integer.toString(val));
		
		val = Math.round(exerciseGraphDays.getEven());
		if (val <= 0) {
			relative5Layout.setVisibility(View.INVISIBLE);
		} else {
			relative5Layout.setVisibility(View.VISIBLE);
		}
		bar5HeadTime.setText(Integer.toString(val));
		
		val = Math.round(exerciseGraphDays.getLteven());
		if (val <= 0) {
			relative6Layout.setVisibility(View.INVISIBLE);
		} else {
			relative6Layout.setVisibility(View.VISIBLE);
		}

		bar6HeadTime.setText(Integer.toString(val));
		
		// The seventh minute label is removed completely, matching the hidden seventh bar.
		relative7Layout.setVisibility(View.GONE);
		
		bar1Text.bringToFront();
		bar2Text.bringToFront();
		bar3Text.bringToFront();
		bar4Text.bringToFront();
		bar5Text.bringToFront();
		bar6Text.bringToFront();
		
		
		bar1Text1.bringToFront();
		bar2Text2.bringToFront();
		bar3Text3.bringToFront();
		bar4Text4.bringToFront();
		bar5Text5.bringToFront();
		bar6Text6.bringToFront();
		 // In day mode the header shows the day's summed hourly steps and the day's total exercise
		 // minutes.
		 textSteps.setText(formatter.format(exGraphValues.getAvg2()));
		 textExercise.setText(Integer.toString(exGraphValues.getAvgExercise())+" min");
		
	}
	
	/**
	 * Dispatches clicks by view id. The mode buttons and arrows all end in setDate, which redraws
	 * both the graph and the log.
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		
		case R.id.btnNewFood:
			Intent intent = new Intent(this, AddExercise.class);
			startActivity(intent);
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
		// textViewDate never gets this activity as listener in init, so only the hidden date view
		// reaches setCurrentDate.
		case R.id.textViewDate:
			
			setCurrentDate();
			break;
		case R.id.imageViewNext:
			setNextDate();
			break;
		// The back icon in the custom action bar closes the screen.
		case R.id.btnCancel:
			finish();
			break;
		}
	}
	
	//LogbookList
	@SuppressLint("SimpleDateFormat")
	private void readPersonsDataFromDB() {
		
		// Rebuilds the log for the current range: one entry per day with its step total, plus one
		// entry per exercise, sorted, closed by a marker entry and grouped into day sections.
		final List<LogBook> logArray = new ArrayList<LogBook>();

		final SQLiteDatabase db = dbOpenHelper.getReadableDatabase();
		// New map and list objects replace the old ones. The adapter reads the static fields on
		// each call, so a notifyDataSetChanged is enough to show the new data.
		logBookMap = new LinkedHashMap<Integer, List<LogBook>>();
		dateList = new ArrayList();

		// daily step totals, followed by the individual exercise entries
		String query = "SELECT start_time,start_time||' 23:59:59' AS time,SUM(stepsval) AS sumvalue,* FROM " +
				"(SELECT strftime('%H',eu.startDateTime) as hours,DATE(eu.startDateTime) as start_time, " +
				"max(CAST(eu.value AS integer)) as stepsval,* FROM " +
				"exercise_user eu WHERE EU.startDateTime between ? and ? " +
				"and userId = ? and activityName = " +
						"0 and isDeleted = 0 " +
								" group by start_time,hours )group by start_time " +
										"UNION ALL SELECT  DATE(startDateTime), startDateTime AS time, " +
										"value ,strftime('%H',localDateTime) as hours,DATE(startDateTime) as start_time,value ,* FROM " +
										"exercise_user WHERE startDateTime between ? and ? " +
										"and userId = ? and activityName != " +
										"0 and isDeleted = 0";
		
		
		
		// The six arguments are the date range and user id twice, once for the step half of the
		// UNION and once for the exercise half.
		Cursor exercise_cursor = db.rawQuery(query, new String[]{DittoUtil.dateParamFrom,DittoUtil.dateParamTo,DittoUtil.getUserID(),DittoUtil.dateParamFrom,DittoUtil.dateParamTo,DittoUtil.getUserID()});	
				
		 if (exercise_cursor.getCount() > 0 && !exercise_cursor.isAfterLast()) {
			 
				exercise_cursor.moveToFirst();
				while (!exercise_cursor.isAfterLast()) {
					logBook = new LogBook();				
					logBook.activityName = exercise_cursor.getInt(exercise_cursor.getColumnIndex("activityName"));
					
					// Step rows get the day's summed steps as duration and the day's date with
					// 23:59:59 as time, so each step total is placed at the end of its day.
					// Exercise rows keep their own duration and start time.
					if(logBook.activityName != 0){
					logBook.duration = exercise_cursor.getString(exercise_cursor.getColumnIndex("duration"));
					logBook.startDateTime = exercise_cursor.getString(exercise_cursor.getColumnIndex("startDateTime"));
					}else{
						logBook.duration = exercise_cursor.getString(exercise_cursor.getColumnIndex("sumvalue"));
						logBook.startDateTime = exercise_cursor.getString(exercise_cursor.getColumnIndex("time"));
					}
					logBook.eventDateTime = logBook.startDateTime;					
					// The start time must match yyyy-MM-dd HH:mm:ss, which the step rows' 23:59:59
					// suffix supplies, for getDateFromString to give a date here.
					logBook.eventTime = DittoUtil.getDateFromString(logBook.startDateTime,"yyyy-MM-dd HH:mm:ss").getTime();
					logBook.intensity = exercise_cursor.getString(exercise_cursor.getColumnIndex("intensity"));				
					logBook.erecordId = exercise_cursor.getString(exercise_cursor.getColumnIndex("recordId"));
					logBook.exerciseId = exercise_cursor.getString(exercise_cursor.getColumnIndex("id"));
					// Type 0 marks a real log row for the adapter. Type 1 is kept for the closing
					// marker added below.
					logBook.exercise_type = 3;
					logBook.type = 0;
					logBook.activitySource = exercise_cursor.getInt(exercise_cursor.getColumnIndex("activitySource"));
					logArray.add(logBook);
					exercise_cursor.moveToNext();
				}
				exercise_cursor.close();
			}
		
		// Sorting uses LogBook's own ordering, and the sections below follow the order of the
		// sorted list.
		Collections.sort(logArray);
		
		// A marker entry copies the last entry's date so it is grouped into the last section and
		// drawn with the last_log_adapter layout. With no entries, no marker is added and the list
		// has no sections.
		if (!logArray.isEmpty()) {
			LogBook last = logArray.get(logArray.size() - 1);
			LogBook dummy = new LogBook();
			dummy.eventDateTime = last.eventDateTime;
			dummy.type = 1;
			logArray.add(dummy);
		}

		for (LogBook curLog : logArray) {

			String dateTime = curLog.eventDateTime;
			String dayPart = dateTime.split(" ")[0];
			// Section numbers come from dateList positions. For example, entries on days A, A and
			// B give A section 0 and B section 1.
			int index = dateList.indexOf(dayPart);

			if (index == -1)
				dateList.add(dayPart);

			index = dateList.indexOf(dayPart);
			
			// Entries are appended, so each section keeps the sorted order of the list.
			if (logBookMap.containsKey(index)) {				
				List<LogBook> tempLogArray = logBookMap.get(index);
				tempLogArray.add(curLog);
				logBookMap.put(index, tempLogArray);				
			} else {				
				final List<LogBook> arrLogBooks = new LinkedList<LogBook>();
				arrLogBooks.add(curLog);
				logBookMap.put(index, arrLogBooks);
			}
		}
	}
	
	/**
	 * Caches the views of one exercise row so a recycled row skips its findViewById calls.
	 */
	static class ExerciseViewHolder {
		private TextView time;
		private TextView txtActivityName;
		private TextView txtDuration;
		private ImageView exercise_img;
		private ImageView up_img;
		private TextView textAm;
		private TextView textmgdl;
	}
	
		/**
		 * Sectioned adapter over logBookMap and dateList: sections are days and rows are their
		 * entries, with a separate row layout for the closing marker.
		 */
		@SuppressLint("DefaultLocale")
		class LogBookAdapter extends SectionAdapter {

			/**
			 * The section count equals the number of distinct days in dateList.
			 */
			public int numberOfSections() {
				return logBookMap.keySet() == null ? 0 : logBookMap.keySet() .size();
			}

			public int numberOfRows(int section) {

				return section != -1 ? logBookMap.get(section).size()	: 0;
			}

			/**
			 * Two row types let the list recycle the entry layout and the marker layout
			 * separately.
			 */
			public int getRowViewTypeCount() {
				return 2;
			}

			/**
			 * Type 0 entries use the exercise row layout and every other type uses the marker
			 * layout.
			 */
			public int getRowItemViewType(int section, int row) {
				LogBook logBook = logBookMap.get(section).get(row);
				return logBook.type == 0 ? 0 : 1;
			}

			/**
			 * Builds or reuses an entry row or the closing marker. For entries it fills in the
			 * value, unit, icon, time and activity name.
			 */
			public View getRowView(int section, int row, View convertView, ViewGroup parent) {
				LogBook logBook = logBookMap.get(section).get(row);	

				if (logBook.type == 0) {
					ExerciseViewHolder holder;
					if (convertView == null) {
						
						convertView = (LinearLayout) getLayoutInflater().inflate(getResources().getLayout(R.layout.exercise_log_adapter), null);
						
						 holder = new ExerciseViewHolder();
						 holder.time = (TextView) convertView.findViewById(R.id.txtTime); 
						 holder.time.setTypeface(tf);
						 holder.textAm = (TextView) convertView.findViewById(R.id.textAm);
						 holder.textAm.setTypeface(tf);
						 
						 holder.txtActivityName = (TextView) convertView.findViewById(R.id.txtActivityName);
						 holder.txtActivityName.setTypeface(tf);
						 
						 holder.txtDuration = (TextView) convertView.findViewById(R.id.txtDuration); 
						 holder.txtDuration.setTypeface(tf);
						 
						 holder.textmgdl = (TextView) convertView.findViewById(R.id.textmgdl); 
						 holder.textmgdl.setTypeface(tf);
						 
						 holder.exercise_img = (ImageView) convertView.findViewById(R.id.exercise_img);
						 holder.up_img = (ImageView) convertView.findViewById(R.id.up_img);
						 convertView.setTag(holder);
						

					} else {
						holder = (ExerciseViewHolder) convertView.getTag();			
					}
					
					// Step rows show the day's step total with "Steps", a walk icon and blank time
					// fields. Exercise rows show minutes, their own icon and the start time.
					if(logBook.activityName == 0){
						
						holder.textmgdl.setText("Steps");
						holder.txtDuration.setText(formatter.format(Integer.valueOf(logBook.duration)));
						// activitySource 3 shows up_img and hides the am/pm view on a step row.
						if(logBook.activitySource == 3){
							holder.up_img.setVisibility(View.VISIBLE);
							holder.textAm.setVisibility(View.GONE);
						}
						holder.exercise_img.setBackgroundResource(R.drawable.walk_icon);
						holder.txtActivityName.setText("");
						holder.time.setText("");
						holder.textAm.setText("");
					}else{	
						holder.up_img.setVisibility(View.GONE);
						holder.textAm.setVisibility(View.VISIBLE);	
						holder.textmgdl.setText("min");
						holder.txtDuration.setText(logBook.duration);
						int resid = DittoUtil.getActivtyImage(logBook.activityName);
						holder.exercise_img.setBackgroundResource(resid);
						
						 // The hh:mma form ends in the two AM/PM letters. For example, "07:30PM"
						 // gives "PM", shown as "pm" beside a time of "7:30".
						 String date = DittoUtil.getFormattedDate("yyyy-mm-dd HH:mm:ss", "hh:mma", logBook.startDateTime, null);
						int number = date.length();
						String ampm = date.substring(number-2); 						
						holder.time.setText(DittoUtil.getFormattedDate("yyyy-mm-dd HH:mm:ss", "h:mm",logBook.startDateTime, null));
						holder.textAm.setText(ampm.toLowerCase());
						
					}
					
					// Every Status constant whose value equals the activity code writes its name,
					// so the last match wins. With no match, the text set above stays.
					for (DashBoard.Status s : DashBoard.Status.values()) {
						if (logBook.activityName == s.getValue()){
							holder.txtActivityName.setText(s.toString());
						}
					}
				


				} else {
					// The marker row has no data to fill in, so its layout is only inflated when
					// there is no recycled view.
					if (logBook.type == 1) {
						if (convertView == null) {
							convertView = (LinearLayout) getLayoutInflater().inflate(getResources().getLayout(R.layout.last_log_adapter), null);
							DashBoard.NotesViewHolder holder = new DashBoard.NotesViewHolder();
							holder.lastLayout = (LinearLayout) convertView.findViewById(R.id.lastLayout);
							convertView.setTag(holder);
						}

					}
				}

				return convertView;
			}

			public Object getRowItem(int section, int row) {
				return null;
			}

			/**
			 * Every section gets a date header.
			 */
			public boolean hasSectionHeaderView(int section) {
				return true;
			}

			public int getSectionHeaderViewTypeCount() {
				return 2;
			}

			/**
			 * Headers alternate between two view types by section parity, though both types
			 * inflate the same sub_header layout.
			 */
			public int getSectionHeaderItemViewType(int section) {
				return section % 2;
			}

			public View getSectionHeaderView(int section, View convertView,	ViewGroup parent) {
				if (convertView == null) {

					if (getSectionHeaderItemViewType(section) == 0) {
						convertView = getLayoutInflater().inflate(getResources().getLayout(R.layout.sub_header), null);
					} else {
						convertView = getLayoutInflater().inflate(getResources().getLayout(R.layout.sub_header), null);
					}
				}
				
				TextView textHeader = (TextView) convertView.findViewById(R.id.textHeader);
				
				
				// The current year is compared with the first four characters of the section's
				// yyyy-MM-dd day, so the year is shown only for days from other years.
				GregorianCalendar gc = new GregorianCalendar();
				int curYear = gc.get(Calendar.YEAR);
				String destFormat;

				// the year is shown only for dates outside the current year
				if (curYear != (Integer.parseInt(dateList.get(section).toString().substring(0, 4))))
					destFormat = "EEE,MMM dd, yyyy";
				else
					destFormat = "EEE,MMM dd";
				
				if (getSectionHeaderItemViewType(section) == 0) {
					textHeader.setText(DittoUtil.getFormattedDate("yyyy-MM-dd", destFormat,dateList.get(section).toString(), null));
				} else {
					textHeader.setText(DittoUtil.getFormattedDate("yyyy-MM-dd", destFormat,	dateList.get(section).toString(), null));
				}

				// Both header types get the same hint-colored background with white bold text.
				textHeader.setBackgroundColor(getResources().getColor(R.color.hint));
				
				/** Changing the font color **/
				textHeader.setTextColor(getResources().getColor(android.R.color.white));
				textHeader.setTypeface(Typeface.DEFAULT_BOLD);

				return convertView;
			}

			/**
			 * Long-pressing an exercise row offers edit or delete. Step rows and rows with
			 * activitySource 1 get no dialog. Returning true consumes the long press in every
			 * case.
			 */
			public boolean onRowItemLongClick(AdapterView<?> parent, View view,int section, int row, long id) {
				super.onRowItemLongClick(parent, view, section, row, id);
				
				// The static selectedLog is what the dialog callbacks read when a button is
				// clicked.
				selectedLog = logBookMap.get(section).get(row);
				if(selectedLog.activityName != 0 && selectedLog.activitySource != 1){
					dialogBuilder = new AlertDialog.Builder(ExerciseGraph.this);
					dialogBuilder.setTitle(R.string.select);
					dialogBuilder.setPositiveButton(R.string.edit, new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog,int which) {
								// Opens EditExercise with the entry's start time, activity code,
								// duration, intensity, record id and row id. onResume redraws this
								// screen when it comes back.
								Intent intent = new Intent(ExerciseGraph.this, EditExercise.class);
								Bundle extras = new Bundle();
								extras.putString("STARTDT",selectedLog.startDateTime);
								extras.putInt("ACTIVITYNAME", selectedLog.activityName);
								extras.putString("DURATION", ""+selectedLog.duration);
								extras.putString("INTENSITY", selectedLog.intensity);
								 extras.putString("RECORDID",selectedLog.erecordId);
								extras.putString("ID",selectedLog.exerciseId);
								intent.putExtras(extras);
								startActivity(intent);
							}
						});

					dialogBuilder.setNegativeButton(R.string.delete, new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog,	int which) {
								
								// soft delete, pushed to the server on the next sync
								SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
								// Marks the row deleted and unsynced and stamps updatedAt, instead
								// of removing it. Every query here filters on isDeleted = 0, so
								// the row disappears from the screen.
								ContentValues cv = new ContentValues();
								cv.put("isSynced", "0");
								cv.put("isDeleted", "1");
								cv.put("updatedAt",	DittoUtil.getFormattedDate(null,"yyyy-MM-dd HH:mm:ss",new Date(), null));
								// The row is matched by the stored USERID together with its own
								// id.
								db.update("exercise_user", cv, "userID" + " =?  and " + "id" + " =? ", new String[]{prefrence.getString("USERID", ""), selectedLog.exerciseId});
								// Only the log is rebuilt here. The bar graph and header totals
								// keep their values until setDate runs again.
								readPersonsDataFromDB();
								adapter.notifyDataSetChanged();
								StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().detectNetwork().detectAll().build();
								StrictMode.setThreadPolicy(policy);
								// Starts the push of local changes. When it succeeds, it starts
								// the pull, which reloads the log.
								new SyncExerciseData().execute(ExerciseGraph.this);
							}
						});
					 alert = dialogBuilder.create();
					 alert.show();
				}
				
			
				return true;
			}
	}
		
		/**
		 * Pushes unsynced exercise rows through SyncExercise in the background. On a "315" reply
		 * with data, it records the returned ids and starts GetExerciseData.
		 */
		class SyncExerciseData extends AsyncTask<Activity, Void, JSONObject> {
			
			@Override
			protected JSONObject doInBackground(Activity... params) {

				JSONObject jsonObject = null;
				InputStream iStream = null;

				// With no active connection, nothing is pushed and the task returns null, so
				// onPostExecute does nothing.
				if (DittoUtil.hasActiveInternetConnection(params[0]))
					iStream = new SyncExercise().push(
							prefrence.getString("USERID",""),
							prefrence.getString("TOKEN", ""), dbOpenHelper);
				if (iStream != null) {

					// The reply lines are joined without separators into one string before
					// parsing.
					StringBuilder builder = new StringBuilder();
					InputStreamReader streamReader = new InputStreamReader(
							iStream);
					BufferedReader reader = new BufferedReader(streamReader);
					String str;
					try {
						while ((str = reader.readLine()) != null) {
							builder.append(str);
						}
					} catch (IOException e) {
						e.printStackTrace();
					}

					String stringResult = builder.toString();
					Log.e("Sync exercise responce : ", stringResult);
					// An unparsable reply is printed and leaves jsonObject null.
					try {
						jsonObject = new JSONObject(stringResult);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				return jsonObject;
			}
			
			@Override
			protected void onPostExecute(JSONObject response) {
				super.onPostExecute(response);
				
				if (response != null) {
					String scode;
					JSONArray jsonArray;

					try {
						scode = response.getString("scode");
						String data = response.getString("data");						
						// Only status "315" with a data field counts as success. getString throws
						// for a missing key, and that exception is caught below.
						if (scode.equals("315") && data != null) {
							
							jsonArray = new JSONArray(data);
							new SyncExercise().updateSyncedRecordId(
									prefrence.getString("USERID", ""),
									jsonArray, dbOpenHelper);
							StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().detectNetwork().detectAll().build();
							StrictMode.setThreadPolicy(policy);
							// The pull starts only after the pushed ids have been recorded
							// locally.
							new GetExerciseData().execute(ExerciseGraph.this);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			

		}
		/**
		 * Pulls the user's exercise records through SyncExercise and stores them in the
		 * background, then rebuilds the log on the UI thread.
		 */
		class GetExerciseData extends AsyncTask<Activity, Void, JSONObject> {

			@Override
			protected JSONObject doInBackground(Activity... params) {
				JSONObject jsonObject = null;
				InputStream iStream = null;
				// The pull sends the stored user name, token and user id.
				if (DittoUtil.hasActiveInternetConnection(params[0]))
					iStream = new SyncExercise().pull(
							prefrence.getString("USERNAME", ""),
							prefrence.getString("TOKEN", ""),
							prefrence.getString("USERID", ""), dbOpenHelper);
				if (iStream != null) {
					StringBuilder builder = new StringBuilder();
					InputStreamReader streamReader = new InputStreamReader(
							iStream);
					BufferedReader reader = new BufferedReader(streamReader);
					String str;
					try {
						while ((str = reader.readLine()) != null) {
							builder.append(str);
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
					String stringResult = builder.toString();
					Log.e("getExerciseData ================================================: ", stringResult);

					try {
						jsonObject = new JSONObject(stringResult);
					} catch (JSONException je) {
						je.printStackTrace();
					}

				}

				// The pulled records are written to the database here on the background thread, so
				// onPostExecute only has to reread it.
				if (jsonObject != null) {
					String scode;
					try {
						scode = jsonObject.getString("scode");
						String data = jsonObject.getString("data");

						// Records are stored only for status "1" with a data field. Other replies
						// return without changing the database.
						if (scode.equals("1") && data != null) {

							JSONArray jsonArray = new JSONArray(data);
							new SyncExercise().updateSyncedRecords(
									prefrence.getString("USERID", ""),
									jsonArray, dbOpenHelper);

						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				return jsonObject;
			}

			/**
			 * Reloads the log whether or not the pull succeeded.
			 */
			@Override
			protected void onPostExecute(JSONObject result) {
				super.onPostExecute(result);
				readPersonsDataFromDB();
				adapter.notifyDataSetChanged();			
			}		
		}

		@Override
		protected void onDestroy() {
			super.onDestroy();
		}

		/**
		 * On returning to this screen, the log is rebuilt and shown again through the adapter that
		 * setList created.
		 */
		@Override
		public void onRestart() {
			super.onRestart();	
			readPersonsDataFromDB();
			adapter.notifyDataSetChanged();			
		}

}
