/*
 * Lets the user record an A1C percentage, a blood pressure pair and a weight, with notes, for a
 * chosen date and time, and stores each filled reading as its own row in the physical_user table.
 * On start, the newest stored reading of each type is loaded into that field's tag. Tapping a
 * field copies the tag into its text and opens a number picker whose labelled list is rebuilt on
 * each tap, and every picker change updates both the text and the tag. getFocus highlights the
 * active field group. On save, each field with text is checked against existing rows at the same
 * time, collected in addList and inserted by AddUserPhysical, which then starts a sync and closes
 * the screen.
 */
package com.torralio.ditto.physical;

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
import com.torralio.ditto.Event;
import com.torralio.ditto.R;
import com.torralio.ditto.RangeTimePickerDialog;
import com.torralio.ditto.helper.DBOpenHelper;
import com.torralio.ditto.helper.DittoUtil;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * All field clicks go through the single onClick below, which branches on the view id; several ids
 * share one branch, such as persymb opening the same A1C picker as txtPercent.
 */
@SuppressLint({ "ClickableViewAccessibility", "InflateParams" })
public class AddPhysical extends BaseActivity implements View.OnClickListener {

	// Each reading field keeps its value in two forms: the tag holds the value with its unit, such
	// as "7.5 %" or "120 mmHg", and is what the pickers look up, while the text holds the bare
	// number and is what save reads.
	private TextView txtAC;
	private TextView txtPercent;

	private TextView txtbp;
	private TextView EditTextBP1;
	private TextView EditTextBP2;
	private Button btnTime;
	private Button btnDate;
	// Save timestamp in yyyy-MM-dd HH:mm:ss form, built from the date and time buttons when save
	// is pressed.
	private String dateTime;
	private Typeface tf;

	private TextView slash;
	private TextView lbs;
	private TextView notes;
	private TextView mmHg;
	private LinearLayout notesLayout;

	// Shared helper for the save path; getRecentPhysical opens its own helper instead.
	DBOpenHelper dbOpenhelper;

	private TextView EditTextW;
	private TextView EditTextWg;
	private EditText textnotes;
	// Weight picker; numberPicker serves A1C, and numberPicker1 and numberPicker2 sit inside
	// bpPicker for the two blood pressure values. Each field tap hides the other pickers, so at
	// most one is shown.
	private NumberPicker WGnumberPicker;
	private NumberPicker numberPicker;
	private NumberPicker numberPicker1;
	private NumberPicker numberPicker2;
	private LinearLayout bpPicker;
	private LinearLayout linearLayout1;
	private TextView persymb;
	private TextView SystolicBP;
	private TextView DiastolicBP;
	// Readings gathered by one save press and handed to AddUserPhysical.
	private ArrayList<Physical> addList;
	// Holds the signed-in user's id under USERID; every query and insert reads an absent id as an
	// empty string.
	private SharedPreferences prefrence;
	private EasyTracker easyTracker = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_physical);
		// Reports a screen view named Physical to Google Analytics before the layout is wired up.
		easyTracker = EasyTracker.getInstance(this);
		easyTracker.set("&cd","Physical");
		easyTracker.send(MapBuilder.createAppView().build());

		getActionBar().setBackgroundDrawable(
				new ColorDrawable(getResources().getColor(R.color.btnColor)));
		// Keeps the keyboard hidden when the screen opens; only the notes box takes typed input.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		getActionBar().setDisplayShowHomeEnabled(false);
		getActionBar().setDisplayShowTitleEnabled(false);
		LayoutInflater mInflater = LayoutInflater.from(this);

		// The font must be loaded before FindViewById, which applies it to the looked-up views.
		tf = Typeface.createFromAsset(getAssets(),
				"fonts/MyriadPro-Regular.ttf");

		// Replaces the action bar with a custom layout carrying the title, Cancel and Save; Save
		// is a TextView but still reaches onClick through its R.id.btnSave id.
		View mCustomView = mInflater.inflate(R.layout.custom_actionbar, null);
		TextView mTitleTextView = (TextView) mCustomView
				.findViewById(R.id.textTitle);

		final TextView btnCancel = (TextView) mCustomView
				.findViewById(R.id.btnCancel);
		btnCancel.setTextColor(getResources().getColor(R.color.black));
		btnCancel.setTypeface(tf);
		final TextView btnSave = (TextView) mCustomView
				.findViewById(R.id.btnSave);
		btnSave.setTextColor(getResources().getColor(R.color.hint));
		btnSave.setTypeface(tf);

		mTitleTextView.setText("Physical");
		mTitleTextView.setTypeface(tf);
		getActionBar().setCustomView(mCustomView);
		getActionBar().setDisplayShowCustomEnabled(true);
		// Preferences must be ready before setPhysical, whose queries filter by the stored user
		// id.
		prefrence = getSharedPreferences("Ditto", MODE_PRIVATE);
		addList = new ArrayList<Physical>();
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Cancel closes this screen and opens the Event screen rather than simply
				// returning.
				finish();

				Intent intent = new Intent(AddPhysical.this, Event.class);
				startActivity(intent);
			}
		});
		/**
		 * Intilize View
		 */

		FindViewById();
		// Runs after FindViewById because it writes tags on the looked-up views.
		setPhysical();
		dbOpenhelper = new DBOpenHelper(this);
		btnDate.setOnClickListener(this);
		btnTime.setOnClickListener(this);
		txtAC.setOnClickListener(this);
		txtPercent.setOnClickListener(this);
		EditTextBP1.setOnClickListener(this);
		EditTextBP2.setOnClickListener(this);
		EditTextWg.setOnClickListener(this);
		btnSave.setOnClickListener(this);
		persymb.setOnClickListener(this);
		// Both buttons start at the current moment; their text is later parsed back by the date
		// dialog and by save, so these formats must stay MM/dd/yyyy and hh:mma.
		btnDate.setText(DittoUtil.getFormattedDate(null, "MM/dd/yyyy",
				new Date(), null));
		btnTime.setText(DittoUtil.getFormattedDate(null, "hh:mma", new Date(),
				null));
		textnotes.setOnClickListener(this);
		mmHg.setOnClickListener(this);
		lbs.setOnClickListener(this);
		textnotes.clearFocus();
		notes.setOnClickListener(this);

		// Touching the notes label highlights the notes group and moves focus to the text box;
		// returning false lets the click listener run as well.
		notes.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {
				getFocus(v.getId());
				textnotes.requestFocus();
				return false;
			}
		});

		// Touching the notes box closes every picker and highlights the notes group through the
		// box's own id.
		textnotes.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {
				getFocus(v.getId());
				WGnumberPicker.setVisibility(View.GONE);
				numberPicker.setVisibility(View.GONE);
				bpPicker.setVisibility(View.GONE);
				return false;
			}
		});

		textnotes.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				// The notes label acts as a placeholder: it is hidden on any text change and shown
				// again only when the box is empty, and the box is set to a fixed 200-pixel
				// height.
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

		// A touch on the background closes every picker and the keyboard; getFocus(0) matches no
		// field id, so every group returns to its plain colours.
		linearLayout1.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {
				WGnumberPicker.setVisibility(View.GONE);
				numberPicker.setVisibility(View.GONE);
				bpPicker.setVisibility(View.GONE);
				hideSoftKeyboard(AddPhysical.this);
				getFocus(0);
				return false;
			}
		});

	}

	// Analytics session tracking is paired: activityStart here and activityStop in onStop.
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
	
	// Seeds each field's tag from the newest stored reading of its type, in the same
	// value-plus-unit form the pickers use; the text is not set here but filled from the tag when
	// the field's picker opens. Weight falls back to 150 lbs when no weight row exists, while A1C
	// and blood pressure then keep no tag and their pickers start at 7.5 % and 120/80.
	private void setPhysical() {
		Physical physical = getRecentPhysical("A1C");
		if (physical.getAcValue() != null) {
			txtPercent.setTag(physical.getAcValue() + " %");
		}

		physical = getRecentPhysical("BloodPressure");

		// Blood pressure is seeded only when both values are present.
		if (physical.getBpValue1() != null && physical.getBpValue2() != null) {

			EditTextBP1.setTag(physical.getBpValue1() + " mmHg");
			EditTextBP2.setTag(physical.getBpValue2() + " mmHg");

		}
		physical = getRecentPhysical("Weight");
		if (physical.getWeight() != null) {
			EditTextWg.setTag(physical.getWeight() + " lbs");
		} else {
			EditTextWg.setTag(150 + " lbs");
		}
	}

	// Hides the keyboard through the window token of whichever view in the given activity
	// currently holds focus.
	public static void hideSoftKeyboard(Activity activity) {
		InputMethodManager inputMethodManager = (InputMethodManager) activity
				.getSystemService(Activity.INPUT_METHOD_SERVICE);
		// Nothing to hide when no view holds the focus
		if (activity.getCurrentFocus() == null) {
			return;
		}
		inputMethodManager.hideSoftInputFromWindow(activity.getCurrentFocus()
				.getWindowToken(), 0);
	}

	// Reads the newest row of one event type for the current user: ordering by id descending with
	// a limit of 1 returns at most one row. A1C fills the A1C value from value1, BloodPressure
	// fills both values from value1 and value2, and Weight fills the weight from value1. With no
	// row, or another type name, none of these are set, which setPhysical checks as null.
	private Physical getRecentPhysical(String eveneType) {
		Physical physical = new Physical();

		DBOpenHelper helper = new DBOpenHelper(AddPhysical.this);
		SQLiteDatabase db = helper.getWritableDatabase();

		String colums[] = { "id", "recordId",
				"eventType", "value1",
				"value2", "units",
				"notes", "dateTime",
				"isSynced", "isDeleted",
				"createdAt", "updatedAt"

		};

		Cursor c = db.query("physical_user", colums,
				"userID=? and " + "eventType" + "=?",
				new String[] { prefrence.getString("USERID", ""), eveneType },
				null, null, "id" + " DESC ", "1");

		// The cursor is closed on both branches before the helper itself is closed.
		if (c.getCount() > 0) {

			if (!c.isAfterLast()) {
				c.moveToFirst();
				while (!c.isAfterLast()) {

					c.getString(c.getColumnIndex("id"));
					c.getString(c.getColumnIndex("recordId"));
					c.getString(c.getColumnIndex("eventType"));

					if (eveneType.equals("A1C")) {

						physical.setAcValue(c.getString(c
								.getColumnIndex("value1")));
					}
					if (eveneType.equals("BloodPressure")) {
						physical.setBpValue1(c.getString(c
								.getColumnIndex("value1")));
						physical.setBpValue2(c.getString(c
								.getColumnIndex("value2")));

					}
					if (eveneType.equals("Weight")) {
						physical.setWeight(c.getString(c
								.getColumnIndex("value1")));

					}
					c.moveToNext();
				}
			}
			if (!c.isClosed()) {
				c.close();
				c = null;
			}
		} else {
			c.close();
		}
		helper.close();

		return physical;

	}

	// Looks up every view once and applies the shared font; slash and the pickers keep their
	// layout font.
	private void FindViewById() {
		btnDate = (Button) findViewById(R.id.btnDate);
		btnDate.setTextColor(getResources().getColor(R.color.hint));
		btnDate.setTypeface(tf);
		btnTime = (Button) findViewById(R.id.btnTime);
		btnTime.setTextColor(getResources().getColor(R.color.hint));
		btnTime.setTypeface(tf);
		txtAC = (TextView) findViewById(R.id.txtAC);
		txtAC.setTypeface(tf);
		txtPercent = (TextView) findViewById(R.id.txtPercent);
		txtPercent.setTypeface(tf);
		persymb = (TextView) findViewById(R.id.persymb);
		persymb.setTypeface(tf);
		txtbp = (TextView) findViewById(R.id.txtbp);
		txtbp.setTypeface(tf);
		EditTextBP1 = (TextView) findViewById(R.id.EditTextBP1);
		EditTextBP1.setTypeface(tf);
		EditTextBP2 = (TextView) findViewById(R.id.EditTextBP2);
		EditTextBP2.setTypeface(tf);
		mmHg = (TextView) findViewById(R.id.mmHg);
		mmHg.setTypeface(tf);

		EditTextW = (TextView) findViewById(R.id.EditTextW);
		EditTextW.setTypeface(tf);
		EditTextWg = (TextView) findViewById(R.id.EditTextWg);
		EditTextWg.setTypeface(tf);
		textnotes = (EditText) findViewById(R.id.textnotes);
		textnotes.setTypeface(tf);
		slash = (TextView) findViewById(R.id.slash);

		bpPicker = (LinearLayout) findViewById(R.id.bpPicker);

		SystolicBP = (TextView) findViewById(R.id.SystolicBP);
		SystolicBP.setTypeface(tf);
		DiastolicBP = (TextView) findViewById(R.id.DiastolicBP);
		DiastolicBP.setTypeface(tf);

		WGnumberPicker = (NumberPicker) findViewById(R.id.WGnumberPicker);
		numberPicker = (NumberPicker) findViewById(R.id.numberPicker);
		numberPicker1 = (NumberPicker) findViewById(R.id.numberPicker1);
		numberPicker2 = (NumberPicker) findViewById(R.id.numberPicker2);

		bpPicker = (LinearLayout) findViewById(R.id.bpPicker);
		linearLayout1 = (LinearLayout) findViewById(R.id.linearLayout1);

		lbs = (TextView) findViewById(R.id.lbs);
		lbs.setTypeface(tf);
		notes = (TextView) findViewById(R.id.notes);
		notes.setTypeface(tf);
		notesLayout = (LinearLayout) findViewById(R.id.notesLayout);
	}

	@Override
	public void onClick(View view) {

		if (view.getId() == R.id.btnDate) {
			DatePickerDialog.OnDateSetListener callBack = new DatePickerDialog.OnDateSetListener() {
				@Override
				public void onDateSet(DatePicker view, int year,
						int monthOfYear, int dayOfMonth) {
					// Writes the picked date back as MM/dd/yyyy with zero padding, adding one to
					// the zero-based month; month index 2 and day 5 give "03/05/" followed by the
					// four-digit year.
					btnDate.setText(new StringBuilder()
							.append(String.format("%02d", monthOfYear + 1))
							.append("/").append(String.format("%02d", dayOfMonth))
							.append("/").append(String.format("%04d", year)));
				}
			};
			// Seeds the dialog from the button's MM/dd/yyyy text: splitting on "/" yields month,
			// day and year in that order, and the month is lowered by one because DatePickerDialog
			// months start at 0.
			String date[] = btnDate.getText().toString().split("/");
			int year = Integer.parseInt(date[2]);
			int monthOfYear = Integer.parseInt(date[0]) - 1;
			int dayOfMonth = Integer.parseInt(date[1]);
			DatePickerDialog datePicker = new DatePickerDialog(this, callBack,
					year, monthOfYear, dayOfMonth);
			// Dates after the present moment cannot be picked.
			datePicker.getDatePicker().setMaxDate(new Date().getTime());
			datePicker.show();
		}
		if (view.getId() == R.id.btnTime) {
			Calendar mcurrentTime = Calendar.getInstance();

			// The dialog is seeded with the current clock time, not with the time shown on the
			// button.
			final int hour = mcurrentTime.get(Calendar.HOUR_OF_DAY);
			final int minute = mcurrentTime.get(Calendar.MINUTE);
			RangeTimePickerDialog mTimePicker;
			mTimePicker = new RangeTimePickerDialog(AddPhysical.this,
					new TimePickerDialog.OnTimeSetListener() {
						private String format;

						@Override
						public void onTimeSet(TimePicker timePicker,
								int selectedHour, int selectedMinute) {
							// Converts the 24-hour result to the hh:mma form the button uses: hour
							// 0 becomes 12 AM, 12 stays 12 PM, 13 to 23 lose 12 and take PM, and 1
							// to 11 stay AM; 15:05 is written as 03:05PM.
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
									.append(String.format("%02d", selectedMinute))
									.append(format));
						}
					}, hour, minute, false);

			mTimePicker.setTitle("Select Time");

			// Reduces the button's date and time to MM/dd/yyyy and compares it with today's date;
			// only when they match are the current hour and minute passed to setMax.
			String date = DittoUtil.getFormattedDate("MM/dd/yyyy hh:mma",
					"MM/dd/yyyy", btnDate.getText().toString() + " "
							+ btnTime.getText().toString(), null);
			String fdate = DittoUtil.getFormattedDate(null, "MM/dd/yyyy",
					new Date(), null);
			if (date.equals(fdate)) {
				mTimePicker.setMax(hour, minute);
			}
			mTimePicker.show();
		}

		if (view.getId() == R.id.txtPercent || view.getId() == R.id.persymb) {
			getFocus(R.id.txtPercent);
			numberPicker.setVisibility(view.VISIBLE);
			txtPercent.setVisibility(view.VISIBLE);
			persymb.setVisibility(view.VISIBLE);
			WGnumberPicker.setVisibility(view.GONE);
			bpPicker.setVisibility(view.GONE);

			// Builds the A1C list in tenths: the value is raised by 0.1 before each store, so
			// index 0 holds 2.0 % and index i holds 2.0 + 0.1 × i, putting 7.5 % at index 55.
			// BigDecimal rounding to one decimal with HALF_UP hides the drift that repeated double
			// addition builds up.
			String[] Array = new String[181];
			double num = 1.9;
			String addson = " %";
			double j = 0.0;
			while (num <= 20) {

				num = num + 0.1;
				Array[(int) j] = BigDecimal.valueOf(num)
						.setScale(1, RoundingMode.HALF_UP).toString()
						.concat(addson);
				j = j + 1;
			}


			// The index range is set before setValue so the looked-up index is taken against the
			// new range.
			numberPicker.setMaxValue(Array.length - 1);
			int valuePercent = -1;
			// The tag holds the full "x.y %" label and is matched against the list as is, while
			// the text gets the bare number; with no tag the picker starts at 7.5 %.
			if (txtPercent.getTag()!=null && txtPercent.getTag().toString().length() != 0) {
				 txtPercent.setText(txtPercent.getTag().toString().replace(" %",""));
				for (int i = 0; i < Array.length; i++) {
					 if (Array[i].equals(txtPercent.getTag().toString())) {
						 valuePercent = i;
						 break;
					}
				}				
				numberPicker.setValue(valuePercent);
			}else{
				for (int i = 0; i < Array.length; i++) {
					 if (Array[i].equals("7.5 %")) {
						 valuePercent = i;
						 break;
					}
				}				
				numberPicker.setValue(valuePercent);
			}
					
			// Blocking descendant focus keeps the picker's inner text box from taking focus and
			// raising the keyboard; the displayed strings replace the bare indices.
			numberPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
			numberPicker.setDisplayedValues(Array);
			numberPicker.setWrapSelectorWheel(true);

			numberPicker
					.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {

						public void onValueChange(NumberPicker picker,
								int oldVal, int newVal) {

							// Reads the index from the picker and stores both forms: the bare
							// number as text and the full label as the tag.
							String value = Array[numberPicker.getValue()]
									.replace(" %", "");
							txtPercent.setText(value);
							txtPercent.setTag(Array[numberPicker.getValue()]);

						}
					});
		}

		if (view.getId() == R.id.EditTextBP1
				|| view.getId() == R.id.EditTextBP2 || view.getId() == R.id.mmHg) {
			numberPicker.setVisibility(view.GONE);
			WGnumberPicker.setVisibility(view.GONE);
			getFocus(R.id.EditTextBP1);
			bpPicker.setVisibility(view.VISIBLE);
			slash.setVisibility(view.VISIBLE);
			EditTextBP2.setVisibility(view.VISIBLE);

			// Systolic list from 50 to 200 mmHg in steps of one, so index = value − 50; the
			// default 120 mmHg sits at index 70.
			String[] Array = new String[151];
			int num = 50;
			String addson = " mmHg";
			int j = 0;
			while (num <= 200) {

				Array[j] = Integer.toString(num).concat(addson);
				j++;
				num++;
			}
			numberPicker1.setMaxValue(Array.length - 1);

			int value =  -1;
			// String.equals against the Object tag matches when the tag holds the same label text,
			// which is how setPhysical and the listeners store it.
			if (EditTextBP1.getTag()!=null &&EditTextBP1.getTag().toString().length() != 0) {
				EditTextBP1.setText(EditTextBP1.getTag().toString().replace(" mmHg",""));
				for (int i = 0; i < Array.length; i++) {
					 if (Array[i].equals(EditTextBP1.getTag())) {
						 value = i;
						 break;
					}
				}				
				numberPicker1.setValue(value);
			}else{
				for (int i = 0; i < Array.length; i++) {
					 if (Array[i].equals("120 mmHg")) {
						 value = i;
						 break;
					}
				}				
				numberPicker1.setValue(value);
			}
			numberPicker1.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
			numberPicker1.setDisplayedValues(Array);
			numberPicker1.setWrapSelectorWheel(true);
			numberPicker1
					.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {

						public void onValueChange(NumberPicker picker,
								int oldVal, int newVal) {
							String value = Array[newVal].replace(" mmHg", "");							
							EditTextBP1.setText(value);
							EditTextBP1.setTag(Array[newVal]);
						}
					});

			// Diastolic list from 20 to 120 mmHg, index = value − 20; the default 80 mmHg sits at
			// index 60.
			String[] Array1 = new String[101];
			int j1 = 20;
			int num1 = 0;
			String addson1 = " mmHg";
			while (j1 <= 120) {
				Array1[num1] = Integer.toString(j1).concat(addson1);
				num1++;
				j1++;
			}
			numberPicker2.setMaxValue(Array1.length - 1);
			
			int value2 =  -1;
			if (EditTextBP2.getTag()!=null &&EditTextBP2.getTag().toString().length() != 0) {
				EditTextBP2.setText(EditTextBP2.getTag().toString().replace(" mmHg",""));
				for (int i = 0; i < Array1.length; i++) {
					 if (Array1[i].equals(EditTextBP2.getTag())) {
						 value2 = i;
						 break;
					}
				}
				numberPicker2.setValue(value2);	
			}else{
				for (int i = 0; i < Array1.length; i++) {
					 if (Array1[i].equals("80 mmHg")) {
						 value2 = i;
						 break;
					}
				}
				numberPicker2.setValue(value2);	
			}
			numberPicker2.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
			numberPicker2.setDisplayedValues(Array1);
			numberPicker2.setWrapSelectorWheel(true);
			numberPicker2
					.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
						public void onValueChange(NumberPicker picker,
								int oldVal, int newVal) {						
							String value = Array1[newVal].replace(" mmHg", "");
							EditTextBP2.setText(value);
							EditTextBP2.setTag(Array1[newVal]);
						}
					});
		}
		if (view.getId() == R.id.EditTextWg || view.getId() == R.id.lbs) {

			getFocus(R.id.EditTextWg);
			numberPicker.setVisibility(view.GONE);
			bpPicker.setVisibility(view.GONE);
			WGnumberPicker.setVisibility(view.VISIBLE);

			// The weight list covers 0 to 349 lbs with the index equal to the weight, so the tag
			// converts straight to an index: "150 lbs" stripped of non-digits gives 150. With no
			// tag the picker keeps its current value.
			String[] Array = new String[350];
			String addson = " lbs";
			for (int i = 0; i < 350; i++) {
				Array[i] = Integer.toString(i).concat(addson);
			}
			WGnumberPicker.setMaxValue(Array.length - 1);
			
			if (EditTextWg.getTag()!=null&&EditTextWg.getTag().toString().length() != 0) {
				EditTextWg.setText(EditTextWg.getTag().toString().replace(" lbs",""));				
				WGnumberPicker.setValue(Integer.parseInt(DittoUtil
						.stripNonDigits(EditTextWg.getTag().toString())));
			}
		
			WGnumberPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
			WGnumberPicker.setDisplayedValues(Array);
			WGnumberPicker.setWrapSelectorWheel(true);
			WGnumberPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
				public void onValueChange(NumberPicker picker, int oldVal,
						int newVal) {
					EditTextWg.setText("" + Array[newVal].replace(" lbs", ""));
					EditTextWg.setTag(Array[newVal]);
				}
			});

		}
		// The notes label is also clickable; it highlights the notes group and then moves focus to
		// the text box.
		if (view.getId() == R.id.notes) {

			getFocus(R.id.notes);
			
			textnotes.requestFocus();
		}
		if (view.getId() == R.id.btnSave) {

			// Entries left from an earlier, rejected save must not be inserted again
			addList.clear();
			SQLiteDatabase db = dbOpenhelper.getReadableDatabase();
			String physical_query;
			Cursor physical_cursor;
			// One timestamp, from the buttons' MM/dd/yyyy and hh:mma text, serves every duplicate
			// check below; AddUserPhysical rebuilds the same value for the insert.
			dateTime = DittoUtil.getFormattedDate("MM/dd/yyyy hh:mma",
					"yyyy-MM-dd HH:mm:ss", btnDate.getText().toString() + " "
							+ btnTime.getText().toString(), null);

			// A reading counts as entered when its text is non-empty; each entered reading first
			// looks for a row with the same user, timestamp, type and value.
			if (txtPercent.getText().toString().length() != 0) {
				Physical physical = new Physical();
				physical_query = "SELECT * FROM physical_user"
						+ " WHERE userId = ? AND dateTime = ? AND eventType = ? AND value1 = ? ";
				physical_cursor = db.rawQuery(
						physical_query,
						new String[] {
								prefrence.getString("USERID", ""),
								dateTime,
								"A1C",
								txtPercent.getText().toString() });
				// A duplicate shows a toast and leaves the whole save, so no reading from this
				// press is stored, including ones already added to addList.
				if (physical_cursor.getCount() > 0) {
					Toast.makeText(this,
							R.string.Physical_record_already_present,
							Toast.LENGTH_SHORT).show();
					physical_cursor.close();
					return;
				}
				physical_cursor.close();
				physical.setAcValue(txtPercent.getText().toString());
				// The values that do not belong to this reading are set to "0", which
				// AddUserPhysical treats as absent when choosing the row's event type.
				physical.setBpValue1("0");
				physical.setBpValue2("0");
				physical.setWeight("0");
				physical.setNotes(textnotes.getText().toString());
				addList.add(physical);

			}
			// Blood pressure needs both values, and its duplicate check matches both.
			if (EditTextBP1.getText().toString().length() != 0
					&& EditTextBP2.getText().toString().length() != 0) {
				Physical physical = new Physical();

				physical_query = "SELECT * FROM physical_user"
						+ " WHERE userId = ? AND dateTime = ? AND eventType = ? AND value1 = ? AND value2 = ?";
				physical_cursor = db
						.rawQuery(
								physical_query,
								new String[] {
										prefrence.getString("USERID", ""),
										dateTime,
										"BloodPressure",
										EditTextBP1
												.getText()
												.toString(),EditTextBP2
											.getText()
											.toString() });
				if (physical_cursor.getCount() > 0) {
					Toast.makeText(this,
							R.string.Physical_record_already_present,
							Toast.LENGTH_SHORT).show();
					physical_cursor.close();
					return;
				}
				physical_cursor.close();
				physical.setAcValue("0");
				physical.setBpValue1(EditTextBP1.getText().toString());
				physical.setBpValue2(EditTextBP2.getText().toString());
				physical.setWeight("0");
				physical.setNotes(textnotes.getText().toString());
				addList.add(physical);
			}
			if (EditTextWg.getText().toString().length() != 0) {
				Physical physical = new Physical();

				physical_query = "SELECT * from physical_user"
						+ " WHERE userId = ? AND dateTime = ? AND eventType = ? AND  value1 = ? ";
				physical_cursor = db.rawQuery(
						physical_query,
						new String[] {
								prefrence.getString("USERID", ""),
								dateTime,
								"Weight",
								EditTextWg.getText().toString() });
				if (physical_cursor.getCount() > 0) {
					Toast.makeText(this,
							R.string.Physical_record_already_present,
							Toast.LENGTH_SHORT).show();
					physical_cursor.close();
					return;
				}
				physical_cursor.close();
				physical.setAcValue("0");
				physical.setBpValue1("0");
				physical.setBpValue2("0");
				physical.setBpValue2(EditTextBP2.getText().toString());
				physical.setWeight(EditTextWg.getText().toString());
				physical.setNotes(textnotes.getText().toString());
				addList.add(physical);
			}
			// With nothing entered AddUserPhysical only shows a toast and the screen stays open;
			// the analytics event is sent in both cases.
			AddUserPhysical(addList);
			easyTracker.send(MapBuilder.createEvent(
					"Physical",
					"Physical_Manual",
					"Add_Physical",null)
				.build());
		}

	}

	// Highlights the field group whose id is passed, with the selected background and
	// border-coloured text, and gives every other group the plain background and hint-coloured
	// text. The txtPercent, EditTextBP1 and EditTextWg ids pick the A1C, blood pressure and weight
	// groups, and textnotes or notes pick the notes group; any other id, such as 0, resets every
	// group.
	private void getFocus(int id) {

		if (id == R.id.txtPercent) {
			txtPercent.setBackgroundColor(getResources().getColor(R.color.selectedtext));
			persymb.setBackgroundColor(getResources().getColor(R.color.selectedtext));
			txtPercent.setTextColor(getResources().getColor(R.color.border));
			persymb.setTextColor(getResources().getColor(R.color.border));
		} else {
			txtPercent.setBackgroundColor(getResources().getColor(R.color.btnColor));
			persymb.setBackgroundColor(getResources().getColor(R.color.btnColor));
			txtPercent.setTextColor(getResources().getColor(R.color.hint));
			persymb.setTextColor(getResources().getColor(R.color.hint));
		}

		if (id == R.id.EditTextBP1) {
			
			EditTextBP1.setBackgroundColor(getResources().getColor(R.color.selectedtext));
			slash.setBackgroundColor(getResources().getColor(R.color.selectedtext));
			EditTextBP2.setBackgroundColor(getResources().getColor(R.color.selectedtext));
			mmHg.setBackgroundColor(getResources().getColor(R.color.selectedtext));
			EditTextBP1.setTextColor(getResources().getColor(R.color.border));
			slash.setTextColor(getResources().getColor(R.color.border));
			EditTextBP2.setTextColor(getResources().getColor(R.color.border));
			mmHg.setTextColor(getResources().getColor(R.color.border));

		} else {
			EditTextBP1.setBackgroundColor(getResources().getColor(R.color.btnColor));
			slash.setBackgroundColor(getResources().getColor(R.color.btnColor));
			EditTextBP2.setBackgroundColor(getResources().getColor(R.color.btnColor));
			mmHg.setBackgroundColor(getResources().getColor(R.color.btnColor));
			EditTextBP1.setTextColor(getResources().getColor(R.color.hint));
			slash.setTextColor(getResources().getColor(R.color.hint));
			EditTextBP2.setTextColor(getResources().getColor(R.color.hint));
			mmHg.setTextColor(getResources().getColor(R.color.hint));
		}

		if (id == R.id.EditTextWg) {
			EditTextWg.setBackgroundColor(getResources().getColor(R.color.selectedtext));
			lbs.setBackgroundColor(getResources().getColor(R.color.selectedtext));
			EditTextWg.setTextColor(getResources().getColor(R.color.border));
			lbs.setTextColor(getResources().getColor(R.color.border));
		} else {
			EditTextWg.setBackgroundColor(getResources().getColor(R.color.btnColor));
			lbs.setBackgroundColor(getResources().getColor(R.color.btnColor));
			EditTextWg.setTextColor(getResources().getColor(R.color.hint));
			lbs.setTextColor(getResources().getColor(R.color.hint));
		}

		if (id == R.id.textnotes || id == R.id.notes) {
			textnotes.setBackgroundColor(getResources().getColor(R.color.selectedtext));
			notes.setBackgroundColor(getResources().getColor(R.color.selectedtext));
			notes.setTextColor(getResources().getColor(R.color.border));
			// The notes container swaps between two drawables loaded from layout resource ids.
			notesLayout.setBackground(getResources().getDrawable(R.layout.custom_press_btn));
		} else {
			textnotes.setBackgroundColor(getResources().getColor(R.color.btnColor));
			notes.setBackgroundColor(getResources().getColor(R.color.btnColor));
			notes.setTextColor(getResources().getColor(R.color.hint));
			notesLayout.setBackground(getResources().getDrawable(R.layout.custom_button));
			// Leaving the notes group drops focus from the text box and restores the placeholder
			// label when nothing was typed.
			textnotes.clearFocus();
			if (textnotes.getText().toString().length() == 0) {
				notes.setVisibility(View.VISIBLE);
			}
		}

	}

	// Inserts one physical_user row per gathered reading, then starts SyncPhysicalData with the
	// shared helper and closes the screen; an empty list only shows a toast. Each row's event type
	// comes from the first value that is not "0", checked in the order A1C, blood pressure,
	// weight, which is why each reading was built with its other values set to "0".
	private void AddUserPhysical(ArrayList<Physical> phy) {

		SQLiteDatabase db = dbOpenhelper.getWritableDatabase();
		// One ContentValues object is reused for every row; each pass overwrites the same keys
		// before its insert.
		ContentValues values = new ContentValues();

		if (!addList.isEmpty()) {
			for (Physical p : addList) {

				values.put("recordId", "0");
				values.put("userID", prefrence.getString(
						"USERID", ""));

				if (!p.getAcValue().equals("0")) {
					// For A1C the event type is the text of the txtAC label rather than a fixed
					// string.
					values.put("eventType", txtAC.getText()
							.toString());
					values.put("value1", p.getAcValue());
					values.put("value2", "0");
					values.put("units", "%");

				} else {
					if (!p.getBpValue1().equals("0")
							&& !p.getBpValue1().equals("0")) {
						values.put("eventType",
								"BloodPressure");
						values.put("value1", p.getBpValue1());
						values.put("value2", p.getBpValue2());
						values.put("units", "mmHg");

					} else if (!p.getWeight().equals("0")) {
						values.put("eventType", "Weight");
						values.put("value1", p.getWeight());
						values.put("value2", "0");
						values.put("units", "lbs");

					}
				}
				values.put("notes", p.getNotes());				
				values.put("isSynced", "0");
				values.put("isDeleted", "0");
				// The reading time is rebuilt from the buttons as yyyy-MM-dd HH:mm:ss, the same
				// value the duplicate checks used.
				values.put("dateTime",DittoUtil.getFormattedDate("MM/dd/yyyy hh:mma", "yyyy-MM-dd HH:mm:ss", btnDate.getText().toString() + " "+ btnTime.getText().toString(), null));
				// DittoUtil.setTimeZone receives the map and the key timeZone, and its result
				// replaces values.
				values=DittoUtil.setTimeZone(values,"timeZone");
				values.put("visitId", "null");
				// createdAt and updatedAt are formatted from the current moment with the UTC
				// argument, while dateTime comes from the chosen date and time.
				values.put("createdAt",
						DittoUtil.getFormattedDate(null,
								"yyyy-MM-dd HH:mm:ss", new Date(), "UTC"));
				values.put("updatedAt",
						DittoUtil.getFormattedDate(null,
								"yyyy-MM-dd HH:mm:ss", new Date(), "UTC"));

				db.insert("physical_user", null, values);

			}
			
			// A StrictMode policy detecting network and all other thread violations is installed
			// on this thread before the sync task is started.
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
			.detectNetwork().detectAll().build();		
			StrictMode.setThreadPolicy(policy);
			new SyncPhysicalData(dbOpenhelper).execute(this);		
			
			// The screen closes right after the sync task is started, without waiting for it.
			finish();
		} else {
			Toast.makeText(this, R.string.Insert_Value, Toast.LENGTH_SHORT).show();
		}
	}
}
