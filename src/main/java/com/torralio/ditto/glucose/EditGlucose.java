/*
 * Edits one stored glucose reading, which arrives as a LogBook parcel. The form is filled from
 * that reading, and on save the reading is replaced in the local SQLite table Glucose_Data, then
 * unsynced data is pushed to the server. onCreate copies the reading's identifying values into
 * static fields and sets up the value picker, the meal buttons and the notes list. onClick handles
 * the date, time, meal, notes, save and cancel actions; the NotesList activity sends back tags and
 * a date-time through onActivityResult. Saving runs UpdateGlucoseData, which retires the old row
 * and inserts a new live row, and then SyncStart applies the server's reply through SyncGlucose.
 */
package com.torralio.ditto.glucose;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.app.TimePickerDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StrictMode;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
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
import android.widget.NumberPicker.OnValueChangeListener;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.torralio.ditto.R;
import com.torralio.ditto.RangeTimePickerDialog;
import com.torralio.ditto.helper.DBOpenHelper;
import com.torralio.ditto.helper.DittoUtil;
import com.torralio.ditto.sync.server.SyncGlucose;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({ "ClickableViewAccessibility", "InflateParams" })
public class EditGlucose extends Activity implements OnClickListener {
	// UI Component
	private EditText edNotes, edtGlucose;
	private Button toggleBtn;
	public ListView listNotes;
	public Button btnDate, btnTime;
	private ImageButton btnAddNotes;
	private ImageView btnBM;
	private ImageView btnAM;
	private TextView btnSave;
	private Button btnCancel;
	private Typeface tf;
	private TextView txtBeforeMeal, txtAfterMeal;

	// Temp value
	private NumberPicker numberPicker;
	private LinearLayout txtlayout, imglayout;
	private View superlayout;
	private LinearLayout notesLayout, notes;
	private TextView txtNotes;

	// Shared
	private static String oldGcDtTime;
	private static String oldEntryType;
	private static String oldMeterId;
	private static String oldModelId;
	private static String recordId;
	private SharedPreferences prefrence;
	private EasyTracker easyTracker;

	// Local Variable
	private String[] stringArray;
	// The meal tag as read from the reading; eventID, not this field, carries the value that gets
	// saved.
	private String BMAM = "Random";
	private LogBook logBook;
	private ArrayAdapter<String> adapter;
	// Tags saved with the reading, joined with commas. It starts as the reading's own tags and is
	// replaced by the list NotesList returns.
	private String[] arrSelectedList = null;
	String token = null;
	String dateTime = null;
	String gcValue = null;
	String currentDateTime = null;
	String selectList[], uuid;
	DBOpenHelper dbOpenHelper;
	// Value written to the BMAM column of the new row; onCreate sets it and the meal buttons
	// toggle it.
	int eventID;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_glucose);
		// Set the ActionBar
		getActionBar().setBackgroundDrawable(
				new ColorDrawable(getResources().getColor(R.color.btnColor)));
		ActionBar mActionBar = getActionBar();
		mActionBar.setDisplayShowHomeEnabled(false);
		mActionBar.setDisplayShowTitleEnabled(false);
		LayoutInflater mInflater = LayoutInflater.from(this);
		View mCustomView = mInflater.inflate(R.layout.custom_actionbar, null);
		TextView mTitleTextView = (TextView) mCustomView
				.findViewById(R.id.textTitle);
		mTitleTextView.setText("Glucose");
		// Loaded before FindViewById so the views it styles get this typeface.
		tf = Typeface.createFromAsset(getAssets(),
				"fonts/MyriadPro-Regular.ttf");

		FindViewById();
		mTitleTextView.setTextColor(getResources().getColor(R.color.black));
		mTitleTextView.setTypeface(tf);
		// Save and Cancel belong to the custom action bar view, not the content layout, so they
		// are looked up on mCustomView.
		btnSave = (Button) mCustomView.findViewById(R.id.btnSave);
		btnSave.setOnClickListener(this);
		btnCancel = (Button) mCustomView.findViewById(R.id.btnCancel);
		btnSave.setTextColor(getResources().getColor(R.color.hint));
		btnSave.setTypeface(tf);
		btnCancel.setTextColor(getResources().getColor(R.color.black));
		btnCancel.setTypeface(tf);

		mActionBar.setCustomView(mCustomView);
		mActionBar.setDisplayShowCustomEnabled(true);
		getWindow().setSoftInputMode(3);

		// Get LogBook parcelable data
		dbOpenHelper = new DBOpenHelper(this);
		uuid = DittoUtil.getUUID(this);
		// The launching Intent must carry a LOGBOOK extra, and its gcEntryType must be set, since
		// later lines call equals on it without a null check.
		logBook = getIntent().getParcelableExtra("LOGBOOK");
		oldGcDtTime = logBook.gcDateTime;
		oldEntryType = logBook.gcEntryType;
		oldMeterId = logBook.meterID;
		oldModelId = logBook.modelId;
		recordId = logBook.recordId;
		eventID = logBook.eventID != null ? Integer.parseInt(logBook.eventID)
				: 0;
		// gcDateTime is stored as yyyy-MM-dd HH:mm:ss and shown split over two buttons, e.g. a
		// stored 14:30:00 shows as 02:30PM; the save path joins the two texts back into the stored
		// form.
		btnDate.setText(DittoUtil.getFormattedDate("yyyy-MM-dd HH:mm:ss",
				"MM/dd/yyyy", logBook.gcDateTime, null));
		btnTime.setText(DittoUtil.getFormattedDate("yyyy-MM-dd HH:mm:ss",
				"hh:mma", logBook.gcDateTime, null));

		// USERNAME and TOKEN from this store identify the user for the row queries and for the
		// server push.
		prefrence = getSharedPreferences("Ditto", MODE_PRIVATE);
		easyTracker = EasyTracker.getInstance(this);
		easyTracker.set("&cd", "Glucose");
		easyTracker.send(MapBuilder.createAppView().build());
		token = prefrence.getString("TOKEN", "");
		if (logBook.gcLevel != null) {
			// Out-of-range readings are stored as 9999 and -9999 and shown as HI and LO;
			// UpdateGlucoseData maps them back.
			if (logBook.gcLevel.equals("9999")) {
				edtGlucose.setText("HI");
			} else if (logBook.gcLevel.equals("-9999")) {
				edtGlucose.setText("LO");
			} else {
				edtGlucose.setText(logBook.gcLevel);
			}
			// Entry type 0 is locked, so the value can be neither typed nor picked. Other types
			// get the picker; the date and time dialogs allow only types 1 and 2.
			if (logBook.gcEntryType.equals("0")) {
				edtGlucose.setFocusable(false);
				edtGlucose.setKeyListener(null);
				numberPicker.setVisibility(View.GONE);
				ChangeFocus();
			} else {

				// Touching the value swaps the notes list for the number picker; returning false
				// lets the field go on handling the touch.
				edtGlucose.setOnTouchListener(new OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						hideSoftKeyboard(EditGlucose.this);

						listNotes.setVisibility(View.GONE);
						numberPicker.setVisibility(View.VISIBLE);

						ChangeFocus();
						return false;
					}
				});

				// 581 labels for 20 through 600 mg/dL, so index = value - 20: a value of 120 sits
				// at index 100.
				stringArray = new String[581];
				int j = 0;
				String mg = " mg/dL";
				for (int i = 20; i <= 600; i++) {
					stringArray[j] = Integer.toString(i).concat(mg);
					j++;
				}
				numberPicker.setMaxValue(stringArray.length - 1);
				int index = -1;

				// Finds the picker position of the current value by matching its label, e.g. text
				// 120 matches "120 mg/dL" at index 100.
				for (int i = 0; i < stringArray.length; i++) {
					if (stringArray[i].equals(edtGlucose.getText().toString()
							.concat(" mg/dL"))) {
						index = i;
						break;
					}
				}

				numberPicker.setValue(index);
				// The labels replace the picker's numbers; positions run up to 580, as set by
				// setMaxValue.
				numberPicker.setDisplayedValues(stringArray);
				numberPicker.setWrapSelectorWheel(true);
				numberPicker.setFocusable(false);
				numberPicker.setClickable(false);

				numberPicker
						.setOnValueChangedListener(new OnValueChangeListener() {
							@Override
							public void onValueChange(NumberPicker picker,
									int oldVal, int newVal) {
								// Turning the wheel writes the bare number back into the field,
								// e.g. position 100 gives 120.
								String value = stringArray[newVal].replace(
										" mg/dL", "");
								edtGlucose.setText(value);
							}
						});

				// A focus change either way hides the picker and brings the notes list back.
				numberPicker.setOnFocusChangeListener(new OnFocusChangeListener() {
							@Override
							public void onFocusChange(View v, boolean hasFocus) {
								numberPicker.setVisibility(View.GONE);

								ChangeFocus();

								listNotes.setVisibility(View.VISIBLE);

							}
						});
			}
		} else {
			edtGlucose.setText("");
		}
		if (logBook.meterUnit != null) {
			// meterUnit 0 shows mg/dL and anything else shows mmol/L; the save path maps the label
			// back the same way.
			toggleBtn
					.setText(logBook.meterUnit.equals("0") ? "mg/dL" : "mmol/L");
			if (logBook.gcEntryType.equals("0")) {
				Toast.makeText(this, R.string.cannot_modify_meter,
						Toast.LENGTH_SHORT).show();
				toggleBtn.setFocusable(false);
				toggleBtn.setKeyListener(null);
			}
		}
		BMAM = logBook.BMAM;
		// eventID is overwritten here with the BMAM value, and that is what gets saved as BMAM.
		// The click handlers use 0 for neither, 1 for before meal and 2 for after meal; a reading
		// with no BMAM starts at 0.
		eventID = BMAM != null ? Integer.parseInt(BMAM) : 0;
		if (BMAM != null) {
			if (BMAM.equals("1")) {
				btnBM.setBackgroundResource(R.drawable.highlighted_beforemeal_border);
			}

			else if (BMAM.equals("2")) {
				btnAM.setBackgroundResource(R.drawable.highlighted_aftermeal_border);

			}

			else {
				btnBM.setBackgroundResource(R.drawable.beforemeal_border);
				btnAM.setBackgroundResource(R.drawable.aftermeal_border);
			}
		}
		if (logBook.notes != null) {
			edNotes.setText(logBook.notes);
		}

		// additionalNotes is stored comma-separated. They stay the reading's tags until NotesList
		// returns others.
		selectList = logBook.additionalNotes != null ? logBook.additionalNotes
				.split(",") : new String[0];
		arrSelectedList = selectList;
		// A blank additionalNotes splits into one empty string, so the list is filled only when
		// the first tag has text.
		if (selectList.length > 0 && selectList[0].length() > 0) {
			adapter = new ArrayAdapter<String>(this,
					R.layout.predefine_list, selectList);
			listNotes.setAdapter(adapter);
		}
		btnAddNotes.setOnClickListener(this);
		btnDate.setOnClickListener(this);
		btnTime.setOnClickListener(this);
		// Notes are capped at 200 characters.
		edNotes.setFilters(new InputFilter[] { new InputFilter.LengthFilter(200) });
		btnBM.setOnClickListener(this);
		btnAM.setOnClickListener(this);
		edtGlucose.setTextSize(50);
		edtGlucose.setGravity(Gravity.CENTER);
		btnCancel.setOnClickListener(this);
		// Only type 1 entries get this click handler. Type 2 entries still open the picker through
		// the touch listener set above.
		if (logBook.gcEntryType.equals("1"))
			edtGlucose.setOnClickListener(this);
		// The picker starts hidden; touches and clicks on the value bring it up.
		numberPicker.setVisibility(View.GONE);
		ChangeFocus();
		listNotes.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Stops the parent from intercepting the gesture so the notes list can scroll
				// itself; returning false keeps normal list handling.
				v.getParent().requestDisallowInterceptTouchEvent(true);
				return false;
			}
		});
		// Touching this area hides the picker and keyboard, clears the glucose and notes
		// highlights and shows the notes list again. getFocus(0) matches neither view id, so it
		// resets the notes styling.
		txtlayout.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				numberPicker.setVisibility(View.GONE);
				ChangeFocus();
				getFocus(0);
				edNotes.setCursorVisible(false);
				hideSoftKeyboard(EditGlucose.this);
				listNotes.setVisibility(View.VISIBLE);
				return false;
			}
		});
		// Same reset as the text area, for the image row.
		imglayout.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				numberPicker.setVisibility(View.GONE);
				ChangeFocus();
				getFocus(0);
				edNotes.setCursorVisible(false);
				hideSoftKeyboard(EditGlucose.this);
				listNotes.setVisibility(View.VISIBLE);
				return false;
			}
		});
		// Touching the notes highlights them through getFocus and keeps the list visible.
		edNotes.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				numberPicker.setVisibility(View.GONE);
				getFocus(v.getId());
				listNotes.setVisibility(View.VISIBLE);
				return false;
			}
		});

		edNotes.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			// The placeholder view notes is hidden while the field has text and shown again once
			// it is empty.
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				notes.setVisibility(View.GONE);
				edNotes.setHeight(200);
				if (edNotes.getText().toString().length() == 0) {
					notes.setVisibility(View.VISIBLE);
				}
			}
		});
	}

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

	// Static helper used by the handlers here; it hides the keyboard from whichever view holds
	// focus in the given activity.
	public static void hideSoftKeyboard(Activity activity) {
		InputMethodManager inputMethodManager = (InputMethodManager) activity
				.getSystemService(Activity.INPUT_METHOD_SERVICE);
		// Does nothing when no view has focus: there is no window token to hide the keyboard from.
		if (activity.getCurrentFocus() == null) {
			return;
		}
		inputMethodManager.hideSoftInputFromWindow(activity.getCurrentFocus()
				.getWindowToken(), 0);
	}

	/***
	 * 
	 * 
	 * Init all the UI Component here
	 */
	private void FindViewById() {
		btnDate = (Button) findViewById(R.id.btnDate);
		btnDate.setTextColor(getResources().getColor(R.color.hint));
		btnDate.setTypeface(tf);
		btnTime = (Button) findViewById(R.id.btnTime);
		btnTime.setTextColor(getResources().getColor(R.color.hint));
		btnTime.setTypeface(tf);
		edtGlucose = (EditText) findViewById(R.id.edtGlucose);
		edtGlucose.setTextColor(getResources().getColor(R.color.hint));
		edtGlucose.setTypeface(tf);
		btnAddNotes = (ImageButton) findViewById(R.id.btnAddNotes);
		listNotes = (ListView) findViewById(R.id.listNotes);
		toggleBtn = (Button) findViewById(R.id.toggleBtn);
		toggleBtn.setTextColor(getResources().getColor(R.color.hint));
		edNotes = (EditText) findViewById(R.id.edNotes);
		edNotes.setTextColor(getResources().getColor(R.color.hint));
		edNotes.setTypeface(tf);
		btnBM = (ImageView) findViewById(R.id.btnBM);
		btnAM = (ImageView) findViewById(R.id.btnAM);
		txtBeforeMeal = (TextView) findViewById(R.id.txtBeforeMeal);
		txtBeforeMeal.setTypeface(tf);
		txtAfterMeal = (TextView) findViewById(R.id.txtAfterMeal);
		txtAfterMeal.setTypeface(tf);
		numberPicker = (NumberPicker) findViewById(R.id.numberPicker);
		txtlayout = (LinearLayout) findViewById(R.id.txtlayout);
		imglayout = (LinearLayout) findViewById(R.id.imglayout);
		superlayout = (LinearLayout) findViewById(R.id.superlayout);
		notesLayout = (LinearLayout) findViewById(R.id.notesLayout);
		notes = (LinearLayout) findViewById(R.id.notes);
		txtNotes = (TextView) findViewById(R.id.txtNotes);
		txtNotes.setTypeface(tf);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (getCurrentFocus() != null) {
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
		}
		return true;
	}

	/****
	 * 
	 * Click Event for mg/dl and mmol/L
	 */
	public void onToggleClicked(View view) {
		if (toggleBtn.getText().toString() != null
				&& toggleBtn.getText().toString().equals("mmol/L")) {
			toggleBtn.setText("mg/dL");
		} else {
			toggleBtn.setText("mmol/L");
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 1) {
			if (resultCode == RESULT_OK) {

				listNotes.setVisibility(View.VISIBLE);
				numberPicker.setVisibility(View.GONE);
				ChangeFocus();
				ArrayList<String> selectList = data
						.getStringArrayListExtra("URL_ARRAY_LIST");
				String dateTime = data.getStringExtra("DATETIME");
				btnDate.setText(DittoUtil.getFormattedDate("yyyy-MM-dd HH:mm:ss", "MM/dd/yyyy",
						dateTime, null));
				btnTime.setText(DittoUtil.getFormattedDate("yyyy-MM-dd HH:mm:ss","hh:mma",
						dateTime, null));
				// Copied into an array because both the adapter and the save path read
				// arrSelectedList.
				arrSelectedList = new String[selectList.size()];
				for (int i = 0; i < selectList.size(); i++) {
					arrSelectedList[i] = selectList.get(i);
				}
				adapter = new ArrayAdapter<String>(EditGlucose.this,
						R.layout.predefine_list, arrSelectedList);
				listNotes.setAdapter(adapter);
				adapter.notifyDataSetChanged();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.edtGlucose) {
			getFocus(R.id.edtGlucose);
			hideSoftKeyboard(EditGlucose.this);
			listNotes.setVisibility(View.GONE);
			numberPicker.setVisibility(View.VISIBLE);
		}

		if (v.getId() == R.id.btnAddNotes) {
			Intent intent = new Intent(EditGlucose.this, NotesList.class);
			Bundle b = new Bundle();
			b.putStringArray("ARRAY_LIST", arrSelectedList);
			// NotesList gets the current tags and the shown date and time converted back to
			// storage form, e.g. 02:30PM becomes 14:30:00; it answers through onActivityResult
			// with request code 1.
			b.putString("DATETIME",
					DittoUtil.getFormattedDate("MM/dd/yyyy hh:mma",
							"yyyy-MM-dd HH:mm:ss", btnDate.getText().toString() + " "
									+ btnTime.getText().toString(), null));
			intent.putExtra("bundle", b);
			intent.putExtra("LOGBOOK", logBook);
			startActivityForResult(intent, 1, b);
		}
		if (v.getId() == R.id.edNotes) {
			numberPicker.setVisibility(View.GONE);
			ChangeFocus();
			hideSoftKeyboard(EditGlucose.this);
			notes.setVisibility(View.GONE);
		}
		if (v.getId() == R.id.btnDate) {
			ChangeFocus();
			OnDateSetListener callBack = new OnDateSetListener() {
				@Override
				public void onDateSet(DatePicker view, int year, int monthOfYear,
						int dayOfMonth) {
					// Picker months are zero-based, so one is added back, and month, day and year
					// are zero-padded to fit MM/dd/yyyy.
					btnDate.setText(String.format("%02d", monthOfYear + 1) + "/"
							+ String.format("%02d", dayOfMonth) + "/"
							+ String.format("%04d", year));
				}
			};

			// Seeds the dialog from the shown MM/dd/yyyy text; the month is made zero-based for
			// the picker.
			String[] date = btnDate.getText().toString().split("/");
			int year = Integer.parseInt(date[2]);
			int month = Integer.parseInt(date[0]) - 1;
			int day = Integer.parseInt(date[1]);
			DatePickerDialog datePicker = new DatePickerDialog(this, callBack,
					year, month, day);
			// Dates after today cannot be picked.
			datePicker.getDatePicker().setMaxDate(new Date().getTime());
			// Only entry types 1 and 2 may change their date; others get the meter toast instead
			// of the dialog.
			if (logBook.gcEntryType.equals("1")
					|| logBook.gcEntryType.equals("2"))
				datePicker.show();
			else
				Toast.makeText(EditGlucose.this, R.string.cannot_modify_meter,
						Toast.LENGTH_SHORT).show();
		}

		if (v.getId() == R.id.btnTime) {
			ChangeFocus();
			// The shown 12-hour time is converted to 24-hour, e.g. 02:30PM becomes 14:30, so hour
			// 14 and minute 30 seed the dialog.
			String[] time = DittoUtil.getFormattedDate("hh:mma",
					"HH:mm", btnTime.getText().toString(), null).split(":");
			
			
			int hour = Integer.parseInt(time[0]);
			int minute = Integer.parseInt(time[1]);
			RangeTimePickerDialog mTimePicker = new RangeTimePickerDialog(
					this, new TimePickerDialog.OnTimeSetListener() {
						private String format;

						@Override
						public void onTimeSet(TimePicker timePicker, int hourOfDay,
								int selectedMinute) {
							// Converts the 24-hour result back to the hh:mma display: hour 0
							// becomes 12AM, 12 stays 12PM, and 13 to 23 lose 12 and get PM. For
							// example, 14:05 shows as 02:05PM.
							if (hourOfDay == 0) {
								hourOfDay += 12;
								format = "AM";
							} else if (hourOfDay == 12) {
								format = "PM";
							} else if (hourOfDay > 12) {
								hourOfDay -= 12;
								format = "PM";
							} else {
								format = "AM";
							}
							btnTime.setText(String.format("%02d", hourOfDay) + ":"
									+ String.format("%02d", selectedMinute)
									+ format);
						}
					}, hour, minute, false);
			mTimePicker.setTitle("Select Time");
			// The shown date is normalised to MM/dd/yyyy and compared with today's date in the
			// same format.
			String date = DittoUtil.getFormattedDate("MM/dd/yyyy hh:mma", "MM/dd/yyyy",
					btnDate.getText().toString() + " "
							+ btnTime.getText().toString(), null);
			String fdate = DittoUtil.getFormattedDate(null, "MM/dd/yyyy", new Date(), null);
			// Times later than now are blocked only when the shown date is today.
			if (date.equals(fdate)) {
				Calendar now = Calendar.getInstance();
				mTimePicker.setMax(now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE));
			}
			// Same entry-type rule as the date dialog.
			if (logBook.gcEntryType.equals("1")
					|| logBook.gcEntryType.equals("2"))
				mTimePicker.show();
			else
				Toast.makeText(EditGlucose.this,
						"You cannot modify this entry captured using glucose meter",
						Toast.LENGTH_SHORT).show();
		}

		if (v.getId() == R.id.btnBM) {
			numberPicker.setVisibility(View.GONE);
			ChangeFocus();
			hideSoftKeyboard(EditGlucose.this);
			// Tapping before meal again clears the tag to 0. Otherwise the tap sets 1 and resets
			// the after meal button, so at most one tag is lit.
			if (eventID == 1) {
				eventID = 0;
				btnBM.setBackgroundResource(R.drawable.before_meal_with_border);
			}

			else {
				eventID = 1;
				btnBM.setBackgroundResource(R.drawable.before_meal_with_border_and_color);
				btnAM.setBackgroundResource(R.drawable.after_meal_with_border);
			}

		}
		if (v.getId() == R.id.btnAM) {
			numberPicker.setVisibility(View.GONE);
			ChangeFocus();
			hideSoftKeyboard(EditGlucose.this);
			// Same toggle for after meal with value 2, resetting the before meal button.
			if (eventID == 2) {
				eventID = 0;
				btnAM.setBackgroundResource(R.drawable.after_meal_with_border);

			} else {
				eventID = 2;
				btnAM.setBackgroundResource(R.drawable.after_meal_with_border_and_color);
				btnBM.setBackgroundResource(R.drawable.before_meal_with_border);

			}
		}

		if (v.getId() == R.id.btnSave) {
			// An empty value only shows a toast. Otherwise the row is updated, the edit event is
			// logged and the sync task starts, even when UpdateGlucoseData refused the edit as a
			// duplicate.
			if (edtGlucose.getText().toString().length() != 0) {
				UpdateGlucoseData();
				easyTracker
						.send(MapBuilder.createEvent("Glucose",
								"Glucose_Manual", "Edit_Glucose", null).build());
				// Installs a StrictMode policy on this thread before the sync task is started.
				StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
						.detectNetwork().detectAll().build();
				StrictMode.setThreadPolicy(policy);
				new SyncStart().execute(this);
			} else
				Toast.makeText(this, "Please enter glucose value",
						Toast.LENGTH_SHORT).show();
		}
		if (v.getId() == R.id.btnCancel) {
			finish();
		}
	}

	// Puts the glucose area back in its unselected colors; most handlers call it first so that
	// only the touched area looks selected.
	private void ChangeFocus() {
		superlayout.setBackgroundColor(getResources().getColor(R.color.btnColor));
		edtGlucose.setTextColor(getResources().getColor(R.color.hint));
		toggleBtn.setTextColor(getResources().getColor(R.color.hint));
	}

	// Highlights the area whose view id is given. An id that matches neither view, such as the 0
	// passed by the layout touch listeners, falls into the else branch and removes the notes
	// highlight. The glucose id does both: it lights the value area and dims the notes.
	private void getFocus(int id) {
		if (id == R.id.edtGlucose) {
			superlayout.setBackgroundColor(getResources().getColor(
					R.color.selectedtext));
			edtGlucose.setTextColor(getResources().getColor(R.color.border));
			toggleBtn.setTextColor(getResources().getColor(R.color.border));
			edNotes.setBackgroundColor(getResources()
					.getColor(R.color.btnColor));
			notes.setBackgroundColor(getResources().getColor(R.color.btnColor));

			edNotes.setTextColor(getResources().getColor(R.color.hint));
		}
		if (id == R.id.edNotes) {
			edNotes.setCursorVisible(true);
			edNotes.setBackgroundColor(getResources().getColor(
					R.color.selectedtext));
			notes.setBackgroundColor(getResources().getColor(
					R.color.selectedtext));
			notesLayout.setBackground(getResources().getDrawable(
					R.layout.custom_press_btn));
		} else {
			edNotes.setCursorVisible(false);
			edNotes.setBackgroundColor(getResources()
					.getColor(R.color.btnColor));
			notes.setBackgroundColor(getResources().getColor(R.color.btnColor));
			notesLayout.setBackground(getResources().getDrawable(
					R.layout.custom_button));
			if (edNotes.getText().toString().length() == 0) {
				notes.setVisibility(View.VISIBLE);
			}

		}
	}

	/****
	 * 
	 * Update glucose data in local SQLite database
	 */
	private void UpdateGlucoseData() {
		ContentValues values = new ContentValues();
		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
		String whereClause = "";
		String[] whereArgs;
		// An edit never rewrites a row in place. The old row is flagged rStatus 1 and isSynced 0
		// when the edit is saved, and a new row with rStatus 0 is inserted after it. A row with a
		// recordId other than "0" is matched by recordId; otherwise it is matched by the user, its
		// original gcDateTime and level.
		if (recordId == null || recordId.equals("0")) {
			whereClause = "email=? and gcDateTime=? and gcLevel=? and rStatus=?";
			whereArgs = new String[] { prefrence.getString("USERNAME", ""), oldGcDtTime + "", logBook.gcLevel, "0" };
		} else {
			whereClause = "recordId=? and rStatus=?";
			whereArgs = new String[] { recordId, "0" };
		}
		values.put("rStatus", "1");
		values.put("isSynced", "0");
		// The old row keeps the reading's own lastModifiedDateTime; only the new row gets the
		// current time.
		values.put("lastModifiedDateTime", logBook.lastModifiedDateTime);
		ContentValues newValues = new ContentValues();
		if (edtGlucose.getText().toString().length() != 0) {
			// The display texts are joined and parsed back, e.g. the time text 02:30PM becomes
			// 14:30:00 in the stored form.
			String dateTime = DittoUtil.getFormattedDate("MM/dd/yyyy hh:mma",
					"yyyy-MM-dd HH:mm:ss", btnDate.getText().toString() + " "
							+ btnTime.getText().toString(), null);
			// HI and LO are stored as 9999 and -9999.
			String level = edtGlucose.getText().toString();
			level = level.equals("HI") ? "9999" : level.equals("LO") ? "-9999" : level;
			// Only a different live row for the same user, time and level counts as a
			// duplicate, not the row being edited; the old row is flagged only when the edit is
			// saved.
			String sql = "SELECT * FROM Glucose_Data WHERE email = ? AND  gcDateTime = ? AND gcLevel = ? AND rStatus = ?";
			Cursor cursor = db
					.rawQuery(
							sql,
							new String[] {
									prefrence.getString("USERNAME", ""),
									dateTime,
									level, "0" });

			// Example: saving with the time and level unchanged finds the row being edited, yet
			// the second test lets the save through. Moving the reading onto the time and level of
			// another live reading is refused.
			if (cursor.getCount() > 0 && !(dateTime.equals(oldGcDtTime) && level.equals(logBook.gcLevel))) {
				Toast.makeText(this, "Glucose record already present.",
						Toast.LENGTH_SHORT).show();

			} else {
				// The old row is retired first and the replacement is inserted with the same
				// recordId, so the server id stays with the reading.
				db.update("Glucose_Data", values, whereClause, whereArgs);
				newValues.put("gcLevel", level);
				newValues.put("gcEntryType", oldEntryType);
				newValues.put("rStatus", "0");
				newValues.put("meterUnit", toggleBtn.getText().toString()
						.equals("mg/dL") ? "0" : "1");
				newValues.put(
						"gcDateTime",
						DittoUtil.getFormattedDate("MM/dd/yyyy hh:mma",
								"yyyy-MM-dd HH:mm:ss", btnDate.getText()
										.toString() + " "
										+ btnTime.getText().toString(), null));
				newValues.put("notes", edNotes.getText().toString());
				// eventID here holds the meal tag set by the buttons, not the parcel's eventID.
				newValues.put("BMAM", eventID + "");
				newValues.put("recordId", recordId);
				newValues.put("isSynced", 0);
				newValues.put("lastModifiedDateTime", DittoUtil.getFormattedDate(
						null, "yyyy-MM-dd HH:mm:ss", new Date(), null));
				newValues.put("email", prefrence.getString("USERNAME", ""));
				newValues.put("meterID", oldMeterId);
				newValues.put("modelId", oldModelId);
				String addNotes = "";
				// arrSelectedList holds the reading's tags, or those NotesList returned.
				if (arrSelectedList != null) {
					int length = arrSelectedList.length;
					// Joins the tags with commas and no trailing comma: tags a and b give "a,b",
					// and no tags give an empty string.
					for (int i = 0; i < length; i++) {
						addNotes += arrSelectedList[i];
						addNotes += (i < length - 1) ? "," : "";
					}
				}
				newValues.put("additionalNotes", addNotes);
				db.insert("Glucose_Data", null, newValues);
				// Both branches finish the activity after the insert.
				if (prefrence.getString("EVENT", "").equals("Glucose")) {
					finish();
				} else {
					finish();
				}
			}
		}
	}

	// Background push of unsynced glucose rows to the server. doInBackground returns the reply as
	// JSON, or null, and onPostExecute applies it on the UI thread.
	class SyncStart extends AsyncTask<Activity, Void, JSONObject> {
		/**
		 * Base64 payload from the latest reply with code 300 or 301.
		 */
		private String data;

		@Override
		protected JSONObject doInBackground(Activity... param) {
			InputStream iStream = null;
			JSONObject jsonObject = null;

			// No push is made without an active connection; iStream then stays null and the task
			// returns null.
			if (DittoUtil.hasActiveInternetConnection(param[0])) {
				SyncGlucose push = new SyncGlucose();
				iStream = push.push(
						prefrence.getString("USERNAME", ""),
						prefrence.getString("TOKEN", ""), dbOpenHelper, uuid);

			}
			if (iStream != null) {

				// convert iStream to string
				StringBuilder builder = new StringBuilder();
				InputStreamReader streamReader = new InputStreamReader(iStream);
				BufferedReader reader = new BufferedReader(streamReader);
				String mInputLine = null;
				try {
					// Lines are joined without their line breaks before parsing.
					while ((mInputLine = reader.readLine()) != null) {
						builder.append(mInputLine);
					}

				} catch (IOException e) {
					e.printStackTrace();
				}
				String stringResult = builder.toString();

				// A read or parse error leaves jsonObject null, which onPostExecute reports as a
				// connection problem.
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

			// A null reply shows a toast and leaves local rows untouched.
			if (response == null) {
				Toast.makeText(EditGlucose.this, "Server connection problem",
						Toast.LENGTH_SHORT).show();
				return;

			} else {
				try {
					String userName = response.getString("username");
					String scode = response.getString("scode");
					// Codes 300 and 301 both carry a Base64 data field whose decoded JSON holds a
					// gcLog array; SyncGlucose.updateSyncedRecords applies that array for the
					// returned username. Codes 302 to 304, and any other code, change nothing
					// here.
					if (scode.equals("300")) {
						data = response.getString("data");

						byte[] encoded = Base64.decode(data, Base64.DEFAULT);
						// Decoded with the platform default charset.
						String decoded = new String(encoded);
						JSONObject jsonObject = new JSONObject(decoded);
						JSONArray jsonArray = new JSONArray(
								jsonObject.getString("gcLog"));
						SyncGlucose syncGlucose = new SyncGlucose();
						syncGlucose.updateSyncedRecords(userName, jsonArray,
								dbOpenHelper);
					} else if (scode.equals("301")) {

						data = response.getString("data");

						byte[] encoded = Base64.decode(data, Base64.DEFAULT);
						String decoded = new String(encoded);

						JSONObject jsonObject = new JSONObject(decoded);
						JSONArray jsonArray = new JSONArray(
								jsonObject.getString("gcLog"));
						SyncGlucose syncGlucose = new SyncGlucose();
						syncGlucose.updateSyncedRecords(userName, jsonArray,
								dbOpenHelper);
					} else if (scode.equals("302")) {
					} else if (scode.equals("303")) {
					} else if (scode.equals("304")) {
					}

				} catch (JSONException e) {
					// A missing field or a bad payload is only printed; the local rows stay as
					// they are.
					e.printStackTrace();
				}

			}

		}

	}
}
