/*
 * Start screen with sign-in and sign-up buttons, gated on the READ_PHONE_STATE runtime permission.
 * onCreate styles the action bar, loads the font, binds both buttons and asks for the permission
 * once. onClick records the chosen button in flag, then either opens Home or SignUp at once or
 * asks again. On a grant for request 127, onRequestPermissionsResult opens the screen that flag
 * names. Only the direct sign-up path finishes this activity first.
 */
package com.torralio.ditto;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

@SuppressLint("NewApi")
@TargetApi(23)
public class Ditto_Flash extends Activity implements View.OnClickListener
{

	private Button btnSignIn;
	private Typeface tf;
	private TextView btnSignUp;
	/**
	 * phoneStatePermission keeps the last check result. It starts at 0, which equals
	 * PERMISSION_GRANTED, so below API 23 it always counts as granted. flag is 1 for sign-in, 2
	 * for sign-up and 0 before any click.
	 */
	private int phoneStatePermission,flag;

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		//Hide the ActionBar home icon and title
		getActionBar().setDisplayShowHomeEnabled(false);
		getActionBar().setDisplayShowTitleEnabled(false);		
		getActionBar().setDisplayShowCustomEnabled(false);
		getActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.btnColor)));
		setContentView(R.layout.activity_ditto__flash);
		
		// Loaded before FindViewById, which applies tf to both buttons.
		tf = Typeface.createFromAsset(getAssets(), "fonts/MyriadPro-Regular.ttf");
		
		FindViewById();
		
	       // Listeners are set only after FindViewById, since both button fields are null before
	       // it.
	       btnSignIn.setOnClickListener(this);
	        btnSignUp.setOnClickListener(this);
	        
		// Asking at startup lets a later click go straight through. Below API 23 nothing runs here
		// and phoneStatePermission stays 0, so clicks always proceed.
		checkPermission();
	}
	private void checkPermission() {
		if(Build.VERSION.SDK_INT>=23){
	        	
	        	phoneStatePermission=checkSelfPermission(Manifest.permission.READ_PHONE_STATE);
	        	if(phoneStatePermission!=PackageManager.PERMISSION_GRANTED){
	        		// 127 must match the case label in onRequestPermissionsResult.
	        		requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE},
                            127);
	        	}
	        }
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
	    switch (requestCode) {
	        case 127:
	            // Only one permission is requested, so one result is expected. An empty array
	            // matches neither branch and leaves the state as it was.
	            if (grantResults.length == 1 && grantResults[0]== PackageManager.PERMISSION_GRANTED) {
	                phoneStatePermission=PackageManager.PERMISSION_GRANTED;
	                Toast.makeText(Ditto_Flash.this,"BLUETOOTH PERMISSION_GRANTED",Toast.LENGTH_SHORT).show();
					// Example: tapping sign-up without the permission sets flag to 2 and asks, and
					// on a grant SignUp opens here. A grant from the startup request leaves flag
					// at 0, so nothing opens.
					if(flag==1){
						startActivity(new Intent(Ditto_Flash.this,Home.class));
					}else if(flag==2){
						startActivity(new Intent(Ditto_Flash.this,SignUp.class));
					}
	            } else if(grantResults.length == 1 && grantResults[0]==PackageManager.PERMISSION_DENIED){
	                Toast.makeText(Ditto_Flash.this,"BLUETOOTH permission allows us to access. Please allow in App Settings for additional functionality.", Toast.LENGTH_LONG).show();
	            }
	            break;
	        default:
	            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	            break;
	    }
	}
	private void FindViewById()
	{
	    btnSignIn = (Button) findViewById(R.id.btnSignIn);
	    btnSignIn.setTypeface(tf);
	    btnSignIn.setTextColor(getResources().getColor(R.color.hint));

	    btnSignUp = (Button) findViewById(R.id.btnSignUp);
	    btnSignUp.setTextColor(getResources().getColor(R.color.hint));
	    btnSignUp.setTypeface(tf);
	}

	@Override
	public void onClick(View v)
	{

		if(v.getId()==R.id.btnSignIn)
		{
			flag=1;
			if(phoneStatePermission==PackageManager.PERMISSION_GRANTED) {
				startActivity(new Intent(Ditto_Flash.this, Home.class));
			} else {
				checkPermission();
			}
		}
		if(v.getId()==R.id.btnSignUp)
		{
			flag=2;

			if(phoneStatePermission==PackageManager.PERMISSION_GRANTED) {
				// Finishing first drops this screen from the back stack, so back from SignUp does
				// not return here.
				finish();
				startActivity(new Intent(Ditto_Flash.this, SignUp.class));
			} else {
				checkPermission();
			}

		}
		
	}	

}
