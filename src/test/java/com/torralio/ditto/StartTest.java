/*
 * Drives the launch flow under Robolectric. The splash screen routes to the entry screen when no
 * username is saved and to the dashboard when one is. The entry screen's buttons open sign-in and
 * sign-up only once the phone-state permission is held. splashRoute polls real time until the
 * splash finishes, then reads the next started activity from the application shadow.
 */
package com.torralio.ditto;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.torralio.ditto.glucose.DashBoard;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The splash's routing and the entry screen's permission gate. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	/** The screen the splash opens; on either route it then finishes, so back leaves the app. */
	private Intent splashRoute() throws InterruptedException {
		Flash_Screen splash = Robolectric.setupActivity(Flash_Screen.class);
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		// Polls up to 100 times at 100 ms, about ten seconds, for the splash to finish. If it
		// never finishes this returns null, and the caller's getComponent call then throws.
		for (int i = 0; i < 100; i++) {
			if (splash.isFinishing()) {
				// The started activity is read only once the splash is finishing, so the route it
				// chose is already recorded.
				return app.getNextStartedActivity();
			}
			Thread.sleep(100);
		}
		return null;
	}

	@Test
	public void splashOpensEntryWithoutLoginAndDashBoardWithOne() throws Exception {
		assertEquals(Ditto_Flash.class.getName(), splashRoute().getComponent().getClassName());

		// A USERNAME in the "Ditto" preferences is what switches the second run to the dashboard.
		// commit writes synchronously, so the new splash sees the value.
		RuntimeEnvironment.getApplication().getSharedPreferences("Ditto", 0).edit()
				.putString("USERNAME", "ann@example.com").commit();
		assertEquals(DashBoard.class.getName(), splashRoute().getComponent().getClassName());
	}

	@Test
	public void grantedEntryOpensSignInAndSignUp() {
		Application app = RuntimeEnvironment.getApplication();
		// Granting before setup lets both taps open their screens directly, with no permission
		// request.
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		Ditto_Flash entry = Robolectric.setupActivity(Ditto_Flash.class);

		entry.findViewById(R.id.btnSignIn).performClick();
		assertEquals(Home.class.getName(), shadowOf(entry).getNextStartedActivity().getComponent().getClassName());
		entry.findViewById(R.id.btnSignUp).performClick();
		assertEquals(SignUp.class.getName(), shadowOf(entry).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void deniedEntryAsksAndAGrantResumesAndIsKept() {
		// With no grant, the tap requests the permission under the request code asserted below
		// instead of opening Home.
		Ditto_Flash entry = Robolectric.setupActivity(Ditto_Flash.class);

		entry.findViewById(R.id.btnSignIn).performClick();
		assertEquals(127, shadowOf(entry).getLastRequestedPermission().requestCode);
		// Cleared so the activity read after the grant can only have been started by the
		// permission callback.
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		// Delivering the grant by hand resumes the sign-in that the first tap held back.
		entry.onRequestPermissionsResult(127, new String[]{Manifest.permission.READ_PHONE_STATE},
				new int[]{PackageManager.PERMISSION_GRANTED});
		assertEquals(Home.class.getName(), shadowOf(entry).getNextStartedActivity().getComponent().getClassName());

		// The grant is kept, so the next tap opens its screen at once.
		entry.findViewById(R.id.btnSignUp).performClick();
		assertEquals(SignUp.class.getName(), shadowOf(entry).getNextStartedActivity().getComponent().getClassName());
	}
}
