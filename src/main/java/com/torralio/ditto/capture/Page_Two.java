/*
 * Builds a page showing the instruction stored under TWO and the meter image under METERIMAGE from
 * the "Ditto" preferences, following the same steps as Page_One.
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

public class Page_Two extends Fragment{
	private TextView txtOne;
	private Typeface typeface;
	private SharedPreferences prefrence;
	private String one;
	private ImageView imageMeter;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The host activity must have an action bar, since getActionBar is dereferenced without a
		// check.
		getActivity().getActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.btnColor)));
		getActivity().getActionBar().setDisplayShowTitleEnabled(false);
		prefrence = getActivity().getSharedPreferences("Ditto",Context.MODE_PRIVATE );
		//font
		typeface = Typeface.createFromAsset(getActivity().getAssets(),"fonts/MyriadPro-Regular.ttf");
		LinearLayout ll = (LinearLayout) inflater.inflate(R.layout.activity_page__two, container, false);
		txtOne = (TextView) ll.findViewById(R.id.txtOne);
		txtOne.setTypeface(typeface);
		imageMeter = (ImageView) ll.findViewById(R.id.imageMeter);
		one = prefrence.getString("TWO", null);
		if(one != null){
			txtOne.setText("1. "+one);
		}
		// Same -1 sentinel as Page_One: any stored id of zero or more is applied as the image
		// background, otherwise the layout image stays.
		int meterName = prefrence.getInt("METERIMAGE", -1);
		if(meterName > -1){
			imageMeter.setBackgroundResource(meterName);
		}
		return ll;
	}
}
