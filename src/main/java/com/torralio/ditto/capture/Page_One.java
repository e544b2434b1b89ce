/*
 * Builds a page that shows the first stored instruction and the chosen meter's image, both read
 * from the "Ditto" shared preferences, and sets the hosting activity's action bar colour.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torralio.ditto.R;

public class Page_One extends Fragment {
	private TextView txtOne;
	private Typeface typeface;
	private TextView textView4;
	private SharedPreferences prefrence;
	private ImageView imageMeter;
	String one = null;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		getActivity().getActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.btnColor)));
		getActivity().getActionBar().setDisplayShowTitleEnabled(false);
		prefrence = getActivity().getSharedPreferences("Ditto",Context.MODE_PRIVATE );
		//font
		typeface = Typeface.createFromAsset(getActivity().getAssets(),"fonts/MyriadPro-Regular.ttf");

		LinearLayout ll = (LinearLayout)inflater.inflate(R.layout.activity_page__one, container,false);
		txtOne = (TextView) ll.findViewById(R.id.txtOne);
		txtOne.setTypeface(typeface);
		textView4 = (TextView) ll.findViewById(R.id.textView4);
		textView4.setTypeface(typeface);
		imageMeter = (ImageView) ll.findViewById(R.id.imageMeter);
		// A missing ONE key yields null and leaves the layout's own text in place; otherwise the
		// text is shown prefixed with "1. ".
		one = prefrence.getString("ONE", null);
		if(one != null){
			txtOne.setText("1. "+one);
		}
		// The stored value is used as a drawable resource id; the default -1 marks it absent, so
		// with nothing saved the test fails and the layout's image is kept.
		int meterName = prefrence.getInt("METERIMAGE", -1);
		if(meterName > -1){
			imageMeter.setBackgroundResource(meterName);
		}
		return ll;
	}

}
