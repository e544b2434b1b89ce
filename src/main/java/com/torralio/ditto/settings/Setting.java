package com.torralio.ditto.settings;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.torralio.ditto.R;
import com.torralio.ditto.helper.DBOpenHelper;
import com.torralio.ditto.helper.DittoUtil;
import com.torralio.ditto.profile.User;

import java.util.Date;

/**
 * The user's targets, one row per table: the glucose range, the carbs of each meal, and the
 * parts of the day ("6 AM"). Each field is the EditText
 * whose id is its column's name. It shows the value in force, and left empty it keeps that value.
 */
public class Setting extends Activity implements View.OnClickListener {

	/** Each table, then its columns. */
	static final String[][] TARGETS = {
			{"profile_user_glucoseRange", "beforeMealLow", "beforeMealHigh", "afterMealLow", "afterMealHigh"},
			{"profile_user_mealTarget", "breakfastCarb", "lunchCarb", "dinnerCarb", "snack1Carb"},
			{"profile_user_timeRange", "nightBegins", "nightEnds", "morningBegins", "morningEnds", "noonBegins", "noonEnds",
					"afternoonBegins", "afternoonEnds", "eveningBegins", "eveningEnds", "laterEveBegins", "laterEveEnds"}};

	/** What is in force until a value is saved: GlucoseGraph's range, 180 g of carbs a day and MealGraph's parts of the day. */
	private static final User RANGE = new User();
	static final String[][] DEFAULTS = {
			{RANGE.beforeMealLow, RANGE.beforeMealHigh, RANGE.afterMealLow, RANGE.afterMealHigh},
			{"45", "45", "45", "45"},
			{"12 AM", "6 AM", "6 AM", "10 AM", "10 AM", "2 PM", "2 PM", "4 PM", "4 PM", "8 PM", "8 PM", "12 AM"}};

	private String userId;
	private SQLiteDatabase db;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		userId = getSharedPreferences("Ditto", MODE_PRIVATE).getString("USERID", "");
		db = new DBOpenHelper(this).getWritableDatabase();
		for (int t = 0; t < TARGETS.length; t++) {
			String[] target = TARGETS[t];
			Cursor c = db.query(target[0], null, "userID=?", new String[]{userId}, null, null, null);
			boolean saved = c.moveToLast();
			for (int i = 1; i < target.length; i++) {
				EditText field = field(target[i]);
				field.setText(saved ? c.getString(c.getColumnIndex(target[i])) : DEFAULTS[t][i - 1]);
				field.setTag(field.getText().toString());
			}
			c.close();
		}
		findViewById(R.id.btnSave).setOnClickListener(this);
	}

	private EditText field(String column) {
		return (EditText) findViewById(getResources().getIdentifier(column, "id", getPackageName()));
	}

	@Override
	public void onClick(View v) {
		for (String[] target : TARGETS) {
			ContentValues values = new ContentValues();
			for (int i = 1; i < target.length; i++) {
				EditText field = field(target[i]);
				String value = field.getText().toString().trim();
				values.put(target[i], value.length() > 0 ? value : (String) field.getTag());
			}
			values.put("isSynced", "0");
			values.put("updatedAt", DittoUtil.getFormattedDate(null, "yyyy-MM-dd HH:mm:ss", new Date(), "UTC"));
			if (db.update(target[0], values, "userID=?", new String[]{userId}) == 0) {
				values.put("userID", userId);
				db.insert(target[0], null, values);
			}
		}
		Toast.makeText(this, R.string.saved, Toast.LENGTH_SHORT).show();
		finish();
	}
}
