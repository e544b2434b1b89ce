/*
 * Lets the user log one exercise by hand and stores it as a row of the exercise_user table. The
 * user picks an activity on a wheel, a duration of 0 to 120 minutes, a cumulative Low/Medium/High
 * intensity, and a past date and time. onCreate binds the views, builds the list of activity names
 * with the numeric codes that get stored, and preloads wheel position, duration and intensity from
 * the user's newest stored row. A single onClick routes every tap by view id; selectedExcercise,
 * the intensity field and the tag on edtxtmin carry the choices until Save inserts the row and
 * starts SyncExerciseData. Cancel and back open Event first unless the EVENT preference is
 * "Exercise", while a save just closes the screen.
 */
package com.torralio.ditto.exercise;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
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
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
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
import com.torralio.ditto.Event;
import com.torralio.ditto.R;
import com.torralio.ditto.RangeTimePickerDialog;
import com.torralio.ditto.helper.DBOpenHelper;
import com.torralio.ditto.helper.DittoUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;

@SuppressLint({ "ClickableViewAccessibility", "NewApi" })
public class AddExercise extends BaseActivity implements OnClickListener{

	// Preferences file "Ditto": USERID scopes every query and insert, and EVENT decides where
	// cancel and back return.
	private SharedPreferences prefrence;
	DBOpenHelper dbOpenhelper;
	private Typeface tf;
	private TextView txtActivity, txtintensity, txtLow, txtMedium, txtHigh, activity, min, duration;
	private EditText edtxtmin;
	private Button btnDate, btnTime, btnMedium, btnHigh, btnLow, btnCancel, btnSave;
	private AlertDialog alert;
	Calendar cal;
	SimpleDateFormat dateFormat;
	NumberPicker numberPicker;
	private LinearLayout layout, durationlayout, activitylayout;
	private NumberPicker exnumberPicker;
	// Activity names paired with the numeric code stored in activityName; the activity wheel shows
	// them in list order, so a wheel index is also an index into this list.
	private ArrayList<Exercise> arrayStrings;
	// Index of the chosen activity in arrayStrings and on the activity wheel; it stays 0 unless
	// getRecentExercise finds a stored code.
	private int selectedExcercise;
	private EasyTracker easyTracker = null;

	@SuppressLint({ "InflateParams", "NewApi" })
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_exercise);
		easyTracker = EasyTracker.getInstance(this);
		// The screen name is set on the tracker before the app-view hit is sent, so the hit
		// carries it.
		easyTracker.set("&cd", "Exericse");
		easyTracker.send(MapBuilder.createAppView().build());
		getActionBar().setBackgroundDrawable(
				new ColorDrawable(getResources().getColor(R.color.btnColor)));
		getActionBar().setDisplayShowHomeEnabled(false);
		getActionBar().setDisplayShowTitleEnabled(false);
		LayoutInflater mInflater = LayoutInflater.from(this);
		tf = Typeface.createFromAsset(getAssets(), "fonts/MyriadPro-Regular.ttf");
		// Save and Cancel live in this custom action bar view rather than in the content layout,
		// so they are looked up on mCustomView.
		View mCustomView = mInflater.inflate(R.layout.custom_actionbar, null);
		TextView mTitleTextView = (TextView) mCustomView.findViewById(R.id.textTitle);
		mTitleTextView.setText("Exercise");
		mTitleTextView.setTypeface(tf);
		// Must follow setContentView and the font load, because the helper looks views up in the
		// content layout and applies tf to them.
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
		prefrence = getSharedPreferences("Ditto", MODE_PRIVATE);
		cal = Calendar.getInstance();
		// The duration wheel starts hidden and only appears when the duration row is tapped.
		numberPicker.setVisibility(View.GONE);
		// Both buttons start at the current moment, in the patterns that onClick splits and
		// AddUserExercise parses, so these patterns must stay in step.
		btnDate.setText(DittoUtil.getFormattedDate(null, "MM/dd/yyyy", new Date(), null));
		btnTime.setText(DittoUtil.getFormattedDate(null, "hh:mma", new Date(), null));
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
		duration.setOnClickListener(this);
		dbOpenhelper = new DBOpenHelper(this);
		activity.setOnClickListener(this);
		// Low starts pressed to match the intensity default of 1.
		btnLow.setBackground(getResources().getDrawable(R.drawable.pressed));
		// Creating Exercises
		arrayStrings = new ArrayList<Exercise>();
		// Names are in alphabetical order while the codes are not, and Other uses 99.
		// AddUserExercise sorts this list in place before indexing it with the wheel value, so the
		// order the sort gives must match the order the wheel displays.
		arrayStrings.add(new Exercise("Basketball",13));
		arrayStrings.add(new Exercise("Bike",4));
		arrayStrings.add(new Exercise("Cardio",6));
		arrayStrings.add(new Exercise("Cross Train",5));
		arrayStrings.add(new Exercise("Dance",10));
		arrayStrings.add(new Exercise("Gardening",16));
		arrayStrings.add(new Exercise("Hike",15));
		arrayStrings.add(new Exercise("Housework",17));
		arrayStrings.add(new Exercise("Other", 99));
		arrayStrings.add(new Exercise("Pilates",8));
		arrayStrings.add(new Exercise("Run",2));
		arrayStrings.add(new Exercise("Soccer",12));
		arrayStrings.add(new Exercise("Swim",14));
		arrayStrings.add(new Exercise("Tennis",11));
		arrayStrings.add(new Exercise("Walk",1));
		arrayStrings.add(new Exercise("Weights",3));
		arrayStrings.add(new Exercise("Yoga",7));
		arrayStrings.add(new Exercise("Zumba",9));
		// Touching the background closes both wheels and clears the row highlight; returning false
		// lets the touch go on to normal handling.
		layout.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				numberPicker.setVisibility(View.GONE);
				exnumberPicker.setVisibility(View.GONE);
				getFocus(0);
				return false;
			}
		});
		// Runs after the list is built because the stored code is looked up in it.
		setExercise();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// activityStart here and activityStop in onStop pair up, so analytics sees when this
		// screen is visible.
		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}

	private void setExercise() {
		getRecentExercise();

	}

	// super.onBackPressed runs first, then the same routing as Cancel: with EVENT "Exercise" the
	// screen just closes, otherwise Event is started before closing.
	public void onBackPressed() {
		super.onBackPressed();
		getFocus(0);
		numberPicker.setVisibility(View.GONE);
		exnumberPicker.setVisibility(View.GONE);
	    if (prefrence.getString("EVENT", "") .equals("Exercise")) {
	    	finish();
	    } else {
	    	startActivity(new Intent(this, Event.class));
	    	finish();
	    }
	}
	// Defaults the form from the user's newest exercise row: wheel position, duration tag and
	// intensity. With no row for the user, every default stays as onCreate set it.
	private void getRecentExercise() { 
		DBOpenHelper helper = new DBOpenHelper(this);
		SQLiteDatabase db = helper.getWritableDatabase();
		String[] columns = new String[] { "id", "userID", "startDateTime", "endDateTime", "activityName", "intensity", "duration", "activityUnits",
				"value", "activitySource", "createdAt", "updatedAt", "timeZone", "recordId", "isUpdated", "isDeleted"};
		// Sorted by id descending with a limit of "1", so the loop below sees at most one row.
		Cursor cursor = db.query("exercise_user", columns, "userID =? ", new String[] { prefrence.getString("USERID","")}, null, null, "id DESC ", "1");
		if(cursor.getCount() > 0) {
			if(!cursor.isAfterLast()) {
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					String value = cursor.getString(cursor.getColumnIndex("activityName"));
					// activityName holds a code, so the code is turned into a list index. Stored
					// "14" gives Swim at index 12, and "99" gives Other at index 8. A code not in
					// the list gives index 0, where the picker starts.
					if (!value.equals("0")) {
						selectedExcercise = Integer.parseInt(value) - 1;
						int i = 0;
						boolean found = false;
						for (i = 0; i < arrayStrings.size(); i++) {
							if (arrayStrings.get(i).getValue().equals(Integer.parseInt(value))) {
								found = true;
								break;
							}
						}
						if (!found) {
							i = 0;
						}
						selectedExcercise = i;
					} else {
						// Code "0" selects index 0 and stores that entry's string form as the
						// txtActivity tag.
						txtActivity.setTag("" + String.valueOf(arrayStrings.get(Integer.parseInt(value))));
						selectedExcercise = Integer.parseInt(value);
					}
					// The activity branch of onClick sets the wheel's range and reapplies
					// selectedExcercise each time the wheel opens.
					exnumberPicker.setValue(selectedExcercise);
					// The duration goes into the tag, not the text: the duration wheel reads it
					// when opened, and only then is the text filled.
					edtxtmin.setTag(cursor.getString(cursor.getColumnIndex("duration")));
					String intent = cursor.getString(cursor.getColumnIndex("intensity"));
					// Intensity buttons are cumulative: 1 lights Low, 2 lights Low and Medium, 3
					// lights all three. The intensity saved follows them.
					if (intent.equals("1")) {
						intensity = 1;
						btnLow.setBackground(getResources().getDrawable(R.drawable.pressed));
						btnMedium.setBackground(getResources().getDrawable(R.drawable.normal));
						btnHigh.setBackground(getResources().getDrawable(R.drawable.normal));
					} else if (intent.equals("2")) {
						intensity = 2;
						btnLow.setBackground(getResources().getDrawable(R.drawable.pressed));
						btnMedium.setBackground(getResources().getDrawable(R.drawable.pressed));
						btnHigh.setBackground(getResources().getDrawable(R.drawable.normal));
					} else if (intent.equals("3")) {
						intensity = 3;
						btnLow.setBackground(getResources().getDrawable(R.drawable.pressed));
						btnMedium.setBackground(getResources().getDrawable(R.drawable.pressed));
						btnHigh.setBackground(getResources().getDrawable(R.drawable.pressed));
					}
					// Any other stored intensity leaves the field at its default of 1 with Low
					// pressed.
					cursor.moveToNext();
				}
				if(!cursor.isClosed()) {
					cursor.close();
				}
			}
		}
	}

	// Caches every content view this class uses, applies the shared font and sets the hint colour
	// on the editable fields. This no-argument method overloads Activity.findViewById(int), which
	// it calls for each lookup.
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
		duration = (TextView) findViewById(R.id.duration);
		duration.setTypeface(tf);
		min = (TextView) findViewById(R.id.min);
		min.setTypeface(tf);
		txtintensity = (TextView) findViewById(R.id.txtintensity);
		txtintensity.setTypeface(tf);
		txtLow = (TextView) findViewById(R.id.txtLow);
		txtLow.setTypeface(tf);
		txtMedium = (TextView) findViewById(R.id.txtMedium);
		txtMedium.setTypeface(tf);
		txtHigh = (TextView) findViewById(R.id.txtHigh);
		txtHigh.setTypeface(tf);
		activitylayout = (LinearLayout) findViewById(R.id.activityLayout);
		activity = (TextView) findViewById(R.id.activity);
		activity.setTypeface(tf);
		// The activity label and its whole row lead to the same activity-wheel branch of onClick.
		activity.setOnClickListener(this);
		activitylayout.setOnClickListener(this);

	}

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

	// Every tap arrives here and is matched by separate id tests. Each branch hides the wheel it
	// does not show and resets or moves the row highlight, so at most one wheel is visible
	// afterward.
	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.btnDate) {
			getFocus(0);
			numberPicker.setVisibility(View.GONE);
			exnumberPicker.setVisibility(View.GONE);
			DatePickerDialog.OnDateSetListener callBack = new DatePickerDialog.OnDateSetListener() {
				// The dialog's month is 0-based, so 1 is added; zero padding keeps the MM/dd/yyyy
				// shape that the split below and the save parse expect.
				public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
					btnDate.setText(new StringBuilder().append(String.format("%02d", monthOfYear + 1)).append("/").
							append(String.format("%02d", dayOfMonth)).append("/").append(String.format("%04d", year)));
				}
			};
			// The dialog opens on the date already shown: a month part "03" gives month 2, because
			// DatePicker counts months from 0.
			String[] date = btnDate.getText().toString().split("/");
			int year = Integer.parseInt(date[2]);
	        int month = Integer.parseInt(date[0]) - 1;
	        int day = Integer.parseInt(date[1]);
			DatePickerDialog datePicker = new DatePickerDialog(AddExercise.this, callBack, year, month, day);
			// Dates after now cannot be picked.
			datePicker.getDatePicker().setMaxDate(new Date().getTime());
			datePicker.show();
		}
		if (view.getId() == R.id.btnTime) {
			getFocus(0);
			numberPicker.setVisibility(View.GONE);
			exnumberPicker.setVisibility(View.GONE);
			// The time dialog always opens at the current clock time, not at the time on the
			// button.
			Calendar mcurrentTime = Calendar.getInstance();
			int hour = mcurrentTime.get(Calendar.HOUR_OF_DAY);
			int minute = mcurrentTime.get(Calendar.MINUTE);
			RangeTimePickerDialog mTimePicker;
			mTimePicker = new RangeTimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
						private String format;

						public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
							// Converts 24-hour time to the hh:mma shape: 0 becomes 12AM, 12 stays
							// 12PM, and 15 becomes 03PM, so 15:05 shows as 03:05PM.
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
							btnTime.setText(new StringBuilder().append(String.format("%02d", selectedHour)).append(":").append(String.format("%02d",selectedMinute)).append(format));
						}
					}, hour, minute, false);
			mTimePicker.setTitle("Select Time");
			// The date button text is reformatted and compared with today's date in the same
			// pattern. Only when the chosen date is today is the dialog's maximum set to the
			// current hour and minute.
			String date = DittoUtil.getFormattedDate("MM/dd/yyyy hh:mma", "MM/dd/yyyy", btnDate.getText().toString() + " " + btnTime.getText().toString(), null);
			String fdate = DittoUtil.getFormattedDate(null, "MM/dd/yyyy", new Date(), null);
			if (date.equals(fdate)) { 
				mTimePicker.setMax(hour, minute);
			}
			mTimePicker.show();
		}

		// Any of the three duration views opens the duration wheel and highlights its row, and the
		// soft keyboard is hidden while the wheel shows.
		if (view.getId() == R.id.min || view.getId() == R.id.edtxtmin || view.getId() == R.id.duration) {
			getFocus(R.id.min);
			exnumberPicker.setVisibility(View.GONE);
			numberPicker.setVisibility(View.VISIBLE);
			final String s = " min";
			hideSoftKeyboard(AddExercise.this);
			// Labels run from "0 min" to "120 min", so index x shows x minutes and the wheel value
			// is the minute count.
			final String[] stringArray = new String[121];
			for (int x = 0; x <= 120; x++) {
				stringArray[x] = Integer.toString(x).concat(s);
			}
			// The range goes first so that setValue below lands within 0 to 120.
			numberPicker.setMaxValue(stringArray.length - 1);
			// A stored duration wins over the default of 30. The tag may be a bare number from the
			// database or a label such as "45 min" from the listener below, and it goes through
			// stripNonDigits before parseInt.
			if (edtxtmin.getTag() != null && edtxtmin.getTag().toString().length() != 0) {
				edtxtmin.setText(edtxtmin.getTag().toString().replace(s, ""));
				numberPicker.setValue(Integer.parseInt(DittoUtil.stripNonDigits(edtxtmin.getTag().toString())));
			} else {
				// The text field is not filled here; with no stored duration it only changes once
				// the wheel is scrolled.
				numberPicker.setValue(30);
			}
			numberPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
			numberPicker.setDisplayedValues(stringArray);
			numberPicker.setWrapSelectorWheel(true);
			numberPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
				@Override
				public void onValueChange(NumberPicker picker, int oldVal,int newVal) {
					// Each scroll writes the bare number to the text, which Save stores, and the
					// full label to the tag, which the next opening reads.
					edtxtmin.setText(""+stringArray[newVal].replace(s, ""));
					edtxtmin.setTag(stringArray[newVal]);
				}
			});
		}
		if (view.getId() == R.id.btnLow) {
			getFocus(0);
			numberPicker.setVisibility(View.GONE);
			exnumberPicker.setVisibility(View.GONE);
			// Low always resets to intensity 1 with only Low lit.
			intensity = 1;
			btnLow.setBackground(getResources().getDrawable(R.drawable.pressed));
			btnMedium.setBackground(getResources().getDrawable(R.drawable.normal));
			btnHigh.setBackground(getResources().getDrawable(R.drawable.normal));
		}
		if (view.getId() == R.id.btnMedium) {
			getFocus(0);
			numberPicker.setVisibility(View.GONE);
			exnumberPicker.setVisibility(View.GONE);
			// Medium toggles: from 2 it drops to 1, and from 1 or 3 it becomes 2.
			if (intensity == 2) {
				intensity = 1;
				btnLow.setBackground(getResources().getDrawable(R.drawable.pressed));
				btnMedium.setBackground(getResources().getDrawable(R.drawable.normal));
				btnHigh.setBackground(getResources().getDrawable(R.drawable.normal));
			} else if (intensity == 3) {
				intensity = 2;
				btnLow.setBackground(getResources().getDrawable(R.drawable.pressed));
				btnMedium.setBackground(getResources().getDrawable(R.drawable.pressed));
				btnHigh.setBackground(getResources().getDrawable(R.drawable.normal));
			} else {
				intensity = 2;
				btnLow.setBackground(getResources().getDrawable(R.drawable.pressed));
				btnMedium.setBackground(getResources().getDrawable(R.drawable.pressed));
				btnHigh.setBackground(getResources().getDrawable(R.drawable.normal));
			}
		}
		if (view.getId() == R.id.btnHigh) {
			getFocus(0);
			numberPicker.setVisibility(View.GONE);
			exnumberPicker.setVisibility(View.GONE);
			// Pressing High again steps back to Medium, as the buttons show.
			if (intensity == 3) {
				intensity = 2;
				btnLow.setBackground(getResources().getDrawable(R.drawable.pressed));
				btnMedium.setBackground(getResources().getDrawable(R.drawable.pressed));
				btnHigh.setBackground(getResources().getDrawable(R.drawable.normal));
			} else {
				intensity = 3;
				btnLow.setBackground(getResources().getDrawable(R.drawable.pressed));
				btnMedium.setBackground(getResources().getDrawable(R.drawable.pressed));
				btnHigh.setBackground(getResources().getDrawable(R.drawable.pressed));
			}

		}
		if (view.getId() == R.id.btnCancel) {
			getFocus(0);
			numberPicker.setVisibility(View.GONE);
			exnumberPicker.setVisibility(View.GONE);
		    // Same return route as onBackPressed.
		    if (prefrence.getString("EVENT", "") .equals("Exercise")) {
		    	finish();
		    } else {
		    	startActivity(new Intent(this, Event.class));
		    	finish();
		    }
		}
		if (view.getId() == R.id.btnSave) {
			getFocus(0);
			numberPicker.setVisibility(View.GONE);
			exnumberPicker.setVisibility(View.GONE);
			// txtActivity gets a name when the activity wheel opens, and the save is refused with
			// a toast while it is empty.
			if(txtActivity.getText().toString().length() > 0) {
				// This check reads the text field, which the duration wheel fills; a duration held
				// only in the tag does not count.
				if (edtxtmin.getText().toString().length() != 0) {
					AddUserExercise();
					easyTracker.send(MapBuilder.createEvent("Exercise", "Exercise_Manual", "Add_Exercise",
							null).build());

				} else {
					Toast.makeText(AddExercise.this, R.string.Please_enter_duration, Toast.LENGTH_SHORT)
							.show();

				}
			} else {
				Toast.makeText(AddExercise.this, R.string.please_select_activity, Toast.LENGTH_SHORT)
				.show();
			}
			
		}

		// Opening the activity wheel also selects its current entry, because the label is set to
		// the name at selectedExcercise at once.
		if (view.getId() == R.id.txtActivity || view.getId() == R.id.activity || view.getId() == R.id.activityLayout) {
			getFocus(R.id.txtActivity);
			numberPicker.setVisibility(View.GONE);
			exnumberPicker.setVisibility(View.VISIBLE);
			ArrayList<String> list = new ArrayList<String>();
			for(Exercise e: arrayStrings) {
				list.add(e.getExercise());
			}
			final String[] myList = new String[list.size()];
		    list.toArray(myList);
		 	// Eighteen entries give a range of 0 to 17; the range is set before the value so that
		 	// selectedExcercise is taken as it is.
		 	exnumberPicker.setMaxValue(myList.length - 1);
		 	exnumberPicker.setValue(selectedExcercise);
		 	txtActivity.setText(myList[selectedExcercise]);
		 	exnumberPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
			exnumberPicker.setDisplayedValues(myList);
			exnumberPicker.setWrapSelectorWheel(true);
			exnumberPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
				@Override
				public void onValueChange(NumberPicker picker, int oldVal,int newVal) {
					// Scrolling updates the label and selectedExcercise, but AddUserExercise reads
					// the wheel value itself, not selectedExcercise.
					txtActivity.setText(""+myList[newVal]);
		            selectedExcercise = newVal;
				}
			});

		}
	}

	// Highlights the activity row when id is R.id.txtActivity and the duration row when id is
	// R.id.min. Any row not named returns to its plain colours, so 0 clears both.
	private void getFocus(int id) {
		if (id == R.id.txtActivity) {
			activitylayout.setBackgroundColor(getResources().getColor(R.color.selectedtext));
			activity.setBackgroundColor(getResources().getColor(R.color.selectedtext));
			activity.setTextColor(getResources().getColor(R.color.border));
			txtActivity.setBackgroundColor(getResources().getColor(R.color.selectedtext));
			txtActivity.setTextColor(getResources().getColor(R.color.border));
		} else {
			activitylayout.setBackgroundColor(getResources().getColor(R.color.btnColor));
			activity.setBackgroundColor(getResources().getColor(R.color.btnColor));
			activity.setTextColor(getResources().getColor(R.color.hint));
			txtActivity.setBackgroundColor(getResources().getColor(R.color.btnColor));
			txtActivity.setTextColor(getResources().getColor(R.color.hint));
		}
		if (id == R.id.min) {
			durationlayout.setBackgroundColor(getResources().getColor(R.color.selectedtext));
			edtxtmin.setBackgroundColor(getResources().getColor(R.color.selectedtext));
			edtxtmin.setTextColor(getResources().getColor(R.color.border));
			duration.setTextColor(getResources().getColor(R.color.border));
			min.setTextColor(getResources().getColor(R.color.border));
		} else {
			durationlayout.setBackgroundColor(getResources().getColor(R.color.btnColor));
			edtxtmin.setBackgroundColor(getResources().getColor(R.color.btnColor));
			edtxtmin.setTextColor(getResources().getColor(R.color.hint));
			duration.setTextColor(getResources().getColor(R.color.hint));
			min.setTextColor(getResources().getColor(R.color.hint));
		}
	}
	// Intensity to save: 1 Low, 2 Medium, 3 High. It starts at 1 to match Low pressed in onCreate.
	int intensity = 1;
	// Builds the start time from the two buttons and looks for a row that is not deleted and has
	// the same user, start, activity code and duration. If one exists, a toast is shown and
	// nothing is inserted; otherwise the row is inserted, the screen closes and a sync starts.
	private void AddUserExercise() {
		SQLiteDatabase db = dbOpenhelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		// Turns the button text into the yyyy-MM-dd HH:mm:ss form stored in startDateTime; a time
		// of 03:05PM becomes 15:05:00.
		String dateTime = DittoUtil.getFormattedDate("MM/dd/yyyy hh:mma", "yyyy-MM-dd HH:mm:ss", btnDate.getText().toString() + " " + btnTime.getText().toString(), null);
		Collections.sort(arrayStrings);
		// The wheel value indexes the list directly, and the code, not the name, is what gets
		// matched and stored.
		Exercise e = arrayStrings.get(exnumberPicker.getValue());
		// isDeleted is bound to "0", so a deleted row with the same values does not block a new
		// one.
		String exercise_query = "SELECT * FROM exercise_user WHERE userId = ? AND startDateTime = ? AND activityName = ? AND isDeleted = ? AND duration = ?";
		Cursor exercise_cursor = db.rawQuery(exercise_query, new String[] { prefrence.getString("USERID", ""), dateTime, e.getValue().toString(), "0", edtxtmin.getText().toString()});
		if(exercise_cursor.getCount() > 0) {
			Toast.makeText(AddExercise.this, R.string.exercise_record_already_present,Toast.LENGTH_SHORT).show();
		} else {
			values.put("userID",prefrence.getString("USERID", ""));
			values.put("startDateTime",DittoUtil.getFormattedDate("MM/dd/yyyy hh:mma", "yyyy-MM-dd HH:mm:ss", btnDate.getText().toString() + " " + btnTime.getText().toString(), null));
			// A new row starts with recordId and every flag set to "0".
			values.put("recordId", "0");
			values.put("duration", edtxtmin.getText().toString());
			values.put("activityName", e.getValue());
			values.put("intensity", intensity);
			values.put("activityUnits", "0");
			values.put("value", "0");
			values.put("activitySource", "0");
			values.put("isSynced", "0");
			values.put("isDeleted", "0");
			values.put("isUpdated", "0");
			values.put("timeZone", DittoUtil.getTimeZone());
			// createdAt and updatedAt are written with "UTC" passed to the formatter, and the
			// device time zone goes into timeZone.
			values.put("createdAt",DittoUtil.getFormattedDate(null, "yyyy-MM-dd HH:mm:ss", new Date(), "UTC"));
			values.put("updatedAt",DittoUtil.getFormattedDate(null, "yyyy-MM-dd HH:mm:ss", new Date(), "UTC"));
			db.insert("exercise_user", null, values);
			// Both branches only finish, so unlike cancel a save never starts Event. finish does
			// not end this method, so the sync below still starts.
			if (prefrence.getString("EVENT", "") .equals("Exercise")) {
		    	finish();
		    } else {
		    	finish();
		    }
			// The thread policy is replaced before the sync task starts; the task gets the shared
			// helper and this activity.
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().detectNetwork().detectAll().build();
			StrictMode.setThreadPolicy(policy);
			new SyncExerciseData(dbOpenhelper).execute(this);
		}
	}
}
