/*
 * An Android screen for entering one blood glucose reading and saving it as a row in the local
 * Glucose_Data SQLite table. onCreate wires the views and builds a picker of 20 to 600 mg/dL
 * labels; setGlucose then seeds the entry from the user's newest stored row, or 100 when there is
 * none. Touch and click handlers toggle between the picker and the notes area, and getFocus and
 * ChangeFocus recolour whichever one is active. Notes picked on the NotesList screen come back
 * through onActivityResult and are kept in arrSelectedList until Save. Save calls AddGlucoseData,
 * which refuses a duplicate, inserts the row and either just closes or starts a sync and opens
 * DashBoard.
 */
package com.torralio.ditto.glucose;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.torralio.ditto.BaseActivity;
import com.torralio.ditto.Event;
import com.torralio.ditto.R;
import com.torralio.ditto.RangeTimePickerDialog;
import com.torralio.ditto.helper.DBOpenHelper;
import com.torralio.ditto.helper.DittoUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

@SuppressLint({"ClickableViewAccessibility", "NewApi"})
@TargetApi(Build.VERSION_CODES.M)
public class AddGlucose extends BaseActivity implements View.OnClickListener{
	// Both buttons end up being the ones from the custom action bar view inflated in onCreate, not
	// from the activity layout.
	private Button btnSave,btnCancel;
	public ListView listNotes;
	private LinearLayout notes,imglayout,txtlayout,notesLayout;
	public Button btnDate, btnTime;
	private EditText edtGlucose,edNotes;
	private ImageButton btnAddNotes;
	private View superlayout;
	private ImageView btnBM,btnAM;
	private TextView txtBeforeMeal,txtAfterMeal,txtNotes;
	private Button toggleBtn;
	private SharedPreferences prefrence;
	private Typeface tf; 
	NumberPicker numberPicker;
	// Static, so the last list returned by NotesList is shared by every instance of this screen.
	static ArrayList<String> selectList = null;
	Calendar calendar;
	String format;
	// Notes chosen on the NotesList screen; null until that screen first returns, and joined with
	// commas into additionalNotes on save.
	private String [] arrSelectedList = null;
	String token = null;
	String dateTime = null;
	String gcValue = null;
	// Meal tag written to BMAM: 0 for none, 1 for before meal, 2 for after meal, toggled by btnBM
	// and btnAM.
	int eventID = 0;
	String currentDateTime = null;
	private ArrayAdapter<String> adapter;
	private EasyTracker easyTracker;
	// Picker labels: index i holds the label for i + 20 mg/dL, so index 0 is "20 mg/dL" and index
	// 580 is "600 mg/dL".
	private  String[] stringArray;  
	// Created once in onCreate; AddGlucoseData hands this helper to the background sync, not its
	// own local helper.
	DBOpenHelper dbOpenHelper; 
	/** Called when the activity is first created. */
	@SuppressLint("InflateParams")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		dbOpenHelper = new DBOpenHelper(this);
		setContentView(R.layout.activity_add_glucose);
		easyTracker = EasyTracker.getInstance(this);
		easyTracker.set("&cd", "Glucose");
		easyTracker.send(MapBuilder.createAppView().build());
		getActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.btnColor)));
		getActionBar().setDisplayShowHomeEnabled(false);
		getActionBar().setDisplayShowTitleEnabled(false);
		LayoutInflater mInflater = LayoutInflater.from(this);       
		View mCustomView = mInflater.inflate(R.layout.custom_actionbar, null);
		TextView mTitleTextView = (TextView) mCustomView.findViewById(
				R.id.textTitle);
		mTitleTextView.setText("Glucose");
		// The typeface must exist before FindViewById runs, because that method applies tf to most
		// of the views it looks up.
		tf = Typeface.createFromAsset(getAssets(),"fonts/MyriadPro-Regular.ttf");
		FindViewById();
		mTitleTextView.setTextColor(getResources().getColor(R.color.black));
		mTitleTextView.setTypeface(tf);
		// This replaces the btnCancel that FindViewById took from the activity layout, so the
		// click listener set below goes to the action bar button.
		btnSave = (Button) mCustomView.findViewById(R.id.btnSave);
		btnSave.setTypeface(tf);
		btnCancel = (Button) mCustomView.findViewById(R.id.btnCancel);
		btnCancel.setTypeface(tf);
		btnSave.setTextColor(getResources().getColor(R.color.hint));
		btnCancel.setTextColor(getResources().getColor(R.color.black));
		getActionBar().setCustomView(mCustomView);
		getActionBar().setDisplayShowCustomEnabled(true);
		numberPicker.setVisibility(View.GONE);
		prefrence = getSharedPreferences("Ditto", MODE_PRIVATE);
		token = prefrence.getString("TOKEN", "");
		calendar = Calendar.getInstance();
		edtGlucose.setTextSize(50);
		edtGlucose.setGravity(Gravity.CENTER);
		// Returning false lets the EditText still handle the touch normally after the picker is
		// shown and the keyboard hidden.
		edtGlucose.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				getFocus(R.id.edtGlucose);
				hideSoftKeyboard(AddGlucose.this);
				listNotes.setVisibility(View.GONE);
				numberPicker.setVisibility(View.VISIBLE);
				return false;
			}
		});
		btnDate.setText(DittoUtil.getFormattedDate(null, "MM/dd/yyyy", new Date(), null));
		btnTime.setText(DittoUtil.getFormattedDate(null, "hh:mma",  new Date(),null));
		// 581 slots hold the values 20 through 600 inclusive (600 - 20 + 1).
		stringArray= new String[581];
		String suffix = " mg/dL";
		int j = 0;
		for(int i = 20; i <= 600; i++) {
	        stringArray[j] = Integer.toString(i).concat(suffix);
	        j++;
	    }
		// The picker's minimum stays at its default of 0, so picker values are array indexes from
		// 0 to 580, matching the displayed labels one for one.
		numberPicker.setMaxValue(stringArray.length-1);
        numberPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        numberPicker.setDisplayedValues(stringArray);
        numberPicker.setWrapSelectorWheel(true);
        numberPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {

		@Override
		public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
			// Strips the unit so the field holds only the number; index 130, for example, gives
			// "150 mg/dL" and the field shows "150".
			String newValue = stringArray[newVal].replace(" mg/dL","");
			edtGlucose.setText(newValue);
			superlayout.setBackgroundColor(getResources().getColor(R.color.selectedtext));
			edtGlucose.setTextColor(getResources().getColor(R.color.border));
			toggleBtn.setTextColor(getResources().getColor(R.color.border));
		  }
		});
		
		btnAddNotes.setOnClickListener(this);
		btnDate.setOnClickListener(this);
		btnTime.setOnClickListener(this);
		// Caps typed notes at 200 characters.
		edNotes.setFilters(new InputFilter[]{ new InputFilter.LengthFilter(200)});
		btnBM.setOnClickListener(this);
		btnAM.setOnClickListener(this);
		btnSave.setOnClickListener(this);
		btnCancel.setOnClickListener(this);
		notes.setOnClickListener(this);
		
		toggleBtn.setOnClickListener(this);
		txtNotes.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				numberPicker.setVisibility(View.GONE);
				getFocus(edNotes.getId());
					edNotes.requestFocus();
				listNotes.setVisibility(View.VISIBLE);
				return false;
			}
		});
		// Stops parent views from taking the gesture, so the notes list itself receives the touch
		// and can scroll.
		listNotes.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				v.getParent().requestDisallowInterceptTouchEvent(true);
				 numberPicker.setVisibility(View.GONE);
				 edNotes.setCursorVisible(false);
				return false;
			}
		});
		
		// The touch handlers for this layout and imglayout are the same: they reset both
		// highlights through ChangeFocus and getFocus(0), hide the keyboard and show the notes
		// list.
		txtlayout.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				numberPicker.setVisibility(View.GONE);
				ChangeFocus();
				getFocus(0);
				edNotes.setCursorVisible(false);
				listNotes.setVisibility(View.VISIBLE);
				hideSoftKeyboard(AddGlucose.this);
				return false;
			}
		});
		imglayout.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				numberPicker.setVisibility(View.GONE);
				ChangeFocus();
				getFocus(0);
				edNotes.setCursorVisible(false);
				listNotes.setVisibility(View.VISIBLE);
				hideSoftKeyboard(AddGlucose.this);
				return false;
			}
		});
		notes.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				edNotes.setCursorVisible(true);
				numberPicker.setVisibility(View.GONE);
				listNotes.setVisibility(View.VISIBLE);
				return false;
			}
		});
		edNotes.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				numberPicker.setVisibility(View.GONE);
				
					getFocus(v.getId());
				
				listNotes.setVisibility(View.VISIBLE);
				return false;
			}
		});
		// Hides the notes placeholder layout once the user types, and shows it again when the text
		// is cleared to empty.
		edNotes.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start,int before, int count) {
				notes.setVisibility(View.GONE);
				edNotes.setHeight(200);
				if(edNotes.getText().toString().length() == 0){
					notes.setVisibility(View.VISIBLE);
				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count,int after) {
				
			}

			public void afterTextChanged(Editable s) {
			}

		}); 
		// Must run last, after stringArray is filled and the picker is configured, because it
		// looks the value up in stringArray and sets the picker position.
		setGlucose();
	}
	// Activity start and stop are reported to EasyTracker so the analytics session follows this
	// screen's visible lifetime.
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
	// Shows the newest stored level, or 100 when none is stored, and moves the picker to the index
	// whose label matches it. A stored "145" matches index 125, so the field shows 145 and the
	// picker sits on "145 mg/dL".
	private void setGlucose(){
		String glucoseValue = getRecentGlucose();
		if(glucoseValue != null){
			edtGlucose.setText(glucoseValue);
		}else{
			edtGlucose.setText("100");
		}
		// A level with no matching label in the 20 to 600 list, such as HI or LO, starts at 100.
		int nValue = 80;
		for (int i = 0 ; i < stringArray.length ; i ++) {
			if (stringArray[i].equals(edtGlucose.getText().toString().concat(" mg/dL"))) {
			    nValue = i ;
			    break;
			}
		}
		// Rewriting the field from the index keeps the text and the picker in step; when no label
		// matched, the field becomes 100 even if another value was stored.
		edtGlucose.setText(Integer.toString(nValue + 20));
		numberPicker.setValue(nValue);
		numberPicker.setVisibility(View.VISIBLE);
	}
	// Reads gcLevel from the newest row for the signed-in email, using the highest id with a limit
	// of 1. It returns null when the user has no rows. Each branch closes the cursor and the
	// helper before returning.
	private String getRecentGlucose() {
		String result = null;
		String beforeAfter = null;
		Cursor cursor = null;
		DBOpenHelper dbHelper = new DBOpenHelper(this);
		SQLiteDatabase sqliteDatabase = dbHelper.getWritableDatabase();
		String[] columns = { "id", "userID", "comments", "gcEntryType",
				"email", "rStatus", "gcLevel", "meterSn", "meterUnit",
				"mobileUUID", "BMAM", "notes", "additionalNotes",
				"lastModifiedDateTime", "modelId", "gcDateTime",
				"lastSyncDateTime", "recordId", "isSynced" };
		cursor = sqliteDatabase.query("Glucose_Data", columns, "email=?",
				new String[] { prefrence.getString("USERNAME", "") }, null,
				null, "id DESC ", "1");
		if (cursor.getCount()>0) {
			if (!cursor.isAfterLast()) {
				cursor.moveToFirst();
				// With the limit of 1 this loop runs at most once, so result is the level of the
				// newest row.
				while (!cursor.isAfterLast()) {
					result = cursor.getString(cursor.getColumnIndex("gcLevel"));
					beforeAfter = cursor.getString(cursor.getColumnIndex("BMAM"));
					cursor.moveToNext();
				}
				if (!cursor.isClosed()) {
					cursor.close();
				}
				dbHelper.close();
				return result;
			}else{
				cursor.close();
				dbHelper.close();
				return result;
			}
		}else{
			cursor.close();
			dbHelper.close();
			return result;
		}
	}
	// Hides the keyboard using the window token of the currently focused view.
	public static void hideSoftKeyboard(Activity activity) {
		InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
		// Does nothing when no view has focus: there is no window token to hide the keyboard from.
		if (activity.getCurrentFocus() == null) {
			return;
		}
		inputMethodManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
	}
	// Looks up the activity layout views and gives them their starting typeface and hint colours;
	// it depends on tf already being set.
	private void FindViewById() {
		superlayout = (LinearLayout)findViewById(R.id.superlayout);
		btnDate = (Button)findViewById(R.id.btnDate);
		btnDate.setTypeface(tf);
		btnDate.setTextColor(getResources().getColor(R.color.hint));
		btnTime = (Button)findViewById(R.id.btnTime);
		btnTime.setTextColor(getResources().getColor(R.color.hint));
		btnTime.setTypeface(tf);
		edtGlucose = (EditText)findViewById(R.id.edtGlucose);
		edtGlucose.setTextColor(getResources().getColor(R.color.hint));
		edtGlucose.setTypeface(tf);
		btnAddNotes = (ImageButton)findViewById(R.id.btnAddNotes);
		notes = (LinearLayout)findViewById(R.id.notes);
		listNotes = (ListView)findViewById(R.id.listNotes);
		toggleBtn = (Button) findViewById(R.id.toggleBtn);
		toggleBtn.setTextColor(getResources().getColor(R.color.hint));
		edNotes = (EditText)findViewById(R.id.edNotes);
		edNotes.setTextColor(getResources().getColor(R.color.hint));
		edNotes.setTypeface(tf);
		btnBM = (ImageView)findViewById(R.id.btnBM);
		btnAM = (ImageView)findViewById(R.id.btnAM);
		txtBeforeMeal = (TextView)findViewById(R.id.txtBeforeMeal);
		txtBeforeMeal.setTypeface(tf);
		txtAfterMeal =(TextView)findViewById(R.id.txtAfterMeal);
		txtAfterMeal.setTypeface(tf);
		btnCancel = (Button)findViewById(R.id.btnCancel);
		numberPicker = (NumberPicker)findViewById(R.id.numberPicker);
		imglayout = (LinearLayout)findViewById(R.id.imglayout);
		txtlayout = (LinearLayout)findViewById(R.id.txtlayout);
		notesLayout = (LinearLayout)findViewById(R.id.notesLayout);
		txtNotes = (TextView)findViewById(R.id.txtNotes);
		txtNotes.setTypeface(tf);
	}

	// Checks for a matching record, inserts one when none exists, then leaves the screen. An empty
	// glucose field only shows a toast and nothing is written.
	private void AddGlucoseData() {
		if (edtGlucose.getText().toString().length() != 0)
		{
			// This local helper shadows the field; it is the one closed at the end of this method,
			// while the field stays open for the sync.
			DBOpenHelper dbOpenHelper = new DBOpenHelper(this);
			SQLiteDatabase sqLiteDatabase = dbOpenHelper.getWritableDatabase();
			ContentValues values = new ContentValues();
			// A reading counts as already present when email, timestamp, level and rStatus "0" all
			// match, so the same level at a different time is still saved.
			String selectQuery = "SELECT * FROM Glucose_Data WHERE email = ? AND  gcDateTime = ? AND gcLevel = ? AND rStatus = ?";
			// The timestamp comes from the date and time button texts joined with a space. It is
			// converted the same way as the gcDateTime value inserted below, so the check compares
			// values in stored form.
			String[] args = new String[] {prefrence.getString("USERNAME", ""),DittoUtil.getFormattedDate("MM/dd/yyyy hh:mma", "yyyy-MM-dd HH:mm:ss", btnDate.getText().toString()+" "+btnTime.getText().toString(), null),edtGlucose.getText().toString(),"0"   };
			Cursor cursor = sqLiteDatabase.rawQuery(selectQuery, args);
			int present = cursor.getCount();
			cursor.close();
			if (present>0){
				Toast.makeText(this, R.string.glucose_record_already_present, Toast.LENGTH_SHORT).show(); 
			}else{
		    values.put("gcLevel", edtGlucose.getText().toString());
		    values.put("gcEntryType", 1);
			values.put("rStatus", "0");
			// The unit is taken from the toggle button's label: "0" when it reads mg/dL, otherwise
			// "1".
			values.put("meterUnit", toggleBtn.getText().toString().equals("mg/dL") ? "0" : "1");
			values.put("gcDateTime", DittoUtil.getFormattedDate("MM/dd/yyyy hh:mma", "yyyy-MM-dd HH:mm:ss", btnDate.getText().toString()+" "+btnTime.getText().toString(), null));
			values.put("notes", edNotes.getText().toString());
			values.put("BMAM", eventID+"");
			values.put("recordId", 0);
			values.put("isSynced", 0);
			values.put("lastModifiedDateTime", DittoUtil.getFormattedDate(null, "yyyy-MM-dd HH:mm:ss", new Date(), null));
			values.put("email", prefrence.getString("USERNAME", ""));
			values.put("meterID", "0");
			// Joins the chosen notes with commas and no trailing comma: ["a", "b", "c"] gives
			// "a,b,c". No selection gives "".
			String arb = "";
			if (arrSelectedList != null){
				int i = arrSelectedList.length;
				int j = 0;
				for (j = 0;j < i; j++){
					arb = arb + arrSelectedList[j];
					arb = arb + (j < i - 1 ? "," : "");
				}
			}
			values.put("additionalNotes", arb);
			
			sqLiteDatabase.insert("Glucose_Data", null, values);
			// When the EVENT preference is "Glucose" the screen only closes. Otherwise it closes,
			// runs SyncStart with the activity's helper under a StrictMode policy that detects
			// everything, and opens DashBoard.
			if (prefrence.getString("EVENT", "").equals("Glucose")) {
				this.finish();
			}else{
				finish();
				StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().detectNetwork().detectAll().build();
				StrictMode.setThreadPolicy(policy);
				new BaseActivity.SyncStart(this.dbOpenHelper).execute(this);
				startActivity(new Intent(this, DashBoard.class));
			}
			}
			dbOpenHelper.close();
		} else {
			Toast.makeText(this, "Please enter glucose value",Toast.LENGTH_SHORT).show();
		}
	}
	// Request code 1 is the NotesList screen started from btnAddNotes. It returns the chosen notes
	// and a timestamp in yyyy-MM-dd HH:mm:ss form, which is split back into the date and time
	// buttons.
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(requestCode == 1 && resultCode == RESULT_OK){
					
			selectList = data.getStringArrayListExtra("URL_ARRAY_LIST");
			String dateTime = data.getStringExtra("DATETIME");
			btnDate.setText(DittoUtil.getFormattedDate("yyyy-MM-dd HH:mm:ss", "MM/dd/yyyy", dateTime, null));
			btnTime.setText(DittoUtil.getFormattedDate("yyyy-MM-dd HH:mm:ss", "hh:mma", dateTime, null));
			// Copies the returned list into the array used both by the list adapter and by the
			// additionalNotes value saved later.
			arrSelectedList = new String [selectList.size()];
			for(int i=0;i<selectList.size();i++){
				arrSelectedList[i]=selectList.get(i);
			}
			adapter = new ArrayAdapter<String>(this, R.layout.predefine_list, arrSelectedList);
			listNotes.setAdapter(adapter);
			listNotes.setVisibility(View.VISIBLE);
			numberPicker.setVisibility(View.GONE);
			ChangeFocus();
			adapter.notifyDataSetChanged();
			easyTracker.send(MapBuilder.createEvent("Glucose",
					"Glucose_Manual",
					"Add_Notes", null).build());
		}  
		super.onActivityResult(requestCode, resultCode, data); 
	} 

	// The id checks are separate ifs rather than a chain, but a view has one id, so only one
	// branch runs per click.
	public void onClick(View v) {
		if(v.getId() == R.id.edtGlucose || v.getId() == R.id.toggleBtn)
		{
		    hideSoftKeyboard(this);
		    listNotes.setVisibility(View.GONE);
			numberPicker.setVisibility(View.VISIBLE);
			getFocus(v.getId());
		}
		if (v.getId() == R.id.btnAddNotes) {
			numberPicker.setVisibility(View.GONE);
			ChangeFocus();
			Intent intent = new Intent(this, NotesList.class);
			Bundle b = new Bundle();
			b.putStringArray("ARRAY_LIST", arrSelectedList);
			b.putString("DATETIME", DittoUtil.getFormattedDate("MM/dd/yyyy hh:mma", "yyyy-MM-dd HH:mm:ss", btnDate.getText().toString()+" "+btnTime.getText().toString(), null));
			intent.putExtra("bundle", b);
			// The current selection and timestamp are sent so the notes screen can start from
			// them; the reply comes back to onActivityResult with code 1.
			startActivityForResult(intent, 1, b);
		}
		if(v.getId() == R.id.btnDate)
		{
			numberPicker.setVisibility(View.GONE);
			ChangeFocus();
			
			hideSoftKeyboard(this);
			DatePickerDialog.OnDateSetListener callBack = new DatePickerDialog.OnDateSetListener() {
				public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
					btnDate.setText(String.format("%02d",monthOfYear+1)+"/"+String.format("%02d",dayOfMonth)+"/"+String.format("%04d",year));
				}
			};
			// Opens the dialog on the date the button shows. The month text is reduced by one
			// because DatePickerDialog counts months from 0, and the callback adds the one back
			// when writing the text.
			String[] date = btnDate.getText().toString().split("/");
			int year1=Integer.parseInt(date[2]);
			int month=Integer.parseInt(date[0])-1;
			int day=Integer.parseInt(date[1]);
			DatePickerDialog datePicker=new DatePickerDialog(AddGlucose.this, callBack, year1, month, day);
				// Future dates cannot be chosen.
				datePicker.getDatePicker().setMaxDate(new Date().getTime());
			datePicker.show();
		}
		
		if(v.getId() == R.id.edNotes)
		{
			getFocus(R.id.edNotes);
			numberPicker.setVisibility(View.GONE);
		}
		if(v.getId() == R.id.btnTime)
		{
			numberPicker.setVisibility(View.GONE);
			ChangeFocus();
			hideSoftKeyboard(this);
			// The dialog opens at the current time, not at the time the button shows.
			Calendar mcurrentTime = Calendar.getInstance();
		    final int hour = mcurrentTime.get(Calendar.HOUR_OF_DAY);
		    final int minute = mcurrentTime.get(Calendar.MINUTE);
			RangeTimePickerDialog mTimePicker;
			mTimePicker = new RangeTimePickerDialog(this,new TimePickerDialog.OnTimeSetListener() {
			    private String format;

			    @Override
			    public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
			    	// Converts the dialog's 24-hour value to the button's hh:mma form: 0 becomes
			    	// 12AM, 12 stays 12PM, and 19:05 becomes "07:05PM".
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
			       btnTime.setText(String.format("%02d",selectedHour)+":"+String.format("%02d",selectedMinute)+format);
			    }
			}, hour, minute, false);
			mTimePicker.setTitle("Select Time");
			String date = DittoUtil.getFormattedDate("MM/dd/yyyy hh:mma", "MM/dd/yyyy", btnDate.getText().toString()+" "+btnTime.getText().toString(), null);
			String fdate = DittoUtil.getFormattedDate(null, "MM/dd/yyyy", new Date(),null);
			// The current hour and minute are passed to setMax only when the button's date is
			// today.
			if(date.equals(fdate)){
				mTimePicker.setMax(hour, minute);
			}
			mTimePicker.show();
		}
		
		if(v.getId() == R.id.btnBM)
		{
			easyTracker.send(MapBuilder.createEvent("Glucose",
					"Glucose_Manual",
					"Add_Meal_Tag", null).build());
			numberPicker.setVisibility(View.GONE);
			ChangeFocus();
			hideSoftKeyboard(this);
			// Tapping the selected tag again clears it back to 0. Choosing before meal also resets
			// the after meal drawable, so at most one tag is shown as selected.
			if (eventID == 1) {
				eventID = 0;
	        	btnBM.setBackgroundResource(R.drawable.before_meal_with_border);
	        }else{
	        	eventID = 1;
	        	btnBM.setBackgroundResource(R.drawable.before_meal_with_border_and_color);
	        	btnAM.setBackgroundResource(R.drawable.after_meal_with_border);	
	        }
		}
		if(v.getId() == R.id.btnAM){
			easyTracker.send(MapBuilder.createEvent("Glucose",
					"Glucose_Manual",
					"Add_Meal_Tag", null).build());
			numberPicker.setVisibility(View.GONE);
			ChangeFocus();
			hideSoftKeyboard(this);
		        if (eventID == 2) {
		        	eventID = 0;
		        	btnAM.setBackgroundResource(R.drawable.after_meal_with_border);
		        	
		        } else
		        {
		        	eventID = 2;
		        	 btnAM.setBackgroundResource(R.drawable.after_meal_with_border_and_color);
		        	 btnBM.setBackgroundResource(R.drawable.before_meal_with_border);
		        }
		}
		// The empty check is repeated inside AddGlucoseData, so that method is also safe when
		// called on its own.
		if(v.getId() == R.id.btnSave)
		{
			numberPicker.setVisibility(View.GONE);
			ChangeFocus();
			if (edtGlucose.getText().toString().length() != 0){
							
				AddGlucoseData();
				easyTracker.send(MapBuilder.createEvent("Glucose",
						"Glucose_Manual",
						"Add_Glucose", null).build());
			}else{
				 Toast.makeText(this, "Please enter glucose value",Toast.LENGTH_SHORT).show();
			}
		}
		if(v.getId() == R.id.btnCancel)
		{
			// Uses the same EVENT preference test as saving: with "Glucose" the screen only
			// closes, otherwise the Event screen is opened first.
			if (prefrence.getString("EVENT", "").equals("Glucose")) {
				AddGlucose.this.finish(); 
			}else{
				startActivity(new Intent(this, Event.class));
				finish();
			}
		}
	}
	// Removes the highlight from the glucose area, putting back the background and hint colours
	// set up in FindViewById.
	private void ChangeFocus() {
		superlayout.setBackgroundColor(getResources().getColor(R.color.btnColor));
		edtGlucose.setTextColor(getResources().getColor(R.color.hint));
		toggleBtn.setTextColor(getResources().getColor(R.color.hint));
	}

	// Highlights the view with the given id. Passing R.id.edtGlucose highlights the glucose area
	// and also takes the else branch below, which removes the notes highlight. Passing 0 or any
	// other id only removes the notes highlight and shows the notes placeholder again when the
	// notes text is empty.
	private void getFocus(int id){
		if(id == R.id.edtGlucose){
			ChangeFocus();
			superlayout.setBackgroundColor(getResources().getColor(R.color.selectedtext));
			edtGlucose.setTextColor(getResources().getColor(R.color.border));
			toggleBtn.setTextColor(getResources().getColor(R.color.border));
		}
		if(id == R.id.edNotes){

				edNotes.setCursorVisible(true);
			edNotes.setBackgroundColor(getResources().getColor(R.color.selectedtext));
			notes.setBackgroundColor(getResources().getColor(R.color.selectedtext));
			notesLayout.setBackground(getResources().getDrawable(R.layout.custom_press_btn));
		}else{
			edNotes.setCursorVisible(false);
			edNotes.setBackgroundColor(getResources().getColor(R.color.btnColor));
			notes.setBackgroundColor(getResources().getColor(R.color.btnColor));
			notesLayout.setBackground(getResources().getDrawable(R.layout.custom_button));
			if(edNotes.getText().toString().length() == 0){
				notes.setVisibility(View.VISIBLE);
			}
		}
	}

}
