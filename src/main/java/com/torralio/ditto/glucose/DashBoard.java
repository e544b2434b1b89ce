/*
 * Reads USERNAME and USERID from "Ditto" once. On each resume it queries the local database for
 * the user's insights, notes and undeleted medication and physical entries. Each list row has an
 * Intent at the same index in noteIntents or entryIntents, so pressing position N opens the screen
 * built for row N. A list and its intents are always rebuilt together, which keeps their indexes
 * aligned.
 */
package com.torralio.ditto.glucose;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.torralio.ditto.Event;
import com.torralio.ditto.R;
import com.torralio.ditto.exercise.ExerciseGraph;
import com.torralio.ditto.helper.DBOpenHelper;
import com.torralio.ditto.medication.EditMedication;
import com.torralio.ditto.newfoodevent.MealGraph;
import com.torralio.ditto.notes.cdNotes;
import com.torralio.ditto.physical.EditPhysical;

import java.util.ArrayList;

/**
 * The signed-in user's home. It shows who is signed in, the user's insights, clinician notes
 * and medication and physical entries, and opens the other screens.
 */
public class DashBoard extends Activity implements View.OnClickListener
{
	private TextView txtUser;
	private String userId;
	private DBOpenHelper dbOpenHelper;
	/** The extras each row of the notes and entries lists opens its screen with. */
	private final ArrayList<Intent> noteIntents = new ArrayList<Intent>(), entryIntents = new ArrayList<Intent>();

	/** Row tag of the last_log_adapter rows in the log books. */
	public static class NotesViewHolder
	{
		public LinearLayout lastLayout;
	}

	/** The activityName codes AddExercise stores, with their titles. */
	public enum Status
	{
		/**
		 * The codes are not contiguous: 1 to 17, then 99 for Other, so the stored code comes from
		 * getValue and not from ordinal().
		 */
		WALK(1, "Walk"), RUN(2, "Run"), WEIGHTS(3, "Weights"), BIKE(4, "Bike"),
		CROSS_TRAIN(5, "Cross Train"), CARDIO(6, "Cardio"), YOGA(7, "Yoga"), PILATES(8, "Pilates"),
		ZUMBA(9, "Zumba"), DANCE(10, "Dance"), TENNIS(11, "Tennis"), SOCCER(12, "Soccer"),
		BASKETBALL(13, "Basketball"), SWIM(14, "Swim"), HIKE(15, "Hike"),
		GARDENING(16, "Gardening"), HOUSEWORK(17, "Housework"), OTHER(99, "Other");

		private final int value;
		private final String label;

		Status(int value, String label)
		{
			this.value = value;
			this.label = label;
		}

		public int getValue()
		{
			return value;
		}

		@Override
		public String toString()
		{
			// The label is shown instead of the constant's name, e.g. CROSS_TRAIN shows as "Cross
			// Train".
			return label;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dash_board);

		txtUser = (TextView) findViewById(R.id.txtUser);
		txtUser.setText(getSharedPreferences("Ditto", MODE_PRIVATE).getString("USERNAME", ""));
		// This is an empty string when no one is signed in, and the queries in onResume then match
		// userID against "".
		userId = getSharedPreferences("Ditto", MODE_PRIVATE).getString("USERID", "");
		dbOpenHelper = new DBOpenHelper(this);
		findViewById(R.id.btnAddEvent).setOnClickListener(this);
		findViewById(R.id.btnGlucose).setOnClickListener(this);
		findViewById(R.id.btnExercise).setOnClickListener(this);
		findViewById(R.id.btnMeal).setOnClickListener(this);

		ListView listNotes = (ListView) findViewById(R.id.listNotes);
		// Notes open on a plain click and entries on a long-press; both use the intent at the
		// pressed position, which onResume adds in the list's own order.
		listNotes.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				startActivity(noteIntents.get(position));
			}
		});
		ListView listEntries = (ListView) findViewById(R.id.listEntries);
		listEntries.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				startActivity(entryIntents.get(position));
				// Returning true consumes the long-press, so no plain click follows it.
				return true;
			}
		});
	}

	/** The lists are read again each time the screen shows, so they follow the edits. */
	@Override
	protected void onResume()
	{
		super.onResume();
		SQLiteDatabase db = dbOpenHelper.getReadableDatabase();

		ArrayList<Insights> insights = new ArrayList<Insights>();
		// Column 2 (External_link) goes both to the constructor and to setExternalUrl.
		Cursor c = db.query("patients_insights", new String[]{"title", "description", "External_link", "category",
				"external_link_title", "internal_link", "internal_link_title"}, "userID=?", new String[]{userId}, null, null, null);
		while (c.moveToNext()) {
			Insights insight = new Insights(c.getString(0), c.getString(1), c.getString(2), c.getString(3));
			insight.setExternalUrl(c.getString(2));
			insight.setExtenalTiltle(c.getString(4));
			insight.setInternalUrl(c.getString(5));
			insight.setIntenalTiltle(c.getString(6));
			insights.add(insight);
		}
		c.close();
		((ViewPager) findViewById(R.id.insightsPager)).setAdapter(new CustomPagerAdapter(this, insights));

		ArrayList<String> notes = new ArrayList<String>();
		// The intents are cleared together with the rebuilt notes list so that their positions
		// stay equal.
		noteIntents.clear();
		c = db.query("notes", new String[]{"recordId", "added_dateTime"}, "patientId=?", new String[]{userId}, null, null, "added_dateTime DESC");
		while (c.moveToNext()) {
			notes.add("Note " + c.getString(1));
			noteIntents.add(new Intent(this, cdNotes.class).putExtra("RECORDID", c.getString(0)));
		}
		c.close();
		((ListView) findViewById(R.id.listNotes)).setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, notes));

		ArrayList<String> entries = new ArrayList<String>();
		entryIntents.clear();
		// The left join keeps entries whose medicineId has no row in medicine, so every undeleted
		// entry gets a row.
		c = db.rawQuery("select u.id, u.medicineId, u.medicineTime, u.units, u.type, u.recordId, m.name from medicine_user u"
				+ " left join medicine m on m.id = u.medicineId where u.userID=? and u.isDeleted='0' order by u.medicineTime desc", new String[]{userId});
		while (c.moveToNext()) {
			// The label is name, units, two spaces, then the time, e.g. a medicine X with units 10
			// shows "X 10" followed by two spaces and the time.
			entries.add(c.getString(6) + " " + c.getString(3) + "  " + c.getString(2));
			entryIntents.add(new Intent(this, EditMedication.class).putExtra("COLID", c.getString(0))
					.putExtra("ID", c.getString(1)).putExtra("DATETIME", c.getString(2)).putExtra("UNITS", c.getString(3))
					.putExtra("TYPE", c.getString(4)).putExtra("MRECORDID", c.getString(5)));
		}
		c.close();
		// The physical rows are added after all the medication rows, so the list shows medication
		// first and then physical entries, each group newest first.
		c = db.query("physical_user", new String[]{"id", "eventType", "dateTime", "value1", "value2", "recordId", "notes", "units"},
				"userID=? and isDeleted='0'", new String[]{userId}, null, null, "dateTime desc");
		while (c.moveToNext()) {
			// Only a BloodPressure entry shows value2 after a slash, e.g. 120 and 80 with units
			// mmHg give "BloodPressure 120/80 mmHg" before the time.
			entries.add(c.getString(1) + " " + c.getString(3) + ("BloodPressure".equals(c.getString(1)) ? "/" + c.getString(4) : "")
					+ " " + c.getString(7) + "  " + c.getString(2));
			// The units column is shown in the label but not passed to EditPhysical.
			entryIntents.add(new Intent(this, EditPhysical.class).putExtra("ID", c.getString(0)).putExtra("EVENTTYPE", c.getString(1))
					.putExtra("DATETIME", c.getString(2)).putExtra("VALUE1", c.getString(3)).putExtra("VALUE2", c.getString(4))
					.putExtra("RECORDID", c.getString(5)).putExtra("NOTES", c.getString(6)));
		}
		c.close();
		((ListView) findViewById(R.id.listEntries)).setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, entries));
	}

	@Override
	public void onClick(View v)
	{
		// A click from any view that is not one of these four buttons does nothing.
		if (v.getId() == R.id.btnAddEvent) {
			startActivity(new Intent(this, Event.class));
		} else if (v.getId() == R.id.btnGlucose) {
			startActivity(new Intent(this, GlucoseGraph.class));
		} else if (v.getId() == R.id.btnExercise) {
			startActivity(new Intent(this, ExerciseGraph.class));
		} else if (v.getId() == R.id.btnMeal) {
			startActivity(new Intent(this, MealGraph.class));
		}
	}
}
