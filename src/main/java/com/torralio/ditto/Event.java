/*
 * Lets the user pick which kind of event to add. onCreate records an analytics screen view, puts a
 * custom action bar with a back icon in place and clears the "EVENT" preference. It then binds six
 * categories twice over: each row layout gets a touch listener, and each image button goes through
 * onClick. Either route finishes this activity and opens the matching add screen, so Event is not
 * left on the back stack behind it. Pressing back instead closes it and opens DashBoard.
 */
package com.torralio.ditto;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.torralio.ditto.capture.Pairditto;
import com.torralio.ditto.exercise.AddExercise;
import com.torralio.ditto.glucose.AddGlucose;
import com.torralio.ditto.glucose.DashBoard;
import com.torralio.ditto.helper.DBOpenHelper;
import com.torralio.ditto.medication.AddMedication;
import com.torralio.ditto.newfoodevent.MealEvent;
import com.torralio.ditto.physical.AddPhysical;

@SuppressLint("ClickableViewAccessibility")
public class Event extends Activity implements View.OnClickListener
{

	/**
	 * Each row here pairs with the ImageButton of the same category below, and both lead to the
	 * same screen.
	 */
	public LinearLayout btnCapture, btnGlucose , btnFood,btnExercise,btnMedication, btnPhysical;
	public Button btnSave,btnSkip;
	public SharedPreferences prefrence;
	private ImageButton imgCapture,imgGlucose,imgFood,imgExercise,imgMedication,imgPhysical;
	DBOpenHelper dbOpenHelper;
	String dateTime;
	EasyTracker easyTracker = null;

	@SuppressLint("InflateParams")
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_event);
		// Setting "&cd", the screen name parameter, before sending makes the app-view hit count
		// under "Events".
		easyTracker=EasyTracker.getInstance(this);
		easyTracker.set("&cd", "Events");
		easyTracker.send(MapBuilder.createAppView().build());


		getActionBar().setDisplayShowHomeEnabled(false);
		getActionBar().setDisplayShowTitleEnabled(false);
		getActionBar().setDisplayShowCustomEnabled(true);		
		getActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.btnColor)));
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);	

		LayoutInflater mInflater = LayoutInflater.from(this);			
		
		// Inflated with no parent because setCustomView attaches it later; the lint warning for
		// this is suppressed on onCreate.
		View mCustomView = mInflater.inflate(R.layout.custom_actionbar, null);
		TextView mTitleTextView = (TextView) mCustomView.findViewById(R.id.textTitle);
		
		TextView btnCancel = (TextView) mCustomView.findViewById(R.id.btnCancel);		
		TextView btnSave = (TextView) mCustomView.findViewById(R.id.btnSave);
		
		mTitleTextView.setGravity(Gravity.CENTER_HORIZONTAL);
		// Blank texts leave only the back icon drawable showing on btnCancel and nothing on
		// btnSave.
		btnSave.setText("");
		btnCancel.setText("");
		mTitleTextView.setText("Add Event");
		mTitleTextView.setTextColor(getResources().getColor(R.color.black));
		btnCancel.setBackgroundResource(R.drawable.backicon);
		


		getActionBar().setCustomView(mCustomView);

		FindViewById();
		
		// The "Ditto" preferences are the same file Flash_Screen reads USERNAME from.
		prefrence=getSharedPreferences("Ditto", MODE_PRIVATE);
		
		dbOpenHelper=new DBOpenHelper(this);
		
		// The "EVENT" key is dropped every time this screen is created. commit writes
		// synchronously, so the key is gone before any screen is started from here.
		SharedPreferences.Editor editor = prefrence.edit();
		editor.remove("EVENT");
		editor.commit();

		
		btnCancel.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View view) {
				finish();
			}
		});
		
        imgCapture.setOnClickListener(this);
        // onTouch runs on the first MotionEvent, usually the press down, not on a finished tap, so
        // merely touching a row leaves this screen. Returning false lets the row still handle the
        // event.
        btnCapture.setOnTouchListener(new View.OnTouchListener() {
			
			public boolean onTouch(View v, MotionEvent event) {
				
				// Finishing before starting keeps Event out of the back stack; every listener and
				// onClick use the same order.
				finish();
				startActivity(new Intent (Event.this,Pairditto.class));
			
				return false;
			}
		});
        
        imgGlucose.setOnClickListener(this);
        btnGlucose.setOnTouchListener(new View.OnTouchListener() {
			
			public boolean onTouch(View v, MotionEvent event) {
				
				finish();				
				startActivity(new Intent (Event.this,AddGlucose.class));
				return false;
			}
		});
        
        imgFood.setOnClickListener(this);
        btnFood.setOnTouchListener(new View.OnTouchListener() {
			
			public boolean onTouch(View v, MotionEvent event) {
				finish();
				startActivity(new Intent (Event.this,MealEvent.class));
				return false;
			}
		});
        
        imgExercise.setOnClickListener(this);
        btnExercise.setOnTouchListener(new View.OnTouchListener() {
			
			public boolean onTouch(View v, MotionEvent event) {
				finish();
				startActivity(new Intent (Event.this,AddExercise.class));
				return false;
			}
		});
        
        imgMedication.setOnClickListener(this);
        btnMedication.setOnTouchListener(new View.OnTouchListener() {
			
			public boolean onTouch(View v, MotionEvent event) {
				finish();
				startActivity(new Intent (Event.this,AddMedication.class));
				return false;
			}
		});
        
    	imgPhysical.setOnClickListener(this);
        btnPhysical.setOnTouchListener(new View.OnTouchListener() {
			
			public boolean onTouch(View v, MotionEvent event) {
				finish();
				startActivity(new Intent (Event.this,AddPhysical.class));
				return false;
			}
		});
	}

	/**
	 * activityStart and activityStop bracket the visible time, so EasyTracker can track the
	 * session for this screen.
	 */
	protected void onStart() {
		super.onStart();
		  EasyTracker.getInstance(this).activityStart(this); 

	}

	protected void onStop() {
		super.onStop();
		 EasyTracker.getInstance(this).activityStop(this);  

	}

	public void onBackPressed()
	{
		// super finishes this activity and then DashBoard is started, so back always lands on
		// DashBoard whatever was below.
		super.onBackPressed();
		startActivity(new Intent(Event.this,DashBoard.class));	
	}

	/** Looks up the event layouts and image buttons */
	private void FindViewById() 
	{
		btnCapture=(LinearLayout)findViewById(R.id.btnCapture);
		btnGlucose=(LinearLayout)findViewById(R.id.btnGlucose);
		btnFood=(LinearLayout)findViewById(R.id.btnFood);
		btnExercise=(LinearLayout)findViewById(R.id.btnExercise);
		btnMedication=(LinearLayout)findViewById(R.id.btnMedication);
		btnPhysical=(LinearLayout)findViewById(R.id.btnPhysical);
		
		imgCapture=(ImageButton)findViewById(R.id.imgCapture);
		imgGlucose=(ImageButton)findViewById(R.id.imgGlucose);
		imgFood=(ImageButton)findViewById(R.id.imgFood);
		imgExercise=(ImageButton)findViewById(R.id.imgExercise);
		imgMedication=(ImageButton)findViewById(R.id.imgMedication);
		imgPhysical=(ImageButton)findViewById(R.id.imgPhysical);

	}

	/** Opens the event screen matching the clicked image */
	public void onClick(View view) {

		// A view has one id, so of these separate checks at most one matches and opens a screen.
		if(view.getId()==R.id.imgGlucose){
			finish();				
			startActivity(new Intent (Event.this,AddGlucose.class));	
		}
		
		if(view.getId()==R.id.imgCapture){
			finish();
			startActivity(new Intent (Event.this,Pairditto.class));
		}
		
		if(view.getId()==R.id.imgFood){
			finish();
			startActivity(new Intent (Event.this,MealEvent.class));
		}
		
		if(view.getId()==R.id.imgExercise){
			finish();
			startActivity(new Intent (Event.this,AddExercise.class));
		}
		
		if(view.getId()==R.id.imgMedication){
			finish();
			startActivity(new Intent (Event.this,AddMedication.class));
		}
		
		if(view.getId()==R.id.imgPhysical){
			finish();
			startActivity(new Intent (Event.this,AddPhysical.class));
		}

	}
	
	
}
