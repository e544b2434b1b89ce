/*
 * Edits one stored physical reading passed in through intent extras and writes the changes back to
 * the local physical_user table. The reading is an A1C percentage, a blood pressure pair, or, for
 * any other event type, a weight. onCreate reads the extras, shows only that type's layout and
 * sets eventType, which later steers onClick's picker setup, the range checks on save and the
 * columns AddUserPhysical writes. Tapping a value opens a NumberPicker whose string labels map
 * index to value, while getFocus recolours the active field group. Saving validates the range,
 * updates the row as unsynced, starts SyncPhysicalData and closes the activity.
 */
package com.torralio.ditto.physical;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.StrictMode;
import android.text.Editable;
import android.text.TextWatcher;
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

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Calendar;
import java.util.Date;

/**
 * One activity acts as the click listener for the date, time, value fields, notes label and save
 * button, and onClick dispatches by view id. The lint suppressions cover inflating the action bar
 * view with a null parent and touch listeners that do not call performClick.
 */
@SuppressLint({ "InflateParams", "ClickableViewAccessibility" })
public class EditPhysical extends BaseActivity implements View.OnClickListener {

	// Created once in onCreate and shared by the row update in AddUserPhysical and the sync task
	// started on save.
	private DBOpenHelper dbOpenhelper;
	// Loaded from assets in onCreate, and it must exist before FindViewById, which applies it to
	// the text widgets.
	private Typeface tf;
	private TextView mTitleTextView, mmHg, lbs;
	private TextView txtbp, editTextBP1, editTextBP2, txtAC, txtPercent,
			persymb, editTextWg, slash;
	private TextView btnSave, btnCancel, notes;
	private EditText textnotes;
	// id is the row key used in the update's WHERE clause; dateTime holds the stored timestamp in
	// yyyy-MM-dd HH:mm:ss form as received from the extras.
	private String id, dateTime;
	private Button btnDate, btnTime;
	private NumberPicker numberPicker, numberPicker1, numberPicker2,
			WGnumberPicker;
	private LinearLayout bpPicker, linearLayout1, layoutAC, layoutBP, layoutWG,
			notesLayout;
	// Supplies USERID, which is both written to the userID column and used to scope the update.
	private SharedPreferences prefrence;
	private EasyTracker easyTracker;
	// value1 and value2 start as the stored reading from the extras and are matched against picker
	// labels to preselect a wheel; for blood pressure they are the first and second numbers.
	// recordId is copied into the row unchanged.
	private String event, value1, value2, recordId;
	// 1 for A1C, 2 for blood pressure, 3 for weight; save uses it to choose which field to
	// validate, and AddUserPhysical uses it to choose the eventType, value and units columns.
	private int eventType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_physical);

		ActionBar actionBar = getActionBar();
		actionBar.setBackgroundDrawable((new ColorDrawable(getResources().getColor(R.color.btnColor))));
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);
		LayoutInflater mInflater = LayoutInflater.from(this);

		tf = Typeface.createFromAsset(getAssets(), "fonts/MyriadPro-Regular.ttf");

		// The custom action bar view supplies the title and the Cancel and Save text buttons; it
		// is inflated without a parent because the action bar attaches it below.
		View mCustomView = mInflater.inflate(R.layout.custom_actionbar, null);
		mTitleTextView = (TextView) mCustomView.findViewById(R.id.textTitle);
		mTitleTextView.setTypeface(tf);
		btnCancel = (TextView) mCustomView.findViewById(R.id.btnCancel);
		btnCancel.setTypeface(tf);
		btnSave = (TextView) mCustomView.findViewById(R.id.btnSave);
		btnSave.setTextColor(getResources().getColor(R.color.hint));
		btnSave.setTypeface(tf);
		mTitleTextView.setText("Physical");

		actionBar.setCustomView(mCustomView);
		actionBar.setDisplayShowCustomEnabled(true);

		prefrence = getSharedPreferences("Ditto", MODE_PRIVATE);
		easyTracker = EasyTracker.getInstance(this);
		easyTracker.set("&cd", "Physical");
		easyTracker.send(MapBuilder.createAppView().build());
		dbOpenhelper = new DBOpenHelper(this);

		// Must run before the extras branch below, which sets text and listeners on these widgets.
		FindViewById();

		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();

		event = bundle.getString("EVENTTYPE");
		dateTime = bundle.getString("DATETIME");
		value1 = bundle.getString("VALUE1");
		value2 = bundle.getString("VALUE2");
		recordId = bundle.getString("RECORDID");
		id = bundle.getString("ID");

		// Each branch hides the other two layouts and registers click listeners only on its own
		// value views.
		if (event.equals("A1C")) {
			txtPercent.setText(value1);
			eventType = 1;
			txtAC.setOnClickListener(this);
			txtPercent.setOnClickListener(this);
			layoutBP.setVisibility(View.GONE);
			layoutWG.setVisibility(View.GONE);
		} else if (event.equals("BloodPressure")) {
			editTextBP1.setOnClickListener(this);
			editTextBP2.setOnClickListener(this);
			editTextBP1.setText(value1);
			editTextBP2.setText(value2);
			eventType = 2;
			layoutAC.setVisibility(View.GONE);
			layoutWG.setVisibility(View.GONE);
		} else {
			editTextWg.setText(value1);
			eventType = 3;
			layoutBP.setVisibility(View.GONE);
			layoutAC.setVisibility(View.GONE);
			// The weight view receives its click listener on the first touch; returning false
			// leaves that touch to the view's own handling.
			editTextWg.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {

					eventType = 3;
					editTextWg.setOnClickListener(EditPhysical.this);
					return false;
				}
			});

		}

		textnotes.setText(bundle.getString("NOTES"));
		// The stored timestamp is split into two display labels that are later parsed back, so the
		// date must stay MM/dd/yyyy and the time hh:mma.
		btnDate.setText(DittoUtil.getFormattedDate("yyyy-MM-dd HH:mm:ss", "MM/dd/yyyy", dateTime, null));
		btnTime.setText(DittoUtil.getFormattedDate("yyyy-MM-dd HH:mm:ss", "hh:mma", dateTime, null));
		
		btnCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				getFocus(0);
			}
		});

		notes.setOnClickListener(this);

		// Returning false lets the EditText still handle the touch to take focus, after the
		// pickers and hint label are hidden.
		textnotes.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				getFocus(v.getId());
				notes.setVisibility(View.GONE);
				WGnumberPicker.setVisibility(View.GONE);
				numberPicker.setVisibility(View.GONE);
				bpPicker.setVisibility(View.GONE);
				return false;
			}
		});

		// Tapping outside the fields closes any open picker, clears every highlight and hides the
		// keyboard.
		linearLayout1.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				WGnumberPicker.setVisibility(View.GONE);
				numberPicker.setVisibility(View.GONE);
				bpPicker.setVisibility(View.GONE);
				getFocus(0);
				hideSoftKeyboard(EditPhysical.this);
				return false;
			}
		});

		btnDate.setOnClickListener(this);
		btnTime.setOnClickListener(this);
		btnSave.setOnClickListener(this);

		textnotes.clearFocus();

		// The notes hint label stays hidden while the field has text and reappears when it is
		// emptied; any change also sets the field to 200 pixels tall.
		textnotes.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				notes.setVisibility(View.GONE);
				textnotes.setHeight(200);
				if (textnotes.getText().toString().length() == 0) {
					notes.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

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

	// Static helper that hides the keyboard through the focused view's window token.
	public static void hideSoftKeyboard(Activity activity) {
		InputMethodManager inputMethodManager = (InputMethodManager) activity
				.getSystemService(Activity.INPUT_METHOD_SERVICE);
		View focused = activity.getCurrentFocus();
		// Nothing focused means there is no keyboard window to hide
		if (focused == null) {
			return;
		}
		inputMethodManager.hideSoftInputFromWindow(focused.getWindowToken(), 0);
	}

	// Binds every widget the activity uses and applies tf to the text ones; the slash and picker
	// views keep their default font.
	private void FindViewById() {
		btnDate = (Button) findViewById(R.id.btnDate);
		btnDate.setTypeface(tf);
		btnTime = (Button) findViewById(R.id.btnTime);
		btnTime.setTypeface(tf);
		txtAC = (TextView) findViewById(R.id.txtAC);
		txtAC.setTypeface(tf);
		txtPercent = (TextView) findViewById(R.id.txtPercent);
		txtPercent.setTypeface(tf);
		persymb = (TextView) findViewById(R.id.persymb);
		persymb.setTypeface(tf);
		txtbp = (TextView) findViewById(R.id.txtbp);
		txtbp.setTypeface(tf);
		editTextBP1 = (TextView) findViewById(R.id.EditTextBP1);
		editTextBP1.setTypeface(tf);
		editTextBP2 = (TextView) findViewById(R.id.EditTextBP2);
		editTextBP2.setTypeface(tf);
		mmHg = (TextView) findViewById(R.id.mmHg);
		mmHg.setTypeface(tf);
		TextView EditTextW = (TextView) findViewById(R.id.EditTextW);
		EditTextW.setTypeface(tf);
		editTextWg = (TextView) findViewById(R.id.EditTextWg);
		editTextWg.setTypeface(tf);
		lbs = (TextView) findViewById(R.id.lbs);
		lbs.setTypeface(tf);
		textnotes = (EditText) findViewById(R.id.textnotes);
		textnotes.setTypeface(tf);
		slash = (TextView) findViewById(R.id.slash);
		WGnumberPicker = (NumberPicker) findViewById(R.id.WGnumberPicker);
		numberPicker = (NumberPicker) findViewById(R.id.numberPicker);
		numberPicker1 = (NumberPicker) findViewById(R.id.numberPicker1);
		numberPicker2 = (NumberPicker) findViewById(R.id.numberPicker2);
		bpPicker = (LinearLayout) findViewById(R.id.bpPicker);
		linearLayout1 = (LinearLayout) findViewById(R.id.linearLayout1);
		notes = (TextView) findViewById(R.id.notes);
		notes.setTypeface(tf);
		layoutAC = (LinearLayout) findViewById(R.id.layoutAC);
		layoutBP = (LinearLayout) findViewById(R.id.layoutBP);
		layoutWG = (LinearLayout) findViewById(R.id.layoutWG);
		notesLayout = (LinearLayout) findViewById(R.id.notesLayout);
	}

	@Override
	public void onClick(View v) {
		// Every click first clears all highlights, so each branch below only has to highlight its
		// own group.
		getFocus(0);
		if (v.getId() == R.id.btnDate) {

			// Writes the chosen date back as MM/dd/yyyy; the picker's month is zero-based, so 0
			// becomes 01.
			DatePickerDialog.OnDateSetListener callBack = new DatePickerDialog.OnDateSetListener() {
				@Override
				public void onDateSet(DatePicker view, int year,
						int monthOfYear, int dayOfMonth) {

					btnDate.setText(new StringBuilder()
							.append(String.format("%02d", monthOfYear + 1))
							.append("/")
							.append(String.format("%02d", dayOfMonth))
							.append("/").append(String.format("%04d", year)));

				}
			};

			// The current label seeds the dialog, and DatePickerDialog expects a zero-based month,
			// hence the minus one.
			String[] date = btnDate.getText().toString().split("/"); // MM/dd/yyyy
			int year = Integer.parseInt(date[2]);
			int month = Integer.parseInt(date[0]) - 1;
			int day = Integer.parseInt(date[1]);

			DatePickerDialog _date = new DatePickerDialog(this, callBack, year,
					month, day);
			// Dates after the current moment cannot be picked.
			_date.getDatePicker().setMaxDate(new Date().getTime());
			_date.show();
		}

		if (v.getId() == R.id.btnTime) {

			getFocus(0);

			// Round-tripping the label through DittoUtil turns 03:05PM into 15:05, so the dialog
			// receives a 24-hour hour.
			String[] time = DittoUtil.getFormattedDate("hh:mma", "HH:mm", btnTime.getText().toString(), null).split(":"); // HH:mm
			final int hour = Integer.parseInt(time[0]);
			final int minute = Integer.parseInt(time[1]);

			RangeTimePickerDialog mTimePicker = new RangeTimePickerDialog(this,
					new TimePickerDialog.OnTimeSetListener() {

						@Override
						public void onTimeSet(TimePicker timePicker,
								int selectedHour, int selectedMinute) {

							String format;
							// Converts the 24-hour result to the 12-hour hh:mma label: 0 becomes
							// 12AM, 12 stays 12PM, 15:05 becomes 03:05PM, and hours 1 to 11 keep
							// AM.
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

							btnTime.setText(new StringBuilder()
									.append(String.format("%02d", selectedHour))
									.append(":")
									.append(String.format("%02d",
											selectedMinute)).append(format));

						}
					}, hour, minute, false);
			mTimePicker.setTitle("Select Time");

			// Only the date part of the combined label is kept, so it can be compared with today's
			// date in the same format.
			String date = DittoUtil.getFormattedDate("MM/dd/yyyy hh:mma", "MM/dd/yyyy", (btnDate.getText()
					.toString() + " " + btnTime.getText().toString()), null);
			String fdate = DittoUtil.getFormattedDate(null, "MM/dd/yyyy", new Date(), null);
			// The time cap applies only when the chosen date is today: times later than now are
			// blocked.
			if (date.equals(fdate)) {

				mTimePicker.setMax(Calendar.getInstance().get(Calendar.HOUR_OF_DAY), Calendar.getInstance().get(Calendar.MINUTE));
			}
			mTimePicker.show();

		}

		if (v.getId() == R.id.txtPercent) {

			getFocus(R.id.txtPercent);
			numberPicker.setVisibility(View.VISIBLE);
			eventType = 1;
			editTextBP1.setClickable(false);
			editTextBP1.setKeyListener(null);
			editTextBP2.setClickable(false);
			editTextBP2.setKeyListener(null);
			editTextWg.setKeyListener(null);
			editTextWg.setClickable(false);
			txtPercent.setVisibility(View.VISIBLE);
			persymb.setVisibility(View.VISIBLE);

			String s = " %";
			String[] ss;
			// i is raised before each label is stored, so starting at 1.90 makes the first label
			// 2.0 %. The 181 slots give one label per tenth from 2.0 to 20.0, and rounding to one
			// place through BigDecimal removes the drift from repeatedly adding 0.1.
			double i = 1.90, j = 0;

			ss = new String[181];

			while (i <= 20) {

				i = i + 0.1;
				ss[(int) j] = BigDecimal.valueOf(i).setScale(1,
						RoundingMode.HALF_UP).toString()
						+ s;
				j++;
			}

			// Displayed labels must cover the whole range from 0 to the max value, which is why
			// the max is the array length minus one.
			numberPicker.setMaxValue(ss.length - 1);

			// A label's index is (value minus 2.0) times ten, so a stored 6.5 matches 6.5 % at
			// index 45.
			int value = -1;
			for (int k = 0; k < ss.length; k++) {

				if (ss[k].equals(value1.concat(s))) {
					value = k;
					break;
				}
			}
			numberPicker.setValue(value);
			// Blocking descendant focus stops the wheel's inner text field from opening the
			// keyboard.
			numberPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

			numberPicker.setDisplayedValues(ss);
			numberPicker.setWrapSelectorWheel(true);

			final String[] finalss = ss;

			numberPicker
					.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {

						@Override
						public void onValueChange(NumberPicker picker,
								int oldVal, int newVal) {

							// With its suffix stripped, the label becomes the shown text that save
							// parses, and also value1, so reopening the wheel preselects it.
							int i = numberPicker.getValue();
							String value = finalss[i].replace(" %", "");
							txtPercent.setText(value);
							value1 = value;
						}
					});
		}

		// Both blood pressure views open the same pair of wheels, and getFocus highlights the
		// whole group for either one.
		if (v.getId() == R.id.EditTextBP1 || v.getId() == R.id.EditTextBP2) {
			
			getFocus(R.id.EditTextBP1);
			bpPicker.setVisibility(View.VISIBLE);
			eventType = 2;
			txtAC.setClickable(false);
			txtAC.setKeyListener(null);
			editTextWg.setClickable(false);
			editTextWg.setKeyListener(null);
			editTextWg.setFocusable(false);
			editTextBP2.setVisibility(View.VISIBLE);

			// The first wheel covers 50 to 200 mmHg with index equal to value minus 50, so 120
			// sits at index 70.
			String[] ss = new String[151];
			int i = 50, j = 0;
			String s = " mmHg";
			while (i <= 200) {

				ss[j] = Integer.toString(i).concat(s);
				i++;
				j++;
			}

			numberPicker1.setMaxValue(ss.length - 1);

			int value = -1;
			for (int k = 0; k < ss.length; k++) {

				if (ss[k].equals(value1.concat(s))) {
					value = k;
					break;
				}
			}
			numberPicker1.setValue(value);
			numberPicker1
					.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

			numberPicker1.setDisplayedValues(ss);
			numberPicker1.setWrapSelectorWheel(true);

			final String[] finalss = ss;

			numberPicker1
					.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {

						@Override
						public void onValueChange(NumberPicker picker,
								int oldVal, int newVal) {

							int i = 0;
							i = newVal;
							String value = finalss[i].replace(" mmHg", "");
							editTextBP1.setText(value);
						}
					});

			// The second wheel covers 20 to 120 mmHg with index equal to value minus 20, so 80
			// sits at index 60.
			String[] array = new String[101];
			int current = 20, m = 0;
			while (current <= 120) {

				array[m] = Integer.toString(current).concat(s);
				m++;
				current++;
			}

			numberPicker2.setMaxValue(array.length - 1);

			value = -1;
			for (int k = 0; k < array.length; k++) {

				if (array[k].equals(value2.concat(s))) {
					value = k;
					break;
				}
			}
			numberPicker2.setValue(value);
			numberPicker2
					.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

			numberPicker2.setDisplayedValues(array);
			numberPicker2.setWrapSelectorWheel(true);

			final String[] array1 = array;

			numberPicker2
					.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {

						@Override
						public void onValueChange(NumberPicker picker,
								int oldVal, int newVal) {

							int i = 0;
							i = newVal;
							String value = array1[i].replace(" mmHg", "");
							editTextBP2.setText(value);
						}
					});

		}

		if (v.getId() == R.id.EditTextWg) {
			
			getFocus(R.id.EditTextWg);
			WGnumberPicker.setVisibility(View.VISIBLE);
			eventType = 3;
			txtAC.setClickable(false);
			txtAC.setKeyListener(null);
			txtAC.setFocusable(false);
			editTextBP1.setClickable(false);
			editTextBP1.setKeyListener(null);
			editTextBP2.setClickable(false);
			editTextBP2.setKeyListener(null);

			// Labels run from 0 to 349 lbs, so the index equals the weight and 180 selects index
			// 180. Unlike the other pickers, preselection uses the field's current text rather
			// than value1.
			String s = " lbs";
			final String[] Array = new String[350];
			for (int i = 0; i < 350; i++) {

				Array[i] = Integer.toString(i).concat(s);
			}

			WGnumberPicker.setMaxValue(Array.length - 1);

			int value = -1;
			for (int k = 0; k < Array.length; k++) {

				if (Array[k].equals((editTextWg.getText().toString()).concat(s))) {
					value = k;
					break;
				}
			}
			WGnumberPicker.setValue(value);
			WGnumberPicker
					.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

			WGnumberPicker.setDisplayedValues(Array);
			WGnumberPicker.setWrapSelectorWheel(true);

			WGnumberPicker
					.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {

						@Override
						public void onValueChange(NumberPicker picker,
								int oldVal, int newVal) {

							int i = 0;
							i = newVal;
							editTextWg.setText(Array[i].replace(" lbs", ""));
						}
					});

		}

		// Tapping the hint label highlights the notes group and moves focus into the field.
		if (v.getId() == R.id.notes) {

			getFocus(R.id.textnotes);
			textnotes.requestFocus();
		}

		if (v.getId() == R.id.btnSave) {

			getFocus(0);

			// Only the fields for the current type are set on Physical, and AddUserPhysical reads
			// back only those.
			Physical physical = new Physical();

			if (eventType == 1 && txtPercent.getText().toString().length() != 0) {

				final double acVal = Double.parseDouble(txtPercent.getText()
						.toString());

				// Out-of-range values return without a message and leave the screen open; the
				// bounds match the wheel's 2.0 to 20.0.
				if (acVal < 2.0 || acVal > 20.0) {

					return;
				} else {
					physical.setAcValue(txtPercent.getText().toString());
				}

			} else if (eventType == 2
					&& editTextBP1.getText().toString().length() != 0
					&& editTextBP2.getText().toString().length() != 0) {

				final int bpVal1 = Integer.parseInt(editTextBP1.getText()
						.toString());
				final int bpVal2 = Integer.parseInt(editTextBP2.getText()
						.toString());

				// The bounds match the two wheels, 50 to 200 and 20 to 120.
				if (bpVal1 < 50 || bpVal1 > 200 || bpVal2 < 20 || bpVal2 > 120) {

					return;
				} else {
					physical.setBpValue1(editTextBP1.getText().toString());
					physical.setBpValue2(editTextBP2.getText().toString());
				}

			} else if (eventType == 3
					&& editTextWg.getText().toString().length() != 0) {

				final int weight = Integer.parseInt(editTextWg.getText()
						.toString());

				// Accepted weights are 3 to 349; the wheel offers 0 to 349, so picks of 0, 1 or 2
				// are refused without a message.
				if (weight <= 2 || weight >= 350) {

					return;
				} else {
					physical.setWeight(editTextWg.getText().toString());
				}

			} else {
				// Reached when the active field is empty; a toast asks for a value and nothing is
				// saved.
				Toast.makeText(EditPhysical.this, R.string.Insert_Value,
						Toast.LENGTH_SHORT).show();
				return;
			}
			physical.setNotes(textnotes.getText().toString());

			// The row is written before the sync task starts and the screen closes.
			AddUserPhysical(physical);

			easyTracker.send(MapBuilder.createEvent("Physical",
					"Physical_Manual", "Edit_Physical", null).build());

			// A thread policy that detects network and all other violations is installed just
			// before the sync task starts.
			StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
					.detectNetwork().detectAll().build());
			new SyncPhysicalData(dbOpenhelper).execute(this);

			finish();
		}
	}

	// Highlights the field group whose view id is passed and resets every other group to the plain
	// colours, so passing 0 resets them all. Any id other than textnotes also clears the notes
	// focus and shows the hint again when the notes are empty.
	private void getFocus(int textView) {

		if (textView == R.id.txtPercent) {
			txtPercent
					.setBackgroundColor(getResources().getColor(
							R.color.selectedtext));
			persymb.setBackgroundColor(getResources().getColor(
					R.color.selectedtext));
			txtPercent.setTextColor(getResources().getColor(R.color.border));
			persymb.setTextColor(getResources().getColor(R.color.border));
		} else {
			txtPercent.setBackgroundColor(getResources().getColor(
					R.color.btnColor));
			persymb.setBackgroundColor(getResources().getColor(
					R.color.btnColor));
			txtPercent.setTextColor(getResources().getColor(R.color.hint));
			persymb.setTextColor(getResources().getColor(R.color.hint));
		}

		if (textView == R.id.EditTextBP1) {
			editTextBP1.setBackgroundColor(getResources().getColor(
					R.color.selectedtext));
			slash.setBackgroundColor(getResources().getColor(
					R.color.selectedtext));
			editTextBP2.setBackgroundColor(getResources().getColor(
					R.color.selectedtext));
			mmHg.setBackgroundColor(getResources().getColor(
					R.color.selectedtext));
			editTextBP1.setTextColor(getResources().getColor(R.color.border));
			slash.setTextColor(getResources().getColor(R.color.border));
			editTextBP2.setTextColor(getResources().getColor(R.color.border));
			mmHg.setTextColor(getResources().getColor(R.color.border));
		} else {
			editTextBP1.setBackgroundColor(getResources().getColor(
					R.color.btnColor));
			slash.setBackgroundColor(getResources().getColor(R.color.btnColor));
			editTextBP2.setBackgroundColor(getResources().getColor(
					R.color.btnColor));
			mmHg.setBackgroundColor(getResources().getColor(R.color.btnColor));
			editTextBP1.setTextColor(getResources().getColor(R.color.hint));
			slash.setTextColor(getResources().getColor(R.color.hint));
			editTextBP2.setTextColor(getResources().getColor(R.color.hint));
			mmHg.setTextColor(getResources().getColor(R.color.hint));
		}

		if (textView == R.id.EditTextWg) {
			editTextWg.setBackgroundColor(getResources().getColor(
					R.color.selectedtext));
			lbs.setBackgroundColor(getResources().getColor(
					R.color.selectedtext));
			editTextWg.setTextColor(getResources().getColor(R.color.border));
			lbs.setTextColor(getResources().getColor(R.color.border));
		} else {
			editTextWg.setBackgroundColor(getResources().getColor(
					R.color.btnColor));
			lbs.setBackgroundColor(getResources().getColor(R.color.btnColor));
			editTextWg.setTextColor(getResources().getColor(R.color.hint));
			lbs.setTextColor(getResources().getColor(R.color.hint));
		}

		if (textView == R.id.textnotes) {
			textnotes.setBackgroundColor(getResources().getColor(
					R.color.selectedtext));
			notes.setBackgroundColor(getResources().getColor(
					R.color.selectedtext));
			notes.setTextColor(getResources().getColor(R.color.border));
			notesLayout.setBackground(getResources().getDrawable(
					R.layout.custom_press_btn));
		} else {
			textnotes.setBackgroundColor(getResources().getColor(
					R.color.btnColor));
			notes.setBackgroundColor(getResources().getColor(R.color.btnColor));
			notes.setTextColor(getResources().getColor(R.color.hint));
			notesLayout.setBackground(getResources().getDrawable(
					R.layout.custom_button));
			textnotes.clearFocus();
			if (textnotes.getText().toString().length() == 0) {
				notes.setVisibility(View.VISIBLE);
			}
		}

	}

	// Writes the edited reading over the existing row with the same user and id, flagging it
	// unsynced and not deleted.
	private void AddUserPhysical(Physical physical) {

		SQLiteDatabase db = dbOpenhelper.getWritableDatabase();
		ContentValues value = new ContentValues();

		value.put("recordId", recordId);
		value.put("userID", prefrence.getString("USERID", ""));

		if (eventType == 1) {
			// A1C stores the txtAC label text as its event type, while blood pressure and weight
			// use fixed names.
			value.put("eventType", txtAC.getText().toString());
			value.put("value1", physical.getAcValue());
			// The single-value types fill value2 with 0 rather than leaving the column out.
			value.put("value2", "0");
			value.put("units", "%");
		} else if (eventType == 2) {
			value.put("eventType", "BloodPressure");
			value.put("value1", physical.getBpValue1());
			value.put("value2", physical.getBpValue2());
			value.put("units", "mmHg");
		} else if (eventType == 3) {
			value.put("eventType", "Weight");
			value.put("value1", physical.getWeight());
			value.put("value2", "0");
			value.put("units", "lbs");
		}
		value.put("notes", physical.getNotes());
		value.put("isSynced", "0");
		value.put("isDeleted", "0");
		value.put("visitId", "null");
		// The display labels are converted back to yyyy-MM-dd HH:mm:ss, the form onCreate read,
		// while updatedAt is stamped in UTC.
		value.put("dateTime", DittoUtil.getFormattedDate("MM/dd/yyyy hh:mma", "yyyy-MM-dd HH:mm:ss",
				(btnDate.getText().toString() + " " + btnTime.getText() .toString()), null));
		value = DittoUtil.setTimeZone(value, "timeZone");
		value.put("updatedAt", DittoUtil.getFormattedDate(null, "yyyy-MM-dd HH:mm:ss", new Date(), "UTC"));

		// The WHERE clause matches both userID and id, so only that user's row with this id
		// changes; recordId is written but not matched.
		db.update("physical_user", value, "userID =? and id = ? ",
				new String[] { prefrence.getString("USERID", ""), id });

	}
}
