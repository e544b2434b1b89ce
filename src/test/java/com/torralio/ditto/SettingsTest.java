/*
 * Robolectric tests that open Profile and Setting from Instruction's menu and save values. They
 * then check both the database rows and what GlucoseGraph and MealGraph show afterwards. Before
 * each test, Screens.signIn sets up a signed-in user with id 7.
 */
package com.torralio.ditto;

import android.view.ViewGroup;
import android.widget.TextView;

import com.torralio.ditto.capture.Instruction;
import com.torralio.ditto.glucose.GlucoseGraph;
import com.torralio.ditto.glucose.GlucoseTest;
import com.torralio.ditto.helper.DittoUtil;
import com.torralio.ditto.newfoodevent.MealGraph;
import com.torralio.ditto.profile.Profile;
import com.torralio.ditto.settings.Setting;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.torralio.ditto.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The profile and the targets, opened from the instructions' menu. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	@Before
	public void setUp() {
		signIn();
	}

	/**
	 * Sets up Instruction, clicks the menu item and returns the screen it started, checked to be
	 * the expected class.
	 */
	private <T extends android.app.Activity> T fromMenu(int item, Class<T> screen) {
		Instruction instruction = Robolectric.setupActivity(Instruction.class);
		shadowOf(instruction).clickMenuItem(item);
		return next(instruction, screen);
	}

	/**
	 * Position 0 of a graph's log book is its header, which holds the totals and percentages.
	 */
	private static String header(android.app.Activity graph, int id) {
		return ((TextView) logBook(graph).getAdapter().getView(0, null, logBook(graph)).findViewById(id)).getText().toString();
	}

	@Test
	public void theProfileIsSavedAndShownOnTheNextVisit() {
		// The row exists beforehand with a password, so the final query shows that saving the
		// profile keeps it.
		sql("insert into User_Profile (userID, email, password) values (7, 'ann@example.com', 'secret')");
		Profile profile = fromMenu(R.id.action_profile, Profile.class);
		type(profile, R.id.firstName, "Ann");
		type(profile, R.id.typesOfDiabetes, "Type 2");
		type(profile, R.id.weight, "150");
		profile.findViewById(R.id.btnSave).performClick();

		Profile again = fromMenu(R.id.action_profile, Profile.class);
		assertEquals("Ann", text(again, R.id.firstName));
		assertEquals("Type 2", text(again, R.id.typesOfDiabetes));
		assertEquals(list("Ann|Type 2|150|secret"), rows("select firstName, typesOfDiabetes, weight, password from User_Profile"));
	}

	@Test
	public void theGlucoseRangeAndCarbsTargetAreWhatTheGraphsUse() {
		String today = DittoUtil.getCurrentDateStr();
		// 65 lies below the default low of 70 but inside the range saved below.
		GlucoseTest.reading(today + " 07:00:00", "65", "1");
		GlucoseTest.reading(today + " 12:00:00", "120", "1");
		GlucoseTest.reading(today + " 18:00:00", "200", "1");
		Setting setting = fromMenu(R.id.action_setting, Setting.class);
		// With nothing saved yet, the fields show User's default range.
		assertEquals("180", text(setting, R.id.afterMealHigh));
		// Typed as key events, the letter O is dropped by the field's input type, so 60 is saved,
		// as the later visit shows.
		keys(setting, R.id.beforeMealLow, "6O0");
		type(setting, R.id.breakfastCarb, "40");
		// An empty field keeps the value it opened with, 45, so the carbs target becomes 40 + 45 +
		// 45 + 45 = 175 g.
		type(setting, R.id.lunchCarb, "");
		setting.findViewById(R.id.btnSave).performClick();

		GlucoseGraph glucose = Robolectric.setupActivity(GlucoseGraph.class);
		ViewGroup labels = (ViewGroup) logBook(glucose).getAdapter().getView(0, null, logBook(glucose)).findViewById(R.id.textViewLow).getParent();
		assertEquals(list(">180", "60-180", "<60"), list(((TextView) labels.getChildAt(0)).getText().toString(),
				((TextView) labels.getChildAt(1)).getText().toString(), ((TextView) labels.getChildAt(2)).getText().toString()));
		// Two of the three readings, 65 and 120, lie within 60-180, and 2/3 shows as 67 %; none is
		// below 60.
		assertEquals("0 %", header(glucose, R.id.linearLayoutBluePercentage));
		assertEquals("67 %", header(glucose, R.id.linearLayoutGreenPercentage));
		assertEquals("Carbs 175g", header(Robolectric.setupActivity(MealGraph.class), R.id.textViewTarget));

		Setting again = fromMenu(R.id.action_setting, Setting.class);
		assertEquals("60", text(again, R.id.beforeMealLow));
		// Emptying beforeMealLow keeps 60 while afterMealHigh changes, and the single row shows
		// the save updated the row instead of adding one.
		type(again, R.id.beforeMealLow, "");
		type(again, R.id.afterMealHigh, "150");
		again.findViewById(R.id.btnSave).performClick();
		assertEquals(list("60|150"), rows("select beforeMealLow, afterMealHigh from profile_user_glucoseRange"));
	}
}
