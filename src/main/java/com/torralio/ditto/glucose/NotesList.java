/*
 * Shows seven fixed note titles as a tappable list and lets the user pick a date and a time
 * through dialogs, then returns the picks to the caller. The caller must pass a "bundle" extra
 * holding "DATETIME" in yyyy-MM-dd HH:mm:ss form, plus an optional "ARRAY_LIST" of titles to
 * preselect. The state shared across the class is each Notes selected flag together with
 * selectedList. setSelectedNotes fills both before the adapter exists, and the row tap handler
 * keeps them in step afterwards. Done sends back the selected titles and a rebuilt datetime with
 * RESULT_OK.
 */
package com.torralio.ditto.glucose;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.torralio.ditto.R;
import com.torralio.ditto.helper.DittoUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

@SuppressLint("InflateParams")
public class NotesList extends Activity implements View.OnClickListener {
    private Button btnDate;
    private Button btnTime;
    /**
     * Holds the notes currently picked, in the order they were picked; Done reads its titles in
     * this order.
     */
    ArrayList<Notes> selectedList = new ArrayList<Notes>();
    private Typeface tf;
    public ListView listAddNotes;
    private ArrayList<Notes> arrNotesList;
    private ArrayAdapter<Notes> adapter;
    ArrayList<Integer> showselectedList = new ArrayList<Integer>();

    @SuppressLint("InflateParams")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notes_list);
        getActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.btnColor)));
        getActionBar().setDisplayShowHomeEnabled(false);
        getActionBar().setDisplayShowTitleEnabled(false);
        LayoutInflater mInflater = LayoutInflater.from(this);
        View mCustomView = mInflater.inflate(R.layout.custom_actionbar, null);
        tf = Typeface.createFromAsset(getAssets(), "fonts/MyriadPro-Regular.ttf");
        TextView mTitleTextView = (TextView) mCustomView.findViewById(R.id.textTitle);
        TextView btnSave = (TextView) mCustomView.findViewById(R.id.btnSave);
        TextView btnCancel = (TextView) mCustomView.findViewById(R.id.btnCancel);
        mTitleTextView.setText("Glucose");
        mTitleTextView.setTypeface(tf);
        mTitleTextView.setTextColor(getResources().getColor(R.color.black));
        btnSave.setText("Done");
        btnSave.setTypeface(tf);
        btnCancel.setText("Cancel");
        Intent intent = getIntent();
        getActionBar().setCustomView(mCustomView);
        getActionBar().setDisplayShowCustomEnabled(true);
        listAddNotes = (ListView) findViewById(R.id.listAddNotes);
        listAddNotes.setDivider(new ColorDrawable(getResources().getColor(R.color.border)));
        listAddNotes.setDividerHeight(2);
        btnDate = (Button) findViewById(R.id.btnDate);
        btnDate.setTextColor(getResources().getColor(R.color.hint));
        btnTime = (Button) findViewById(R.id.btnTime);
        btnTime.setTextColor(getResources().getColor(R.color.hint));
        btnDate.setOnClickListener(this);
        btnTime.setOnClickListener(this);
        btnSave.setOnClickListener(this);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // getBundleExtra gives null when the caller omits "bundle", and the next line would then
        // throw, so launching this activity without that extra fails.
        Bundle b = intent.getBundleExtra("bundle");
        String[] preselectedlist = b.getStringArray("ARRAY_LIST");
        String dateTime = b.getString("DATETIME");
        // The two button labels use MM/dd/yyyy and hh:mma because onClick parses exactly these
        // formats back, both for the dialogs and for the result. Changing one side alone breaks
        // the parsing.
        btnDate.setText(DittoUtil.getFormattedDate("yyyy-MM-dd HH:mm:ss", "MM/dd/yyyy", dateTime, null));
        btnTime.setText(DittoUtil.getFormattedDate("yyyy-MM-dd HH:mm:ss", "hh:mma", dateTime, null));
        System.out.println(preselectedlist);
        arrNotesList = new ArrayList<Notes>();
        Notes note = new Notes("Illness");
        arrNotesList.add(note);
        note = new Notes("Hypo");
        arrNotesList.add(note);
        note = new Notes("Hyper");
        arrNotesList.add(note);
        note = new Notes("Happy");
        arrNotesList.add(note);
        note = new Notes("Menses");
        arrNotesList.add(note);
        note = new Notes("Sad");
        arrNotesList.add(note);
        note = new Notes("Tired");
        arrNotesList.add(note);
        // Flags preselected notes before the adapter is built so the first getView already paints
        // them as selected.
        if (preselectedlist != null) {
            arrNotesList = setSelectedNotes(preselectedlist);
        }

        adapter = new NotesAdapter(this, R.layout.list_item, arrNotesList, preselectedlist);
        // Row highlighting comes from each Notes flag, which the title tap handler sets, rather
        // than from the ListView's checked items.
        listAddNotes.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        listAddNotes.setAdapter(adapter);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btnDate) {
            DatePickerDialog.OnDateSetListener callBack = new DatePickerDialog.OnDateSetListener() {
                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                    btnDate.setText(new StringBuilder().append(String.format("%02d", (monthOfYear + 1))).append("/")
                            .append(String.format("%02d", dayOfMonth)).append("/").append(String.format("%04d", year)));
                }
            };
            // Reads the date back from the MM/dd/yyyy label. The month is reduced by 1 because
            // DatePickerDialog months start at 0, and the callback adds 1 again when it writes the
            // label.
            String[] date = btnDate.getText().toString().split("/");
            int year = Integer.parseInt(date[2]);
            int month = Integer.parseInt(date[0]) - 1;
            int day = Integer.parseInt(date[1]);

            DatePickerDialog datePicker = new DatePickerDialog(this, callBack, year, month, day);

            // Capping the picker at the current moment keeps future dates from being chosen.
            datePicker.getDatePicker().setMaxDate(new Date().getTime());
            datePicker.show();
        }
        if (view.getId() == R.id.btnTime) {
            TimePickerDialog.OnTimeSetListener callBack = new TimePickerDialog.OnTimeSetListener() {
                private String format;

                public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                    // Converts the dialog's 24-hour value into the hh:mma label: 0 becomes 12AM,
                    // 12 stays 12PM, and 15:07 becomes "03:07PM".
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
                    btnTime.setText(new StringBuilder().append(String.format("%02d", hourOfDay)).append(":")
                            .append(String.format("%02d", minute)).append(format));
                }
            };
            // Turns the label back into 24-hour form for the dialog's starting values; for
            // example, "03:07PM" becomes "15:07", which splits into 15 and 7. The final false
            // argument keeps the dialog in 12-hour mode.
            String[] time = DittoUtil.getFormattedDate("hh:mma", "HH:mm", btnTime.getText().toString(), null).split(":");
            TimePickerDialog timePicker = new TimePickerDialog(this, callBack, Integer.parseInt(time[0]), Integer.parseInt(time[1]), false);
            timePicker.show();
        }

        if (view.getId() == R.id.btnSave) {
            ArrayList<String> selectList = new ArrayList<String>();
            // Marks each picked note and collects its title. An empty selection still returns an
            // empty list.
            for (int i = 0; i < selectedList.size(); i++) {
                Notes note = (Notes) selectedList.get(i);
                note.setSelected(true);
                selectList.add(note.getTitle());
            }
            Bundle b = new Bundle();
            // The result key is "URL_ARRAY_LIST", not the "ARRAY_LIST" key read on entry, so the
            // caller must read this name.
            b.putStringArrayList("URL_ARRAY_LIST", selectList);
            // Joins the two labels with a space and reformats them to the caller's format; for
            // example, a time label of "03:07PM" ends up as 15:07:00.
            b.putString("DATETIME", DittoUtil.getFormattedDate("MM/dd/yyyy hh:mma", "yyyy-MM-dd HH:mm:ss", new StringBuilder(btnDate.getText().toString()).append(" ").append(btnTime.getText().toString()).toString(),
                    null));

            // The intent only carries the result back; setResult delivers it to whichever activity
            // started this one for a result.
            Intent intent = new Intent(this, AddGlucose.class);
            intent.putExtras(b);
            setResult(RESULT_OK, intent);

            finish();
        }
    }

    /**
     * Compares every list title against every preselected title with a case-sensitive equals.
     * Titles not in the list are ignored. A title given twice is added to selectedList twice,
     * because the inner loop does not stop at the first match.
     */
    private ArrayList<Notes> setSelectedNotes(String[] preselectedlist) {
        Notes note;
        int preNotes = preselectedlist.length;
        int listLen = arrNotesList.size();
        for (int i = 0; i < listLen; i++) {
            for (int j = 0; j < preNotes; j++) {
                note = (Notes) arrNotesList.get(i);
                if (note.getTitle().equals(preselectedlist[j])) {
                    note.setSelected(true);
                    selectedList.add(note);
                }
            }
        }
        return arrNotesList;
    }

    class NotesAdapter extends ArrayAdapter<Notes> {
        Context context;
        ArrayList<Notes> list;
        String[] preList;
        ViewHolder holder;

        public NotesAdapter(Activity context, int textViewResourceId, ArrayList<Notes> arrNotesList, String[] preselectedlist) {
            // The base ArrayAdapter gets no items here. That is why getCount and getView must read
            // from list instead of from the superclass.
            super(context, textViewResourceId);
            this.context = context;
            this.list = arrNotesList;
            if (preselectedlist != null) {
                for (int i = 0; i < preselectedlist.length; i++)
                    showselectedList.add(arrNotesList.indexOf(preselectedlist[i]));
            }
            this.preList = preselectedlist;
        }

        @Override
        public int getCount() {
            return this.list.size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Notes note = this.list.get(position);
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = ((Activity) this.context).getLayoutInflater().inflate(R.layout.activity_notes_adapter, null);

                holder.textTitle = (TextView) convertView.findViewById(R.id.textTitle);
                holder.textTitle.setTypeface(tf);
                // The listener is attached only when a row view is first inflated. It reads the
                // note from the view's tag on each tap, so a recycled view acts on whichever note
                // it was last bound to.
                holder.textTitle.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        TextView textView = (TextView) v;
                        Notes notes = (Notes) v.getTag();
                        // A tap deselects a picked note and picks any other.
                        if (notes.isSelected()) {
                            notes.setSelected(false);
                            textView.setBackgroundColor(getResources().getColor(R.color.btnColor));
                            Iterator<Notes> iterator = selectedList.iterator();
                            Notes n;
                            // Removes the first entry with the same title. The break is needed
                            // because removing through the list during iteration and then calling
                            // next would throw ConcurrentModificationException.
                            while (iterator.hasNext()) {
                                n = iterator.next();
                                if (n.getTitle().equals(notes.getTitle())) {
                                    selectedList.remove(n);
                                    break;
                                }
                            }
                        } else {
                            notes.setSelected(true);
                            textView.setBackgroundColor(getResources().getColor(R.color.selectedtext));
                            selectedList.add(notes);
                        }
                    }
                });

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // The background is set on every bind because a recycled view still shows the color of
            // the note it held before.
            boolean isSelected = note.isSelected();
            if (isSelected) {
                holder.textTitle.setBackgroundColor(getResources().getColor(R.color.selectedtext));
            } else
                holder.textTitle.setBackgroundColor(getResources().getColor(R.color.btnColor));
            holder.textTitle.setText(note.getTitle());
            // The tag is refreshed on every bind so the shared tap handler sees the note now shown
            // in this row.
            holder.textTitle.setTag(note);
            return convertView;
        }

        class ViewHolder {
            TextView textTitle;
            CheckBox checkBox;
        }
    }
}
