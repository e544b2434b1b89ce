/*
 * Builds a page showing the instruction stored under THREE in the "Ditto" preferences, in the
 * bundled font, and recolours the hosting activity's action bar.
 */
package com.torralio.ditto.capture;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torralio.ditto.R;

public class Page_Three extends Fragment {
	private TextView txtOne;
	private Typeface typeface;
	private SharedPreferences prefrence;
	private Object one;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		getActivity().getActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.btnColor)));
		getActivity().getActionBar().setDisplayShowTitleEnabled(false);
		prefrence = getActivity().getSharedPreferences("Ditto",Context.MODE_PRIVATE );
		//font
		typeface = Typeface.createFromAsset(getActivity().getAssets(),"fonts/MyriadPro-Regular.ttf");
		
		LinearLayout ll = (LinearLayout) inflater.inflate(R.layout.activity_page__three, container,false);
		txtOne = (TextView) ll.findViewById(R.id.txtOne);
		txtOne.setTypeface(typeface);
		// With no THREE entry the text view keeps its layout text.
		one = prefrence.getString("THREE", null);
		if(one != null){
			txtOne.setText("1. "+one);
		}
		return ll;
	}
}
