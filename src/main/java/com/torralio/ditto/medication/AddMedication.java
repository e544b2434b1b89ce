/*
 * Records a dose of up to three kinds of medicine (Insulin, Injectable, Oral) for the signed-in
 * user, each with a unit count, at a chosen date and time. The rows go into the local
 * medicine_user table, and a sync task starts afterwards. onCreate binds the views through
 * FindViewById. It then pre-fills each kind's name from the user's newest row through setMedicine
 * and getRecentMedicine. Finally it loads each kind's names from the medicine table with
 * getMedicine into a sorted array that backs that kind's NumberPicker. onClick drives the date and
 * time dialogs, shows one picker at a time, and on Save builds a list of non-duplicate entries
 * that AddUserMedication inserts. Several pieces of state are shared between these methods: the
 * name arrays, the medicine lists, the type field and the USERID preference that scopes every
 * query.
 */
package com.torralio.ditto.medication;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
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
import com.torralio.ditto.Event;
import com.torralio.ditto.R;
import com.torralio.ditto.RangeTimePickerDialog;
import com.torralio.ditto.helper.DBOpenHelper;
import com.torralio.ditto.helper.DittoUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * The action bar view is inflated with a null parent, and the touch listeners below return false
 * without calling performClick; these two suppressions cover those lint checks.
 */
@SuppressLint({ "InflateParams", "ClickableViewAccessibility" })
public class AddMedication extends BaseActivity implements OnClickListener {
    private Button btnCancel, btnSave;
    // Each picker lists the names of one kind; onClick and the background touch listener keep at
    // most one of them visible.
    private NumberPicker injectableNumPicker, insulinNumPicker, oralNumPicker;
    private Typeface tf;
    // Unit counts the user types per kind; a kind is saved only when its count field is non-empty.
    private EditText txtInsCount, txtInjCount, txtInoCount;
    // Image buttons that open the picker for their kind when onClick sees their id.
    private ImageButton txtInslilinList, txtInjectionList, txtOralList;
    // textins, textinj and textino show the chosen name. setMedicine also stores the last-used
    // name as their tag, and onCreate uses that tag to preselect the picker.
    private TextView textins, textinj, textino, ins, inj, ino,txtInslilin,txtInjection,txtOral;
    private EasyTracker easyTracker = null;
    private LinearLayout superLayout, layoutins, layoutinj, layoutino,layoutInsulin,layoutInjectable,layoutOral;
    // Sorted display names per kind. They stay null when the medicine table has no rows of that
    // kind, and onClick checks for null before opening a picker.
    private String[] myListIns, myListInj, myListOral;
    private Button btnDate, btnTime;
    DBOpenHelper dbOpenhelper;
    // Rows of the medicine table per kind, in query order. They are sorted in place with
    // Medication's own ordering on Save, before the picker value is used as an index into them.
    private List<Medication> medicineinsList, medicineinjList, medicineinoList;
    // Newest saved entry per kind from getRecentMedicine; onCreate reads their names to decide
    // whether to preselect a picker.
    private Medication medins, medinj, medino;
    // The "Ditto" preferences; the USERID string scopes every medicine_user query and insert.
    private SharedPreferences prefrence;
    // Which picker was opened last: 1 insulin, 2 injectable, 3 oral. Only the insulin value
    // listener checks it.
    private int type;
    NumberPicker numberPicker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_medication);
        // Reports a screen view named "Medication" to analytics as soon as the screen is created.
        easyTracker = EasyTracker.getInstance(this);
        easyTracker.set("&cd", "Medication");
        easyTracker.send(MapBuilder.createAppView().build());
        // Keeps the soft keyboard closed when the screen opens, even though the layout holds
        // EditText fields.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        getActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.btnColor)));
        getActionBar().setDisplayShowHomeEnabled(false);
        getActionBar().setDisplayShowTitleEnabled(false);
        getActionBar().setDisplayShowCustomEnabled(true);
        tf = Typeface.createFromAsset(getAssets(), "fonts/MyriadPro-Regular.ttf");
        // The custom action bar view holds the title, Save and Cancel. It is attached with
        // setCustomView only after its buttons get the font.
        View mCustomView = LayoutInflater.from(this).inflate(R.layout.custom_actionbar, null);
        TextView mTitleTextView = (TextView) mCustomView.findViewById(R.id.textTitle);
        btnSave = (Button) mCustomView.findViewById(R.id.btnSave);
        btnSave.setTypeface(tf);
        btnCancel = (Button) mCustomView.findViewById(R.id.btnCancel);
        btnCancel.setTypeface(tf);
        mTitleTextView.setText("Medication");
        mTitleTextView.setTypeface(tf);
        getActionBar().setCustomView(mCustomView);
        // The listener set here is replaced by the anonymous one below, so a Cancel tap finishes
        // this screen and opens Event.
        btnCancel.setOnClickListener(this);
        btnSave = (Button) mCustomView.findViewById(R.id.btnSave);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        prefrence = getSharedPreferences("Ditto", MODE_PRIVATE);
        // Must run before setMedicine and before any listener is attached, because both
        // dereference the view fields it assigns.
        FindViewById();
        // Runs before the name lists are built, so the tags it sets are ready for the preselection
        // loops further down.
        setMedicine();
        btnCancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                AddMedication.this.finish();
                startActivity(new Intent(AddMedication.this, Event.class));
            }
        });
        // The buttons default to now in "MM/dd/yyyy" and "hh:mma", for example "07:05PM". onClick
        // splits the date on "/" and Save parses both as "MM/dd/yyyy hh:mma", so these formats
        // must stay in step.
        btnDate.setText(DittoUtil.getFormattedDate(null, "MM/dd/yyyy", new Date(), null));
        btnTime.setText(DittoUtil.getFormattedDate(null, "hh:mma", new Date(), null));
        // Shared helper used by the Save branch of onClick and by AddUserMedication.
        dbOpenhelper = new DBOpenHelper(this);
        txtInslilinList.setOnClickListener(this);
        txtInjectionList.setOnClickListener(this);
        txtOralList.setOnClickListener(this);
        btnDate.setOnClickListener(this);
        btnTime.setOnClickListener(this);
        txtInsCount.setOnClickListener(this);
        txtInjCount.setOnClickListener(this);
        txtInoCount.setOnClickListener(this);
        btnSave.setOnClickListener(this);
        // Each touch listener returns false, so the touch still reaches the normal focus and click
        // handling after getFocus highlights the touched row.
        txtInsCount.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                getFocus(v.getId());
                return false;
            }
        });
        txtInjCount.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                getFocus(v.getId());
                return false;
            }
        });
        txtInoCount.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                getFocus(v.getId());
                return false;
            }
        });
        // The list buttons pass their own id constant, which getFocus matches to color only that
        // button.
        txtInslilinList.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                getFocus(R.id.txtInslilinList);
                return false;
            }
        });
        txtInjectionList.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                getFocus(R.id.txtInjectionList);
                return false;
            }
        });
        txtOralList.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                getFocus(R.id.txtOralList);
                return false;
            }
        });
        // Touching the background hides the keyboard and hides all three pickers. It also calls
        // getFocus with 0, which matches no view id, so every row returns to its normal colors.
        superLayout.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                hideSoftKeyboard(AddMedication.this);
                getFocus(0);
                injectableNumPicker.setVisibility(View.GONE);
                insulinNumPicker.setVisibility(View.GONE);
                oralNumPicker.setVisibility(View.GONE);
                return false;
            }
        });
        
        // The insulin names are copied out of the rows and sorted alphabetically. The picker range
        // is set to 0..length-1 so that each value is a direct index into myListIns; for example,
        // three names give values 0, 1 and 2.
        medicineinsList = getMedicine("Insulin");
        if (!medicineinsList.isEmpty()) {
            List<String> inslist = new ArrayList<String>();
            for (Medication medication : medicineinsList) {
                inslist.add(medication.getMedicineName());
            }
            myListIns = new String[inslist.size()];
            myListIns = inslist.toArray(myListIns);
            Arrays.sort(myListIns);
            insulinNumPicker.setMaxValue(myListIns.length-1);
            // Blocking descendant focus stops the picker's inner text field from taking focus and
            // opening the keyboard.
            insulinNumPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
            insulinNumPicker.setDisplayedValues(myListIns);
            // When setMedicine stored a recent name as the tag, the loop finds that name's
            // position in the sorted array and selects it.
            if (medins.getMedicineName() != null && textins.getTag() != null
                    && textins.getTag().toString().length() != 0) {
                int index = -1;
                for (int i = 0; i < myListIns.length; i++) {
                    if (myListIns[i].equals(textins.getTag().toString())) {
                        index = i;
                        break;
                    }
                }
                insulinNumPicker.setValue(index);
            }
        } else {
            // With no insulin rows, myListIns stays null and only this toast appears; the list
            // button then does nothing in onClick.
            Toast.makeText(AddMedication.this, R.string.please_wait, Toast.LENGTH_SHORT).show();
        }
        // Same build as for insulin. Wrap is turned on so that scrolling past the last name
        // returns to the first.
        medicineinjList = getMedicine("Injectable");
        if (!medicineinjList.isEmpty()) {
            List<String> injlist = new ArrayList<String>();
            for (Medication medication : medicineinjList) {
                injlist.add(medication.getMedicineName());
            }
            myListInj = new String[injlist.size()];
            myListInj = injlist.toArray(myListInj);
            Arrays.sort(myListInj);
            injectableNumPicker.setMaxValue(myListInj.length-1);
            injectableNumPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
            injectableNumPicker.setDisplayedValues(myListInj);
            injectableNumPicker.setWrapSelectorWheel(true);
            if (medinj.getMedicineName() != null && textinj.getTag() != null
                    && textinj.getTag().toString().length() != 0) {
                int index = -1;
                for (int i = 0; i < myListInj.length; i++) {
                    if (myListInj[i].equals(textinj.getTag().toString())) {
                        index = i;
                        break;
                    }
                }
                injectableNumPicker.setValue(index);
            }
        } else {
            Toast.makeText(AddMedication.this, R.string.please_wait, Toast.LENGTH_SHORT).show();
        }
        // Same build for oral names, which feed myListOral and oralNumPicker.
        medicineinoList = getMedicine("Oral");
        if (!medicineinoList.isEmpty()) {
            List<String> inolist = new ArrayList<String>();
            for (Medication medication : medicineinoList) {
                inolist.add(medication.getMedicineName());
            }
            myListOral = new String[inolist.size()];
            myListOral = inolist.toArray(myListOral);
            Arrays.sort(myListOral);
            oralNumPicker.setMaxValue(myListOral.length-1);
            oralNumPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
            oralNumPicker.setDisplayedValues(myListOral);
            oralNumPicker.setWrapSelectorWheel(true);
            if (medino.getMedicineName() != null && textino.getTag() != null
                    && textino.getTag().toString().length() != 0) {
                int index = -1;
                for (int i = 0; i < myListOral.length; i++) {
                    if (myListOral[i].equals(textino.getTag().toString())) {
                        index = i;
                        break;
                    }
                }
                oralNumPicker.setValue(index);
            }
        } else {
            Toast.makeText(AddMedication.this, R.string.please_wait, Toast.LENGTH_SHORT).show();
        }
    }
    
    @Override
    protected void onStart() {
        super.onStart();
        // Pairs with activityStop in onStop so analytics sees when this screen starts and stops.
        EasyTracker.getInstance(this).activityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EasyTracker.getInstance(this).activityStop(this);
    }
    
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Resets every row highlight, since getFocus with 0 matches no view.
        getFocus(0);
    }

    // For each kind, the newest saved entry is shown only when it has a name, a count and a
    // non-zero id. Its name becomes both the text and the tag that onCreate later looks up in the
    // sorted list.
    private void setMedicine() {
        medins = getRecentMedicine("Insulin");
        if (medins.getMedicineName() != null && medins.getMedicineCount() != null && medins.getId() != 0) {
            textins.setTag(medins.getMedicineName());
            textins.setText(medins.getMedicineName());
            // Sets the picker to the medicine id. onCreate overwrites this with the sorted index
            // when it finds the tag in the list.
            insulinNumPicker.setValue(medins.getId());
        }
        medinj = getRecentMedicine("Injectable");
        if (medinj.getMedicineName() != null && medinj.getMedicineCount() != null && medinj.getId() != 0) {
            textinj.setTag(medinj.getMedicineName());
            textinj.setText(medinj.getMedicineName());
            injectableNumPicker.setValue(medinj.getId());
        }
        medino = getRecentMedicine("Oral");
        if (medino.getMedicineName() != null && medino.getMedicineCount() != null && medino.getId() != 0) {
            textino.setTag(medino.getMedicineName());
            textino.setText(medino.getMedicineName());
            oralNumPicker.setValue(medino.getId());
        }
    }

    // Queries medicine_user for this user and kind ordered by id descending with limit "1", which
    // yields only the newest row. It then resolves that row's medicine name through
    // getMedicineById.
    private Medication getRecentMedicine(String type) {
        Medication medicine = new Medication();
        DBOpenHelper helper = new DBOpenHelper(this);
        SQLiteDatabase db = helper.getWritableDatabase();
        String coloumns[] = { "id", "recordId", "userID", "medicineId", "units", "type", "medicineTime", "isSynced",
                "isDeleted", "createdAt", "updatedAt" };
        Cursor cursor = db.query("medicine_user", coloumns, "userID=? and type=?", new String[] {
                prefrence.getString("USERID", ""), type }, null, null, "id DESC ", "1");
        // With no matching row, the Medication is returned as created. Its name is never set, so
        // setMedicine's checks skip that kind.
        if (cursor.getCount() > 0 && !cursor.isAfterLast()) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                String id = cursor.getString(cursor.getColumnIndex("id"));
                String recordId = cursor.getString(cursor.getColumnIndex("recordId"));
                String userID = cursor.getString(cursor.getColumnIndex("userID"));
                // The stored medicineId is parsed and used to look up the medicine row. The id and
                // name are then taken from that lookup, and the units come from this row as a
                // string.
                medicine.setId(Integer.parseInt(cursor.getString(cursor.getColumnIndex("medicineId"))));

                Medication med = getMedicineById("" + medicine.getId());
                medicine.setMedicineName(med.getMedicineName());
                medicine.setId(med.getId());
                medicine.setMedicineCount(cursor.getString(cursor.getColumnIndex("units")));
                cursor.moveToNext();
            }
            if (!cursor.isClosed()) {
                cursor.close();
            }
            return medicine;
        }
        return medicine;
    }

    // Static so that any activity can use it; it asks the input method service to hide the
    // keyboard for the window of the focused view.
    public static void hideSoftKeyboard(Activity activity) {
        InputMethodManager inputMethodManager = (InputMethodManager) activity
                .getSystemService(Activity.INPUT_METHOD_SERVICE);
        // Nothing to hide when no view holds the focus
        View currentFocus = activity.getCurrentFocus();
        if (currentFocus != null) {
            inputMethodManager.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
        }
    }

    // Binds every view field and applies the shared typeface. It relies on setContentView and tf
    // having been set first in onCreate.
    private void FindViewById() {

        txtInsCount = (EditText) findViewById(R.id.txtInsCount);
        txtInsCount.setTypeface(tf);
        txtInjCount = (EditText) findViewById(R.id.txtInjCount);
        txtInjCount.setTypeface(tf);
        txtInoCount = (EditText) findViewById(R.id.txtInoCount);
        txtInoCount.setTypeface(tf);
        textins = (TextView) findViewById(R.id.textins);
        textins.setTypeface(tf);
        textinj = (TextView) findViewById(R.id.textinj);
        textinj.setTypeface(tf);
        textino = (TextView) findViewById(R.id.textino);
        textino.setTypeface(tf);
        ins = (TextView) findViewById(R.id.ins);
        ins.setTypeface(tf);
        inj = (TextView) findViewById(R.id.inj);
        inj.setTypeface(tf);
        ino = (TextView) findViewById(R.id.ino);
        ino.setTypeface(tf);
        txtInslilin=(TextView)findViewById(R.id.txtInslilin);
        txtInslilin.setTypeface(tf);
        txtInjection=(TextView)findViewById(R.id.txtInjection);
        txtInjection.setTypeface(tf);
        txtOral=(TextView)findViewById(R.id.txtOral);
        txtOral.setTypeface(tf);
        txtInslilinList = (ImageButton) findViewById(R.id.txtInslilinList);
        txtInjectionList = (ImageButton) findViewById(R.id.txtInjectionList);
        txtOralList = (ImageButton) findViewById(R.id.txtOralList);
        btnDate = (Button) findViewById(R.id.btnDate);
        btnDate.setTypeface(tf);
        btnTime = (Button) findViewById(R.id.btnTime);
        btnTime.setTypeface(tf);
        superLayout = (LinearLayout) findViewById(R.id.superLayout);
        layoutins = (LinearLayout) findViewById(R.id.layoutins);
        layoutinj = (LinearLayout) findViewById(R.id.layoutinj);
        layoutino = (LinearLayout) findViewById(R.id.layoutino);
        injectableNumPicker = (NumberPicker) findViewById(R.id.injectableNumPicker);
        insulinNumPicker = (NumberPicker) findViewById(R.id.insulinNumPicker);
        oralNumPicker = (NumberPicker) findViewById(R.id.oralNumPicker);
        layoutInsulin=(LinearLayout)findViewById(R.id.layoutInsulin);
        layoutInjectable=(LinearLayout)findViewById(R.id.layoutInjectable);
        layoutOral=(LinearLayout)findViewById(R.id.layoutOral);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    // A single handler serves every registered view. It tests the view id in a row of independent
    // ifs, so at most one branch runs per tap.
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btnDate) {
            OnDateSetListener callBack = new OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                    // Rebuilds the date as "MM/dd/yyyy" with zero padding. The month is increased
                    // by one because the dialog reports months starting at 0.
                    btnDate.setText(new StringBuilder(String.format("%02d", (monthOfYear + 1))).append("/")
                            .append(String.format("%02d", dayOfMonth)).append("/").append(String.format("%04d", year))
                            .toString());
                }
            };
            // Seeds the dialog from the button text: "MM/dd/yyyy" splits into month, day and year,
            // and the month is reduced by one for the 0-based dialog.
            String date[] = btnDate.getText().toString().split("/");
            int year = Integer.parseInt(date[2]);
            int month = Integer.parseInt(date[0]) - 1;
            int day = Integer.parseInt(date[1]);
            DatePickerDialog datePicker = new DatePickerDialog(this, callBack, year, month, day);
            // Caps the calendar at the current moment, so no future date can be chosen.
            datePicker.getDatePicker().setMaxDate(new Date().getTime());
            datePicker.show();
        }
        if (view.getId() == R.id.btnTime) {
            // The time dialog always opens at the current time, not at the time shown on the
            // button.
            Calendar mcurrentTime = Calendar.getInstance();
            int hour = mcurrentTime.get(Calendar.HOUR_OF_DAY);
            int minute = mcurrentTime.get(Calendar.MINUTE);

            RangeTimePickerDialog mTimePicker;
            mTimePicker = new RangeTimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
                private String format;

                @Override
                public void onTimeSet(TimePicker timePicker, int hourOfDay, int selectedMinute) {
                    // Converts the 24-hour value to "hh:mma": 0 becomes 12AM, 12 stays 12PM, and
                    // 13–23 lose 12 and get PM. For example, 18:05 becomes "06:05PM".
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
                    btnTime.setText(new StringBuilder(String.format("%02d", hourOfDay)).append(":")
                            .append(String.format("%02d", selectedMinute)).append(format).toString());
                }
            }, hour, minute, false);

            // The last constructor argument false asks for a 12-hour dialog.
            mTimePicker.setTitle("Select Time");
            // Reduces the shown date and time to the date alone. When that date is today, setMax
            // limits the dialog to the current hour and minute, so no future time can be chosen.
            String date = DittoUtil.getFormattedDate("MM/dd/yyyy hh:mma", "MM/dd/yyyy", btnDate.getText().toString()
                    + " " + btnTime.getText().toString(), null);
            String fdate = DittoUtil.getFormattedDate(null, "MM/dd/yyyy", new Date(), null);
            if (date.equals(fdate))
                mTimePicker.setMax(hour, minute);
            mTimePicker.show();
        }
        // A list the medicine table has no entries for has nothing to pick from.
        if (view.getId() == R.id.txtInslilinList && myListIns != null) {
            hideSoftKeyboard(this);
            insulinNumPicker.setVisibility(View.VISIBLE);
            injectableNumPicker.setVisibility(View.GONE);
            oralNumPicker.setVisibility(View.GONE);
            // Marks insulin as the open picker before its listener is attached; that listener only
            // updates the name while type is 1.
            type = 1;
            // Shows the picker's current name straight away, so the text matches the picker even
            // if the user never scrolls.
            textins.setText("" + myListIns[insulinNumPicker.getValue()]);
            // A fresh listener is attached on every open, replacing the previous one.
            insulinNumPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                @Override
                public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                    if (type == 1)
                        textins.setText("" + myListIns[newVal]);
                }
            });
        }
        if (view.getId() == R.id.txtInjectionList && myListInj != null) {
            hideSoftKeyboard(this);
            injectableNumPicker.setVisibility(View.VISIBLE);
            insulinNumPicker.setVisibility(View.GONE);
            oralNumPicker.setVisibility(View.GONE);
            // Marks the injectable picker as open. Its listener below does not check type and
            // always updates textinj.
            type = 2;
            textinj.setText("" + myListInj[injectableNumPicker.getValue()]);
            injectableNumPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                @Override
                public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                    textinj.setText("" + myListInj[newVal]);
                }
            });

        }
        // The oral branch shows its picker, hides the other two, and mirrors the selected name
        // into textino.
        if (view.getId() == R.id.txtOralList && myListOral != null) {
            hideSoftKeyboard(this);
            oralNumPicker.setVisibility(View.VISIBLE);
            insulinNumPicker.setVisibility(View.GONE);
            injectableNumPicker.setVisibility(View.GONE);
            type = 3;
            textino.setText("" + myListOral[oralNumPicker.getValue()]);
            oralNumPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                @Override
                public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                    textino.setText("" + myListOral[newVal]);
                }
            });
        }
        // Tapping a count field clears it and hides every picker so that the keyboard and pickers
        // do not overlap.
        if (view.getId() == R.id.txtInsCount) {
            txtInsCount.setText("");
            txtInsCount.setCursorVisible(true);
            injectableNumPicker.setVisibility(View.GONE);
            insulinNumPicker.setVisibility(View.GONE);
            oralNumPicker.setVisibility(View.GONE);
            txtInoCount.setCursorVisible(true);
        }
        if (view.getId() == R.id.txtInjCount) {
            txtInjCount.setText("");
            txtInjCount.setCursorVisible(true);
            injectableNumPicker.setVisibility(View.GONE);
            insulinNumPicker.setVisibility(View.GONE);
            oralNumPicker.setVisibility(View.GONE);
            txtInjCount.setCursorVisible(true);
        }
        if (view.getId() == R.id.txtInoCount) {
            txtInoCount.setText("");
            txtInoCount.setCursorVisible(true);
            injectableNumPicker.setVisibility(View.GONE);
            insulinNumPicker.setVisibility(View.GONE);
            oralNumPicker.setVisibility(View.GONE);
            txtInoCount.setCursorVisible(true);
        }
        // Save gathers one entry per kind that has both a count and a name. Each entry is checked
        // against existing rows, and only if at least one remains is the batch inserted.
        if (view.getId() == R.id.btnSave) {
            // The button values are converted from "MM/dd/yyyy hh:mma" to "yyyy-MM-dd HH:mm:ss",
            // so "06:05PM" becomes "18:05:00". The duplicate queries compare against this stored
            // form.
            String datetime = DittoUtil.getFormattedDate("MM/dd/yyyy hh:mma", "yyyy-MM-dd HH:mm:ss", btnDate.getText()
                    .toString() + " " + btnTime.getText().toString(), null);
            ArrayList<Medication> saveList = new ArrayList<Medication>();
            // When the count or the name is empty, this kind is skipped silently and the other
            // kinds are still considered.
            if (txtInsCount.getText().toString().length() == 0 || textins.getText().toString().length() == 0) {
            } else {
                if (textins.getText().toString().length() != 0) {
                    // The rows are sorted before the picker value is used to pick one, so the
                    // chosen row depends on Medication's ordering matching the alphabetical name
                    // array.
                    Collections.sort(medicineinsList);
                    Medication medicationIns = medicineinsList.get(insulinNumPicker.getValue());
                    medicationIns.setMedicineCount(txtInsCount.getText().toString());
                    SQLiteDatabase db = dbOpenhelper.getReadableDatabase();
                    medicationIns.setMedicineType("Insulin");
                    // A row counts as a duplicate only when user, time, medicine id, units and
                    // isDeleted "0" all match. A different unit count at the same time is
                    // therefore stored as a new row.
                    String medication_query = "SELECT * FROM medicine_user WHERE userID = ? AND medicineTime = ? AND medicineId = ? AND units = ? AND isDeleted = ?";
                    Cursor medication_cursor = db.rawQuery(medication_query, new String[] {
                            prefrence.getString("USERID", ""), datetime, String.valueOf(medicationIns.getId()),
                            txtInsCount.getText().toString(), "0" });
                    // A duplicate shows a toast and leaves only this kind out; any other kinds
                    // still go into saveList.
                    if (medication_cursor.getCount() > 0) {
                        Toast.makeText(AddMedication.this, R.string.medication_record_already_present,
                                Toast.LENGTH_SHORT).show();
                    } else {
                        saveList.add(medicationIns);
                    }
                    medication_cursor.close();
                } else {
                    Toast.makeText(AddMedication.this, R.string.Please_select_medicine_name, Toast.LENGTH_SHORT)
                            .show();
                    return;
                }
            }
            // Same checks and duplicate query for the injectable kind, using its own picker and
            // count field.
            if (txtInjCount.getText().toString().length() == 0 || textinj.getText().toString().length() == 0) {
            } else {
                if (textinj.getText().toString().length() != 0) {
                    Collections.sort(medicineinjList);
                    Medication medicationInj = medicineinjList.get(injectableNumPicker.getValue());
                    medicationInj.setMedicineCount(txtInjCount.getText().toString());
                    medicationInj.setMedicineType("Injectable");
                    SQLiteDatabase db = dbOpenhelper.getWritableDatabase();
                    String medication_query = "SELECT * FROM medicine_user WHERE userId = ? AND medicineTime = ? AND medicineId = ? AND units = ? AND isDeleted = ? ";
                    Cursor medication_cursor = db.rawQuery(medication_query, new String[] {
                            prefrence.getString("USERID", ""), datetime, String.valueOf(medicationInj.getId()),
                            txtInjCount.getText().toString(), "0" });
                    if (medication_cursor.getCount() > 0) {
                        Toast.makeText(AddMedication.this, R.string.medication_record_already_present,
                                Toast.LENGTH_SHORT).show();
                    } else {
                        saveList.add(medicationInj);
                    }
                    medication_cursor.close();
                } else {
                    Toast.makeText(AddMedication.this, R.string.Please_select_medicine_name, Toast.LENGTH_SHORT)
                            .show();
                    return;
                }
            }
            // Same checks and duplicate query for the oral kind.
            if (txtInoCount.getText().toString().length() == 0 || textino.getText().toString().length() == 0) {
            } else {
                if (textino.getText().toString().length() != 0) {

                    Collections.sort(medicineinoList);
                    Medication medicationIno = medicineinoList.get(oralNumPicker.getValue());
                    medicationIno.setMedicineCount(txtInoCount.getText().toString());
                    medicationIno.setMedicineType("Oral");
                    SQLiteDatabase db = dbOpenhelper.getWritableDatabase();
                    String medication_query = "SELECT * FROM medicine_user WHERE userId = ? AND medicineTime = ? AND medicineId = ? AND units = ? AND isDeleted = ?";
                    Cursor medication_cursor = db.rawQuery(medication_query, new String[] {
                            prefrence.getString("USERID", ""), datetime, String.valueOf(medicationIno.getId()),
                            txtInoCount.getText().toString(), "0" });
                    if (medication_cursor.getCount() > 0) {
                        Toast.makeText(AddMedication.this, R.string.medication_record_already_present,
                                Toast.LENGTH_SHORT).show();
                    } else {
                        saveList.add(medicationIno);
                    }
                    medication_cursor.close();
                } else {
                    Toast.makeText(AddMedication.this, R.string.Please_select_medicine_name, Toast.LENGTH_SHORT)
                            .show();
                    return;
                }
            }
            // If every kind was empty or a duplicate, nothing is written and the user is asked to
            // enter a value.
            if (!saveList.isEmpty()) {
                AddUserMedication(saveList);
                easyTracker.send(MapBuilder.createEvent("Medication", "Medication_Manual", "Add_Medication", null).build());
            } else {
                Toast.makeText(this, R.string.Please_Insert_Value, Toast.LENGTH_SHORT).show();
            }
        }
    }

    // Inserts each collected entry into medicine_user for the current user, then closes the screen
    // and starts a sync task.
    private void AddUserMedication(ArrayList<Medication> saveList) {
        SQLiteDatabase db = dbOpenhelper.getWritableDatabase();
        for (Medication medication : saveList) {
            ContentValues values = new ContentValues();
            values.put("userID", prefrence.getString("USERID", ""));
            // An id of 0 only shows a toast, and in that case medicineId is left out of the values
            // for this row.
            if (medication.getId() != 0) {
                values.put("medicineId", medication.getId());
            } else {
                Toast.makeText(AddMedication.this, R.string.Please_select_medicine_name, Toast.LENGTH_SHORT).show();
            }
            // The count must parse as an integer. An empty or zero count returns at once, which
            // skips finish and the sync, while rows inserted earlier in the loop stay in the
            // table.
            if (medication.getMedicineCount().length() == 0
                    || (Integer.parseInt(medication.getMedicineCount().toString()) == 0)) {
                Toast.makeText(this, R.string.Please_Insert_Value, Toast.LENGTH_SHORT).show();
                return;
            }
            values.put("units", medication.getMedicineCount());
            values.put("type", medication.getMedicineType());
            // The stored time is recomputed from the buttons for each row in the same "yyyy-MM-dd
            // HH:mm:ss" form that the duplicate check used.
            String datetime = DittoUtil.getFormattedDate("MM/dd/yyyy hh:mma", "yyyy-MM-dd HH:mm:ss", btnDate.getText()
                    .toString() + " " + btnTime.getText().toString(), null);
            values.put("medicineTime", datetime);
            // recordId "0", isSynced "0" and isDeleted "0" mark the row as a local entry that the
            // sync task has not yet processed.
            values.put("recordId", "0");
            values.put("isSynced", "0");
            values.put("isDeleted", "0");
            // The device time zone is stored alongside the local medicineTime, while createdAt and
            // updatedAt are written in UTC.
            values.put("timeZone", DittoUtil.getTimeZone());
            values.put("createdAt", DittoUtil.getFormattedDate(null, "yyyy-MM-dd HH:mm:ss", new Date(), "UTC"));
            values.put("updatedAt", DittoUtil.getFormattedDate(null, "yyyy-MM-dd HH:mm:ss", new Date(), "UTC"));
            db.insert("medicine_user", null, values);
        }
        // finish only schedules the screen to close; the rest of this method still runs.
        finish();

        // Installs a thread policy on the calling thread that detects every kind of violation,
        // including network use.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().detectNetwork().detectAll()
                .build();
        StrictMode.setThreadPolicy(policy);
        // The sync task gets the same database helper and is started with this activity as its
        // parameter.
        SyncMedicationData syncData = new SyncMedicationData(dbOpenhelper);
        syncData.execute(this);

        finish();
    }

    // Returns every medicine row of the given type as Medication objects with id, name and type,
    // in whatever order the query yields, since no ordering is requested.
    private ArrayList<Medication> getMedicine(String type) {
        ArrayList<Medication> medlist = new ArrayList<Medication>();
        DBOpenHelper helper = new DBOpenHelper(this);
        SQLiteDatabase db = helper.getReadableDatabase();
        String coloumns[] = { "id", "recordId", "name", "isDeleted", "type" };
        Cursor cursor = db.query("medicine", coloumns, "type=?", new String[] { type }, null, null, null, null);
        // For an empty result the cursor reports isAfterLast at once, so an empty list is returned
        // and onCreate shows its toast.
        if (!cursor.isAfterLast()) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                Medication medicine = new Medication();
                medicine.setId(Integer.parseInt(cursor.getString(cursor.getColumnIndex("id"))));
                medicine.setMedicineName(cursor.getString(cursor.getColumnIndex("name")));
                medicine.setMedicineType(cursor.getString(cursor.getColumnIndex("type")));
                medlist.add(medicine);
                System.out.println("cursor counts :" + cursor.getCount());
                cursor.moveToNext();
            }
            cursor.close();
            return medlist;
        }
        return medlist;
    }

    // Looks up medicine rows by id. If several match, the last one read fills the object; with no
    // match, the new Medication is returned without any setter having been called.
    private Medication getMedicineById(String id) {
        DBOpenHelper helper = new DBOpenHelper(this);
        SQLiteDatabase db = helper.getReadableDatabase();
        String coloumns[] = { "id", "recordId", "name", "isDeleted", "type" };
        Cursor cursor = db.query("medicine", coloumns, "id=?", new String[] { "" + id }, null, null, null, null);
        Medication medicine = new Medication();
        if (!cursor.isAfterLast()) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                medicine.setId(Integer.parseInt(cursor.getString(cursor.getColumnIndex("id"))));
                medicine.setMedicineName(cursor.getString(cursor.getColumnIndex("name")));
                medicine.setMedicineType(cursor.getString(cursor.getColumnIndex("type")));
                cursor.moveToNext();
            }
            if (!cursor.isClosed()) {
                cursor.close();
            }
            return medicine;
        }
        return medicine;
    }

    // Highlights the row or list button whose id is passed and resets all the others. For example,
    // R.id.txtInjCount gives the injectable row the pressed background and border color, returns
    // the insulin and oral rows to hint and gray, and sets all three list buttons to btnColor.
    private void getFocus(int id) {
        if (id == R.id.txtInsCount) {
            layoutins.setBackgroundResource(R.layout.custom_press_btn);
            txtInsCount.setTextColor(getResources().getColor(R.color.border));
            textins.setTextColor(getResources().getColor(R.color.border));
            ins.setTextColor(getResources().getColor(R.color.border));
            
        } else {
            txtInsCount.setTextColor(getResources().getColor(R.color.hint));
            layoutins.setBackgroundResource(R.layout.custom_button);
            textins.setTextColor(getResources().getColor(R.color.txtgray));
            ins.setTextColor(getResources().getColor(R.color.hint));
        }
        if (id == R.id.txtInjCount) {
            layoutinj.setBackgroundResource(R.layout.custom_press_btn);
            txtInjCount.setTextColor(getResources().getColor(R.color.border));
            textinj.setTextColor(getResources().getColor(R.color.border));
            inj.setTextColor(getResources().getColor(R.color.border));
        } else {
            txtInjCount.setTextColor(getResources().getColor(R.color.hint));
            layoutinj.setBackgroundResource(R.layout.custom_button);
            textinj.setTextColor(getResources().getColor(R.color.txtgray));
            inj.setTextColor(getResources().getColor(R.color.hint));
        }
        if (id == R.id.txtInoCount) {
            layoutino.setBackgroundResource(R.layout.custom_press_btn);
            txtInoCount.setTextColor(getResources().getColor(R.color.border));
            textino.setTextColor(getResources().getColor(R.color.border));
            ino.setTextColor(getResources().getColor(R.color.border));
        } else {
            txtInoCount.setTextColor(getResources().getColor(R.color.hint));
            layoutino.setBackgroundResource(R.layout.custom_button);
            textino.setTextColor(getResources().getColor(R.color.txtgray));
            ino.setTextColor(getResources().getColor(R.color.hint));
        }
        // The list buttons are handled independently of the count rows, so tapping a list button
        // resets every count row to its normal colors.
        if (id == R.id.txtInslilinList) {
            txtInslilinList.setBackgroundColor(getResources().getColor(R.color.selectedtext));
        } else {
            txtInslilinList.setBackgroundColor(getResources().getColor(R.color.btnColor));
        }
        if (id == R.id.txtInjectionList) {
            txtInjectionList.setBackgroundColor(getResources().getColor(R.color.selectedtext));
        } else {
            txtInjectionList.setBackgroundColor(getResources().getColor(R.color.btnColor));
        }
        if (id == R.id.txtOralList) {
            txtOralList.setBackgroundColor(getResources().getColor(R.color.selectedtext));
        } else {
            txtOralList.setBackgroundColor(getResources().getColor(R.color.btnColor));
        }
    }
}
