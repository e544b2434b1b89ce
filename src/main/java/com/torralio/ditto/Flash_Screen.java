/*
 * Splash screen that shows a full-screen image and waits three seconds on a background thread. It
 * then opens DashBoard when a USERNAME is saved in the "Ditto" preferences and Ditto_Flash
 * otherwise, and finishes.
 */
package com.torralio.ditto;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.torralio.ditto.glucose.DashBoard;

public class Flash_Screen extends Activity {

	/**
	 * In seconds; run multiplies it by 1000, so sleep gets 3000 ms.
	 */
	private static final int SLEEP_TIME = 3;
	private ImageView imageSplashScreen;
	String userName=null;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// requestWindowFeature must come before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_flash__screen);
		// The full-screen flag together with the no-title feature hides both the status bar and
		// the title.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		imageSplashScreen = (ImageView) findViewById(R.id.imageSplashScreen);	
		imageSplashScreen.setBackgroundResource(R.drawable.flash_screen);

		// Show the splash screen, then route by the saved login
		Thread background = new Thread() {
			private String flag;
			private SharedPreferences prefrence;

			public void run() {

				try {

					// Sleeping off the UI thread keeps the splash image drawn while waiting.
					sleep(SLEEP_TIME * 1000);

					prefrence=getSharedPreferences("Ditto", MODE_PRIVATE);
					userName=prefrence.getString("USERNAME", null);
					
						if(userName!=null)
						{
							Intent i = new Intent(getBaseContext(), DashBoard.class);
							startActivity(i);
						}
						else
						{
							// Whether SIGNIN is set or not, the next screen is Ditto_Flash.
							flag=prefrence.getString("SIGNIN", null);

							if(flag!=null)
							{
								Intent i = new Intent(getBaseContext(), Ditto_Flash.class);
								startActivity(i);		
							}
							else
							{
								Intent i = new Intent(getBaseContext(), Ditto_Flash.class);
								startActivity(i);							
							}
						}

						// Either path finishes the splash, so back from the next screen leaves the
						// app instead of returning to a splash that routes no more.
						finish();

				} catch (Exception e) {

				}
			}
		};

		background.start();
	}
}
