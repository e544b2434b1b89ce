/*
 * Edits one saved medication entry. The screen opens with the entry's medicine id, type, units,
 * date-time and row ids taken from the intent extras, and shows only that type's section. There
 * the user can change the medicine name through a NumberPicker of names loaded from the medicine
 * table, and can change the unit count, date and time. Clicks on the list buttons, count fields,
 * date, time and save all go through onClick; on save it collects the chosen Medication objects,
 * AddUserMedication updates the medicine_user row named by COLID, and a SyncMedicationData task
 * starts. FindViewById must run before any view field is used, and the type field records which
 * picker was opened last.
 */
package com.torralio.ditto.medication;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.ContentValues;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.torralio.ditto.BaseActivity;
import com.torralio.ditto.R;
import com.torralio.ditto.RangeTimePickerDialog;
import com.torralio.ditto.helper.DBOpenHelper;
import com.torralio.ditto.helper.DittoUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Calendar;
import java.util.Date;

/**
 * Activity holding the edit form; it is its own click listener, so onClick dispatches by view id.
 */
@SuppressLint({"InflateParams", "ClickableViewAccessibility" })
public class EditMedication extends BaseActivity implements View.OnClickListener {
	private EditText txtInsCount;
	private EditText txtInjCount;
	private ImageButton txtInslilinList;
	private ImageButton txtInjectionList;
	private ImageButton txtOralList;
	private Button btnDate;
	private Button btnTime,btnSave,btnCancel;
	private TextView txtInslilin;
	private TextView txtInjection;
	private TextView txtOral;
	private LinearLayout layoutins,superLayout,layoutinj,layoutInsulin,layoutInjectable,layoutOral,layoutino;
	private TextView ins;
	private TextView textins;
	private Typeface tf;
	NumberPicker numberPicker;
	// Private "Ditto" preferences; the USERID value is written into each updated row.
	private SharedPreferences prefrence;
	// Injectable medicines loaded by getMedicine; save sorts this list and takes the entry at the
	// injectable picker's value.
	private ArrayList<Medication> medicineinjList;
	// Insulin medicines, used the same way with the insulin picker.
	private ArrayList<Medication> medicineinsList;
	// Oral medicines, used the same way with the oral picker.
	private ArrayList<Medication> medicineinoList;
	private EditText txtInoCount;
	private TextView textinj;
	private TextView inj;
	private NumberPicker oralNumPicker;
	private TextView textino;
	private TextView ino;
	private NumberPicker insulinNumPicker;
	private NumberPicker injectableNumPicker;
	
	// Which list button was pressed last: 1 insulin, 2 injectable, 3 oral; the insulin picker's
	// change listener writes its label only while this is 1.
	private int type;
	// Medicine id from the ID extra, used with the type to look up the entry's current name.
	private String id;
	// Primary key of the medicine_user row that AddUserMedication updates.
	private String ColID;
	// MRECORDID extra, written unchanged into the recordId column on save.
	private String mRecordID;
	// Created near the end of onCreate and shared by AddUserMedication and the sync task started
	// after saving.
	DBOpenHelper dbOpenhelper=null;
	// Current medicine name of the entry; each picker is positioned on it when built.
	private String mname;
	// Result holder for getMedicineById; as a field it keeps its last value between calls.
	private String Name;
	private EasyTracker easyTracker = null;
	// Builds the custom action bar, wires the views and fills the form from the intent extras; the
	// Bundle and TYPE are dereferenced without checks, so the caller must supply them.
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_medication);
		// The default home icon and title are hidden so only the inflated bar with its title, save
		// and cancel buttons shows.
		getActionBar().setBackgroundDrawable(
				new ColorDrawable(getResources().getColor(R.color.btnColor)));
		getActionBar().setDisplayShowHomeEnabled(false);
		getActionBar().setDisplayShowTitleEnabled(false);
		getActionBar().setDisplayShowCustomEnabled(true);
		LayoutInflater mInflater = LayoutInflater.from(this);

		// The font is loaded before FindViewById, which applies it to each text view.
		tf = Typeface.createFromAsset(getAssets(), "fonts/MyriadPro-Regular.ttf");
		View mCustomView = mInflater.inflate(R.layout.custom_actionbar, null);
		TextView mTitleTextView = (TextView) mCustomView.findViewById(R.id.textTitle);
		btnSave = (Button)mCustomView.findViewById(R.id.btnSave);
		btnSave.setTypeface(tf);
		btnCancel = (Button) mCustomView.findViewById(R.id.btnCancel);
		btnCancel.setTypeface(tf);
		mTitleTextView.setText("Medication");
		mTitleTextView.setTypeface(tf);
		getActionBar().setCustomView(mCustomView);
		// Keeps the keyboard closed when the screen opens.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		prefrence = getSharedPreferences("Ditto", MODE_PRIVATE);
		
		//Track Activity
		easyTracker = EasyTracker.getInstance(this);

		// set screen name and send view screen

		easyTracker.set("&cd", "Medication");

		easyTracker.send(MapBuilder.createAppView().build());
		
		// Must run before the extras are applied, since the branches below use the view fields.
		FindViewById();
		btnCancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Leaves the screen without writing anything.
				finish();
				
			}
		});
		
		
		Bundle bundle = getIntent().getExtras();
	    id = bundle.getString("ID");
	    String dateTime = bundle.getString("DATETIME");
	    String units = bundle.getString("UNITS");
		String type = bundle.getString("TYPE");
		ColID = bundle.getString("COLID");
		mRecordID=bundle.getString("MRECORDID");
		System.out.println(type);
		// Only the section matching TYPE becomes editable: its count field and list button get
		// click listeners, the other two count fields lose their key listener so typing into them
		// is blocked, and the other sections are hidden. A TYPE matching none of the three fills
		// no section.
		if(type.equals("Insulin"))
		{
			
			txtInsCount.setText(units);
			
			mname=getMedicineById(id,type);
			textins.setText(mname);
			txtInsCount.setOnClickListener(EditMedication.this);
			txtInslilinList.setOnClickListener(EditMedication.this);
			txtInoCount.setKeyListener(null);
			txtInjCount.setKeyListener(null);
			// Injectable is INVISIBLE, so it keeps its space in the layout, while Oral is GONE and
			// takes none.
			layoutInjectable.setVisibility(View.INVISIBLE);
			layoutOral.setVisibility(View.GONE);
			
			medicineinsList = getMedicine("Insulin");
			ArrayList<String> inslist = new ArrayList<String>();
			for(Medication medic : medicineinsList)
			{
				inslist.add(medic.getMedicineName());
			}
			String[] myList = new String[inslist.size()];
			inslist.toArray(myList);
			// Names are sorted alphabetically, and the picker value is a position in this sorted
			// array; for names C, A, B the array becomes A, B, C and the max value is 2.
			Arrays.sort(myList);
			insulinNumPicker.setMaxValue(myList.length-1);
			// Stays -1 when mname is not among the names.
			int index = -1;
			for(int i=0;i<myList.length;i++){
				if(myList[i].equals(mname)){
					index = i;
					break;
				}
			}
			insulinNumPicker.setValue(index);
			
		} 
		else if(type.equals("Injectable")){
			// Same setup as the insulin branch for the injectable section; here insulin is GONE
			// and oral INVISIBLE.
			txtInjCount.setText(units);
			
			mname=getMedicineById(id,type);
			textinj.setText(mname);
			txtInjectionList.setOnClickListener(EditMedication.this);
			txtInjCount.setOnClickListener(EditMedication.this);
			txtInsCount.setKeyListener(null);
			txtInoCount.setKeyListener(null);
			layoutInsulin.setVisibility(View.GONE);
			layoutOral.setVisibility(View.INVISIBLE);
			
			medicineinjList = getMedicine("Injectable");
			ArrayList<String> injlist = new ArrayList<String>();
			for(Medication medic : medicineinjList)
			{
				injlist.add(medic.getMedicineName());
			}
			String[] myList = new String[injlist.size()];
			injlist.toArray(myList);
			Arrays.sort(myList);
			injectableNumPicker.setMaxValue(myList.length-1);
			int index = -1;
			for(int i=0;i<myList.length;i++){
				if(myList[i].equals(mname)){
					index = i;
					break;
				}
			}
			injectableNumPicker.setValue(index);
			
		}
		else if (type.equals("Oral")) {
			// Oral branch; both other sections are GONE.
			txtInoCount.setText(units);
			
			mname=getMedicineById(id,type);
			textino.setText(mname);
			txtOralList.setOnClickListener(EditMedication.this);
			txtInoCount.setOnClickListener(EditMedication.this);
			txtInsCount.setKeyListener(null);
			txtInjCount.setKeyListener(null);
			layoutInjectable.setVisibility(View.GONE);
			layoutInsulin.setVisibility(View.GONE);
			
			medicineinoList = getMedicine("Oral");
			ArrayList<String> inolist = new ArrayList<String>();
			for(Medication medic : medicineinoList)
			{
				inolist.add(medic.getMedicineName());
			}
			String[] myList = new String[inolist.size()];
			inolist.toArray(myList);
			Arrays.sort(myList);
			oralNumPicker.setMaxValue(myList.length-1);
			int index = -1;
			for(int i=0;i<myList.length;i++){
				if(myList[i].equals(mname)){
					index = i;
					break;
				}
			}
			oralNumPicker.setValue(index);
		}
		
		// DATETIME arrives as yyyy-MM-dd HH:mm:ss and is split across the two buttons, so a time
		// of 14:05:00 shows as 02:05PM; the save path joins these texts and converts them back to
		// the stored format.
		btnDate.setText(DittoUtil.getFormattedDate("yyyy-MM-dd HH:mm:ss", "MM/dd/yyyy", dateTime, null));
		btnTime.setText(DittoUtil.getFormattedDate("yyyy-MM-dd HH:mm:ss", "hh:mma", dateTime, null));
		dbOpenhelper= new DBOpenHelper(EditMedication.this);
		btnDate.setOnClickListener((View.OnClickListener) EditMedication.this);
		btnTime.setOnClickListener(EditMedication.this);
		btnSave.setOnClickListener((View.OnClickListener) EditMedication.this);
		// Touching a count field highlights its section through getFocus; returning false lets the
		// touch go on to the field's normal handling, including its click listener.
		txtInsCount.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				getFocus(v.getId());
				return false;
			}
		});
		txtInjCount.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				getFocus(v.getId());
				return false;
			}
		});
		txtInoCount.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				getFocus(v.getId());
				return false;
			}
		});
		// The list buttons pass their own id, which gives the button the selected color and resets
		// every count section.
		txtInslilinList.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				getFocus(R.id.txtInslilinList);
				return false;
			}
		});
		txtInjectionList.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				getFocus(R.id.txtInjectionList);
				return false;
			}
		});
		txtOralList.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				getFocus(R.id.txtOralList);
				return false;
			}
		});
		// Touching the background hides the keyboard, resets all styling (0 matches none of the
		// ids in getFocus) and closes all three pickers.
		superLayout.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				hideSoftKeyboard(EditMedication.this);
				getFocus(0);
				injectableNumPicker.setVisibility(View.GONE);
				insulinNumPicker.setVisibility(View.GONE);
				oralNumPicker.setVisibility(View.GONE);
				return false;
			}
		});
		
		
		
	}
	// Pairs with onStop so the tracker sees the period the activity is visible.
	@Override
    protected void onStart() {
        super.onStart();
        EasyTracker.getInstance(this).activityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EasyTracker.getInstance(this).activityStop(this);
    }
	// Hides the keyboard for whichever view has focus; with no focused view there is no window
	// token to pass, so it returns.
	public static void hideSoftKeyboard(Activity activity) { 
	    InputMethodManager inputMethodManager = 
	        (InputMethodManager) activity.getSystemService(
	            Activity.INPUT_METHOD_SERVICE); 
	    View focused = activity.getCurrentFocus();
	    if (focused == null) {
	        return;
	    }
	    inputMethodManager.hideSoftInputFromWindow(
	        focused.getWindowToken(), 0); 
	}
	// Looks up every view and applies the loaded font to the text views; tf must be set first.
	private void FindViewById() {
		txtInsCount=(EditText)findViewById(R.id.txtInsCount);
		txtInsCount.setTypeface(tf);
		txtInjCount=(EditText)findViewById(R.id.txtInjCount);
		txtInjCount.setTypeface(tf);
		txtInoCount=(EditText)findViewById(R.id.txtInoCount);
		txtInoCount.setTypeface(tf);
		textins=(TextView)findViewById(R.id.textins);
		textins.setTypeface(tf);
		textinj=(TextView)findViewById(R.id.textinj);
		textinj.setTypeface(tf);
		textino=(TextView)findViewById(R.id.textino);
		textino.setTypeface(tf);
		txtInslilinList=(ImageButton)findViewById(R.id.txtInslilinList);
		txtInjectionList=(ImageButton)findViewById(R.id.txtInjectionList);
		txtOralList=(ImageButton)findViewById(R.id.txtOralList);
		btnDate=(Button)findViewById(R.id.btnDate);
		btnDate.setTypeface(tf);
		btnTime=(Button)findViewById(R.id.btnTime);
		btnTime.setTypeface(tf);
		ins=(TextView)findViewById(R.id.ins);
		ins.setTypeface(tf);
		inj=(TextView)findViewById(R.id.inj);
		inj.setTypeface(tf);
		ino=(TextView)findViewById(R.id.ino);
		ino.setTypeface(tf);
		txtInslilin=(TextView)findViewById(R.id.txtInslilin);
		txtInslilin.setTypeface(tf);
		txtInjection=(TextView)findViewById(R.id.txtInjection);
		txtInjection.setTypeface(tf);
		txtOral=(TextView)findViewById(R.id.txtOral);
		txtOral.setTypeface(tf);
		superLayout=(LinearLayout)findViewById(R.id.superLayout);
		layoutins=(LinearLayout)findViewById(R.id.layoutins);
		layoutinj=(LinearLayout)findViewById(R.id.layoutinj);
		layoutino=(LinearLayout)findViewById(R.id.layoutino);
		
		layoutInsulin=(LinearLayout)findViewById(R.id.layoutInsulin);
		layoutInjectable=(LinearLayout)findViewById(R.id.layoutInjectable);
		layoutOral=(LinearLayout)findViewById(R.id.layoutOral);
		
		injectableNumPicker=(NumberPicker)findViewById(R.id.injectableNumPicker);
		insulinNumPicker=(NumberPicker)findViewById(R.id.insulinNumPicker);
		oralNumPicker=(NumberPicker)findViewById(R.id.oralNumPicker);
		
		
	}

	@Override
	protected void onResume() {
		
		super.onResume();
		
	}
	// Single handler for every wired view, tested with separate if blocks on the view id; one view
	// id matches one block.
	@SuppressLint("SimpleDateFormat")
	@Override
	public void onClick(View v) {


		if (v.getId() == R.id.btnDate) {
			DatePickerDialog.OnDateSetListener callBack = new DatePickerDialog.OnDateSetListener() {
				
				@Override
				public void onDateSet(DatePicker view, int year, int monthOfYear,
						int dayOfMonth) {
					
					// Adds one back to the zero-based month and pads to MM/dd/yyyy, the format
					// that the time dialog and save code parse.
					btnDate.setText(String.format("%02d", (monthOfYear+1)) + "/" + String.format("%02d", dayOfMonth) + "/" + String.format("%04d", year));
					
				}
			};
			// The button text is MM/dd/yyyy, so part 0 is the month, part 1 the day and part 2 the
			// year; the month is lowered by one because DatePickerDialog counts months from zero.
			String date []= btnDate.getText().toString().split("/");
			int year = Integer.parseInt(date[2]);
			int month = Integer.parseInt(date[0])-1;
			int day = Integer.parseInt(date[1]);

			DatePickerDialog datePicker = new DatePickerDialog(this,callBack,year,month,day);
			// Dates after the current moment cannot be picked.
			datePicker.getDatePicker().setMaxDate(new Date().getTime());
			datePicker.show();
		}

		if(v.getId() == R.id.btnTime){
			// Converts the shown hh:mma time to 24-hour HH:mm so the dialog opens on it; 02:05PM
			// gives hour 14 and minute 5.
			String time [] = DittoUtil.getFormattedDate("hh:mma", "HH:mm", btnTime.getText().toString(), null).split(":");
			int hour = Integer.parseInt(time[0]);
			int minute = Integer.parseInt(time[1]);
			
			RangeTimePickerDialog mTimePicker = new RangeTimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
				private String format;
				@Override
				public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
					// Turns the 24-hour result into the hh:mma text the rest of the screen parses:
					// hour 0 becomes 12 with AM, 12 stays with PM, 13 to 23 drop by 12 with PM,
					// and 1 to 11 keep AM. For 15:07 the button shows 03:07PM.
					if (selectedHour == 0) {

						selectedHour += 12;

						format = "AM";
					} else if (selectedHour == 12) {

						format = "PM";

					} else if (selectedHour > 12) {

						selectedHour -= 12;

						format = "PM";

					} else {

						format = "AM";
					}
					btnTime.setText(String.format("%02d", selectedHour)+ ":" + String.format("%02d", selectedMinute) + format);
					
				}
			}, hour, minute, false);
			mTimePicker.setTitle("Select Time");
			// Parsing the joined date and time and formatting only MM/dd/yyyy yields the shown
			// date, which is compared as text with today's date.
			String date = DittoUtil.getFormattedDate("MM/dd/yyyy hh:mma", "MM/dd/yyyy", btnDate.getText().toString()+" "+btnTime.getText().toString(), null);
			String fdate = DittoUtil.getFormattedDate(null, "MM/dd/yyyy", new Date(), null);
			// This applies only when the shown date is today: times later than now are blocked.
			if(date.equals(fdate)){
			mTimePicker.setMax(Calendar.getInstance().get(Calendar.HOUR_OF_DAY), Calendar.getInstance().get(Calendar.MINUTE));
			}
			mTimePicker.show();
		}
		// Shows the insulin picker alone and rebuilds its names from the database on each press.
		if (v.getId() == R.id.txtInslilinList) 
		{		
			hideSoftKeyboard(EditMedication.this);
				insulinNumPicker.setVisibility(View.VISIBLE);
					injectableNumPicker.setVisibility(View.GONE);
					oralNumPicker.setVisibility(View.GONE);
			// Marks insulin as the last opened list, which its change listener checks.
			type=1;
			medicineinsList = getMedicine("Insulin");
			ArrayList<String> inslist = new ArrayList<String>();
			for(Medication medic : medicineinsList)
			{
				inslist.add(medic.getMedicineName());
			}
			final String[] myList = new String[inslist.size()];
			inslist.toArray(myList);
			
			Arrays.sort(myList);
			// The max is set before setDisplayedValues because NumberPicker rejects a displayed
			// array shorter than the value range, so the range is first made to match this array.
			insulinNumPicker.setMaxValue(myList.length-1);
			int index = -1;
			for(int i=0;i<myList.length;i++){
				if(myList[i].equals(mname)){
					index = i;
					break;
				}
			}
			// Starts on the entry's current name when it is found.
			insulinNumPicker.setValue(index);
			// Stops the picker's inner text field from taking focus, so the wheel only scrolls and
			// no keyboard appears.
			insulinNumPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
			
			insulinNumPicker.setDisplayedValues(myList);
			// Writes the chosen name into the label that save checks; myList is final so the
			// listener keeps the array built for this press.
			insulinNumPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
				
				@Override
				public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
					if(type == 1){
						textins.setText(""+myList[newVal]);
					}					
					
				}
			});
		} 	
			
		// Injectable list: the same steps as insulin with type 2, and the wheel wraps from last to
		// first.
		if (v.getId() == R.id.txtInjectionList) 
		{			
			hideSoftKeyboard(EditMedication.this);
			injectableNumPicker.setVisibility(View.VISIBLE);
			insulinNumPicker.setVisibility(View.GONE);
			oralNumPicker.setVisibility(View.GONE);
			type=2;
			medicineinjList = getMedicine("Injectable");
			ArrayList<String> injlist = new ArrayList<String>();
			for(Medication medic : medicineinjList)
			{
				injlist.add(medic.getMedicineName());
			}
			final String[] myList = new String[injlist.size()];
			injlist.toArray(myList);
			
			Arrays.sort(myList);
			injectableNumPicker.setMaxValue(myList.length-1);
			int index = -1;
			for(int i=0;i<myList.length;i++){
				if(myList[i].equals(mname)){
					index = i;
					break;
				}
			}
			injectableNumPicker.setValue(index);
			injectableNumPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
			
			injectableNumPicker.setDisplayedValues(myList);
			injectableNumPicker.setWrapSelectorWheel(true);
			injectableNumPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
				
				@Override
				public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
						textinj.setText(""+myList[newVal]);
					
				}
			});
		} 
		// Oral list: the same steps with type 3 and a wrapping wheel.
		if (v.getId() == R.id.txtOralList) {
			hideSoftKeyboard(EditMedication.this);
			oralNumPicker.setVisibility(View.VISIBLE);
			insulinNumPicker.setVisibility(View.GONE);
			injectableNumPicker.setVisibility(View.GONE);
			type=3;
			medicineinoList = getMedicine("Oral");
			ArrayList<String> inolist = new ArrayList<String>();
			for(Medication medic : medicineinoList)
			{
				inolist.add(medic.getMedicineName());
			}
			final String[] myList = new String[inolist.size()];
			inolist.toArray(myList);
			
			Arrays.sort(myList);
			oralNumPicker.setMaxValue(myList.length-1);
			int index = -1;
			for(int i=0;i<myList.length;i++){
				if(myList[i].equals(mname)){
					index = i;
					break;
				}
			}
			oralNumPicker.setValue(index);
			oralNumPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
			
			oralNumPicker.setDisplayedValues(myList);
			oralNumPicker.setWrapSelectorWheel(true);
			oralNumPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
				
				@Override
				public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
						textino.setText(""+myList[newVal]);
					
				}
			});
		}
		// Clicking a count field clears its value for a new entry, closes any open picker and
		// shows the cursor.
		if(v.getId() == R.id.txtInsCount){
			txtInsCount.setText("");
			injectableNumPicker.setVisibility(View.GONE);
			insulinNumPicker.setVisibility(View.GONE);
			oralNumPicker.setVisibility(View.GONE);
			txtInsCount.setCursorVisible(true);
		}
		if(v.getId() == R.id.txtInjCount){
			txtInjCount.setText("");
			injectableNumPicker.setVisibility(View.GONE);
			insulinNumPicker.setVisibility(View.GONE);
			oralNumPicker.setVisibility(View.GONE);
			txtInjCount.setCursorVisible(true);
		}
		if(v.getId() == R.id.txtInoCount){
			txtInoCount.setText("");
			injectableNumPicker.setVisibility(View.GONE);
			insulinNumPicker.setVisibility(View.GONE);
			oralNumPicker.setVisibility(View.GONE);
			txtInoCount.setCursorVisible(true);
		}
		
		// Collects one Medication per section that has a count or a non-zero picker position; a
		// section with an empty count and the picker at 0 is skipped, and a kept section with an
		// empty name label stops the save with a message.
		if(v.getId() == R.id.btnSave){
			ArrayList<Medication> saveList = new ArrayList<Medication>();
			if(txtInsCount.getText().toString().length() == 0 && insulinNumPicker.getValue()==0)
			{
				
			}else{
			if(textins.getText().toString().length() == 0)
			{
				Toast.makeText(EditMedication.this,R.string.Please_select_medicine_name, Toast.LENGTH_SHORT).show();
				return;
			}
			// The picker value is used as a position in this list, so the list is sorted first;
			// this relies on Medication's ordering matching the alphabetical name array shown in
			// the picker.
			Collections.sort(medicineinsList);
			Medication medicationIns = medicineinsList.get(insulinNumPicker.getValue());
			// The count text is stored on the Medication object that AddUserMedication reads.
			medicationIns.setMedicineCount(txtInsCount.getText().toString());
			saveList.add(medicationIns);
			}
			if(txtInjCount.getText().toString().length() == 0 && injectableNumPicker.getValue()==0)
			{
				
			}else{
				
			if(textinj.getText().toString().length() == 0)
			{
				Toast.makeText(EditMedication.this,R.string.Please_select_medicine_name, Toast.LENGTH_SHORT).show();
				return;
			}
			Collections.sort(medicineinjList);
			Medication medicationInj = medicineinjList.get(injectableNumPicker.getValue());
			medicationInj.setMedicineCount(txtInjCount.getText().toString());
			saveList.add(medicationInj);
			}
			if(txtInoCount.getText().toString().length() == 0 && oralNumPicker.getValue()==0)
			{
				
			}else{
			if(textino.getText().toString().length() == 0)
			{
				Toast.makeText(EditMedication.this,R.string.Please_select_medicine_name, Toast.LENGTH_SHORT).show();
				return;
			}	
			Collections.sort(medicineinoList);
			Medication medicationIno=medicineinoList.get(oralNumPicker.getValue());
			medicationIno.setMedicineCount(txtInoCount.getText().toString());
			saveList.add(medicationIno);
			}
			AddUserMedication(saveList);
			
			// Records the edit as an analytics event in the Medication category.
			easyTracker.send(MapBuilder
				    .createEvent("Medication",     // Event category (required)
				                 "Medication_Manual",  // Event action (required)
				                 "Edit_Medication",   // Event label
				                 null)            // Event value
				    .build());
			
			// Turns on StrictMode detection of all thread-policy violations, network access
			// included, for this thread.
			StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().detectNetwork().detectAll().build());
			// Sync starts after the local update. AddUserMedication closes the screen once the
			// entry is saved, and keeps it open after a rejected one.
			new SyncMedicationData(dbOpenhelper).execute(EditMedication.this);
		}
		}
		// For each collected Medication, updates the medicine_user row ColID with the user id,
		// medicine id, units, the date-time from the buttons, recordId and reset flags. Every
		// entry targets the same row, so with several entries the last written values remain. A
		// count that is empty or 0 shows a message and returns, leaving later entries unwritten,
		// and a count that is not a number makes Integer.parseInt throw.
		private void AddUserMedication(ArrayList<Medication> saveList) {

			SQLiteDatabase db = dbOpenhelper.getWritableDatabase();
			if (!saveList.isEmpty()) {
				for(Medication medication : saveList)
				{
					ContentValues values = new ContentValues();
					values.put("userID", prefrence.getString("USERID",""));

					// A zero id only raises a message; the row is still updated without
					// medicineId.
					if (medication.getId() != 0)
						values.put("medicineId", medication.getId());
					else {
						Toast.makeText(EditMedication.this, R.string.Please_select_medicine_name, Toast.LENGTH_SHORT)
								.show();
					}
					if (medication.getMedicineCount().length() == 0 || Integer.parseInt(medication.getMedicineCount().toString()) == 0) {
						Toast.makeText(EditMedication.this, R.string.Please_Insert_Value, Toast.LENGTH_SHORT)
								.show();
					return;
					}
					values.put("units", medication.getMedicineCount());
					// Joins the two button texts and converts them back to yyyy-MM-dd HH:mm:ss, so
					// 03:07PM is stored as 15:07:00.
					values.put("medicineTime", DittoUtil.getFormattedDate("MM/dd/yyyy hh:mma", "yyyy-MM-dd HH:mm:ss", btnDate.getText().toString() + " " + btnTime.getText().toString(), null));
					values.put("recordId", mRecordID);
					// isSynced and isDeleted are reset to 0 on every edit.
					values.put("isSynced", "0");
					values.put("isDeleted", "0");
					// updatedAt uses the current time in UTC, unlike medicineTime, which keeps the
					// displayed local values.
					values.put("updatedAt", DittoUtil.getFormattedDate(null, "yyyy-MM-dd HH:mm:ss", new Date(), "UTC"));

					String whereClause = "id=?";
					String whereArgs[] = {ColID+""};

					// Only the row whose id equals ColID changes; the value is passed as a bound
					// argument, not joined into the SQL.
					db.update("medicine_user", values, whereClause, whereArgs);
				
					// finish only schedules closing the activity, so the loop goes on with the
					// remaining entries.
					finish();
				}
			} else {
				// An empty list means no section had a value to save.
				Toast.makeText(EditMedication.this, R.string.Please_Insert_Value, Toast.LENGTH_SHORT)
						.show();
			}

		}
	
		// Loads every medicine row of the given type in query order, and callers sort the names.
		// On an empty result the loop is skipped and an empty list is returned. The id column is
		// read as text and parsed to an int.
		private ArrayList<Medication> getMedicine(String type)
		{
			ArrayList<Medication> medlist = new ArrayList<Medication>();
			DBOpenHelper helper= new DBOpenHelper(EditMedication.this);
			SQLiteDatabase db = helper.getReadableDatabase();			
			String columns[] = { "id","recordId", "name", "isDeleted","type" };			
			Cursor cursor = db.query("medicine", columns, "type=?",new String[] {type},null,null, null, null);				

			if (!cursor.isAfterLast()) 
			{
				for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
					Medication medicine =  new Medication();
					medicine.setId(Integer.parseInt(cursor.getString(cursor.getColumnIndex("id"))));
					medicine.setMedicineName(cursor.getString(cursor.getColumnIndex("name")));
					medicine.setMedicineType(cursor.getString(cursor.getColumnIndex("type")));
					medlist.add(medicine);
					System.out.println("cursor counts :"+cursor.getCount());
				}
				if (!cursor.isClosed()) {
					cursor.close();
				}
			}
			return medlist;
		
		}
		// Returns the name of the medicine with this type and id; if several rows match the last
		// one wins, and if none match the Name field keeps its earlier value, which is null before
		// any match.
		private String getMedicineById(String id,String mType)
		{			
		   DBOpenHelper helper= new DBOpenHelper(EditMedication.this);
			SQLiteDatabase db = helper.getReadableDatabase();			
			String columns[] = { "id","recordId", "name", "isDeleted","type" };			
			Cursor cursor = db.query("medicine", columns, "type=?and id=?",new String[] {mType,id},null,null, null, null);				

			if (!cursor.isAfterLast()) 
			{
				for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
					Name = cursor.getString(cursor.getColumnIndex("name"));
					
				}
				if (!cursor.isClosed()) {
					cursor.close();
				}
			}
			return Name;
			
		}
		// Styles the form for the given view id: the matching count section gets the pressed
		// background and border color, and the matching list button gets the selected color. Every
		// other section and button is set back to its default, so an id matching none of them,
		// such as 0, resets them all.
		private void getFocus(int id)
		{
			if (id == R.id.txtInsCount) 
			{
				layoutins.setBackgroundResource(R.layout.custom_press_btn);
				txtInsCount.setTextColor(getResources().getColor(R.color.border));
				textins.setTextColor(getResources().getColor(R.color.border));
				ins.setTextColor(getResources().getColor(R.color.border));
			} 
			else 
			{
				txtInsCount.setTextColor(getResources().getColor(R.color.hint));
				layoutins.setBackgroundResource(R.layout.custom_button);
				textins.setTextColor(getResources().getColor(R.color.txtgray));
				ins.setTextColor(getResources().getColor(R.color.hint));
			}
			
			if (id == R.id.txtInjCount) 
			{
				layoutinj.setBackgroundResource(R.layout.custom_press_btn);
				txtInjCount.setTextColor(getResources().getColor(R.color.border));
				textinj.setTextColor(getResources().getColor(R.color.border));
				inj.setTextColor(getResources().getColor(R.color.border));
			} 
			else 
			{
				txtInjCount.setTextColor(getResources().getColor(R.color.hint));
				layoutinj.setBackgroundResource(R.layout.custom_button);
				textinj.setTextColor(getResources().getColor(R.color.txtgray));
				inj.setTextColor(getResources().getColor(R.color.hint));
			}
			
			if (id == R.id.txtInoCount) 
			{
				layoutino.setBackgroundResource(R.layout.custom_press_btn);
				txtInoCount.setTextColor(getResources().getColor(R.color.border));
				textino.setTextColor(getResources().getColor(R.color.border));
				ino.setTextColor(getResources().getColor(R.color.border));
			} 
			else 
			{
				txtInoCount.setTextColor(getResources().getColor(R.color.hint));
				layoutino.setBackgroundResource(R.layout.custom_button);
				textino.setTextColor(getResources().getColor(R.color.txtgray));
				ino.setTextColor(getResources().getColor(R.color.hint));
			}
			if (id == R.id.txtInslilinList) 
			{
				txtInslilinList.setBackgroundColor(getResources().getColor(R.color.selectedtext));
			} else {
				txtInslilinList.setBackgroundColor(getResources().getColor(R.color.btnColor));
			}
			if (id == R.id.txtInjectionList) 
			{
				txtInjectionList.setBackgroundColor(getResources().getColor(R.color.selectedtext));
			} else {
				txtInjectionList.setBackgroundColor(getResources().getColor(R.color.btnColor));
			}
			if (id == R.id.txtOralList) 
			{
				txtOralList.setBackgroundColor(getResources().getColor(R.color.selectedtext));
			} else {
				txtOralList.setBackgroundColor(getResources().getColor(R.color.btnColor));
			}		
			
		}

}
