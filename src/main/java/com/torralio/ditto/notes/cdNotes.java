/*
 * Shows one stored clinical note record for the signed-in patient. onCreate reads a record id from
 * the launching intent and loads the matching row from the local SQLite "notes" table through
 * getNotesByID. It then fills the date, time, clinic and clinician fields from that row. The row's
 * note column holds a JSON object whose keys are subjects and whose values are note texts, and
 * each non-empty pair becomes a NotePojo shown by the inner ListAdapter. The cancel button in the
 * custom action bar closes the activity.
 */
package com.torralio.ditto.notes;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.torralio.ditto.R;
import com.torralio.ditto.helper.DBOpenHelper;
import com.torralio.ditto.helper.DittoUtil;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *This class shows the note list corresponding to the clinical details of patient
 */

@SuppressLint("InflateParams")
public class cdNotes extends Activity{
	
	private Button btnSave, btnCancel;
	private Button btnDate, btnTime;
	private TextView textClinicName, textClinicianName;
	private Typeface tf;
	/**
	 * Holds the "Ditto" preferences; its USERID value limits the database query to the current
	 * patient.
	 */
	private SharedPreferences prefrence;
	private DBOpenHelper dbOpenHelper;
	/**
	 * Set once in onCreate from the "RECORDID" extra and used only for the lookup below.
	 */
	private String recordID;
	private ListView listview;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notes);

		getActionBar().setBackgroundDrawable(
				new ColorDrawable(getResources().getColor(R.color.btnColor)));
		getActionBar().setDisplayShowHomeEnabled(false);
		getActionBar().setDisplayShowTitleEnabled(false);
		getActionBar().setDisplayShowCustomEnabled(true);

		LayoutInflater mInflater = LayoutInflater.from(this);
		// The inflated bar carries the title, save and cancel buttons and takes the place of the
		// default title, which is hidden above.
		View mCustomView = mInflater.inflate(R.layout.custom_actionbar, null);
		TextView mTitleTextView = (TextView) mCustomView
				.findViewById(R.id.textTitle);
		btnSave = (Button) mCustomView.findViewById(R.id.btnSave);
		btnSave.setText("");
		btnCancel = (Button) mCustomView.findViewById(R.id.btnCancel);

		mTitleTextView.setText("Notes");

		getActionBar().setCustomView(mCustomView);

		prefrence = getSharedPreferences("Ditto", Context.MODE_PRIVATE);
		dbOpenHelper = new DBOpenHelper(this);
		Bundle b = getIntent().getExtras();
		recordID = b.getString("RECORDID");
		// The returned object is never null, but its fields are null when no row matched, which is
		// why each section below checks its field first.
		NotePojo note = getNotesByID(recordID);
		
		listview = (ListView) findViewById(R.id.listview);

		btnDate = (Button) findViewById(R.id.btnDate);
		btnDate.setTypeface(tf);
		btnTime = (Button) findViewById(R.id.btnTime);
		btnTime.setTypeface(tf);
		
		textClinicName = (TextView) findViewById(R.id.textClinicName);
		textClinicName.setTypeface(tf);
		textClinicianName = (TextView) findViewById(R.id.textClinicianName);
		textClinicianName.setTypeface(tf);
		
		// The stored timestamp is split into a month/day/year date and a 12-hour time with an
		// AM/PM marker. A note not found, or any field it lacks, leaves the layout's text.
		if (note.getNoteAddedTime() != null) {
		btnDate.setText(DittoUtil.getFormattedDate(
				"yyyy-MM-dd HH:mm:ss", "MM/dd/yyyy",
				note.getNoteAddedTime(), null));
		btnTime.setText(DittoUtil.getFormattedDate(
				"yyyy-MM-dd HH:mm:ss", "hh:mma",
				note.getNoteAddedTime(), null));
		}
		
		//getting clinic data
		JSONObject clinicObject;
		try {
			if (note.getClinic() != null) {
			clinicObject = new JSONObject(note.getClinic());
			// isNull is true both for a missing "name" key and for a JSON null, so either case
			// shows "NA".
			if(!clinicObject.isNull("name"))
				textClinicName.setText(clinicObject.getString("name"));
			else
				textClinicName.setText("NA");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		//getting clinician data
		JSONObject clinicianObject;
		try {
			if (note.getClinician() != null) {
			clinicianObject = new JSONObject(note.getClinician());
			// Only the first name is checked; if the last-name key is absent, getString throws,
			// the exception is caught below and the label keeps its layout text.
			if(!clinicianObject.isNull("ClinicianFirstName"))
				textClinicianName.setText(clinicianObject.getString("ClinicianFirstName")+" "+clinicianObject.getString("ClinicianLastName"));
			else
				textClinicianName.setText("NA");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		ArrayList<NotePojo> list = new ArrayList<NotePojo>();
		try {
			if(note.getNotes()!= null){
			JSONObject notesObject = new JSONObject(note.getNotes());
			// Each key becomes a subject and its value the note body, so {"Diet":"Low salt"}
			// yields one row titled Diet.
			Iterator<String> itr = notesObject.keys();
			while(itr.hasNext())
			{
				NotePojo np = new NotePojo();
				String key = itr.next();
				np.setNoteSubject(key);
				np.setNoteTxt((String) notesObject.get(key));
				// Pairs with an empty subject or body are dropped and never reach the list.
				if(np.getNoteSubject().length() !=0 && np.getNoteTxt().length() !=0){
					list.add(np);
				}
			}
			// With no usable pairs, the list view is left without an adapter.
			if(!list.isEmpty()){
				ListAdapter adapter = new ListAdapter(this, android.R.layout.simple_list_item_1, list);  
		        listview.setAdapter(adapter); 
			}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		//Cancel
		btnCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

			}
		});
	}

	/**
	 * This function returns the notes corresponding to the record id fetched from SQLite
	 */
	private NotePojo getNotesByID(String recordId) {
		NotePojo note = new NotePojo();
		SQLiteDatabase db = dbOpenHelper.getReadableDatabase();
		String cols[] = { "note", "clinicData", "clinicianData","added_dateTime" };
		// Matches on both the record id and the patient id, so a record stored under another user
		// id yields no row.
		Cursor cur = db.query("notes", cols, "recordId =? and patientId =?",
				new String[] { recordId, prefrence.getString("USERID", "") }, null, null, null);

		// A new cursor sits before the first row, and isAfterLast is true here only when the query
		// returned no rows.
		if (!cur.isAfterLast()) {
			cur.moveToFirst();
			while (!cur.isAfterLast()) {
				// Each pass overwrites the same object, so when several rows match, the last row's
				// values are returned.
				note.setNotes(cur.getString(cur.getColumnIndex("note")));
				note.setClinic(cur.getString(cur.getColumnIndex("clinicData")));
				note.setClinician(cur.getString(cur.getColumnIndex("clinicianData")));
				note.setNoteAddedTime(cur.getString(cur.getColumnIndex("added_dateTime")));
				cur.moveToNext();
			}
		}

		if (!cur.isClosed()) {
			cur.close();
		}
		return note;
	}
	
	/**
	 * Renders each NotePojo as a subject line over an HTML-formatted body, using the cd_note_list
	 * layout.
	 */
	class ListAdapter extends ArrayAdapter<NotePojo>{
		Context context; 
		
		private TextView noteSubject,notesTxt;
		private ArrayList<NotePojo> list;
		
		public ListAdapter(Context context, int resource, ArrayList<NotePojo> list) {
			// The list is kept in a field rather than handed to the superclass, so getCount below
			// must report its size.
			super(context, android.R.layout.simple_list_item_1);
			this.context = context;
			this.list = list;
		}
		
		@Override
		public int getCount() {
		    return list.size();
		}
		
		 @Override
		 public View getView(final int position, View convertView, ViewGroup parent){
			 // This cast needs the context to be an Activity; here it is the hosting cdNotes.
			 Activity activity = (Activity) context;
			 LayoutInflater inflater = activity.getLayoutInflater();
			 LinearLayout layout ;
			 // A recycled row is reused as is, and only its text is replaced.
			 if(convertView == null)
				 layout = (LinearLayout)inflater.inflate(R.layout.cd_note_list, null);
			 else
				 layout = (LinearLayout) convertView;
			 
			 noteSubject = (TextView) layout.findViewById(R.id.noteSubject);
			 notesTxt = (TextView) layout.findViewById(R.id.notesTxt);
			 
			 final NotePojo note = list.get(position);
			 
			 noteSubject.setText(note.getNoteSubject());
			 // The body is parsed as HTML, so markup stored in the note renders as styled text.
			 notesTxt.setText(Html.fromHtml(note.getNoteTxt()));
	
			 return layout;
	 }

}
	
}
