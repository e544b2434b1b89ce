package com.torralio.ditto.glucose;

import android.app.Activity;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torralio.ditto.R;

/**
 * The signed-in user's home. It shows who is signed in and opens the other screens.
 */
public class DashBoard extends Activity
{
	private TextView txtUser;

	/** Row tag of the last_log_adapter rows in the log books. */
	public static class NotesViewHolder
	{
		public LinearLayout lastLayout;
	}

	/** The activityName codes AddExercise stores, with their titles. */
	public enum Status
	{
		WALK(1, "Walk"), RUN(2, "Run"), WEIGHTS(3, "Weights"), BIKE(4, "Bike"),
		CROSS_TRAIN(5, "Cross Train"), CARDIO(6, "Cardio"), YOGA(7, "Yoga"), PILATES(8, "Pilates"),
		ZUMBA(9, "Zumba"), DANCE(10, "Dance"), TENNIS(11, "Tennis"), SOCCER(12, "Soccer"),
		BASKETBALL(13, "Basketball"), SWIM(14, "Swim"), HIKE(15, "Hike"),
		GARDENING(16, "Gardening"), HOUSEWORK(17, "Housework"), OTHER(99, "Other");

		private final int value;
		private final String label;

		Status(int value, String label)
		{
			this.value = value;
			this.label = label;
		}

		public int getValue()
		{
			return value;
		}

		@Override
		public String toString()
		{
			return label;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dash_board);

		txtUser = (TextView) findViewById(R.id.txtUser);
		txtUser.setText(getSharedPreferences("Ditto", 0).getString("USERNAME", ""));
	}
}
