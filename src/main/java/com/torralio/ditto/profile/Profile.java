/*
 * Profile screen. onCreate reads the user's profile through the app's provider into the EditTexts,
 * and Save writes them all back with isSynced set to 0, then finishes.
 */
package com.torralio.ditto.profile;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.torralio.ditto.Home;
import com.torralio.ditto.R;

/**
 * The signed-in user's User_Profile row, shown and saved through the app's provider. Each field
 * is the EditText whose id is its column's name.
 */
public class Profile extends Activity implements View.OnClickListener {

	/**
	 * Order matters: it is the query's projection, so column i of the cursor fills the field for
	 * COLUMNS[i]. Each name must also be the id of an EditText in the layout.
	 */
	static final String[] COLUMNS = {"firstName", "lastName", "phoneNumber", "typesOfDiabetes", "height", "weight", "gender", "dob"};

	private String userId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_profile);
		userId = getSharedPreferences("Ditto", MODE_PRIVATE).getString("USERID", "");
		Cursor c = getContentResolver().query(Home.USER_URI, COLUMNS, "userID=?", new String[]{userId}, null);
		// With no row for the user, the fields stay empty.
		if (c.moveToFirst()) {
			for (int i = 0; i < COLUMNS.length; i++) {
				field(COLUMNS[i]).setText(c.getString(i));
			}
		}
		c.close();
		findViewById(R.id.btnSave).setOnClickListener(this);
	}

	private EditText field(String column) {
		// Looks up the view id by the column name at run time; getIdentifier returns 0 when no id
		// of that name exists.
		return (EditText) findViewById(getResources().getIdentifier(column, "id", getPackageName()));
	}

	@Override
	public void onClick(View v) {
		ContentValues values = new ContentValues();
		for (String column : COLUMNS) {
			values.put(column, field(column).getText().toString().trim());
		}
		// Each save sets isSynced to 0, as the other screens' saves do.
		values.put("isSynced", 0);
		// Updates only the row of the stored user id; if no such row exists, nothing changes, but
		// the saved message still shows.
		getContentResolver().update(Home.USER_URI, values, "userID=?", new String[]{userId});
		Toast.makeText(this, R.string.saved, Toast.LENGTH_SHORT).show();
		finish();
	}
}
