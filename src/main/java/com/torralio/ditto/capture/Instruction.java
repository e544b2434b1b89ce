/*
 * Hosts a ViewPager whose pages come from PagerAdapter, under an action bar whose content is
 * replaced by a custom view where only the cancel control has a handler: it shows a back icon and
 * finishes the activity. The options menu opens the dashboard, settings or profile screens, or
 * signs out by wiping the shared "Ditto" preferences and restarting at Home.
 */
package com.torralio.ditto.capture;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.torralio.ditto.Home;
import com.torralio.ditto.R;
import com.torralio.ditto.glucose.DashBoard;
import com.torralio.ditto.profile.Profile;
import com.torralio.ditto.settings.Setting;

public class Instruction extends FragmentActivity {
	ViewPager viewPager;
	Meter meter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_instruction);
		getActionBar().setDisplayShowHomeEnabled(false);
		getActionBar().setDisplayShowTitleEnabled(false);
		

		View mCustomView = LayoutInflater.from(Instruction.this).inflate(R.layout.custom_actionbar, null);
		TextView mTitleTextView = (TextView) mCustomView.findViewById(R.id.textTitle);
		TextView btnSave = (TextView) mCustomView.findViewById(R.id.btnSave);
		TextView btnCancel = (TextView) mCustomView.findViewById(R.id.btnCancel);
		// Title and save texts are blanked, so only the back icon shows; the save control gets no
		// click listener here.
		mTitleTextView.setText("");
		btnSave.setText("");
		btnCancel.setText("");
		btnCancel.setBackgroundResource(R.drawable.backicon);

		

		
		// The custom view appears only once custom display is enabled two lines below; home and
		// title display were switched off above so they do not show beside it.
		getActionBar().setCustomView(mCustomView);
		getActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#4e3b8b")));
		getActionBar().setDisplayShowCustomEnabled(true);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		viewPager = (ViewPager)findViewById(R.id.pager);
		PagerAdapter pagerAdapter = new PagerAdapter(this.getSupportFragmentManager());

		viewPager.setAdapter(pagerAdapter);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.wel_come, menu);
		return true;
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent intent;
		// Stays true for every item handled below, telling the framework the selection was
		// consumed; only unknown items return the superclass result.
		boolean isSuper = true;
		switch (item.getItemId()) {
		case android.R.id.home:
			intent = new Intent(Instruction.this,DashBoard.class);
			startActivity(intent);
			break;
		case R.id.action_setting:
			intent = new Intent(Instruction.this,Setting.class);
			startActivity(intent);
			break;

		case R.id.action_profile:
			intent = new Intent(Instruction.this,Profile.class);
			startActivity(intent);
			break;
		

		case R.id.action_sign_out:
			// Clearing the whole "Ditto" file also removes values the Page_ fragments read, such
			// as ONE and METERIMAGE; commit writes synchronously before the task is finished.
			SharedPreferences sp = getSharedPreferences("Ditto",MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit();
			editor.clear();
			editor.commit();
			// finishAffinity closes this activity and those below it in the task before Home
			// starts, so back cannot return to a signed-in screen.
			finishAffinity();
			intent = new Intent(Instruction.this,Home.class);
			startActivity(intent);
			break;
		default:
			isSuper =  super.onOptionsItemSelected(item);
			break;
		}

		return isSuper;
	}


}
