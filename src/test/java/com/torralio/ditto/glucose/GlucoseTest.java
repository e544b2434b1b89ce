/*
 * Covers manual glucose readings from entry to display: AddGlucose with its NotesList tag picker,
 * the GlucoseGraph log book and period statistics, EditGlucose, deletion, and the DashBoard
 * insight pager and clinician notes. Each test signs in, then drives screens or seeds rows with
 * SQL through the Screens helpers, and checks Glucose_Data rows or shown text. Edited and deleted
 * readings keep their row, flagged with rStatus 1. reading is public and static so other tests can
 * seed readings the same way.
 */
package com.torralio.ditto.glucose;

import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.torralio.ditto.Event;
import com.torralio.ditto.R;
import com.torralio.ditto.helper.DittoUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static com.torralio.ditto.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Adding, tagging, editing and deleting readings, the log book, insights and clinician notes. */
@RunWith(RobolectricTestRunner.class)
public class GlucoseTest {

	private final String today = DittoUtil.getCurrentDateStr();
	/**
	 * Yesterday's date as yyyy-MM-dd, 24 hours before now, used to place a reading outside today's
	 * period.
	 */
	private final String yesterday = DittoUtil.getFormattedDate(null, "yyyy-MM-dd",
			new java.util.Date(System.currentTimeMillis() - 24L * 3600 * 1000), null);

	@Before
	public void setUp() {
		signIn();
	}

	/**
	 * Inserts an unsynced, live reading for the test user. Entry type "0" marks a meter reading
	 * and gets modelId 31; any other type gets a null model.
	 */
	public static void reading(String dateTime, String level, String entryType) {
		sql("insert into Glucose_Data (email, gcDateTime, gcLevel, gcEntryType, rStatus, BMAM, meterUnit, recordId, isSynced, modelId)"
				+ " values ('ann@example.com', ?, ?, ?, '0', '0', '0', 0, 0, ?)", dateTime, level, entryType, entryType.equals("0") ? "31" : null);
	}

	@Test
	public void aReadingWithMealTagNoteAndTagsIsSavedOnceFromEvent() {
		Event event = Robolectric.setupActivity(Event.class);
		event.findViewById(R.id.imgGlucose).performClick();
		AddGlucose add = next(event, AddGlucose.class);
		type(add, R.id.edtGlucose, "142");
		add.findViewById(R.id.btnBM).performClick();
		type(add, R.id.edNotes, "after a walk");
		add.findViewById(R.id.btnAddNotes).performClick();
		NotesList notes = next(add, NotesList.class);
		ListView tags = (ListView) notes.findViewById(R.id.listAddNotes);
		// Tag rows 1 and 6 end up as Hypo and Tired in the stored additionalNotes.
		tags.getAdapter().getView(1, null, tags).findViewById(R.id.textTitle).performClick();
		tags.getAdapter().getView(6, null, tags).findViewById(R.id.textTitle).performClick();
		// The time set on the tag screen is carried back to AddGlucose, as the assertion after
		// back shows.
		type(notes, R.id.btnTime, "08:15AM");
		bar(notes, R.id.btnSave);
		back(add, notes);
		assertEquals("08:15AM", text(add, R.id.btnTime));
		bar(add, R.id.btnSave);

		// The row holds 08:15 today, level 142, BMAM 1 from the meal button, the note, the two
		// tags joined by a comma, entry type 1 and rStatus 0.
		String stored = today + " 08:15:00|142|1|after a walk|Hypo,Tired|1|0";
		assertEquals(list(stored), rows("select gcDateTime, gcLevel, BMAM, notes, additionalNotes, gcEntryType, rStatus from Glucose_Data"));

		// A second save with the same level and time is refused, so one row remains.
		AddGlucose again = Robolectric.setupActivity(AddGlucose.class);
		type(again, R.id.edtGlucose, "142");
		type(again, R.id.btnTime, "08:15AM");
		bar(again, R.id.btnSave);
		assertEquals("Glucose record already present.", ShadowToast.getTextOfLatestToast());
		assertEquals(1, rows("select id from Glucose_Data").size());
	}

	@Test
	public void aPickedTagIsDroppedWithOneTap() {
		AddGlucose add = Robolectric.setupActivity(AddGlucose.class);
		add.findViewById(R.id.btnAddNotes).performClick();
		NotesList notes = next(add, NotesList.class);
		ListView tags = (ListView) notes.findViewById(R.id.listAddNotes);
		View hypo = tags.getAdapter().getView(1, null, tags).findViewById(R.id.textTitle);
		hypo.performClick();
		// A second tap on the same tag removes it, so the returned list is empty.
		hypo.performClick();
		bar(notes, R.id.btnSave);
		assertEquals(0, shadowOf(notes).getResultIntent().getStringArrayListExtra("URL_ARRAY_LIST").size());
	}

	@Test
	public void logBookGivesStatisticsPerPeriodAgainstTheRange() {
		reading(today + " 07:00:00", "65", "1");
		reading(today + " 12:00:00", "200", "1");
		reading(today + " 18:30:00", "120", "1");
		reading(yesterday + " 09:00:00", "100", "1");
		GlucoseGraph graph = Robolectric.setupActivity(GlucoseGraph.class);

		// Today's three readings average (65+200+120)/3 = 128.3, shown as 128. The lowest is 65
		// and the highest 200. Yesterday's 100 lies outside the period.
		assertEquals("128", text(graph, R.id.textViewInVal));
		assertEquals("65", text(graph, R.id.textViewBeloweVal));
		assertEquals("200", text(graph, R.id.textViewAboveVal));
		assertEquals("3 Tests", text(graph, R.id.textViewTest));
		ListView list = logBook(graph);
		View header = list.getAdapter().getView(0, null, list);
		// One of the three readings, 65, is under the <70 low bound shown below, giving 33 %.
		assertEquals("33 %", ((TextView) header.findViewById(R.id.linearLayoutBluePercentage)).getText().toString());
		assertEquals("34 %", ((TextView) header.findViewById(R.id.linearLayoutGreenPercentage)).getText().toString());
		assertEquals("<70", ((TextView) header.findViewById(R.id.textViewLow)).getText().toString());
		// The graph header, the day's header, three readings and the closing row.
		assertEquals(6, list.getAdapter().getCount());

		// Back moves to yesterday, where only 100 falls. Two forward steps still show today's
		// three tests, so the period does not move beyond today.
		graph.findViewById(R.id.imageViewBack).performClick();
		assertEquals("100", text(graph, R.id.textViewInVal));
		assertEquals("1 Tests", text(graph, R.id.textViewTest));
		graph.findViewById(R.id.imageViewNext).performClick();
		graph.findViewById(R.id.imageViewNext).performClick();
		assertEquals("3 Tests", text(graph, R.id.textViewTest));

		graph.findViewById(R.id.textViewMonth).performClick();
		// Month view titles the period with the current month and counts tests per day. The
		// leading number is stripped because it depends on the date.
		assertEquals(DittoUtil.getFormattedDate(null, "MMMM yyyy", new java.util.Date(), null), text(graph, R.id.textViewDate));
		assertEquals(" Tests / Day", text(graph, R.id.textViewTest).replaceAll("^\\d+", ""));
	}

	@Test
	public void editingAReadingFlagsTheOldRowAndMeterValuesStay() {
		reading(today + " 07:00:00", "65", "1");
		reading(today + " 06:00:00", "9999", "0");
		GlucoseGraph graph = Robolectric.setupActivity(GlucoseGraph.class);

		// Position 2 is the newest reading, 65 at 07:00.
		longPress(graph, 2, DialogInterface.BUTTON_POSITIVE);
		EditGlucose edit = next(graph, EditGlucose.class);
		type(edit, R.id.edtGlucose, "75");
		bar(edit, R.id.btnSave);
		// The old 65 row is flagged with rStatus 1 and the edited 75 is added as a live row.
		assertEquals(list("65|1", "75|0"), rows("select gcLevel, rStatus from Glucose_Data where gcEntryType='1' order by id"));

		longPress(graph, 3, DialogInterface.BUTTON_POSITIVE);
		EditGlucose meter = next(graph, EditGlucose.class);
		// A stored 9999 shows as HI, and the editor warns that the meter value cannot be changed.
		// Only the meal tag changes here.
		assertEquals("HI", text(meter, R.id.edtGlucose));
		assertEquals("You cannot modify this entry captured using glucose meter", ShadowToast.getTextOfLatestToast());
		meter.findViewById(R.id.btnAM).performClick();
		bar(meter, R.id.btnSave);
		// AM gives the new row BMAM 2 while the meter level is kept.
		assertEquals(list("9999|1|0", "9999|0|2"), rows("select gcLevel, rStatus, BMAM from Glucose_Data where gcEntryType='0' order by id"));
	}

	@Test
	public void aReadingWithNoMealTagOrInMmolIsListedAndEdited() {
		// The 5.6 reading has meterUnit 1 and no BMAM. It is listed just as stored.
		sql("insert into Glucose_Data (email, gcDateTime, gcLevel, gcEntryType, rStatus, meterUnit, recordId, isSynced)"
				+ " values ('ann@example.com', ?, '5.6', '1', '0', '1', 0, 0)", today + " 07:00:00");
		sql("insert into Glucose_Data (email, gcDateTime, gcLevel, gcEntryType, rStatus, meterUnit, recordId, isSynced)"
				+ " values ('ann@example.com', ?, '95', '1', '0', '0', 0, 0)", today + " 08:00:00");
		GlucoseGraph graph = Robolectric.setupActivity(GlucoseGraph.class);
		ListView list = logBook(graph);
		// Position 3 is the older 07:00 reading; the 08:00 one is at position 2.
		assertEquals("5.6", ((TextView) list.getAdapter().getView(3, null, list).findViewById(R.id.txtGlucose)).getText().toString());

		longPress(graph, 2, DialogInterface.BUTTON_POSITIVE);
		EditGlucose edit = next(graph, EditGlucose.class);
		bar(edit, R.id.btnSave);
		// Saving unchanged still flags the old row, whose BMAM stays null, and gives the new row
		// BMAM 0.
		assertEquals(list("95|1|null", "95|0|0"), rows("select gcLevel, rStatus, BMAM from Glucose_Data where gcLevel='95' order by id"));
	}

	@Test
	public void deletingAReadingDropsItFromTheLogAndStatistics() {
		reading(today + " 07:00:00", "65", "1");
		reading(today + " 12:00:00", "200", "1");
		GlucoseGraph graph = Robolectric.setupActivity(GlucoseGraph.class);

		// Deleting the newest reading, 200, flags its row, and the statistics then cover only 65.
		longPress(graph, 2, DialogInterface.BUTTON_NEGATIVE);

		assertEquals(list("200|1", "65|0"), rows("select gcLevel, rStatus from Glucose_Data order by id desc"));
		assertEquals("65", text(graph, R.id.textViewInVal));
		// Four items: the graph header, the day's header, the one reading left and the closing
		// row.
		assertEquals(4, logBook(graph).getAdapter().getCount());
		// The closing row offers nothing.
		logBook(graph).getOnItemLongClickListener().onItemLongClick(logBook(graph), null, 3, 3);
	}

	@Test
	public void insightLinksOpenTipsAndTheTrendsReport() {
		// The insight is shown in the dashboard pager. Its external link opens Tips, and its
		// internal link, Trends, opens the trends Report.
		sql("insert into patients_insights (userID, title, description, category, External_link, external_link_title, internal_link, internal_link_title)"
				+ " values ('7', 'Walk after meals', 'A short walk lowers the peak.', 'Glucose', 'https://example.org/walk', 'Read more', 'Trends', 'See trends')");
		DashBoard dash = Robolectric.setupActivity(DashBoard.class);
		android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) dash.findViewById(R.id.insightsPager);
		View page = pager.getChildAt(0);
		assertEquals("Walk after meals", ((TextView) page.findViewById(R.id.txttips)).getText().toString());

		page.findViewById(R.id.txtSeeMore).performClick();
		Tips tips = next(dash, Tips.class);
		// Tips loads the external link into its WebView.
		assertEquals("https://example.org/walk", shadowOf((android.webkit.WebView) tips.findViewById(R.id.webview)).getLastLoadedUrl());
		page.findViewById(R.id.txtLearnMore).performClick();
		next(dash, com.torralio.ditto.reports.Report.class);
	}

	@Test
	public void aClinicianNoteShowsItsClinicClinicianAndSubjects() {
		// The note's JSON maps subjects to HTML text. The assertions show that the subject with an
		// empty value is left out and tags are stripped. The other two JSON columns supply the
		// clinic and clinician names.
		sql("insert into notes (recordId, patientId, note, clinicData, clinicianData, added_dateTime) values ('31', '7', ?, ?, ?, '2026-11-02 14:05:00')",
				"{\"Diet\":\"Less <b>sugar</b>\",\"Empty\":\"\"}", "{\"name\":\"North Clinic\"}",
				"{\"ClinicianFirstName\":\"Rita\",\"ClinicianLastName\":\"Ng\"}");
		DashBoard dash = Robolectric.setupActivity(DashBoard.class);
		ListView notes = (ListView) dash.findViewById(R.id.listNotes);
		notes.performItemClick(null, 0, 0);
		com.torralio.ditto.notes.cdNotes note = next(dash, com.torralio.ditto.notes.cdNotes.class);

		// added_dateTime is shown as MM/dd/yyyy with a 12-hour time.
		assertEquals("11/02/2026", text(note, R.id.btnDate));
		assertEquals("02:05PM", text(note, R.id.btnTime));
		assertEquals("North Clinic", text(note, R.id.textClinicName));
		assertEquals("Rita Ng", text(note, R.id.textClinicianName));
		ListView subjects = (ListView) note.findViewById(R.id.listview);
		assertEquals(1, subjects.getAdapter().getCount());
		View row = subjects.getAdapter().getView(0, null, subjects);
		assertEquals("Diet", ((TextView) row.findViewById(R.id.noteSubject)).getText().toString());
		assertEquals("Less sugar", ((TextView) row.findViewById(R.id.notesTxt)).getText().toString());

		// A note that came without clinic or clinician shows its subjects all the same.
		sql("insert into notes (recordId, patientId, note, added_dateTime) values ('32', '7', ?, '2026-11-03 09:00:00')",
				"{\"Walk\":\"Daily\"}");
		// The list opened from a new DashBoard puts the newer note at position 0.
		dash = Robolectric.setupActivity(DashBoard.class);
		((ListView) dash.findViewById(R.id.listNotes)).performItemClick(null, 0, 0);
		note = next(dash, com.torralio.ditto.notes.cdNotes.class);
		// With no clinic JSON, the name is left blank.
		assertEquals("", text(note, R.id.textClinicName));
		subjects = (ListView) note.findViewById(R.id.listview);
		assertEquals("Walk", ((TextView) subjects.getAdapter().getView(0, null, subjects).findViewById(R.id.noteSubject)).getText().toString());
	}
}
