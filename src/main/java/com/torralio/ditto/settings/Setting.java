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

import java.util.Date;

/**
 * The user's targets, one row per table: the glucose range, the carbs of each meal, and the
 * parts of the day ("6 AM"). Each field is the EditText
 * whose id is its column's name; a field left empty keeps the value it had.
 */
public class Setting extends Activity implements View.OnClickListener {

	/** Each table, then its columns. */
	static final String[][] TARGETS = {
			{"profile_user_glucoseRange", "beforeMealLow", "beforeMealHigh", "afterMealLow", "afterMealHigh"},
			{"profile_user_mealTarget", "breakfastCarb", "lunchCarb", "dinnerCarb", "snack1Carb"},
			{"profile_user_timeRange", "nightBegins", "nightEnds", "morningBegins", "morningEnds", "noonBegins", "noonEnds",
					"afternoonBegins", "afternoonEnds", "eveningBegins", "eveningEnds", "laterEveBegins", "laterEveEnds"}};

	private String userId;
	private SQLiteDatabase db;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		userId = getSharedPreferences("Ditto", 0).getString("USERID", "");
		db = new DBOpenHelper(this).getWritableDatabase();
		for (String[] target : TARGETS) {
			Cursor c = db.query(target[0], null, "userID=?", new String[]{userId}, null, null, null);
			if (c.moveToLast()) {
				for (int i = 1; i < target.length; i++) {
					field(target[i]).setText(c.getString(c.getColumnIndex(target[i])));
				}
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
				String value = field(target[i]).getText().toString().trim();
				if (value.length() > 0) {
					values.put(target[i], value);
				}
			}
			if (values.size() == 0) {
				continue;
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
