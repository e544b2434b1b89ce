/*
 * Robolectric tests that drive SignUp and Home by typing into their fields and clicking their
 * buttons. Each test then checks the user row through Home.USER_URI, the USERID and USERNAME
 * preferences, the latest toast and the screen started next. Preferences and the recorded started
 * screens are cleared between steps, so each assertion sees only what the latest click did.
 */
package com.torralio.ditto;

import android.content.SharedPreferences;
import android.database.Cursor;
import android.widget.EditText;
import android.widget.TextView;

import com.torralio.ditto.glucose.DashBoard;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Sign up, sign in and the signed-in DashBoard. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	/**
	 * The same "Ditto" preferences file where the screens keep the sign-in state.
	 */
	private SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("Ditto", 0);
	}

	private static void type(android.app.Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/**
	 * Fills every SignUp field, using fixed first and last names, and clicks sign up. The screen
	 * is returned so its toasts and started screens can be checked.
	 */
	private SignUp signUp(String email, String password) {
		SignUp screen = Robolectric.setupActivity(SignUp.class);
		type(screen, R.id.edtEmail, email);
		type(screen, R.id.edtPassword, password);
		type(screen, R.id.edtFirstName, "Ann");
		type(screen, R.id.edtLastName, "Lee");
		screen.findViewById(R.id.btnSignUp).performClick();
		return screen;
	}

	@Test
	public void signUpStoresTheUserSignsInAndOpensDashBoard() {
		SignUp screen = signUp("ann@example.com", "secret");

		// The stored row is looked up by e-mail through Home.USER_URI.
		Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(Home.USER_URI,
				new String[]{"userID", "firstName", "lastName", "password"}, "email=?",
				new String[]{"ann@example.com"}, null);
		assertTrue(c.moveToFirst());
		assertEquals("Ann", c.getString(1));
		assertEquals("Lee", c.getString(2));
		assertEquals("secret", c.getString(3));
		// The USERID preference must equal the new row's userID, so sign-up leaves the user signed
		// in as that row.
		assertEquals(c.getString(0), prefs().getString("USERID", null));
		assertEquals("ann@example.com", prefs().getString("USERNAME", null));
		assertEquals(DashBoard.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		c.close();
	}

	@Test
	public void signUpRefusesEmptyFieldsAndATakenEmail() {
		SignUp screen = signUp("", "secret");
		assertNull(shadowOf(screen).getNextStartedActivity());
		assertEquals("Enter your e-mail and password", ShadowToast.getTextOfLatestToast());

		// A first successful sign-up takes the e-mail. Its preferences and its DashBoard start are
		// then cleared, so the refused attempt's effects stand alone.
		signUp("ann@example.com", "secret");
		prefs().edit().clear().commit();
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		screen = signUp("ann@example.com", "other");
		assertEquals("This e-mail is already registered", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(screen).getNextStartedActivity());
		// No USERNAME after the refusal shows that the taken e-mail signed nobody in.
		assertFalse(prefs().contains("USERNAME"));
	}

	@Test
	public void signInChecksThePasswordAndDashBoardShowsTheUser() {
		signUp("ann@example.com", "secret");
		String id = prefs().getString("USERID", null);
		// Clearing the preferences signs out, so only Home's sign-in can set USERID again.
		prefs().edit().clear().commit();

		Home home = Robolectric.setupActivity(Home.class);
		type(home, R.id.edtEmail, "ann@example.com");
		type(home, R.id.edtPassword, "wrong");
		home.findViewById(R.id.btnSignIn).performClick();
		assertEquals("Wrong e-mail or password", ShadowToast.getTextOfLatestToast());
		assertFalse(prefs().contains("USERID"));

		type(home, R.id.edtPassword, "secret");
		home.findViewById(R.id.btnSignIn).performClick();
		// The right password restores the same id that sign-up created.
		assertEquals(id, prefs().getString("USERID", null));
		assertEquals(DashBoard.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

		// DashBoard, set up fresh, shows the e-mail of whoever is signed in.
		DashBoard dash = Robolectric.setupActivity(DashBoard.class);
		assertEquals("ann@example.com", ((TextView) dash.findViewById(R.id.txtUser)).getText().toString());
	}
}
