/*
 * An Android screen for editing one stored exercise entry: it fills its fields from the launching
 * Intent's extras, lets the user change date, time, activity, duration and intensity, and writes
 * the change back to the exercise_user table. onCreate looks up the views, fills the activity list
 * and sets the starting state. onClick then handles every tap, showing the date and time dialogs
 * or one of two NumberPickers and changing the intensity level. getFocus highlights the row being
 * edited. On save, AddUserExercise reads the button texts back through DittoUtil, so the date and
 * time text formats set in onCreate and in the dialog callbacks must stay in step with the
 * patterns it parses.
 */
package com.torralio.ditto.exercise;

import android.annotation.SuppressLint;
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
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;

@SuppressLint({ "InflateParams", "ClickableViewAccessibility" })
public class EditExercise extends BaseActivity implements View.OnClickListener {

	Calendar	calendar;
	DBOpenHelper	dbOpenhelper;
	private LinearLayout activitylayout;
	private Button				btnCancel;
	private Button				btnDate;
	private Button				btnTime;
	private Button				btnLow;
	private Button				btnMedium;
	private Button				btnHigh;
	private Button				btnSave;
	private SharedPreferences	prefrence;
	private TextView			txtActivity;
	private TextView			texActivity;
	private EditText			edtxtmin;
	private TextView			min;
	private TextView			txtduration;
	NumberPicker				numberPicker;
	private LinearLayout		durationlayout;
	private LinearLayout		layout;
	private ArrayList<Exercise>	arrayStrings;
	private String[]			myList;
	private TextView			txtLow;
	private TextView			txtMedium;
	private TextView			txtHigh;

	private NumberPicker exnumberPicker;

	private EasyTracker easyTracker;

	private Typeface	tf;
	// Intensity level kept as the string "1", "2" or "3"; it starts from the INTENSITY extra and
	// is written unchanged into the update and the duplicate check.
	String				intensity	= null;

	// Numeric activity code from the ACTIVITYNAME extra; it is matched against each Exercise's
	// value, not its list position.
	private int activity;
	// Position of the current activity in arrayStrings, used as the activity picker's value; it
	// stays at its default of 0 when activity is 0.
	private int index;

	private String duration;
	// Row id from the ID extra; together with the user id it selects the row that AddUserExercise
	// updates.
	private String id;

	// Copied unchanged into the updated row's recordId column.
	private String recordId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_exercise);

		getActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.btnColor)));
		getActionBar().setDisplayShowHomeEnabled(false);
		getActionBar().setDisplayShowTitleEnabled(false);

		LayoutInflater mInflater = LayoutInflater.from(this);

		tf = Typeface.createFromAsset(getAssets(), "fonts/MyriadPro-Regular.ttf");

		View mCustomView = mInflater.inflate(R.layout.custom_actionbar, null);

		TextView mTitleTextView = (TextView) mCustomView.findViewById(R.id.textTitle);
		mTitleTextView.setText("Exercise");
		mTitleTextView.setTypeface(tf);
		// Must run after tf is created above, because it applies tf to each view it looks up, and
		// before the listeners below are attached to those views.
		findViewById();
		mTitleTextView.setTextColor(getResources().getColor(R.color.black));

		btnSave = (Button) mCustomView.findViewById(R.id.btnSave);
		btnCancel = (Button) mCustomView.findViewById(R.id.btnCancel);
		btnSave.setTextColor(getResources().getColor(R.color.hint));
		btnSave.setTypeface(tf);
		btnCancel.setTextColor(getResources().getColor(R.color.black));
		btnCancel.setTypeface(tf);

		getActionBar().setCustomView(mCustomView);
		getActionBar().setDisplayShowCustomEnabled(true);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		// Supplies USERID for the query and update, and EVENT, which is read after saving.
		prefrence = getSharedPreferences("Ditto", MODE_PRIVATE);

		easyTracker = EasyTracker.getInstance(this);

		// MapBuilder.createAppView()- Builds a HashMap containing the fields and values of an app view.
		easyTracker.send(MapBuilder.createAppView().build());

		dbOpenhelper = new DBOpenHelper(this);

		Intent intent = getIntent();
		Bundle b = intent.getExtras();

		// The launching Intent is expected to carry these keys plus STARTDT in "yyyy-MM-dd
		// HH:mm:ss" form.
		duration = b.getString("DURATION");
		intensity = b.getString("INTENSITY");
		recordId = b.getString("RECORDID");
		activity = b.getInt("ACTIVITYNAME");
		id = b.getString("ID");

		exnumberPicker.setVisibility(View.GONE);
		numberPicker.setVisibility(View.GONE);
		btnDate.setOnClickListener(this);
		btnTime.setOnClickListener(this);
		min.setOnClickListener(this);
		btnCancel.setOnClickListener(this);
		btnSave.setOnClickListener(this);
		btnLow.setOnClickListener(this);
		btnMedium.setOnClickListener(this);
		btnHigh.setOnClickListener(this);
		txtActivity.setOnClickListener(this);

		edtxtmin.setOnClickListener(this);
		txtduration.setOnClickListener(this);

		// Each entry pairs a display name with the numeric code stored in activityName; the list
		// order here is the order of the picker's displayed names.
		arrayStrings = new ArrayList<Exercise>();
		arrayStrings.add(new Exercise("Basketball", 13));
		arrayStrings.add(new Exercise("Bike", 4));
		arrayStrings.add(new Exercise("Cardio", 6));
		arrayStrings.add(new Exercise("Cross Train", 5));
		arrayStrings.add(new Exercise("Dance", 10));
		arrayStrings.add(new Exercise("Gardening", 16));
		arrayStrings.add(new Exercise("Hike", 15));
		arrayStrings.add(new Exercise("Housework", 17));
		arrayStrings.add(new Exercise("Other", 99));
		arrayStrings.add(new Exercise("Pilates", 8));
		arrayStrings.add(new Exercise("Run", 2));
		arrayStrings.add(new Exercise("Soccer", 12));
		arrayStrings.add(new Exercise("Swim", 14));
		arrayStrings.add(new Exercise("Tennis", 11));
		arrayStrings.add(new Exercise("Walk", 1));
		arrayStrings.add(new Exercise("Weights", 3));
		arrayStrings.add(new Exercise("Yoga", 7));
		arrayStrings.add(new Exercise("Zumba", 9));

		// The button texts become the working copy of the start time: "MM/dd/yyyy" and "hh:mma"
		// are parsed back by the dialogs and by AddUserExercise.
		btnDate.setText(DittoUtil.getFormattedDate("yyyy-MM-dd HH:mm:ss", "MM/dd/yyyy", b.getString("STARTDT"), null));
		btnTime.setText(DittoUtil.getFormattedDate("yyyy-MM-dd HH:mm:ss", "hh:mma", b.getString("STARTDT"), null));

		edtxtmin.setText(duration);
		// The tag holds the last duration string; the duration picker reads it to pick its
		// starting value.
		edtxtmin.setTag(duration);

		Exercise ex = null;

		// Linear search for the entry whose value equals the stored code, for example code 2 finds
		// "Run" at position 10.
		if (activity != 0) {
			index = -1;
			for (int i = 0; i < arrayStrings.size(); i++) {
				if (arrayStrings.get(i).value.equals(activity)) {
					index = i;
					break;
				}
			}
			ex = arrayStrings.get(index);
			exnumberPicker.setValue(index);
		} else {
			// A code of 0 shows the first entry, Basketball, and leaves index at 0.
			ex = arrayStrings.get(activity);
		}

		txtActivity.setText(ex.getExercise());

		ArrayList<String> list = new ArrayList<String>();

		for (Exercise e : arrayStrings) {
			list.add(e.getExercise());
		}

		myList = new String[list.size()];

		list.toArray(myList);

		exnumberPicker.setMaxValue(myList.length - 1);
		exnumberPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		// Set again here because the picker's range is only widened by setMaxValue above; the
		// value set earlier was applied before that range existed.
		exnumberPicker.setValue(index);
		exnumberPicker.setDisplayedValues(myList);
		exnumberPicker.setWrapSelectorWheel(true);

		// Any touch on the background hides both pickers and clears both highlights; returning
		// false lets the touch go on to normal handling.
		layout.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				numberPicker.setVisibility(View.GONE);
				exnumberPicker.setVisibility(View.GONE);
				getFocus(0);
				return false;
			}
		});

		// Buttons light up to the chosen level: "1" lights Low, "2" lights Low and Medium, and any
		// other value lights all three.
		if (intensity.equals("1")) {
			btnLow.setBackground(getResources().getDrawable(R.drawable.pressed));
		} else if (intensity.equals("2")) {
			btnLow.setBackground(getResources().getDrawable(R.drawable.pressed));
			btnMedium.setBackground(getResources().getDrawable(R.drawable.pressed));
		} else {
			btnLow.setBackground(getResources().getDrawable(R.drawable.pressed));
			btnMedium.setBackground(getResources().getDrawable(R.drawable.pressed));
			btnHigh.setBackground(getResources().getDrawable(R.drawable.pressed));

		}

	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Pairs with activityStop in onStop so analytics sees this screen's start and stop.
		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}

	// Looks up the layout's views, applies the font and starting text colours, and makes the
	// activity row itself open the activity picker.
	private void findViewById() {
		txtActivity = (TextView) findViewById(R.id.txtActivity);
		txtActivity.setTextColor(getResources().getColor(R.color.hint));
		txtActivity.setTypeface(tf);
		btnDate = (Button) findViewById(R.id.btnDate);
		btnDate.setTextColor(getResources().getColor(R.color.hint));
		btnDate.setTypeface(tf);
		btnTime = (Button) findViewById(R.id.btnTime);
		btnTime.setTextColor(getResources().getColor(R.color.hint));
		btnTime.setTypeface(tf);
		edtxtmin = (EditText) findViewById(R.id.edtxtmin);
		edtxtmin.setTextColor(getResources().getColor(R.color.hint));
		edtxtmin.setTypeface(tf);
		btnLow = (Button) findViewById(R.id.btnLow);

		btnMedium = (Button) findViewById(R.id.btnMedium);
		btnHigh = (Button) findViewById(R.id.btnHigh);

		numberPicker = (NumberPicker) findViewById(R.id.numberPicker);
		layout = (LinearLayout) findViewById(R.id.layout);

		exnumberPicker = (NumberPicker) findViewById(R.id.exnumberPicker);

		durationlayout = (LinearLayout) findViewById(R.id.durationlayout);

		txtduration = (TextView) findViewById(R.id.duration);
		txtduration.setTypeface(tf);
		min = (TextView) findViewById(R.id.min);
		min.setTypeface(tf);

		txtLow = (TextView) findViewById(R.id.txtLow);
		txtLow.setTypeface(tf);
		txtMedium = (TextView) findViewById(R.id.txtMedium);
		txtMedium.setTypeface(tf);
		txtHigh = (TextView) findViewById(R.id.txtHigh);
		txtHigh.setTypeface(tf);

		activitylayout = (LinearLayout) findViewById(R.id.activityLayout);
		texActivity = (TextView) findViewById(R.id.activity);
		texActivity.setTypeface(tf);
		texActivity.setOnClickListener(this);

		activitylayout.setOnClickListener(this);

	}

	// Gets the input method service and hides the keyboard for the view that now has focus.
	public static void hideSoftKeyboard(Activity activity) {
		InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
		// Does nothing when no view has focus: there is no window token to hide the keyboard from.
		if (activity.getCurrentFocus() == null) {
			return;
		}
		inputMethodManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
	}

	@Override
	public void onClick(View v) {

		if (v.getId() == R.id.btnDate) {

			getFocus(0);
			DatePickerDialog.OnDateSetListener callBack = new DatePickerDialog.OnDateSetListener() {

				@Override
				public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
					// Written as "MM/dd/yyyy" with zero padding and monthOfYear plus one, because
					// the picker's months count from 0; this is the same text the parse below
					// splits.
					btnDate.setText(new StringBuilder().append(String.format("%02d", monthOfYear + 1)).append("/").append(String.format("%02d", dayOfMonth))
							.append("/").append(String.format("%04d", year)));

				}
			};

			// Splits the current "MM/dd/yyyy" text into month, day and year, so the dialog opens
			// on the date already shown.
			String[] date = btnDate.getText().toString().split("/");

			int year = Integer.parseInt(date[2]);
			int month = Integer.parseInt(date[0]) - 1;
			int day = Integer.parseInt(date[1]);

			DatePickerDialog datePicker = new DatePickerDialog(this, callBack, year, month, day);

			// Dates after today cannot be picked.
			datePicker.getDatePicker().setMaxDate(new Date().getTime());
			datePicker.show();
		}

		if (v.getId() == R.id.btnTime) {
			getFocus(0);

			// Converts the shown "hh:mma" text to "HH:mm" so the dialog gets a 24-hour hour, for
			// example "01:05PM" becomes 13 and 5.
			String[] time = DittoUtil.getFormattedDate("hh:mma", "HH:mm", btnTime.getText().toString(), null).split(":");
			int hour = Integer.parseInt(time[0]);
			int minute = Integer.parseInt(time[1]);

			RangeTimePickerDialog mTimePicker;

			mTimePicker = new RangeTimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
				private String format;

				@Override
				public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {

					// Turns the 24-hour result back into "hh:mma" text: hour 0 becomes 12AM, 12
					// stays 12PM, 13 becomes 01PM, and 1 to 11 stay AM.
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
					btnTime.setText(new StringBuilder().append(String.format("%02d", selectedHour)).append(":").append(String.format("%02d", selectedMinute)).append(format));

				}
			}, hour, minute, false);
			mTimePicker.setTitle("Select Time");

			// Only the date part is compared. When it is today, times later than now are blocked.
			String date = DittoUtil.getFormattedDate("MM/dd/yyyy hh:mma", "MM/dd/yyyy", btnDate.getText().toString() + " " + btnTime.getText().toString(), null);
			String fdate = DittoUtil.getFormattedDate(null, "MM/dd/yyyy", new Date(), null);
			if (date.equals(fdate)) {
				// Caps the dialog at the current hour (0 to 23) and minute.
				mTimePicker.setMax(Calendar.getInstance().get(Calendar.HOUR_OF_DAY), Calendar.getInstance().get(Calendar.MINUTE));
			}

			mTimePicker.show();

		}

		if (v.getId() == R.id.min || v.getId() == R.id.edtxtmin || v.getId() == R.id.duration) {
			getFocus(R.id.min);
			numberPicker.setVisibility(View.VISIBLE);
			exnumberPicker.setVisibility(View.GONE);
			final String s = " min";

			// 121 labels, "0 min" through "120 min", so the picker's value equals the minutes it
			// shows.
			final String[] stringArray = new String[121];
			for (int i = 0; i <= 120; i++) {
				stringArray[i] = Integer.toString(i).concat(s);
			}

			numberPicker.setMaxValue(stringArray.length - 1);

			// Starts from the stored tag, for example "45 min" gives text "45" and value 45; with
			// no tag it starts at 30.
			if (edtxtmin.getTag() != null && edtxtmin.getTag().toString().length() != 0) {
				edtxtmin.setText(edtxtmin.getTag().toString().replace(" min", ""));
				numberPicker.setValue(Integer.parseInt(DittoUtil.stripNonDigits(edtxtmin.getTag().toString())));
			} else {
				numberPicker.setValue(30);
			}

			numberPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
			numberPicker.setDisplayedValues(stringArray);
			numberPicker.setWrapSelectorWheel(true);

			numberPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {

				@Override
				public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
					// The text box gets only the number while the tag keeps the full label, so the
					// next opening of the picker can parse it.
					edtxtmin.setText("" + stringArray[newVal].replace(" min", ""));
					edtxtmin.setTag(stringArray[newVal]);
				}
			});

		}

		if (v.getId() == R.id.btnLow) {
			getFocus(0);
			numberPicker.setVisibility(View.GONE);
			// Low always sets level "1", whatever the level was.
			intensity = "1";
			btnLow.setBackground(getResources().getDrawable(R.drawable.pressed));
			btnMedium.setBackground(getResources().getDrawable(R.drawable.normal));
			btnHigh.setBackground(getResources().getDrawable(R.drawable.normal));
		}

		if (v.getId() == R.id.btnMedium) {
			getFocus(0);
			numberPicker.setVisibility(View.GONE);

			// At level "2", tapping Medium steps down to "1"; from "1" or "3" it sets "2".
			if (intensity.equals("2")) {
				intensity = "1";
				btnLow.setBackground(getResources().getDrawable(R.drawable.pressed));
				btnMedium.setBackground(getResources().getDrawable(R.drawable.normal));
				btnHigh.setBackground(getResources().getDrawable(R.drawable.normal));
			} else if (intensity.equals("3")) {
				intensity = "2";
				btnLow.setBackground(getResources().getDrawable(R.drawable.pressed));
				btnMedium.setBackground(getResources().getDrawable(R.drawable.pressed));
				btnHigh.setBackground(getResources().getDrawable(R.drawable.normal));
			} else {
				intensity = "2";
				btnLow.setBackground(getResources().getDrawable(R.drawable.pressed));
				btnMedium.setBackground(getResources().getDrawable(R.drawable.pressed));
				btnHigh.setBackground(getResources().getDrawable(R.drawable.normal));
			}
		}

		if (v.getId() == R.id.btnHigh) {
			getFocus(0);
			numberPicker.setVisibility(View.GONE);

			// Tapping High at level 3 steps back to "2", leaving Low and Medium lit; otherwise it
			// sets 3.
			if (intensity.equals("3")) {
				intensity = "2";
				btnLow.setBackground(getResources().getDrawable(R.drawable.pressed));
				btnMedium.setBackground(getResources().getDrawable(R.drawable.pressed));
				btnHigh.setBackground(getResources().getDrawable(R.drawable.normal));

			} else {
				intensity = "3";
				btnLow.setBackground(getResources().getDrawable(R.drawable.pressed));
				btnMedium.setBackground(getResources().getDrawable(R.drawable.pressed));
				btnHigh.setBackground(getResources().getDrawable(R.drawable.pressed));
			}
		}

		if (v.getId() == R.id.btnCancel) {
			getFocus(0);
			numberPicker.setVisibility(View.GONE);
			finish();
		}
		if (v.getId() == R.id.btnSave) {
			getFocus(0);
			numberPicker.setVisibility(View.GONE);
			// Only saves when the duration text is not empty; otherwise it shows a toast and stays
			// on the screen.
			if (edtxtmin.getText().toString().length() != 0) {
				AddUserExercise();
				easyTracker.send(MapBuilder
					    .createEvent("Exercise",     // Event category (required)
					                 "Exercise_Manual",  // Event action (required)
					                 "Edit_Exercise",   // Event label
					                 null)            // Event value
					    .build());
			} else {
				Toast.makeText(this, R.string.Please_enter_duration, Toast.LENGTH_SHORT).show();
			}
		}

		if (v.getId() == R.id.txtActivity || v.getId() == R.id.activity || v.getId() == R.id.activityLayout) {

			getFocus(R.id.txtActivity);
			numberPicker.setVisibility(View.GONE);
			exnumberPicker.setVisibility(View.VISIBLE);

			// Each scroll writes the picked name straight into txtActivity; the saved code is read
			// from the picker's position later, not from this text.
			exnumberPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {

				@Override
				public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
					txtActivity.setText("" + myList[newVal]);
				}
			});

		}

	}

	// Highlights the activity row when id is R.id.txtActivity and the duration row when id is
	// R.id.min; any other id, such as 0, returns both rows to their normal colours.
	private void getFocus(int id) {

		if (id == R.id.txtActivity) {
			activitylayout.setBackgroundColor(getResources().getColor(R.color.selectedtext));
			texActivity.setBackgroundColor(getResources().getColor(R.color.selectedtext));
			texActivity.setTextColor(getResources().getColor(R.color.border));
			txtActivity.setBackgroundColor(getResources().getColor(R.color.selectedtext));
			txtActivity.setTextColor(getResources().getColor(R.color.border));

		} else {
			activitylayout.setBackgroundColor(getResources().getColor(R.color.btnColor));
			texActivity.setBackgroundColor(getResources().getColor(R.color.btnColor));
			texActivity.setTextColor(getResources().getColor(R.color.hint));

			txtActivity.setBackgroundColor(getResources().getColor(R.color.btnColor));
			txtActivity.setTextColor(getResources().getColor(R.color.hint));
		}

		if (id == R.id.min) {

			durationlayout.setBackgroundColor(getResources().getColor(R.color.selectedtext));
			edtxtmin.setBackgroundColor(getResources().getColor(R.color.selectedtext));
			edtxtmin.setTextColor(getResources().getColor(R.color.border));
			txtduration.setTextColor(getResources().getColor(R.color.border));
			min.setTextColor(getResources().getColor(R.color.border));

		} else {
			durationlayout.setBackgroundColor(getResources().getColor(R.color.btnColor));
			edtxtmin.setBackgroundColor(getResources().getColor(R.color.btnColor));
			edtxtmin.setTextColor(getResources().getColor(R.color.hint));

			txtduration.setTextColor(getResources().getColor(R.color.hint));
			min.setTextColor(getResources().getColor(R.color.hint));
		}

	}

	// Turns the date and time button texts back into "yyyy-MM-dd HH:mm:ss", takes the activity
	// from the picker position, and either rejects an identical entry or updates the stored row.
	private void AddUserExercise() {

		String dateTime = DittoUtil.getFormattedDate("MM/dd/yyyy hh:mma", "yyyy-MM-dd HH:mm:ss", btnDate.getText().toString() + " " + btnTime.getText().toString(), null);
		
		SQLiteDatabase db = dbOpenhelper.getWritableDatabase();
		ContentValues values = new ContentValues();

		// The picker position read next is used as an index into the sorted list, so it only
		// matches the displayed name while this order equals myList's order.
		Collections.sort(arrayStrings);
		int i = exnumberPicker.getValue();
		Exercise e = arrayStrings.get(i);

		// Looks for a non-deleted entry for this user that already has the same start, activity,
		// duration and intensity.
		String exercise_query = "SELECT * FROM exercise_user WHERE userId = ? AND startDateTime = ? AND activityName = ? AND isDeleted = ? AND duration = ? AND intensity = ?";
		Cursor exercise_cursor = db.rawQuery(exercise_query, new String[] { (prefrence.getString("USERID", "")), dateTime, e.getValue().toString(), "0", edtxtmin.getText().toString(), intensity });

		// A match means nothing would change, so only a toast is shown and the screen stays open.
		if (exercise_cursor.getCount() > 0) {
			Toast.makeText(this, R.string.exercise_record_already_present, Toast.LENGTH_SHORT).show();
		} else {

			values.put("userID", prefrence.getString("USERID", ""));
			values.put("startDateTime", DittoUtil.getFormattedDate("MM/dd/yyyy hh:mma", "yyyy-MM-dd HH:mm:ss", btnDate.getText().toString() + " " + btnTime.getText().toString(), null));
			values.put("recordId", recordId);
			values.put("activityName", e.getValue());
			values.put("intensity", intensity);
			values.put("duration", edtxtmin.getText().toString());
			values.put("activityUnits", "0");
			values.put("value", "0");
			values.put("activitySource", "0");
			values.put("isSynced", "0");
			values.put("isDeleted", "0");
			values.put("isUpdated", "1");
			values.put("timeZone", DittoUtil.getTimeZone());
			values.put("updatedAt", DittoUtil.getFormattedDate(null, "yyyy-MM-dd HH:mm:ss", new Date(), "UTC"));

			// Updates the row for this user and id in place; isSynced 0 and isUpdated 1 mark it
			// for the sync task, and updatedAt is stamped in UTC.
			db.update("exercise_user", values, "userID =? and id = ? ", new String[] { (prefrence.getString("USERID", "")), id });
			

			// ------Syncing exercise data---------------//
			StrictMode.ThreadPolicy tp = new StrictMode.ThreadPolicy.Builder().detectNetwork().detectAll().build();
			StrictMode.setThreadPolicy(tp);

			// The sync task is started with this activity before finish() closes the screen.
			new SyncExerciseData(dbOpenhelper).execute(this);

			if (prefrence.getString("EVENT", "").equals("Exercise")) {
				finish();
			} else {
				finish();
			}

		}
	}// End of add data...

}
