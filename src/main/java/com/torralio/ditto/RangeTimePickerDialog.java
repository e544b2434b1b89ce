package com.torralio.ditto;

import android.app.TimePickerDialog;
import android.content.Context;
import android.widget.TimePicker;

/**
 * A time picker that, once setMax is called, keeps the picked time at or before that bound.
 */
public class RangeTimePickerDialog extends TimePickerDialog {

	private int maxHour = 24, maxMinute = 0;

	public RangeTimePickerDialog(Context context, OnTimeSetListener callBack, int hourOfDay, int minute, boolean is24HourView) {
		super(context, callBack, hourOfDay, minute, is24HourView);
	}

	public void setMax(int hourOfDay, int minute) {
		maxHour = hourOfDay;
		maxMinute = minute;
	}

	@Override
	public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
		if (hourOfDay > maxHour || (hourOfDay == maxHour && minute > maxMinute)) {
			updateTime(maxHour, maxMinute);
		} else {
			super.onTimeChanged(view, hourOfDay, minute);
		}
	}
}
