/*
 * Shows one user's glucose readings for a selected day, week or month. The header holds a
 * three-colour bar of below, in and above range shares, the low, above and average boxes, and a
 * test count; below it is a list of readings grouped by date. The chosen period is kept in
 * DittoUtil's shared state. setDate recomputes the header through DittoUtil.getGraph1Values,
 * reloads rows from Glucose_Data into logBookMap and dateList, and builds a new LogBookAdapter.
 * Tapping a meal icon rewrites that reading's meal tag. Long-pressing offers edit, and for most
 * entries a delete that marks the row and then pushes to the server, with a pull on some reply
 * codes.
 */
package com.torralio.ditto.glucose;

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
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.AttributeSet;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torralio.ditto.R;
import com.torralio.ditto.helper.DBOpenHelper;
import com.torralio.ditto.helper.DittoUtil;
import com.torralio.ditto.profile.User;
import com.torralio.ditto.sync.server.SyncGlucose;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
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

@SuppressLint("InflateParams") 
public class GlucoseGraph extends Activity implements OnClickListener {
	Context context;
	SharedPreferences prefrence;
	Button btnNewFood;
	Button textViewDay,textViewWeek,textViewMonth;
	ImageView imageViewBack;
	ImageView imageViewNext;	
	ImageView imageMeal;
	TextView textViewDate;
	TextView textViewDateHidden;
	TextView textViewInVal;
	TextView textViewLow;
	TextView textViewIn;	
	TextView textViewAbove;
	TextView textViewTest;
	TextView textViewInVallbl1;
	TextView textViewInVallbl2;
	TextView textViewBelowVal;
	TextView textViewAboveVal;
	TextView txtHighest;	
	TextView txtHUnit;
	TextView txtLowest;	
	TextView txtLUnit;	
	TextView linearLayoutRedPercentage;
	TextView linearLayoutGreenPercentage;
	TextView linearLayoutBluePercentage;
	LinearLayout layoutList;
	LinearLayout linearLayoutInVal;	
	LinearLayout layoutBeloweVal;
	LinearLayout layoutAboveVal;
	LinearLayout linearLayoutRed;
	LinearLayout linearLayoutGreen;
	LinearLayout linearLayoutBlue;	
	
	RelativeLayout bar7RelativeLayout;
	HeaderListViewNoSticky list;
	private Typeface tf;
	String uuid;
	String currentFormatedDate;	
	/**
	 * The current readings split into day sections, keyed by each day's position in dateList. Each
	 * readPersonsDataFromDB rebuilds it, and LogBookAdapter reads it for every section and row
	 * lookup. It is static, so every instance of this screen shares it.
	 */
	static Map<Integer, List<LogBook>> logBookMap;
	/**
	 * The distinct day strings (the part of eventDateTime before the first space) in first-seen
	 * order. Index i names section i in logBookMap and supplies that section's header text.
	 */
	ArrayList dateList;
	LogBookAdapter adapter;
	GraphValue graphValue;
	LogBook logBook;
	/**
	 * The period mode last read by setDate (1 day, 2 week, 3 month). The delete handler reuses it
	 * to recompute the header.
	 */
	private int optionsDay;
	DBOpenHelper  dbOpenHelper;
	// Normal range change
	private String bmHigh="130";
	/**
	 * Fallback limits, stored as text. ReadGlucoseRanges overwrites all four from the profile
	 * table. Every use parses them with Integer.parseInt, so they must hold integer text.
	 */
	private String bmLow="70";
	private String amHigh="180";
	private String amLow="70";
	private int meterImage;
	/**
	 * The reading that was last long-pressed. The dialog button handlers read it after
	 * onRowItemLongClick has returned, so it must still point at that row when a button is
	 * pressed.
	 */
	static LogBook selectedLog;
	Button btnSave;
	Button btnCancel;
	AlertDialog.Builder dialogBuilder;
	AlertDialog alert;
	Date mornB,mornE,noonB,noonE,noonafB,noonafE,eveningB,eveningE,eveningltB,eveningltE,nightB,nightE;
	/**
	 * A snapshot of DittoUtil's selected date and its from/to range, taken once in onCreate by
	 * setPreviousDate.
	 */
	String prevoiusCurrentDate;	
	String previousFrom;
	String previousTo;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);		
		dbOpenHelper = new DBOpenHelper(this);			
		setContentView(R.layout.activity_graph_glucose);
		context = this;
		getActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(
				R.color.btnColor)));
		getActionBar().setDisplayShowHomeEnabled(false);
		getActionBar().setDisplayShowTitleEnabled(false);
		LayoutInflater mInflater = LayoutInflater.from(this);
		View mCustomView = mInflater.inflate(R.layout.custom_actionbar, null);
		tf = Typeface.createFromAsset(getAssets(), "fonts/MyriadPro-Regular.ttf");
		TextView mTitleTextView = (TextView) mCustomView
				.findViewById(R.id.textTitle);
		mTitleTextView.setText("Glucose");
		mTitleTextView.setTypeface(tf);
		// init runs after tf is loaded, because it applies tf to most of the views it binds.
		init();
		uuid = DittoUtil.getUUID(this);		
		mTitleTextView.setTextColor(getResources().getColor(R.color.black));
		btnSave = (Button) mCustomView.findViewById(R.id.btnSave);
		btnCancel = (Button) mCustomView.findViewById(R.id.btnCancel);
		btnSave.setText("");
		btnCancel.setText("");
		btnCancel.setBackgroundResource(R.drawable.backicon);		
	
		getActionBar().setCustomView(mCustomView);
		getActionBar().setDisplayShowCustomEnabled(true);		
		btnCancel.setOnClickListener(this);
		// Records "Glucose" under EVENT in the Ditto preferences. commit writes the value
		// synchronously.
		SharedPreferences.Editor editor = this.getSharedPreferences("Ditto",MODE_PRIVATE).edit();
		editor.putString("EVENT","Glucose" );
		editor.commit();
		prefrence=this.getSharedPreferences("Ditto",MODE_PRIVATE);
 		dbOpenHelper = new DBOpenHelper(this);
	 	setPreviousDate();
		// The list must exist before setHeader, which inserts the graph header into its ListView
		// and captures the header views that setGraph1 fills later.
		list = new HeaderListViewNoSticky(this);		
		layoutList.addView(list);
		
		String user = prefrence.getString("USERNAME", "");
		String userId = prefrence.getString("USERID", "");	
		// Copies the stored user name and id into DittoUtil's static state, where other helpers
		// read them.
		DittoUtil.setUser(user);
		DittoUtil.setUserID(userId);
		currentFormatedDate=DittoUtil.getCurrentSelectedDate();		
		setHeader();
		// Restores the last chosen period (1 day, 2 week, 3 month). Each branch ends in
		// setDate(3), which loads the header and the list. Any other value leaves both unloaded.
		int selectedDay=DittoUtil.getCAL_SELECTED();
	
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
	
	
	

	@Override
	public View onCreateView(View parent, String name, Context context,
			AttributeSet attrs) {
		return super.onCreateView(parent, name, context, attrs);
	}
	
	/**
	 * Binds the controls of the activity layout and routes their clicks to onClick. The day button
	 * starts bold; the mode selectors reset the bold state later.
	 */
	private void init() {
		layoutList = (LinearLayout) findViewById(R.id.layoutList);
		imageViewBack = (ImageView)  findViewById(R.id.imageViewBack);
		imageViewNext = (ImageView)  findViewById(R.id.imageViewNext);
		imageViewNext.setOnClickListener(this);
		imageViewBack.setOnClickListener(this);
		textViewDay = (Button) findViewById(R.id.textViewDay);
		textViewWeek = (Button) findViewById(R.id.textViewWeek);
		textViewMonth = (Button) findViewById(R.id.textViewMonth);
		textViewDay.setOnClickListener(this);
		textViewWeek.setOnClickListener(this);
		textViewMonth.setOnClickListener(this);
		textViewDay.setTypeface(null, Typeface.BOLD);
		textViewDate = (TextView) findViewById(R.id.textViewDate);
		textViewDate.setTypeface(tf);
		textViewDateHidden = (TextView) findViewById(R.id.textViewDateHidden);
		textViewDateHidden.setOnClickListener(this);
		textViewTest = (TextView) findViewById(R.id.textViewTest);
		textViewTest.setTypeface(tf);
		textViewInVal= (TextView) findViewById(R.id.textViewInVal);
		textViewInVal.setTypeface(tf);
		textViewInVallbl1 = (TextView) findViewById(R.id.textViewInVallbl1);
		textViewInVallbl1.setTypeface(tf);
		textViewInVallbl2 = (TextView) findViewById(R.id.textViewInVallbl2);
		textViewInVallbl2.setTypeface(tf);
		textViewAboveVal = (TextView) findViewById(R.id.textViewAboveVal);
		textViewAboveVal.setTypeface(tf);
		textViewBelowVal = (TextView) findViewById(R.id.textViewBeloweVal);
		textViewBelowVal.setTypeface(tf);
		txtHighest = (TextView) findViewById(R.id.txtHighest);	
		txtHighest.setTypeface(tf);
		txtLUnit = (TextView) findViewById(R.id.txtLUnit);	
		txtLUnit.setTypeface(tf);
		txtHUnit = (TextView) findViewById(R.id.txtHUnit);	
		txtHUnit.setTypeface(tf);
		txtLowest = (TextView) findViewById(R.id.txtLowest);	
		txtLowest.setTypeface(tf);
		linearLayoutInVal = (LinearLayout) findViewById(R.id.linearLayoutInVal);
		btnNewFood = (Button) findViewById(R.id.btnNewFood);
		btnNewFood.setTypeface(tf);
		btnNewFood.setOnClickListener(this);
		layoutBeloweVal=(LinearLayout) findViewById(R.id.layoutBeloweVal);
		layoutAboveVal=(LinearLayout) findViewById(R.id.layoutAboveVal);
		
		
		}	
	
	/**
	 * Inflates the graph header and adds it to the list's ListView as a non-selectable header. The
	 * graph strip's height is 180dp converted to pixels, where adding 0.5 before the int cast
	 * rounds to nearest: density 1.5 gives 270.5, stored as 270.
	 */
	private void setHeader() {		
		ListView listView = list.getListView();
		LayoutInflater inflater = getLayoutInflater();
		listView.setDivider(this.getResources().getDrawable(R.drawable.custom_divider));
		listView.setDividerHeight(2);
		LinearLayout header = (LinearLayout) inflater.inflate(
				R.layout.header_graph_glucose, listView, false);		
		final int padding_in_dp = 180;
		final float scale = getResources().getDisplayMetrics().density;
		final int padding_in_px = (int) (padding_in_dp * scale + 0.5f);
		header.setPadding(60, padding_in_dp, 60, 0);		
		LinearLayout linearLayoutGraph = (LinearLayout) header
				.findViewById(R.id.linearLayoutGraph1);
		linearLayoutGraph.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, padding_in_px));		
		// A header added with isSelectable false takes no clicks or focus, so only the reading
		// rows respond.
		listView.addHeaderView(header, null, false);		
		setHeaderGraphViewValues(header);		
	}	
	
/**
 * Keeps references to the three bar segments, their percentage labels and the range labels.
 * setGraph1 and setRangeText update these on every reload.
 */
private void setHeaderGraphViewValues(LinearLayout header) {
		linearLayoutRed= (LinearLayout) header.findViewById(R.id.linearLayoutRed);
		linearLayoutGreen= (LinearLayout) header.findViewById(R.id.linearLayoutGreen);
		linearLayoutBlue = (LinearLayout) header.findViewById(R.id.linearLayoutBlue);			
		linearLayoutRedPercentage = (TextView) header.findViewById(R.id.linearLayoutRedPercentage);
		linearLayoutGreenPercentage = (TextView) header.findViewById(R.id.linearLayoutGreenPercentage);
		linearLayoutBluePercentage = (TextView) header.findViewById(R.id.linearLayoutBluePercentage);
		textViewLow = (TextView) header.findViewById(R.id.textViewLow);
		textViewIn = (TextView) header.findViewById(R.id.textViewIn);
		textViewAbove = (TextView) header.findViewById(R.id.textViewAbove);
		textViewAbove.setTypeface(tf);	
	}

private void setPreviousDate() {		
	prevoiusCurrentDate=DittoUtil.getCurrentSelectedDate();
	previousFrom=DittoUtil.getCurrentSelectedDateFrom();
	previousTo=DittoUtil.getCurrentSelectedDateTO();
	}

 
	
	/**
	 * Each mode selector bolds only its own button, stores its mode in DittoUtil, and reloads
	 * through setDate(3).
	 */
	private void setDaySelected() {	
		textViewDay.setTypeface(null, Typeface.BOLD);
		textViewWeek.setTypeface(null, Typeface.NORMAL);
		textViewMonth.setTypeface(null, Typeface.NORMAL);
		DittoUtil.setCAL_SELECTED(1);
		setDate(3);		
	}

	private void setWeekSelected() {
		textViewDay.setTypeface(null, Typeface.NORMAL);
		textViewWeek.setTypeface(null, Typeface.BOLD);
		textViewMonth.setTypeface(null, Typeface.NORMAL);
		DittoUtil.setCAL_SELECTED(2);	
		setDate(3);
	}

	private void setMonthSelected() {
		 textViewDay.setTypeface(null, Typeface.NORMAL);
		 textViewWeek.setTypeface(null, Typeface.NORMAL);
		 textViewMonth.setTypeface(null, Typeface.BOLD);
		 DittoUtil.setCAL_SELECTED(3);
		 setDate(3);
	}

	/**
	 * val is a step code: 1 from setNextDate, 2 from setBackDate, and 3 from the mode selectors
	 * and setCurrentDate. The DittoUtil helper for the stored mode turns it into the date label.
	 * The reload then runs in a fixed order: header values, then rows, then a fresh adapter. The
	 * adapter comes last because it reads the maps the row load has just built.
	 */
	public void setDate(int val){				
		String dat = null;		
		optionsDay = DittoUtil.getCAL_SELECTED();
		switch (optionsDay) {
		case 1:
			dat=DittoUtil.getDayMinusDay(val);
			break;
		case 2:	
			dat=DittoUtil.getDayMinusWeek(val);
			break;
		case 3:	
			dat=DittoUtil.getDayMinusMonth(val);
			break;
		}
		textViewDate.setText(dat);			
		setGraphValues(optionsDay, dbOpenHelper);
		readPersonsDataFromDB();
		setList();	
		}
	
	/**
	 * Each call creates a new adapter and sets it on the list. The adapter reads logBookMap and
	 * dateList directly, so it reflects whatever the last readPersonsDataFromDB built.
	 */
	public void setList(){
		adapter = new LogBookAdapter();
		adapter.notifyDataSetChanged();
		list.setAdapter(adapter);
	}
	/**
	 * Resets the selected date to today in DittoUtil and reloads the current mode.
	 */
	private void setCurrentDate() {
		currentFormatedDate = DittoUtil.getCurrentDateStr();
		DittoUtil.setCurrentSelectedDate(currentFormatedDate);
		setDate(3);		 
	}
	
	/**
	 * Steps forward only while the end of the selected range is before today, so paging stops at
	 * the current period. A range ending yesterday moves on; a range ending today stays where it
	 * is.
	 */
	private void setNextDate() {
		Date dateto = DittoUtil.stringToDate(DittoUtil.getCurrentSelectedDateTO());
		Date dateCurrent = DittoUtil.stringToDate(DittoUtil.getCurrentDateStr());		
		if(dateto.before(dateCurrent)){
		setDate(1);
		}
	}

	private void setBackDate() {
		setDate(2);
	}
	
	/**
	 * Passes the period mode to DittoUtil, lets getGraph1Values fill a new GraphValue from the
	 * database, and repaints the header. The result replaces graphValue, which the delete handler
	 * later reads for the average.
	 */
	private void setGraphValues(int optionsDay,DBOpenHelper dbOpenHelper) {
		graphValue = new GraphValue();
		DittoUtil.setDateTimeGraph(optionsDay);
		graphValue = DittoUtil.getGraph1Values(dbOpenHelper,graphValue);		
		setGraph1();
	}	
	 
	private void setGraph1() {		
	        // Each segment gets zero width plus a layout weight, so its width is its share of the
	        // total weight. Weights 2, 5 and 3 for red, green and blue give 20%, 50% and 30% of
	        // the bar.
	        linearLayoutRed.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, graphValue.getArVal()));
	        linearLayoutGreen.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, graphValue.getIrVal()));
	        linearLayoutBlue.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, graphValue.getBrVal()));
	        // The text helpers come after the bar because all of them read the graphValue that has
	        // just been set.
	        setGraph1Red();
	        setGraph1Green();
	        setGraph1Blue();
	        setRangeText();
	        setLowInAboveVal();	
	        setTestValue();
	}	
	
	/**
	 * Day mode shows the total as a plain count. Week and month show the same number labelled per
	 * day, so any per-day averaging happens in GraphValue. Any other mode keeps the previous text.
	 */
	private void setTestValue(){
		String totalval=Integer.toString(graphValue.getTotaltest());
		switch (DittoUtil.getCAL_SELECTED()) {
		case 1:
	        textViewTest.setText(totalval+" Tests");
			break;
		case 2:
			textViewTest.setText(totalval+" Tests / Day");
			break;
		case 3:
			textViewTest.setText(totalval+" Tests / Day");
			break;
		}
	}
	
	/**
	 * A zero low or above value is shown as "--", while setColorGc still gives it the in-range
	 * colour. The average box colour follows graphValue.getRange(): 1 is the hint colour with a
	 * blue border, 2 the glucose colour with a green border, 3 the physical colour with a red
	 * border. Any other range keeps the previous colours.
	 */
	private void setLowInAboveVal(){
		if(graphValue.getLow()==0){
	    textViewBelowVal.setText("--");}else{
	    	textViewBelowVal.setText(Integer.toString(graphValue.getLow()));
		}
        setColorGc(graphValue.getLow(), layoutBeloweVal);
        if(graphValue.getAbove()==0){
        textViewAboveVal.setText("--");}else{
        	textViewAboveVal.setText(Integer.toString(graphValue.getAbove()));	
        }
        setColorGc(graphValue.getAbove(), layoutAboveVal);
        textViewInVal.setText(graphValue.getAvg());
        if(graphValue.getRange()==1){        
        	textViewInVal.setTextColor(getResources().getColor(R.color.hint));
        	textViewInVallbl1.setTextColor(getResources().getColor(R.color.hint));
        	textViewInVallbl2.setTextColor(getResources().getColor(R.color.hint));
        	linearLayoutInVal.setBackground(getResources().getDrawable(R.drawable.layoutborderblue));
        }else if(graphValue.getRange()==2){
        	textViewInVal.setTextColor(getResources().getColor(R.color.glucose));
        	textViewInVallbl1.setTextColor(getResources().getColor(R.color.glucose));
        	textViewInVallbl2.setTextColor(getResources().getColor(R.color.glucose));
        	linearLayoutInVal.setBackground(getResources().getDrawable(R.drawable.layoutbordergreen));
        }else if(graphValue.getRange()==3){
        	textViewInVal.setTextColor(getResources().getColor(R.color.physical));
        	textViewInVallbl1.setTextColor(getResources().getColor(R.color.physical));
        	textViewInVallbl2.setTextColor(getResources().getColor(R.color.physical));
        	linearLayoutInVal.setBackground(getResources().getDrawable(R.drawable.layoutborderred));
        }     
        
	}
	
	 /**
	  * Rereads the limits from the profile table on every call, then colours the box. Zero or a
	  * value from bmLow to amHigh inclusive gets the glucose colour, below bmLow gets the hint
	  * colour, and above amHigh gets dark red. With the defaults, 69 is below, 180 is in range and
	  * 181 is above.
	  */
	 private void setColorGc(int value,LinearLayout view){
		 ReadGlucoseRanges();
		 int amhigh=Integer.parseInt(amHigh);
		 int bmlow=Integer.parseInt(bmLow);
		 if(value==0){
		 view.setBackgroundColor(getResources().getColor(R.color.glucose));  
		 } else if(value<bmlow){
		 view.setBackgroundColor(getResources().getColor(R.color.hint));   
		 } else if(value>amhigh){
		 view.setBackgroundColor(getResources().getColor(android.R.color.holo_red_dark));   			 
		 } else{   
		 view.setBackgroundColor(getResources().getColor(R.color.glucose));
		 }
	}	
	 
	/**
	 * The labels take their numbers from DittoUtil.glucoseRanges, not from the fields
	 * ReadGlucoseRanges fills. The in-range label spans beforeMealLow to afterMealHigh.
	 */
	private void setRangeText() {
		User user = DittoUtil.glucoseRanges;
		textViewLow.setText("<"+user.beforeMealLow);
        textViewIn.setText(user.beforeMealLow + "-" + user.afterMealHigh);
        textViewAbove.setText(">"+user.afterMealHigh);
    }
  
	/**
	 * The average text "--" serves as the no-data marker here. In that case this label, and the
	 * green and blue ones below, show "--%" instead of a number.
	 */
	private void setGraph1Red() {
		if (graphValue.getAvg().equals("--")) {
			linearLayoutRedPercentage.setText("--%");
		} else {
			linearLayoutRedPercentage.setText(Integer.toString(graphValue.getArTextVal()) + " %");
		}
	}	
	 
	private void setGraph1Green() {
		if (graphValue.getAvg().equals("--")) {
			linearLayoutGreenPercentage.setText("--%");
		} else {
			linearLayoutGreenPercentage.setText(Integer.toString(graphValue.getIrTextVal()) + " %");
		}
	}
	 
	private void setGraph1Blue() {
		if (graphValue.getAvg().equals("--")) {
			linearLayoutBluePercentage.setText("--%");
		} else {
			linearLayoutBluePercentage.setText(Integer.toString(graphValue.getBrTextVal()) + " %");
		}
	}
	  
	/**
	 * Live rows (rStatus "0") are matched on gcDateTime, gcLevel and recordId together, so a
	 * flagged old version of an edited reading stays flagged. isSynced "0" flags the row
	 * for the next push; rStatus "0" keeps it visible to readPersonsDataFromDB.
	 */
	private void refreshAdapter(String bMAM,String gcLevel,String gcDateTime,String recordId ) {
		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put("isSynced", "0");
		cv.put("rStatus", "0");
		cv.put("BMAM",bMAM);
		// The local time is written as yyyy-MM-dd HH:mm:ss, the same pattern gcDateTime is parsed
		// with.
		cv.put("lastModifiedDateTime", DittoUtil.getFormattedDate(null,"yyyy-MM-dd HH:mm:ss", new Date(), null));
		db.update("Glucose_Data", cv, "gcDateTime=? and gcLevel=? and recordId=? and rStatus=?", new String[] {gcDateTime,gcLevel,recordId,"0"});		
		// Only the list is reloaded. notifyDataSetChanged redraws the existing adapter, which
		// picks up the new maps through the shared fields. The header keeps its numbers until the
		// next setDate or onRestart.
		readPersonsDataFromDB();	
		adapter.notifyDataSetChanged();
	}
	 
	/**
	 * Loads the live (rStatus "0") readings of the stored USERNAME whose gcDateTime lies between
	 * DittoUtil.dateParamFrom and dateParamTo inclusive, newest first. It copies them into LogBook
	 * objects, re-sorts them with LogBook's own ordering, appends a marker row, and groups
	 * everything by day into logBookMap and dateList.
	 */
	private void readPersonsDataFromDB() {		
		List<LogBook> logArray = new ArrayList<LogBook>();
		SQLiteDatabase db = dbOpenHelper.getReadableDatabase();
		String[] glucose_columns = {"additionalNotes", "BMAM", "modelId",
									"comments","meterUnit","notes","gcLevel",
									"lastSyncDateTime","gcDateTime","gcEntryType","rStatus",
									"lastModifiedDateTime","lastSyncDateTime","meterID","recordId"
									};		
		
		// BETWEEN compares text here, so the bounds must use the same yyyy-MM-dd HH:mm:ss layout
		// as the stored gcDateTime values for the range to select correctly.
		Cursor glucose_cursor = db.query("Glucose_Data", glucose_columns, "rStatus =?"+ " and email =?"+" and gcDateTime between ? and ?",
                new String[]{ "0",prefrence.getString("USERNAME", ""),DittoUtil.dateParamFrom,DittoUtil.dateParamTo}, null, null,"gcDateTime DESC");
	
		// Both structures are replaced, not cleared. An adapter built earlier still sees the new
		// ones, because it reads these fields on every call.
		logBookMap = new LinkedHashMap<Integer, List<LogBook>>();
		dateList = new ArrayList();		
		// A fresh cursor sits before its first row, so isAfterLast is false whenever there is at
		// least one row. With zero rows it is already past the end, and the loop is skipped.
		if (!glucose_cursor.isAfterLast()) {
			glucose_cursor.moveToFirst();
			while (!glucose_cursor.isAfterLast()) {
				logBook = new LogBook();
				logBook.additionalNotes= glucose_cursor.getString(glucose_cursor
						.getColumnIndex("additionalNotes"));
				logBook.BMAM = glucose_cursor.getString(glucose_cursor
						.getColumnIndex("BMAM"));
				logBook.comments = glucose_cursor.getString(glucose_cursor
						.getColumnIndex("comments"));
				logBook.meterUnit = glucose_cursor.getString(glucose_cursor
						.getColumnIndex("meterUnit"));
				logBook.notes = glucose_cursor.getString(glucose_cursor
						.getColumnIndex("notes"));
				logBook.additionalNotes = glucose_cursor.getString(glucose_cursor
						.getColumnIndex("additionalNotes"));
				logBook.gcLevel = glucose_cursor.getString(glucose_cursor
						.getColumnIndex("gcLevel"));
				logBook.lastSyncDateTime = glucose_cursor.getString(glucose_cursor
						.getColumnIndex("lastSyncDateTime"));
				logBook.gcDateTime = glucose_cursor.getString(glucose_cursor
						.getColumnIndex("gcDateTime"));
				// eventDateTime copies gcDateTime; the day grouping and the marker row use it.
				logBook.eventDateTime=logBook.gcDateTime;
				logBook.eventTime = DittoUtil.getDateFromString(logBook.gcDateTime,
						"yyyy-MM-dd HH:mm:ss").getTime();
				logBook.gcEntryType= glucose_cursor.getString(glucose_cursor
						.getColumnIndex("gcEntryType"));
				logBook.rStatus= glucose_cursor.getString(glucose_cursor
						.getColumnIndex("rStatus"));
				logBook.lastModifiedDateTime=glucose_cursor.getString(glucose_cursor
						.getColumnIndex("lastModifiedDateTime"));
				logBook.lastSyncDateTime=glucose_cursor.getString(glucose_cursor
						.getColumnIndex("lastSyncDateTime"));
				logBook.meterID=glucose_cursor.getString(glucose_cursor
						.getColumnIndex("meterID"));
				logBook.modelId=glucose_cursor.getString(glucose_cursor
						.getColumnIndex("modelId"));
				logBook.recordId=glucose_cursor.getString(glucose_cursor
						.getColumnIndex("recordId"));
				// type 0 marks a reading row. The adapter picks the row layout and view type from
				// this value.
				logBook.glucose_type = 1;
				logBook.type = 0;
				logArray.add(logBook);
				glucose_cursor.moveToNext();
			}
			glucose_cursor.close();
		}
		// Sorting by LogBook's natural ordering decides the final list order, replacing the DESC
		// order from the query.
		Collections.sort(logArray);
		// Trailing marker row shown after the last entry
		if(!logArray.isEmpty()){
		LogBook last=logArray.get(logArray.size()-1);
		// The marker copies the last entry's timestamp, so it lands in that entry's day section,
		// at the end of the list. It carries no reading fields, which is why the adapter and the
		// long-press handler check type before reading any of them.
		LogBook dummy=new LogBook();
		dummy.eventDateTime=last.eventDateTime;
		dummy.type=1;
		logArray.add(dummy);
		}		
		// Each row's day string is found in dateList or appended to it, and that index keys the
		// row's list in logBookMap. dateList and the LinkedHashMap both keep insertion order, so
		// section i's header and rows line up. For example, days A, A, B give dateList [A, B],
		// with two rows in section 0 and one in section 1.
		for (LogBook curLog : logArray) {
			String day = curLog.eventDateTime.split(" ")[0];					
			int index = dateList.indexOf(day);
			if (index == -1) {
				dateList.add(day);
			}
			// The index is looked up again because a day just appended had none before. A new
			// day's index is always the last position.
			index = dateList.indexOf(day);
			if (logBookMap.containsKey(index)) {
				List<LogBook> tempLogArray = logBookMap.get(index);
				tempLogArray.add(curLog);
				logBookMap.put(index, tempLogArray);
				continue;
			}
			List<LogBook> arrLogBooks = new LinkedList<LogBook>();
			arrLogBooks.add(curLog);
			logBookMap.put(index, arrLogBooks);
		}
	}	

	@Override
	public void onClick(View view) {		

		switch (view.getId()) {
		case R.id.btnNewFood:
			startActivity(new Intent(this, AddGlucose.class));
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
	 * Presents logBookMap as one section per day, headed by the matching dateList entry. Rows have
	 * two view types, readings and the trailing marker. holder is a single field, reassigned on
	 * every reading bind.
	 */
	class LogBookAdapter extends SectionAdapter {
		private String BMAM;
		private GlucoseViewHolder holder;		
		@Override
		public int numberOfSections() {
			return logBookMap.keySet() == null ? 0 : logBookMap.keySet().size();
		}
		@Override
		public int numberOfRows(int section) {
			return (section!=-1)?logBookMap.get(section).size():0;
		}

		@Override
		public int getRowViewTypeCount() {
			return 2;
		}
	    @Override
		public int getRowItemViewType(int section, int row) {
	    	// Reading rows and marker rows use different layouts, so they get separate view types
	    	// and are never recycled into each other.
	    	LogBook logBook = logBookMap.get(section).get(row);
			return logBook.type == 0 ? 0 : 1;
		}
	   	@SuppressLint("DefaultLocale") @Override
		public View getRowView(int section, int row, View convertView,
				ViewGroup parent) {
			LogBook logBook = logBookMap.get(section).get(row);
			
			if (logBook.type == 0) {
				// A new reading view gets its holder and its meal-icon listener once. The listener
				// finds its LogBook through the icon's tag, which is set on every bind below, so a
				// recycled view acts on the row it currently shows.
				if (convertView == null) {
					convertView = (LinearLayout) getLayoutInflater()
							.inflate(
									getResources().getLayout(
											R.layout.glucose_log_adapter),
									null);
					holder = new GlucoseViewHolder();
					holder.time = (TextView) convertView.findViewById(R.id.txtTime);
					holder.time.setTypeface(tf);
					holder.gcValue = (TextView) convertView
							.findViewById(R.id.txtGlucose);
					holder.gcValue.setTypeface(tf);					
					holder.imageBMAM = (ImageView) convertView
							.findViewById(R.id.imageBMAM);
					holder.imageGlucose = (ImageView) convertView
							.findViewById(R.id.imageGlucose);
					holder.textAm = (TextView) convertView
							.findViewById(R.id.textAm);
					holder.textAm.setTypeface(tf);
					holder.textmgdl = (TextView) convertView
							.findViewById(R.id.textmgdl);
					holder.textmgdl.setTypeface(tf);
					holder.imageBMAM.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							ImageView imgBtn = (ImageView) v;
							LogBook lb=(LogBook)v.getTag();
							// Only entries whose gcEntryType is not "0" and that have no model id
							// (null or the text "null") may change their meal tag; any other entry
							// gets a toast instead.
							if(!lb.gcEntryType.equals("0") && (lb.modelId==null || lb.modelId.equals("null"))){
							// Each tap cycles BMAM through 1, 2, 0 and back to 1, updating the
							// icon. Any other value only whitens the icon, and that unchanged
							// value is written back.
							if ("1".equals(lb.BMAM)) {
								lb.BMAM = "2";
								imgBtn.setBackgroundResource(R.drawable.after_meal_with_border);	
							} else if ("2".equals(lb.BMAM)) {
								lb.BMAM = "0";
								imgBtn.setBackgroundResource(R.drawable.random_border);	
							} else if ("0".equals(lb.BMAM)) {
								lb.BMAM = "1";
								imgBtn.setBackgroundResource(R.drawable.before_meal_with_border);	
							}else{
							imgBtn.setBackgroundColor(Color.parseColor("#FFFFFF"));
							}
							// Changed flags the in-memory object. The database write happens in
							// refreshAdapter, which reloads every row anyway.
							lb.Changed=1;
					       refreshAdapter(lb.BMAM,lb.gcLevel,lb.gcDateTime,lb.recordId);
						  }else{
							 Toast.makeText(GlucoseGraph.this,  R.string.cannot_modify_meter, Toast.LENGTH_SHORT).show();
						  }
						}
					});
					convertView.setTag(holder);
				} else {
					holder = (GlucoseViewHolder) convertView.getTag();
				} 
				
				// The stored levels 9999 and -9999 display as HI and LO; any other level is shown
				// as stored.
				if (logBook.gcLevel.equals("9999")) {
					holder.gcValue.setText("HI");
				}else if(logBook.gcLevel.equals("-9999")){
					holder.gcValue.setText("LO");
				}else{
				holder.gcValue.setText(logBook.gcLevel);
				}				
				// A meterUnit of "0" shows mg/dL; any other value shows mmol/L.
				holder.textmgdl.setText((logBook.meterUnit.equals("0")?"mg/dL":"mmol/L"));
				String date = DittoUtil.getFormattedDate("yyyy-mm-dd HH:mm:ss","hh:mma", logBook.gcDateTime,null);
				// The am/pm suffix is the last two characters of the hh:mma text, lowercased:
				// "07:05PM" gives "pm".
				String ampm = date.substring(date.length()-2);
				holder.textAm.setText(ampm.toLowerCase());
				
				holder.time.setText(DittoUtil.getFormattedDate("yyyy-mm-dd HH:mm:ss","h:mm", logBook.gcDateTime,null));
				// The stored BMAM picks the icon, and a null BMAM gets a white background. Any
				// other value leaves whatever background the recycled view held.
				BMAM = logBook.BMAM;
				if (BMAM!=null) {
					if (BMAM.equals("1")) {
						holder.imageBMAM.setBackgroundResource(R.drawable.beforemeal_border);
					} else if (BMAM.equals("2")) {
						holder.imageBMAM.setBackgroundResource(R.drawable.aftermeal_border);
					} else if (BMAM.equals("0")) {
						holder.imageBMAM.setBackgroundResource(R.drawable.random_border);
					}
				}else{				
				holder.imageBMAM.setBackgroundColor(Color.parseColor("#FFFFFF"));}
				
				// getGcLevelRange returns 1 for above (dark red), 2 for below (hint colour) and 0
				// for in range (glucose colour).
				int range =getGcLevelRange(logBook );
				
				if(range==1){
				holder.gcValue.setTextColor(getResources().getColor(android.R.color.holo_red_dark));
				holder.textmgdl.setTextColor(getResources().getColor(android.R.color.holo_red_dark));
				}else if(range==2){
					holder.gcValue.setTextColor(getResources().getColor(R.color.hint));
					holder.textmgdl.setTextColor(getResources().getColor(R.color.hint));
				}else{
				holder.gcValue.setTextColor(getResources().getColor(R.color.glucose));
				holder.textmgdl.setTextColor(getResources().getColor(R.color.glucose));
				}
				// Tagging the icon with this row's LogBook is what the shared click listener reads
				// on a tap.
				holder.imageBMAM.setTag(logBook);				
				// Entries with gcEntryType "0" and a model id show the image from
				// DittoUtil.getMeterImage, so modelId must then hold integer text. All other
				// entries show the generic glucose icon.
				if(logBook.gcEntryType.equals("0") && logBook.modelId!=null && !logBook.modelId.equals("null")){
				meterImage=DittoUtil.getMeterImage(Integer.parseInt(logBook.modelId));
				holder.imageGlucose.setBackgroundResource(meterImage);					
				}else{
					holder.imageGlucose.setBackgroundResource(R.drawable.glucose_icon);
				}
			} else if (logBook.type == 1) {
				if (convertView == null) {
					convertView = (LinearLayout) getLayoutInflater()
							.inflate(
									getResources().getLayout(
											R.layout.last_log_adapter),
									null);
					DashBoard.NotesViewHolder holder = new DashBoard.NotesViewHolder();					
					holder.lastLayout = (LinearLayout) convertView
							.findViewById(R.id.lastLayout);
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

		@Override
		public int getSectionHeaderItemViewType(int section) {
			// Header view types alternate with section parity: even sections are type 0, odd
			// sections type 1.
			return section % 2;
		}

		@Override
		public View getSectionHeaderView(int section, View convertView,
				ViewGroup parent) {
			if (convertView == null) {
				if (getSectionHeaderItemViewType(section) == 0) {
					convertView = getLayoutInflater().inflate(
							getResources().getLayout(R.layout.sub_header), null);
				} else {
					convertView = getLayoutInflater()
							.inflate(
									getResources().getLayout(
											R.layout.sub_header),
									null);
				}
			}
			TextView textHeader = (TextView) convertView
					.findViewById(R.id.textHeader);
			// The year is shown only when the day's first four characters differ from the current
			// year; otherwise the header has weekday, month and day alone.
			String destFormat = "";
			int curYear = new GregorianCalendar().get(Calendar.YEAR);
			if (curYear != Integer.parseInt(((String) dateList.get(section)).substring(0, 4)))
				destFormat = "EEE,MMM dd, yyyy";
			else
				destFormat = "EEE,MMM dd";
			if (getSectionHeaderItemViewType(section) == 0) {
			textHeader.setText(DittoUtil.getFormattedDate("yyyy-MM-dd", destFormat,	(String) dateList.get(section), null));
			} else {
			textHeader.setText(DittoUtil.getFormattedDate("yyyy-MM-dd", destFormat,	(String) dateList.get(section), null));
			}
			textHeader.setBackgroundColor(getResources().getColor(R.color.hint));
			textHeader.setTextColor(getResources().getColor(android.R.color.white));
			textHeader.setTypeface(Typeface.DEFAULT_BOLD);
			return convertView;
		}
		
		
		@Override
		public boolean onRowItemLongClick(AdapterView<?> parent, View view,
				int section, int row, long id) {
			super.onRowItemLongClick(parent, view, section, row, id);
			// selectedLog keeps this row for the dialog callbacks below, which run after this
			// method has returned.
			selectedLog = logBookMap.get(section).get(row);
			// The trailing marker row is no reading.
			if (selectedLog.type == 1) {
				return false;
			}
			
			// Entries with gcEntryType "0" get Edit and Cancel; all other readings get Edit and
			// Delete. Both edit buttons pass selectedLog as the LOGBOOK extra, which requires
			// LogBook to be Serializable or Parcelable.
			if(selectedLog.gcEntryType.equals("0")){
			dialogBuilder = new AlertDialog.Builder(GlucoseGraph.this);
			dialogBuilder.setTitle(R.string.select);		
			dialogBuilder.setPositiveButton(R.string.edit,
					new DialogInterface.OnClickListener() {				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Intent intent = new Intent(GlucoseGraph.this, EditGlucose.class);
					intent.putExtra("LOGBOOK", selectedLog);
					startActivity(intent);
				}
			});		
			dialogBuilder.setNegativeButton(R.string.cancel,
					new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which){
					dialog.dismiss();
				}
			});
			alert= dialogBuilder.create();
			alert.show();
			}else{			
			 dialogBuilder = new AlertDialog.Builder(GlucoseGraph.this);
			 dialogBuilder.setTitle(R.string.select);		
			 dialogBuilder.setPositiveButton(R.string.edit, new DialogInterface.OnClickListener() {				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Intent intent = new Intent(GlucoseGraph.this, EditGlucose.class);
					intent.putExtra("LOGBOOK", selectedLog);
					startActivity(intent);
				}
			});			
		dialogBuilder.setNegativeButton(R.string.delete, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which){
					
					// Deleting only marks the row. rStatus "1" hides it from
					// readPersonsDataFromDB, and isSynced "0" queues it for the push started
					// below. Unlike refreshAdapter, this match does not require rStatus "0".
					SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
					ContentValues cv = new ContentValues();
					cv.put("isSynced", "0");
					cv.put("rStatus", "1");
					cv.put("lastModifiedDateTime", DittoUtil.getFormattedDate(null,"yyyy-MM-dd HH:mm:ss", new Date(), null));
					db.update("Glucose_Data", cv, "gcDateTime=? and gcLevel=? and recordId=?", new String[] {selectedLog.gcDateTime,selectedLog.gcLevel,selectedLog.recordId});					
					// Both the rows and the header are rebuilt, and the average is set again from
					// the new graphValue.
					readPersonsDataFromDB();
					setGraphValues(optionsDay, dbOpenHelper);
					textViewInVal.setText(graphValue.getAvg());
					adapter.notifyDataSetChanged();
					// The policy turns on all detections for the UI thread. With no penalty given,
					// build() falls back to logging violations.
					StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().detectNetwork().detectAll().build(); 
					StrictMode.setThreadPolicy(policy);							
					// SyncStart pushes on a background thread and may chain a pull, depending on
					// the reply code.
					new SyncStart().execute(GlucoseGraph.this);
				}
			});			
			alert= dialogBuilder.create();
			alert.show();
		}		
	  // Returning true consumes the long press for reading rows.
	  return true;
	 }
	}		
		/**
		 * A per-view cache of a reading row's child views, stored as the row view's tag so reuse
		 * skips findViewById.
		 */
		static class GlucoseViewHolder {
			private ImageView imageBMAM;
			private ImageView imageGlucose;
			private TextView gcValue;
			private TextView textAm;
			private TextView textmgdl;			
			private TextView time;
		}
		
	
	

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onRestart() {
		super.onRestart();
		// Rebuilds the statistics and the list from the database when the screen returns to the
		// front, e.g. after AddGlucose or EditGlucose.
		setGraphValues(DittoUtil.getCAL_SELECTED(), dbOpenHelper);
		readPersonsDataFromDB();
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * Returns 0 for in range, 1 for above and 2 for below. Random readings (BMAM "0") use
	 * bmLow..amHigh, before-meal ("1") bmLow..bmHigh and after-meal ("2") amLow..amHigh. With the
	 * defaults, 140 is 1 before a meal but 0 after one. Any other BMAM, or none, yields 0.
	 */
	public int getGcLevelRange(LogBook lb){
		int i=0;
		// The limits are reloaded from the database for every bound row.
		ReadGlucoseRanges();
		// The HI and LO rows parse as 9999 and -9999, so they colour as above and below range
		// respectively. A decimal (mmol/L) level parses too.
		double gcval=Double.parseDouble(lb.gcLevel);
		// The limits are parsed as int while the level is a double, so 130.5 against a bmHigh of
		// 130 counts as above.
		int amhigh=Integer.parseInt(amHigh);
		int amlow=Integer.parseInt(amLow);
		int bmhigh=Integer.parseInt(bmHigh);
		int bmlow=Integer.parseInt(bmLow);
		
		
		if("0".equals(lb.BMAM)){
			if(gcval<bmlow || gcval >amhigh){
				if(gcval<bmlow){
	            	i=2;
				}else if(gcval>amhigh){
					i=1;
				}
							
			}
		}
		else
		if("1".equals(lb.BMAM)){
			if(gcval<bmlow || gcval>bmhigh){
				if(gcval<bmlow){
	            	i=2;
				}else if(gcval>bmhigh){
					i=1;
				}
							
			}			
		}
		else
		if("2".equals(lb.BMAM)){
			if(gcval<amlow || gcval>amhigh){
				if(gcval<amlow){
	            	i=2;
				}else if(gcval>amhigh){
					i=1;
				}
							
			}		
		}
						
		return i;
	}
	
	/**
	 * Copies the limits stored for the current USERID from profile_user_glucoseRange into the four
	 * string fields. With several rows, the last one wins, and a null or empty column becomes "0".
	 * With no row, the fields keep their earlier values, starting from the defaults.
	 */
	private void ReadGlucoseRanges(){
		DBOpenHelper dbHelper = new DBOpenHelper(this);
	 	 SQLiteDatabase db = dbHelper.getWritableDatabase();   	
		 String[] columns1 = {"userID","beforeMealHigh","beforeMealLow","afterMealHigh","afterMealLow","randomHigh","randomLow"};
		 Cursor gccursor = db.query("profile_user_glucoseRange", columns1, "userID = ?", new String[]{prefrence.getString("USERID", "")}, null, null,null);			
		 if(gccursor.getCount()>0){					
			 if (!gccursor.isAfterLast()) {
			 gccursor.moveToNext();			 
			  while (!gccursor.isAfterLast()) {			
					bmHigh=gccursor.getString(gccursor.getColumnIndex("beforeMealHigh"));
					bmLow=gccursor.getString(gccursor.getColumnIndex("beforeMealLow"));
					amHigh=gccursor.getString(gccursor.getColumnIndex("afterMealHigh"));
					amLow=gccursor.getString(gccursor.getColumnIndex("afterMealLow"));
					gccursor.moveToNext();
					if(bmHigh==null || bmHigh.equals("")){bmHigh="0";}
					if(bmLow==null || bmLow.equals("")){bmLow="0";}
					if(amHigh==null || amHigh.equals("")){amHigh="0";}
					if(amLow==null || amLow.equals("")){amLow="0";}					
			
		 	 } 
			  db.close();
			 }
		 
		 }
		 
	 }
	/**
	 * Pulls readings from the server on a background thread when a connection is available,
	 * reading the whole body into one string and parsing it as JSON. Only scode "220" is applied.
	 * Its base64 data field decodes to an object whose gcLog array is passed to
	 * SyncGlucose.updateSyncedRecords. IO or JSON errors are only printed, leaving the local data
	 * unchanged, and onPostExecute then reloads the list on the UI thread.
	 */
	class GetData extends AsyncTask<Activity, Void, JSONObject> {

		@Override
		protected JSONObject doInBackground(Activity... actList) {
			JSONObject jsonObject = null;
			InputStream iStream = null;			
			if (DittoUtil.hasActiveInternetConnection(actList[0])) {
				SyncGlucose syncGlucose = new SyncGlucose() ;
				iStream = syncGlucose.pull(prefrence.getString("USERNAME", ""),prefrence.getString("TOKEN", ""),dbOpenHelper,null);
			}
			if (iStream != null) {
				StringBuilder builder = new StringBuilder();
				InputStreamReader streamReader = new InputStreamReader(iStream);
				BufferedReader reader = new BufferedReader(streamReader);
				String line;
				try {
					while ((line = reader.readLine()) != null) {
						builder.append(line);
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
				String stringResult = builder.toString();
				Log.e("DashBoard getData : ", stringResult);
				try {
					jsonObject = new JSONObject(stringResult);
				} catch (JSONException e) {			
					e.printStackTrace();
				}
			}
			if (jsonObject != null) {
				try {
					String email = jsonObject.getString("username");
					String scode = jsonObject.getString("scode");
					String data = jsonObject.getString("data");
					if (scode.equals("220")) {
						// Flag 0 is Base64.DEFAULT. The decoded bytes become text in the platform
						// charset, which is UTF-8 on Android.
						byte[] encoded = Base64.decode(data, 0);
						String response = new String(encoded);
						JSONObject jObjData = new JSONObject(response);			
						JSONArray jsonArray = new JSONArray(
								jObjData.getString("gcLog"));
						SyncGlucose syncGlucose = new SyncGlucose();	
						syncGlucose.updateSyncedRecords(email, jsonArray,	dbOpenHelper);
					}
				} catch (JSONException e) {					
					e.printStackTrace();
				}
			}
			return jsonObject;
		}

		@Override
		protected void onPostExecute(JSONObject jsonObject) {
			super.onPostExecute(jsonObject);
			// This runs on the UI thread, so the maps and the adapter are touched only there.
			readPersonsDataFromDB();
			adapter.notifyDataSetChanged();
		}
	}
	/**
	 * Pushes queued local changes through SyncGlucose.push, using the stored user name, token and
	 * this device's uuid, and parses the reply as JSON. With no connection or an unreadable reply
	 * the result is null, and a toast reports a server connection problem. Codes "300" and "301"
	 * start GetData to pull; any other code does nothing more.
	 */
	class SyncStart extends AsyncTask<Activity, Void, JSONObject> {
		@Override
		protected JSONObject doInBackground(Activity... actList) {
			JSONObject jsonObject = null;
			InputStream iStream = null;	
			if (DittoUtil.hasActiveInternetConnection(actList[0])) {
				SyncGlucose syncGlucose = new SyncGlucose();
				iStream = syncGlucose.push(prefrence.getString("USERNAME", ""),prefrence.getString("TOKEN", ""),dbOpenHelper, uuid);
			}
			if (iStream != null) {
				StringBuilder builder = new StringBuilder();
				InputStreamReader streamReader = new InputStreamReader(iStream);
				BufferedReader reader = new BufferedReader(streamReader);
				String line;
				try {
					while ((line = reader.readLine()) != null) {
						builder.append(line);
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
				String stringResult = builder.toString();
				try {
					jsonObject = new JSONObject(stringResult);
				} catch (JSONException je) {		
					je.printStackTrace();
				}
			}
			return jsonObject;
		}

		@Override
		protected void onPostExecute(JSONObject response) {
			super.onPostExecute(response);
			if (response == null) {
				Toast.makeText(GlucoseGraph.this, "Server connection problem", Toast.LENGTH_SHORT).show();
			} else {
				try {
					// getString throws JSONException when username is missing, which skips the
					// code checks.
					response.getString("username");
					String scode = response.getString("scode");					
					if (scode.equals("300")) {
						StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().detectNetwork().detectAll().build();
						StrictMode.setThreadPolicy(policy);
						new GetData().execute(GlucoseGraph.this);
					} else if (scode.equals("301")) {
						StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().detectNetwork().detectAll().build();
						StrictMode.setThreadPolicy(policy);
						new GetData().execute(GlucoseGraph.this);
					} else if (scode.equals("302")) {
					} else if (scode.equals("303")) {
					} else if (scode.equals("304")) {
					}
				} catch (JSONException je) {
					je.printStackTrace();
				}
			}
		}
	}
}
