/*
 * Shows a fixed catalogue of glucose meters in a list and returns the one the user taps to
 * whichever activity started this screen. onCreate runs first: it sets up a custom action bar,
 * binds the views, reads any saved choice from the "Ditto" preferences file and shows it above the
 * list, then builds the catalogue and attaches it to the list through MeterAdapter. A tap on a row
 * sends the matching Meter back as a result and closes the screen. The back button and the
 * "layout" container close it without a result.
 */
package com.torralio.ditto.capture;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.torralio.ditto.R;

import java.util.ArrayList;

/**
 * Listens for its own row taps and for clicks on the container, so one instance serves as the
 * list's item listener and the layout's click listener.
 */
public class SelectMeter extends Activity implements AdapterView.OnItemClickListener,View.OnClickListener {

	/**
	 * List view that holds the catalogue; its rows come from adapter, which is built over array.
	 */
	public ListView listMeter;
	public MeterAdapter adapter;
	/**
	 * Catalogue of meters in display order; onItemClick reads it by list position, so it must stay
	 * in step with the adapter's data.
	 */
	private ArrayList<Meter>array;
	private TextView additionalMeter;
	private LinearLayout layout;
	/**
	 * Handle to the "Ditto" preferences file, opened in MODE_PRIVATE so only this app can read it.
	 */
	private SharedPreferences preferences;
	/**
	 * Container for the saved meter's image, type and name; hidden unless a saved position exists.
	 */
	private LinearLayout previouslayout;
	/**
	 * Values read back from preferences; -1 in meterPosition means no meter has been saved yet.
	 */
	private int meterImage,meterPosition;
	private String meterType,meterName;
	private TextView txtMeterType,txtMeterName;
	private ImageButton imageMeter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before FindViewById runs, because findViewById only finds views
		// in the current content view.
		setContentView(R.layout.activity_select_meter);
		
		// Hides the stock icon and title so the inflated custom view is the only content of the
		// action bar.
		getActionBar().setDisplayShowHomeEnabled(false);
		getActionBar().setDisplayShowTitleEnabled(false);      
        getActionBar().setDisplayShowCustomEnabled(true);
        getActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.btnColor)));
        
        
        LayoutInflater inflator = LayoutInflater.from(this);
        // Inflated with no parent, so the view only takes its place in the hierarchy when
        // setCustomView attaches it.
        View mCustomView = inflator.inflate(R.layout.custom_actionbar, null);
       
        TextView mTitleTextView = (TextView) mCustomView.findViewById(R.id.textTitle);
        TextView btnSave = (TextView) mCustomView.findViewById(R.id.btnSave);
        TextView btnCancel = (TextView) mCustomView.findViewById(R.id.btnCancel);
        
        // Only the title keeps visible text; Cancel is turned into an icon-only back button and
        // Save gets empty text.
        mTitleTextView.setText("My Meters");     
        mTitleTextView.setTextColor(getResources().getColor(R.color.black));
        btnCancel.setBackgroundResource(R.drawable.backicon);
        btnCancel.setText("");
        btnSave.setText("");
        
        // Attaches the prepared title bar to the action bar.
        getActionBar().setCustomView(mCustomView);
        getActionBar().setDisplayShowCustomEnabled(true);
       
       btnCancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Closes without calling setResult, so the caller receives RESULT_CANCELED and no
				// meter.
				finish();
			}
		});
		
	   // Fills the view fields; every use of them below depends on this call coming first.
	   FindViewById();
	   // Both the saved-meter row and its heading start hidden and are shown below only when a
	   // saved choice exists.
	   previouslayout.setVisibility(View.GONE);
	   additionalMeter.setVisibility(View.GONE);
	   preferences=getSharedPreferences("Ditto",Context.MODE_PRIVATE);
	   // getInt falls back to -1 when the key is absent.
	   meterImage=preferences.getInt("METERIMAGE", -1);
		
	   meterPosition=preferences.getInt("METERPOSITION", -1);
	   // getString falls back to an empty string, so a missing type or name shows blank text
	   // instead of null.
	   meterType=preferences.getString("TYPENAME","");
	   meterName=preferences.getString("METERNAME","");
	   // Show the previously selected meter, if any
	   if(meterPosition>-1){
			   additionalMeter.setVisibility(View.VISIBLE);
			   previouslayout.setVisibility(View.VISIBLE);
			   // The stored int is used directly as a drawable resource id for the button
			   // background.
			   imageMeter.setBackgroundResource(meterImage);
			   txtMeterType.setText(meterType);
			   txtMeterName.setText(meterName);
		   }
	   
	    // Clicking the container closes the screen; onClick checks the id because this activity is
	    // the listener.
	    layout.setOnClickListener(this);
		// A new list is built on every onCreate, so the catalogue is rebuilt each time the
		// activity is recreated.
		array=new ArrayList<Meter>();
		// Each entry gets a type label, display name, list image, a number, three setup
		// instruction strings, a second number and a "tick" image. Only the first entry of a group
		// carries a non-empty type label; the entries after it pass "".
		array.add(new Meter("ACCU-CHEK","ACCU-CHEK Aviva",R.drawable.meter_21,21,"Power on the glucose meter by simultaneously pressing the left and right arrow buttons.","Align the ditto infrared window with the glucose meter infrared window.","Power on the ditto.",3,R.drawable.meter_21_tick));
		array.add(new Meter("","ACCU-CHEK Aviva Plus",R.drawable.meter_22,22,"Power on the glucose meter by simultaneously pressing the left and right arrow buttons.","Align the ditto infrared window with the glucose meter infrared window.","Power on the ditto.",3,R.drawable.meter_22_tick));
		array.add(new Meter("","ACCU-CHEK Compact Plus",R.drawable.meter_25,25,"Power on the glucose meter by simultaneously pressing the M and S buttons.","Align the ditto infrared window with the glucose meter infrared window.","Power on the ditto.",3,R.drawable.meter_25_tick));
		array.add(new Meter("","ACCU-CHEK Go",R.drawable.meter_26,26,"Power on the glucose meter by simultaneously pressing the left and right arrow buttons.","Align the ditto infrared window with the glucose meter infrared window.","Power on the ditto.",3,R.drawable.meter_26_tick));
		array.add(new Meter("","ACCU-CHEK Nano",R.drawable.meter_20,20,"Power on the glucose meter by simultaneously pressing the left and right arrow buttons.","Align the ditto infrared window with the glucose meter infrared window.","Power on the ditto.",3,R.drawable.meter_20_tick));
		array.add(new Meter("","ACCU-CHEK Performa",R.drawable.meter_23,23,"Power on the glucose meter by simultaneously pressing the left and right arrow buttons.","Align the ditto infrared window with the glucose meter infrared window.","Power on the ditto.",3,R.drawable.meter_23_tick));
		array.add(new Meter("","ACCU-CHEK Performa Nano",R.drawable.meter_24,24,"Power on the glucose meter by simultaneously pressing the left and right arrow buttons.","Align the ditto infrared window with the glucose meter infrared window.","Power on the ditto.",3,R.drawable.meter_24_tick));
		array.add(new Meter("Bayer","Breeze2",R.drawable.meter_42,42,"Check that the glucose meter is powered on.","Check that the ditto is connected to the glucose meter using the RS-232 cable.","Check that the ditto is powered on.",4,R.drawable.meter_42_tick));
		array.add(new Meter("","Contour",R.drawable.meter_40,40,"Check that the glucose meter is powered on.","Check that the ditto is connected to the glucose meter using the RS-232 cable.","Check that the ditto is powered on.",4,R.drawable.meter_40_tick));
		array.add(new Meter("","Contour Next EZ",R.drawable.meter_41,41,"Check that the glucose meter is powered on.","Check that the ditto is connected to the glucose meter using the RS-232 cable.","Check that the ditto is powered on.",4,R.drawable.meter_41_tick));
		array.add(new Meter("CareSens","CareSens N",R.drawable.meter_60,60,"Check that the glucose meter is powered on.","Check that the ditto is connected to the glucose meter using the RS-232 cable.","Check that the ditto is powered on.",7,R.drawable.meter_60_tick));
		array.add(new Meter("","CareSens N POP",R.drawable.meter_61,61,"Check that the glucose meter is powered on.","Check that the ditto is connected to the glucose meter using the RS-232 cable.","Check that the ditto is powered on.",7,R.drawable.meter_61_tick));
		array.add(new Meter("CVS","CVSTRUEresult",R.drawable.meter_81,81,"Check that the glucose meter is powered off.","Check that the ditto is connected to the glucose meter using the RS-232 cable.","Check that the ditto is powered on.",8,R.drawable.meter_81_tick));
		array.add(new Meter("","CVSTRUEtrack",R.drawable.meter_80,80,"Check that the glucose meter is powered off.","Check that the ditto is connected to the glucose meter using the RS-232 cable.","Check that the ditto is powered on.",8,R.drawable.meter_80_tick));
		array.add(new Meter("Fifty50","Glucose Meter 2.0",R.drawable.meter_50,50,"Check that the glucose meter is powered off.","Check that the ditto is connected to the glucose meter using the RS-232 cable.","Check that the ditto is powered on.",6,R.drawable.meter_50_tick));
		array.add(new Meter("","Glucose Meter 2.0 Sport",R.drawable.meter_51,51,"Check that the glucose meter is powered off.","Check that the ditto is connected to the glucose meter using the RS-232 cable.","Check that the ditto is powered on.",2,R.drawable.meter_51_tick));
		array.add(new Meter("FreeStyle","FreeStyle Freedom Lite",R.drawable.meter_32,32,"The glucose meter can be powered on or off.","Check that the ditto is connected to the glucose meter using the RS-232 cable and connector.","Check that the ditto is powered on.",3,R.drawable.meter_32_tick));
		array.add(new Meter("","Free style Lite",R.drawable.meter_31,31,"The glucose meter can be powered on or off.","Check that the ditto is connected to the glucose meter using the RS-232 cable and connector.","Check that the ditto is powered on.",3,R.drawable.meter_31_tick));
		array.add(new Meter("Glucocard","GLUCOCARD 01",R.drawable.meter_10,10,"The glucose meter can be powered on or off.","Check that the ditto is connected to the glucose meter using the RS-232 cable and connector.","Check that the ditto is powered on.",3,R.drawable.meter_10_tick));
		array.add(new Meter("","GLUCOCARD Vital",R.drawable.meter_13,13,"Unplug the RS-232 connector from the glucose meter and plug it in again to power on the glucose meter.","Connect the ditto to the meter using the RS-232 cable.","Power on the ditto.",3,R.drawable.meter_13_tick));
		array.add(new Meter("Life Scan","One Touch Profile",R.drawable.meter_2,2,"Check that the glucose meter is powered off.","Check that the ditto is connected to the glucose meter using the RS-232 cable.","Check that the ditto is powered on.",0,R.drawable.meter_2_tick));
		array.add(new Meter("","One Touch Ultra 2",R.drawable.meter_0,0,"Check that the glucose meter is powered off.","Check that the ditto is connected to the glucose meter using the RS-232 cable.","Check that the ditto is powered on.",0,R.drawable.meter_0_tick));
		array.add(new Meter("","One Touch Ultra Mini",R.drawable.meter_1,1,"Check that the glucose meter is powered off.","Check that the ditto is connected to the glucose meter using the RS-232 cable.","Check that the ditto is powered on.",0,R.drawable.meter_1_tick));
       	array.add(new Meter("Nipro","NiproTRUEbalance",R.drawable.meter_72,72,"Check that the glucose meter is powered on.","Check that the ditto is connected to the glucose meter using the RS-232 cable.","Check that the ditto is powered on.",10,R.drawable.meter_72_tick));
		array.add(new Meter("","NiproTRUEresult",R.drawable.meter_71,71,"Check that the glucose meter is powered on.","Check that the ditto is connected to the glucose meter using the RS-232 cable.","Check that the ditto is powered on.",10,R.drawable.meter_71_tick));
		array.add(new Meter("","NiproTRUEtrack",R.drawable.meter_70,70,"Check that the glucose meter is powered on.","Check that the ditto is connected to the glucose meter using the RS-232 cable.","Check that the ditto is powered on.",10,R.drawable.meter_70_tick));
		array.add(new Meter("Relion","ReliOn Confirm",R.drawable.meter_11,11,"Check that the glucose meter is powered off.","Check that the ditto is connected to the glucose meter using the RS-232 cable.","Check that the ditto is powered on.",5,R.drawable.meter_11_tick));
		array.add(new Meter("","ReliOn Prime",R.drawable.meter_12,12,"Check that the glucose meter is powered off.","Check that the ditto is connected to the glucose meter using the RS-232 cable.","Check that the ditto is powered on.",5,R.drawable.meter_12_tick));
		array.add(new Meter("RiteAid","RiteAidTRUEresult",R.drawable.meter_101,101,"Check that the glucose meter is powered off.","Check that the ditto is connected to the glucose meter using the RS-232 cable.","Check that the ditto is powered on.",11,R.drawable.meter_101_tick));
		array.add(new Meter("","RiteAidTRUEtrack",R.drawable.meter_100,100,"Check that the glucose meter is powered off.","Check that the ditto is connected to the glucose meter using the RS-232 cable.","Check that the ditto is powered on.",11,R.drawable.meter_100_tick));
		array.add(new Meter("Walgreens","WalgreensTRUEresult",R.drawable.meter_91,91,"Check that the glucose meter is powered off.","Check that the ditto is connected to the glucose meter using the RS-232 cable.","Check that the ditto is powered on.",12,R.drawable.meter_91_tick));
		array.add(new Meter("","WalgreensTRUEtrack",R.drawable.meter_90,90,"Check that the glucose meter is powered off.","Check that the ditto is connected to the glucose meter using the RS-232 cable.","Check that the ditto is powered on.",12,R.drawable.meter_90_tick));
		
		// The adapter is given the same array that onItemClick reads, so a list position maps
		// straight to a catalogue index.
		adapter=new MeterAdapter(this,array);
		listMeter.setAdapter(adapter);
		// Item clicks go to onItemClick below.
		listMeter.setOnItemClickListener(this);
		
	}

	/**
	 * Looks up each view by id from activity_select_meter. Each cast assumes the view with that id
	 * has that type, or a ClassCastException is thrown.
	 */
	private void FindViewById() {
		listMeter=(ListView)findViewById(R.id.listOfMeter);
		additionalMeter=(TextView)findViewById(R.id.additionalMeter);
		layout=(LinearLayout)findViewById(R.id.layout);
		previouslayout=(LinearLayout)findViewById(R.id.previouslayout);
		txtMeterType=(TextView)findViewById(R.id.txtMeterType);
		txtMeterName=(TextView)findViewById(R.id.txtMeterName);
		imageMeter=(ImageButton)findViewById(R.id.imageMeter);
	}

	@Override
	public void onItemClick(AdapterView<?> adapter, View view, int position,
			long id) {
		// position comes from the list and is a valid index, because the list shows exactly the
		// items in array.
		Meter m=array.get(position);
		// Pairditto is only named as the Intent's target; the result reaches whichever activity
		// started this one for a result, whatever class that is.
		Intent intent=new Intent(SelectMeter.this,Pairditto.class);
		// putExtra has no plain Object overload, so this call only compiles if Meter is
		// Serializable or Parcelable. The receiver reads the meter back under the "METER" key.
		intent.putExtra("METER", m);
		// The result must be set before finish so the caller gets RESULT_OK together with this
		// Intent.
		setResult(RESULT_OK, intent);
		finish();
		
	}

	@Override
	public void onClick(View v) {
		// Only the "layout" container is registered with this listener, so the check stops any
		// other view from closing the screen.
		if(v.getId()==R.id.layout){
			finish();
		
	}
	}
}
