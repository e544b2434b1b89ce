/*
 * Shows a list of Meter objects, each row with type, name and image, reusing any row view the list
 * passes back.
 */
package com.torralio.ditto.capture;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torralio.ditto.R;

import java.util.ArrayList;

@SuppressLint("InflateParams")
public class MeterAdapter extends ArrayAdapter<String>{
	public Button btnAdd;
	private ArrayList<Meter> arrMeter;
	private Context context;

	
	public MeterAdapter(Context context,ArrayList<Meter> arrMeter) {
		// The superclass is given no items; the row count and data come from arrMeter instead,
		// which is why getCount is overridden.
		super(context, android.R.layout.simple_list_item_1);
		this.arrMeter = arrMeter;
		this.context = context;
	}


	@Override
	public int getCount() {
		return arrMeter.size();
	}
	@Override
	public View getView(int position, View view, ViewGroup parent) {
		LinearLayout linearMeter = null;
		if(view == null){
			// Inflating through the context cast to Activity requires the adapter to be built with
			// an Activity, or this throws ClassCastException on the first new row.
			linearMeter = (LinearLayout) ((Activity) context).getLayoutInflater().inflate(R.layout.activity_meter_adapter, null);
		}else{
			linearMeter = (LinearLayout) view;
		}
		TextView txtMeterType = (TextView) linearMeter.findViewById(R.id.txtMeterType);
		TextView txtMeterName = (TextView) linearMeter.findViewById(R.id.txtMeterName);
		ImageView imgMeter = (ImageView) linearMeter.findViewById(R.id.imageMeter);
		Meter meter = arrMeter.get(position);
		txtMeterType.setText(meter.meterType);
		txtMeterName.setText(meter.meterName);
		imgMeter.setImageResource(meter.meterImage);
	
		return linearMeter;
	}

}
