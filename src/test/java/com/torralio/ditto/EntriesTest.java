/*
 * Robolectric tests for the exercise, physical and medication screens of a user signed in by
 * Screens.signIn. Entries are added from Event's tiles with a fixed date and time and saved
 * through the action bar. Each test then checks exercise_user, physical_user and medicine_user row
 * by row. The ExerciseGraph log book and DashBoard's entry list are long-pressed to open the edit
 * screens, and raw SQL inserts or changes rows to set up cases directly.
 */
package com.torralio.ditto;

import android.content.DialogInterface;
import android.widget.ListView;
import android.widget.NumberPicker;

import com.torralio.ditto.exercise.AddExercise;
import com.torralio.ditto.exercise.EditExercise;
import com.torralio.ditto.exercise.ExerciseGraph;
import com.torralio.ditto.glucose.DashBoard;
import com.torralio.ditto.helper.DittoUtil;
import com.torralio.ditto.medication.AddMedication;
import com.torralio.ditto.medication.EditMedication;
import com.torralio.ditto.physical.AddPhysical;
import com.torralio.ditto.physical.EditPhysical;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static com.torralio.ditto.Screens.*;
import static org.junit.Assert.assertEquals;

/** Exercise, physical readings and medication: adding, the exercise graph, and editing. */
@RunWith(RobolectricTestRunner.class)
public class EntriesTest {

	/**
	 * The date part of stored start times, so expected rows match whatever day the test runs.
	 */
	private final String today = DittoUtil.getCurrentDateStr();
	/**
	 * The same day in the MM/dd/yyyy form that is typed into the date button.
	 */
	private final String button = DittoUtil.getFormattedDate(null, "MM/dd/yyyy", new java.util.Date(), null);

	@Before
	public void setUp() {
		signIn();
	}

	/**
	 * Each add screen starts at 06:30AM today, which is why the first saved exercise reads today +
	 * 06:30:00.
	 */
	private <T extends android.app.Activity> T fromEvent(int tile, Class<T> screen) {
		Event event = Robolectric.setupActivity(Event.class);
		event.findViewById(tile).performClick();
		T add = next(event, screen);
		type(add, R.id.btnDate, button);
		type(add, R.id.btnTime, "06:30AM");
		return add;
	}

	/** A new exercise at `time`, of the activity the picker opens at, lasting `minutes`. */
	private AddExercise nextExercise(String time, String minutes) {
		AddExercise add = fromEvent(R.id.imgExercise, AddExercise.class);
		type(add, R.id.btnTime, time);
		add.findViewById(R.id.txtActivity).performClick();
		type(add, R.id.edtxtmin, minutes);
		return add;
	}

	@Test
	public void exerciseIsSavedWithActivityIntensityDurationAndTime() {
		AddExercise add = fromEvent(R.id.imgExercise, AddExercise.class);
		// Saving with no activity is refused first; the duration check only shows once an activity
		// is picked.
		bar(add, R.id.btnSave);
		assertEquals("Please select an activity", ShadowToast.getTextOfLatestToast());
		add.findViewById(R.id.txtActivity).performClick();
		((NumberPicker) add.findViewById(R.id.exnumberPicker)).setValue(10);
		bar(add, R.id.btnSave);
		assertEquals("Please enter the duration", ShadowToast.getTextOfLatestToast());
		type(add, R.id.edtxtmin, "45");
		// One press of High on a fresh entry stores intensity 3 in the row checked below.
		add.findViewById(R.id.btnHigh).performClick();
		bar(add, R.id.btnSave);

		// Picker value 10 ends up as activityName 2, and the new row starts with isDeleted and
		// isSynced both 0.
		assertEquals(list(today + " 06:30:00|2|45|3|0|0"),
				rows("select startDateTime, activityName, duration, intensity, isDeleted, isSynced from exercise_user"));

		// The next entry starts from that activity and intensity; High pressed again steps back.
		bar(nextExercise("07:30AM", "30"), R.id.btnSave);
		AddExercise lower = nextExercise("08:30AM", "20");
		// High on an entry already at 3 steps it down to 2.
		lower.findViewById(R.id.btnHigh).performClick();
		bar(lower, R.id.btnSave);
		// id > 1 leaves out the first exercise, so only the two follow-up entries are compared.
		assertEquals(list("2|30|3", "2|20|2"), rows("select activityName, duration, intensity from exercise_user where id > 1 order by id"));

		// A newest entry of an activity the list lacks opens the picker at its first activity.
		sql("update exercise_user set activityName = '42'");
		AddExercise unknown = fromEvent(R.id.imgExercise, AddExercise.class);
		unknown.findViewById(R.id.txtActivity).performClick();
		assertEquals("Basketball", text(unknown, R.id.txtActivity));
	}

	@Test
	public void exerciseGraphSumsStepsAndMinutesAndItsLogEditsAndDeletes() {
		// userID 7 matches signIn. Rows with activityName 0 and duration 0 carry steps in value;
		// the other two are exercises of 45 and 20 minutes.
		String insert = "insert into exercise_user (userID, recordId, startDateTime, activityName, duration, value, activitySource, intensity, isDeleted, isUpdated, isSynced) values ('7', '0', ?, ?, ?, ?, ?, '1', '0', '0', '1')";
		sql(insert, today + " 08:10:00", "0", "0", "3000", "1");
		sql(insert, today + " 08:40:00", "0", "0", "5000", "1");
		sql(insert, today + " 15:00:00", "0", "0", "2000", "1");
		sql(insert, today + " 06:30:00", "2", "45", "0", "0");
		sql(insert, today + " 18:00:00", "1", "20", "0", "0");
		DashBoard dash = Robolectric.setupActivity(DashBoard.class);
		dash.findViewById(R.id.btnExercise).performClick();
		ExerciseGraph graph = next(dash, ExerciseGraph.class);
		ListView log = logBook(graph);
		android.view.View header = log.getAdapter().getView(0, null, log);

		assertEquals("7,000", ((android.widget.TextView) header.findViewById(R.id.textSteps)).getText().toString());
		// The exercise minutes add up as 45 + 20 = 65; the step rows add nothing here, since their
		// duration is 0.
		assertEquals("65 min", ((android.widget.TextView) header.findViewById(R.id.textExercise)).getText().toString());
		// The graph header, the day's header, the day's steps, two exercises and the closing row.
		assertEquals(6, log.getAdapter().getCount());

		// Position 4 is the 06:30 exercise and position 3 the 18:00 one, as the final rows show,
		// so the log lists the day's exercises latest first.
		longPress(graph, 4, DialogInterface.BUTTON_POSITIVE);
		EditExercise edit = next(graph, EditExercise.class);
		edit.findViewById(R.id.duration).performClick();
		assertEquals(android.view.View.VISIBLE, edit.findViewById(R.id.numberPicker).getVisibility());
		type(edit, R.id.edtxtmin, "50");
		// Starting from the inserted intensity 1, two presses of High leave 2.
		edit.findViewById(R.id.btnHigh).performClick();
		edit.findViewById(R.id.btnHigh).performClick();
		bar(edit, R.id.btnSave);
		// The negative button deletes by flagging: the 18:00 row stays, with isDeleted 1 and
		// isUpdated still 0.
		longPress(graph, 3, DialogInterface.BUTTON_NEGATIVE);

		// activityName != '0' drops the step rows, leaving the two exercises in time order.
		assertEquals(list("2|50|2|1|0", "1|20|1|0|1"), rows("select activityName, duration, intensity, isUpdated, isDeleted from exercise_user where activityName != '0' order by startDateTime"));
	}

	@Test
	public void physicalReadingsAreSavedOnceAndEditedFromDashBoard() {
		AddPhysical add = fromEvent(R.id.imgPhysical, AddPhysical.class);
		// One save writes a row per filled reading, each with its own eventType and units; A1C and
		// Weight keep value2 at 0.
		type(add, R.id.txtPercent, "6.5");
		type(add, R.id.EditTextBP1, "120");
		type(add, R.id.EditTextBP2, "80");
		type(add, R.id.EditTextWg, "150");
		bar(add, R.id.btnSave);
		assertEquals(list("A1C|6.5|0|%", "BloodPressure|120|80|mmHg", "Weight|150|0|lbs"),
				rows("select eventType, value1, value2, units from physical_user order by id"));
		// A second Weight of 150 at the same date and time is refused, which leaves three rows.
		AddPhysical again = fromEvent(R.id.imgPhysical, AddPhysical.class);
		type(again, R.id.EditTextWg, "150");
		bar(again, R.id.btnSave);
		assertEquals("Physical record already present.", ShadowToast.getTextOfLatestToast());

		DashBoard dash = Robolectric.setupActivity(DashBoard.class);
		ListView entries = (ListView) dash.findViewById(R.id.listEntries);
		// Row 1 of DashBoard's entries is the blood pressure, as its 120 shows.
		entries.getOnItemLongClickListener().onItemLongClick(entries, null, 1, 1);
		EditPhysical edit = next(dash, EditPhysical.class);
		assertEquals("120", text(edit, R.id.EditTextBP1));
		// Whatever the save of 250 does, the row ends up with the later 130/85.
		type(edit, R.id.EditTextBP1, "250");
		bar(edit, R.id.btnSave);
		type(edit, R.id.EditTextBP1, "130");
		type(edit, R.id.EditTextBP2, "85");
		bar(edit, R.id.btnSave);

		// isSynced 0 marks the edit for the next push, and the count of 3 shows that editing
		// changed the row in place.
		assertEquals(list("130|85|0"), rows("select value1, value2, isSynced from physical_user where eventType='BloodPressure'"));
		assertEquals(3, rows("select id from physical_user").size());
	}

	@Test
	public void medicationDosesAreSavedOnceAndEditedFromDashBoard() {
		AddMedication add = fromEvent(R.id.imgMedication, AddMedication.class);
		((NumberPicker) add.findViewById(R.id.insulinNumPicker)).setValue(1);
		add.findViewById(R.id.txtInslilinList).performClick();
		type(add, R.id.txtInsCount, "4");
		add.findViewById(R.id.txtOralList).performClick();
		type(add, R.id.txtInoCount, "1");
		bar(add, R.id.btnSave);
		assertEquals(list("Lantus|4|Insulin", "Glipizide|1|Oral"),
				rows("select m.name, u.units, u.type from medicine_user u join medicine m on m.id = u.medicineId order by u.id"));
		// The same insulin and dose entered again is refused with this toast and adds no row, as
		// the two rows checked later show.
		AddMedication again = fromEvent(R.id.imgMedication, AddMedication.class);
		((NumberPicker) again.findViewById(R.id.insulinNumPicker)).setValue(1);
		again.findViewById(R.id.txtInslilinList).performClick();
		type(again, R.id.txtInsCount, "4");
		bar(again, R.id.btnSave);
		assertEquals("Please insert a value", ShadowToast.getTextOfLatestToast());

		DashBoard dash = Robolectric.setupActivity(DashBoard.class);
		ListView entries = (ListView) dash.findViewById(R.id.listEntries);
		// Position 0 is the insulin dose, so its 4 units become 6 while the oral dose stays at 1.
		entries.getOnItemLongClickListener().onItemLongClick(entries, null, 0, 0);
		EditMedication edit = next(dash, EditMedication.class);
		type(edit, R.id.txtInsCount, "6");
		bar(edit, R.id.btnSave);

		assertEquals(list("6|Insulin", "1|Oral"), rows("select units, type from medicine_user order by id"));

		// With no insulin in the medicine table, its list has nothing to open.
		sql("delete from medicine where type = 'Insulin'");
		AddMedication none = fromEvent(R.id.imgMedication, AddMedication.class);
		none.findViewById(R.id.txtInslilinList).performClick();
		assertEquals("", text(none, R.id.textins));
	}
}
