/*
 * Runs the capture setup screen, where the user pairs with a Bluetooth LE device whose name starts
 * with "BioMDT-", chooses a meter, and then opens the capture screen. Pairing runs a 20 second
 * scan through a background task. The scan callbacks keep parallel lists of signal strengths and
 * addresses, and keep mDeviceAddress pointed at the strongest match, which the task saves when it
 * ends. The device address and the meter details are stored in the "Ditto" shared preferences, so
 * onCreate can restore the paired and meter-chosen state. Capture needs a chosen meter and hands
 * the address, meter position and manufacturer id to CaptureBar.
 */
package com.torralio.ditto.capture;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torralio.ditto.Event;
import com.torralio.ditto.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressLint("NewApi")
@SuppressWarnings("deprecation")
public class Pairditto extends Activity implements View.OnClickListener{		
	
	private Typeface tf;
	private ProgressDialog 	scanDialog;	
	private SharedPreferences prefrence;
	private Button btnInstruction,btnPair,btnMeter,btnCapture;	
	private TextView txtInstruction;	
	private ImageButton imageditto,imgmeter;
	private LinearLayout instructionLayout;	
	private static final String BIOMDT_DEVICE_NAME_PREFIX = "BioMDT-";			
	/**
	 * Parallel to devicelist: entry i is the RSSI of the scan hit whose address is entry i of
	 * devicelist. Both lists are cleared before each scan.
	 */
	private ArrayList<Integer> rssilist = new ArrayList<Integer>();
	/**
	 * Holds one address per matching callback, so a device heard several times appears several
	 * times.
	 */
	private ArrayList<String> devicelist= new ArrayList<String>();
	private Handler mHandler;
	private BluetoothAdapter mBluetoothAdapter;
	/**
	 * 20000 ms, or 20 seconds. It is both the scan timeout and the background wait in ScanDevice.
	 */
	private static final long SCAN_PERIOD = 20000;
	private BluetoothLeScanner mLEScanner;
	private ScanSettings scanSettings;
	private int BLECoarseLocationPermission,BLEFineLocationPermission,BLEAdminPermission;
	private List<ScanFilter> scanFilters;
	AlertDialog alert;
	Meter meter;
	/**
	 * mfgId is set only from a meter returned by SelectMeter and is not written to preferences.
	 * meterImage is a drawable resource id restored from preferences.
	 */
	private int mfgId,meterImage;
	/**
	 * Null until an address is loaded from preferences in onCreate or found by a scan callback.
	 */
	private String mDeviceAddress=null;
	/**
	 * -1 means no meter has been chosen. Any larger value unlocks the instructions and capture.
	 */
	private int meterPosition = -1;	
	private String meterName;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState); 
         setContentView(R.layout.activity_pairditto);        
         getActionBar().setDisplayShowHomeEnabled(false);			
 		 getActionBar().setDisplayShowTitleEnabled(false);			
 		 getActionBar().setDisplayShowCustomEnabled(true);		 		 			
 		 getActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.btnColor)));
 		 LayoutInflater mInflater = LayoutInflater.from(this);
 		 tf= Typeface.createFromAsset(getAssets(), "fonts/MyriadPro-Regular.ttf");			        			
 							
 		 // The custom action bar shows only a title and a back icon, because the save and cancel
 		 // texts are blanked.
 		 View mCustomView = mInflater.inflate(R.layout.custom_actionbar, null);
 		 TextView mTitleTextView = (TextView) mCustomView.findViewById(R.id.textTitle);
		 TextView btnCancel = (TextView) mCustomView.findViewById(R.id.btnCancel);
		 TextView  btnSave = (TextView) mCustomView.findViewById(R.id.btnSave);		 		 
		 btnSave.setText("");
		 btnCancel.setText("");
		 mTitleTextView.setText("Capture Meter");
		 mTitleTextView.setTypeface(tf);
		 mTitleTextView.setTextColor(getResources().getColor(R.color.txtgray));
		 btnCancel.setBackgroundResource(R.drawable.backicon);			
		 getActionBar().setCustomView(mCustomView);
		 
		 // The same preferences file is written by onActivityResult and by ScanDevice.
		 prefrence = getSharedPreferences("Ditto", MODE_PRIVATE);
		 mHandler = new Handler();
		 // Low latency mode is used for the scan. The filter list stays empty, so matching by name
		 // happens in the callbacks.
		 ScanSettings.Builder scanSettingsBuilder = new ScanSettings.Builder();
		 scanSettingsBuilder.setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY);
		 scanSettings = scanSettingsBuilder.build();
		 scanFilters = new ArrayList<ScanFilter>();
		 // On a device without Bluetooth this calls finish. finish only schedules the close, so
		 // the rest of onCreate still runs.
		 checkBLEConnection();
		 
		 // The back icon closes this screen and opens Event in its place.
		 btnCancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {				
				Pairditto.this.finish();
				startActivity(new Intent(Pairditto.this,Event.class));				
			}
		});
		 
		FindViewById();	
			
		// The device image stays hidden until an address is known; it then takes the place of
		// btnPair.
		imageditto.setVisibility(View.GONE);
				
		btnInstruction.setOnClickListener(this);
	    btnPair.setOnClickListener(this);
	    btnMeter.setOnClickListener(this);
	    btnCapture.setOnClickListener(this);
	    imgmeter.setOnClickListener(this);
	    imageditto.setOnClickListener(this);
		
        mDeviceAddress = prefrence.getString("DEVICEADDRESS", null);
        if (mDeviceAddress != null){
        	btnPair.setVisibility(View.GONE);
        	imageditto.setVisibility(View.VISIBLE);
        	btnPair.setText("");
        }
        
        // This reads the meter state saved by onActivityResult. A position above -1 means a meter
        // was chosen earlier, so the meter image and the instruction area replace the meter
        // button.
        meterImage = prefrence.getInt("METERIMAGE", -1);
        meterPosition  = prefrence.getInt("METERPOSITION",-1);
        meterName = prefrence.getString("METERNAME", null);
        
        if (meterPosition > -1){     
        	btnMeter.setVisibility(View.GONE);
        	instructionLayout.setVisibility(View.VISIBLE);          	
        	imgmeter.setBackgroundResource(meterImage);
        	imgmeter.setVisibility(View.VISIBLE);          	
        	imgmeter.setBackgroundResource(meterImage);
        	btnMeter.setText("");  
        	btnCapture.setBackground(getResources().getDrawable(R.drawable.capture));
        	btnCapture.setTextColor(getResources().getColor(R.color.btnColor));
        }
    }

	private void FindViewById() {
		btnInstruction = (Button) findViewById(R.id.btnInstruction);	    
	    btnPair = (Button) findViewById(R.id.btnPair);
	    btnPair.setTypeface(tf);
	    btnMeter =(Button) findViewById(R.id.btnMeter);
	    btnMeter.setTypeface(tf);
	    btnCapture = (Button) findViewById(R.id.btnCapture);
	    btnCapture.setTypeface(tf);
	    imageditto = (ImageButton) findViewById(R.id.imageditto);
	    imgmeter = (ImageButton) findViewById(R.id.imgmeter);
	    txtInstruction = (TextView) findViewById(R.id.txtInstruction);
	    txtInstruction.setTypeface(tf);  
	    instructionLayout = (LinearLayout) findViewById(R.id.instructionLayout);
	}
	
	@SuppressLint("NewApi")
	private void checkBLEConnection() {
		// The method makes two checks: first the system Bluetooth feature, then a non-null
		// adapter. Either failure shows a toast and finishes the screen. On success,
		// mBluetoothAdapter stays set for the rest of the activity.
		if (!Pairditto.this.getPackageManager().hasSystemFeature(
				PackageManager.FEATURE_BLUETOOTH)) {
			Toast.makeText(this, R.string.ble_not_supported, Toast.LENGTH_SHORT)
					.show();
			Pairditto.this.finish();
			return;
		}

		final BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
		mBluetoothAdapter = bluetoothManager.getAdapter();

		if (mBluetoothAdapter == null) {
			Toast.makeText(this, R.string.error_bluetooth_not_supported,
					Toast.LENGTH_SHORT).show();
			Pairditto.this.finish();
			return;
		}
	}

    @Override
    protected void onResume() {
          super.onResume();
           
          // Android calls onActivityResult before onResume on return, so this enables capture
          // again even right after a meter choice disabled it.
          btnCapture.setEnabled(true);
         
          // Request code 1 asks the user to turn Bluetooth on, and a cancel closes the screen in
          // onActivityResult. mLEScanner is fetched only when the adapter is already on, and
          // scanLeDevice depends on it from API 21.
          if (mBluetoothAdapter == null || !mBluetoothAdapter.isEnabled()) {
      		Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
      		startActivityForResult(enableBtIntent, 1);		
      	}else{
      		    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                      mLEScanner = mBluetoothAdapter.getBluetoothLeScanner();                   
                  }
      	}       
          // This registers for Bluetooth state changes on every resume. onDestroy unregisters it.
          registerReceiver(mGattUpdateReceiver, makeGattUpdateIntentFilter());      
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	
    	if (requestCode == 1 && resultCode == RESULT_CANCELED) {
			finish();
			return;
		}    	
    	
    	// Request code 2 returns from SelectMeter with a Meter parcel under "METER".
    	if (requestCode == 2 && resultCode == RESULT_OK) {     			    		
			instructionLayout.setVisibility(View.VISIBLE);
			btnCapture.setEnabled(false);
    		// The parcel's meterposition and mfgId become the values passed to CaptureBar. Of the
    		// fields saved below, the image, name and position are read back by onCreate.
    		meter =  data.getParcelableExtra("METER");
    		btnMeter.setText("");
    		    		
    		btnCapture.setBackground(getResources().getDrawable(R.drawable.capture));
    		btnCapture.setTextColor(getResources().getColor(R.color.btnColor));
    		
    		btnMeter.setVisibility(View.GONE);
    		meterPosition = meter.meterposition;
    		mfgId = meter.mfgId;
    		
    		imgmeter.setBackgroundResource(meter.meterTick);
    		    		
    		SharedPreferences.Editor editor= getSharedPreferences("Ditto", MODE_PRIVATE).edit();
    		editor.putInt("METERIMAGE", meter.meterTick);
    		editor.putString("METERNAME", meter.meterName);
    		editor.putInt("METERPOSITION", meterPosition);
    		editor.putString("TYPENAME",meter.meterType);
    		editor.putString("ONE",meter.instruction_one);
    		editor.putString("TWO",meter.instruction_two);
    		editor.putString("THREE",meter.instruction_three);    		
    		editor.commit();    		    		
		}
    	super.onActivityResult(requestCode, resultCode, data);
    }        
    
    /**
     * The filter listens only for adapter state changes and adds no GATT actions.
     */
    private static IntentFilter makeGattUpdateIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        return intentFilter;
    }    
    
    @Override
	public void onClick(View v) {
    	
    	// Each view id is tested in its own if, so a click matches at most one branch. Opening the
    	// instructions needs a chosen meter.
    	if (v.getId() == R.id.btnInstruction){    	
    		if(meterPosition > -1){    	    		
    			Intent intent = new Intent(this, Instruction.class);
    			startActivity(intent);
    		}else{
    			Toast.makeText(this, "Please Select Meter", Toast.LENGTH_SHORT).show();
    		}
    	}
    	
    	// btnPair and imageditto both start a fresh scan. The lists are emptied but mDeviceAddress
    	// is kept, and nothing happens while Bluetooth is off.
    	if (v.getId()==R.id.btnPair){
    		rssilist.clear();
    		devicelist.clear();
    		if(mBluetoothAdapter.isEnabled()){
    			scanPermission();
    		}
    	}
    	
    	// Choosing a meter needs a known device address. The choice comes back in onActivityResult
    	// under request code 2, and imgmeter below does the same.
    	if (v.getId()==R.id.btnMeter){	          	       
    		if (mDeviceAddress != null){    			
    			Intent intent= new Intent(this,SelectMeter.class);
    			startActivityForResult(intent,2); 
    		}else{    			
    			Toast.makeText(this, R.string.pairwithditto, Toast.LENGTH_SHORT).show();
    		}	
    	}    	
    	 	
    	// Capture needs only a chosen meter. It sends the device address, meter position and mfgId
    	// to CaptureBar.
    	if(v.getId()==R.id.btnCapture){    		    
			if (meterPosition!= -1){
    			btnCapture.setBackground(getResources().getDrawable(R.drawable.capture));
        		btnCapture.setTextColor(getResources().getColor(R.color.btnColor));
        		Intent intent = new Intent(this,CaptureBar.class);
        		intent.putExtra("DEVICE_ADDRESS",mDeviceAddress );
        		intent.putExtra("DEVICE_POSITION",meterPosition);
        		intent.putExtra("METER_MFG", mfgId);
        		startActivity(intent);
    		}else{
    			Toast.makeText(this, R.string.selectmeterandpaieditto, Toast.LENGTH_SHORT).show();
    		}    		   		
    	}  
    	
    	if (v.getId()==R.id.imgmeter){    		    		    
    		if (mDeviceAddress != null){    			
    			Intent intent= new Intent(this,SelectMeter.class);
    			startActivityForResult(intent,2); 
    		}else{     			
    			Toast.makeText(this, R.string.pairwithditto, Toast.LENGTH_SHORT).show();
    		}	
    	}  
    	
    	if(v.getId()==R.id.imageditto){    		
    		rssilist.clear();
    		devicelist.clear();
    		if(mBluetoothAdapter.isEnabled()){
    			scanPermission();
    		}
    	}
    	
    	if(v.getId()==R.id.btnAdd){
    		startActivity(new Intent(this,Event.class));
    	}
		
	}
    
	/**
	 * With enable true, this posts a stop to run SCAN_PERIOD later and then starts scanning, using
	 * the adapter's legacy call below API 21 and mLEScanner from API 21. With enable false, it
	 * stops at once. mHandler was created on the UI thread in onCreate, so the delayed stop runs
	 * there even when ScanDevice calls this from its background thread.
	 */
	private void scanLeDevice(final boolean enable) {
		if (enable) {			
			mHandler.postDelayed(new Runnable() {				
				@Override
				public void run() {
					 if(Build.VERSION.SDK_INT < 21) {
                         mBluetoothAdapter.stopLeScan(mLeScanCallback);
                         Log.e("mBluetoothAdapter","Stop LeScan");
                   }else {
                         mLEScanner.stopScan(mScanCallback);
                         Log.e("mLEScanner","Stop Scan");
                   }					
				}
			}, SCAN_PERIOD);

			if (Build.VERSION.SDK_INT < 21) {
				mBluetoothAdapter.startLeScan(mLeScanCallback); //deprecated
				Log.e("mLEScanner","Start Scan");
			} else {
	            // scanFilters is empty, so every advertiser is reported and mScanCallback does the
	            // name check.
	            mLEScanner.startScan(scanFilters, scanSettings, mScanCallback);
	            Log.e("mLEScanner","Start Scan");
            }
		} else {
			if (Build.VERSION.SDK_INT < 21) {
                mBluetoothAdapter.stopLeScan(mLeScanCallback); //deprecated
                Log.e("mBluetoothAdapter 2","Stop LeScan");
            } else {
                  mLEScanner.stopScan(mScanCallback);
                  Log.e("mLEScanner 2","Stop Scan");
            }
		}
	}

	/**
	 * From API 23 this checks coarse location, Bluetooth admin and fine location. If any is
	 * missing, it requests them with code 127 and the scan starts from onRequestPermissionsResult;
	 * otherwise ScanDevice starts at once after a StrictMode thread policy is set on this thread.
	 */
	public void scanPermission(){		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			BLECoarseLocationPermission = checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION);
			BLEAdminPermission = checkSelfPermission(Manifest.permission.BLUETOOTH_ADMIN);
			BLEFineLocationPermission = checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION);
			if (BLECoarseLocationPermission!= PackageManager.PERMISSION_GRANTED ||
					BLEAdminPermission!= PackageManager.PERMISSION_GRANTED ||
					BLEFineLocationPermission!= PackageManager.PERMISSION_GRANTED){
				// Missing permissions fill the array from index 0 in the order coarse, admin,
				// fine. Unused slots keep their initial value.
				String[] permissionArray = new String[] { "", "", "" };
				int arrayIndex = 0;
				if (BLECoarseLocationPermission != PackageManager.PERMISSION_GRANTED) {
					permissionArray[arrayIndex] = Manifest.permission.ACCESS_COARSE_LOCATION;
					arrayIndex++;
				}
				if (BLEAdminPermission != PackageManager.PERMISSION_GRANTED){
					permissionArray[arrayIndex] = Manifest.permission.BLUETOOTH_ADMIN;					
					arrayIndex++;
				} 
				if (BLEFineLocationPermission != PackageManager.PERMISSION_GRANTED){
					permissionArray[arrayIndex] = Manifest.permission.ACCESS_FINE_LOCATION;					
				}
				requestPermissions(permissionArray, 127);
			} else {
				if (BLECoarseLocationPermission == PackageManager.PERMISSION_GRANTED) {
					StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
							.detectNetwork().detectAll().build();
					StrictMode.setThreadPolicy(policy);
					new ScanDevice().execute();					
				}
			}
		}else{
			// Below API 23 this field is never assigned, so it holds its default 0. That equals
			// PERMISSION_GRANTED, so the scan starts.
			if (BLECoarseLocationPermission == PackageManager.PERMISSION_GRANTED) {
				StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
						.detectNetwork().detectAll().build();
				StrictMode.setThreadPolicy(policy);
				new ScanDevice().execute();					
			}
		}
	} 
	
	@Override
	public void onRequestPermissionsResult(int requestCode,
			String permissions[], int[] grantResults) {
		switch (requestCode) {
		case 127: {
			BLECoarseLocationPermission = checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION);
			BLEAdminPermission = checkSelfPermission(Manifest.permission.BLUETOOTH_ADMIN);
			BLEFineLocationPermission = checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION);
			// The scan starts only when three results came back with the first granted, and fresh
			// checks show Bluetooth admin plus at least one location permission. If the first
			// result is denied, a toast is shown instead.
			if (grantResults.length == 3 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				if ((BLECoarseLocationPermission == PackageManager.PERMISSION_GRANTED || BLEFineLocationPermission== PackageManager.PERMISSION_GRANTED )
						&& BLEAdminPermission == PackageManager.PERMISSION_GRANTED) {
					StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().detectNetwork().detectAll().build();
					StrictMode.setThreadPolicy(policy);
					new ScanDevice().execute();
				}
			}else if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
					Toast.makeText(Pairditto.this,
							"BLUETOOTH permission allows us to access. Please allow in App Settings for additional functionality.",
							Toast.LENGTH_LONG).show();
			} 
		}
		break;
		default:
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}
	    
    /**
     * onPreExecute shows a cancelable progress dialog on the UI thread. doInBackground starts the
     * scan and sleeps SCAN_PERIOD, so it ends about when the posted stop fires. onPostExecute then
     * reads whatever mDeviceAddress the callbacks left.
     */
    class ScanDevice extends AsyncTask<Void, Void, Void>{			

		@Override
		protected void onPreExecute() {				
			super.onPreExecute();				
			scanDialog = new ProgressDialog(Pairditto.this);					
			scanDialog.setTitle("Please wait ...");
			scanDialog.setMessage("Searching ditto...");
			scanDialog.setCancelable(true);
			scanDialog.show();								 
		}

		@Override
		protected Void doInBackground(Void... arg) {
			scanLeDevice(true);
			
			try {
					// An interrupt is only printed, and the task returns early, so onPostExecute
					// runs before the scan stop.
					Thread.sleep(SCAN_PERIOD);
			} catch (InterruptedException e) {					
					e.printStackTrace();
			}	
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			scanDialog.dismiss();
			
			// mDeviceAddress is not reset before a scan, so an address already loaded from
			// preferences also passes this check. The toast shows when no address is known or
			// Bluetooth is off.
			if (mDeviceAddress != null && mBluetoothAdapter.isEnabled())
			{	
				SharedPreferences.Editor editor=getSharedPreferences("Ditto", MODE_PRIVATE).edit();
				editor.putString("DEVICEADDRESS",mDeviceAddress );
				editor.commit();		
				
				btnPair.setText("");
				btnPair.setVisibility(View.GONE);
				imageditto.setVisibility(View.VISIBLE);
			}
			else
			{				
				Toast.makeText(Pairditto.this,R.string.turnOn, Toast.LENGTH_SHORT).show();
			}
		}						
	}        
    	    
    // Device scan callback.
   	private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
   		@Override
   		public void onLeScan(final BluetoothDevice device, final int rssi, byte[] scanRecord) {
   			// The lists and mDeviceAddress are updated on the UI thread, where onPostExecute also
   			// reads them.
   			runOnUiThread(new Runnable() {
   				@Override
   				public void run() {
   					 if (device.getName() != null && device.getName().startsWith(BIOMDT_DEVICE_NAME_PREFIX))   					 
   					 {
   						 rssilist.add(rssi);
   						 devicelist.add(device.getAddress().toString());
   						 // This picks the address that goes with the highest RSSI. indexOf returns
   						 // the first position of the maximum, so ties keep the earliest hit. For
   						 // example, RSSI values [-70, -55, -60] with addresses A, B, C give index
   						 // 1, so B is chosen.
   						 mDeviceAddress = devicelist.get(rssilist.indexOf(Collections.max(rssilist)));
   						 Log.e("mLeScanCallback", "mDeviceAddress : "+device.getAddress());
   						 Log.e("mLeScanCallback", "mDeviceName : "+device.getName());
   						 Log.e("mLeScanCallback", "RSSI: "+Integer.toString(rssi));
   					 }
   				}
   			});
   		}
   	};
   	   	
   	/**
   	 * This applies the same name match and strongest-signal choice as mLeScanCallback, but updates
   	 * the lists inside the callback without posting to the UI thread. Batch results and scan
   	 * failures are only logged.
   	 */
   	private ScanCallback mScanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {

            Log.e("callbackType", String.valueOf(callbackType));
            Log.e("result", result.toString());
            BluetoothDevice btDevice = result.getDevice();
            
            if (btDevice.getName() != null && btDevice.getName().startsWith(BIOMDT_DEVICE_NAME_PREFIX))
            {
            	 rssilist.add(result.getRssi());
            	 devicelist.add(btDevice.getAddress().toString());
            	 mDeviceAddress = devicelist.get(rssilist.indexOf(Collections.max(rssilist)));
            	 Log.e("mScanCallback", "mDeviceAddress : "+btDevice.getAddress());
            	 Log.e("mScanCallback", "mDeviceName: "+ btDevice.getName());
            	 Log.e("mScanCallback", "RSSI: "+Integer.toString(result.getRssi()));
            }                       
        }
        @Override
        public void onBatchScanResults(List<ScanResult> results) {
            for (ScanResult result : results) {
                Log.i("ScanResult - Results", result.toString());
            }
        }
        @Override
        public void onScanFailed(int errorCode) {
            Log.e("Scan Failed", "Error Code: " + errorCode);
        }
    };
    
    private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();         
            // Only adapter state 13 shows the alert, and its OK button finishes this screen. All
            // other states are ignored.
            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
            	Log.i("DeviceScanActivity : ","ACTION_STATE_CHANGED");
                final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                switch (state) {	                
	                case 13:
	                	showAlert("Warning", "Bluetooth Disconnected");
	                    break;
	                default:                   
	                }     
            }            
        }        
        private void showAlert(String title, String message){        	
        	AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(Pairditto.this); 
        	
        	dialogBuilder.setTitle(title); 
        	dialogBuilder.setMessage(message); 
        	dialogBuilder.setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() { 
        	     
            @Override 
        	 public void onClick(DialogInterface dialog, int which) { 
        		  Pairditto.this.finish(); 
        		 } 
        	}); 
        	
        	// The dialog is kept in the field so that onDestroy can dismiss it.
        	alert = dialogBuilder.create(); 
			alert.show();        	
        }
    }; 
    
    @Override 
	protected void onDestroy() {     	
		super.onDestroy();		
		// A screen closed in onCreate, on a phone without Bluetooth, never registered it.
		try {
			unregisterReceiver(mGattUpdateReceiver);
		} catch (IllegalArgumentException notRegistered) {
		}
		
		// Thread.interrupted clears the interrupt flag of the calling UI thread, and its result is
		// discarded.
		Thread.interrupted();
		
		// Both dialogs are dismissed here so they do not outlive the activity's window.
		if (alert != null) 
		alert.dismiss();
		
		if (scanDialog != null) 
		scanDialog.dismiss();
	}
    
}
