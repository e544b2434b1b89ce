/*
 * Adds a food the user types in. onCreate builds the action bar with Cancel and Save and fills the
 * name from the caller's FOODNAME extra. onClick on Save checks the input, refuses a duplicate
 * name, then inserts into Foods and then Food_Nut_Facts. It hands the new food back to the caller
 * and finishes.
 */
package com.torralio.ditto.newfoodevent;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.torralio.ditto.R;
import com.torralio.ditto.helper.DBOpenHelper;
import com.torralio.ditto.helper.DittoUtil;

import java.util.Date;

/**
 * A food of the user's own: its name and carbs are stored in Foods with a default serving row
 * in Food_Nut_Facts, so later searches find it, and it is returned as AddedFood. A name that
 * Foods already holds is refused.
 */
public class EditCustomFood extends Activity implements View.OnClickListener {

	/**
	 * Read only in onClick, after onCreate has bound them.
	 */
	private EditText edtFoodName, edtCarbs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_custom_food);
		getActionBar().setDisplayShowHomeEnabled(false);
		getActionBar().setDisplayShowTitleEnabled(false);
		getActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.btnColor)));
		View mCustomView = LayoutInflater.from(this).inflate(R.layout.custom_actionbar, null);
		((TextView) mCustomView.findViewById(R.id.textTitle)).setText("Add Food");
		mCustomView.findViewById(R.id.btnCancel).setOnClickListener(this);
		mCustomView.findViewById(R.id.btnSave).setOnClickListener(this);
		getActionBar().setCustomView(mCustomView);
		getActionBar().setDisplayShowCustomEnabled(true);

		edtFoodName = (EditText) findViewById(R.id.edtFoodName);
		edtCarbs = (EditText) findViewById(R.id.edtCarbs);
		// The caller may pass a search term as FOODNAME, so the user does not retype it; a missing
		// extra leaves the field empty.
		edtFoodName.setText(getIntent().getStringExtra("FOODNAME"));
	}

	@Override
	public void onClick(View v) {
		// Cancel finishes with no result set, so the caller's result check sees no success and
		// keeps its list.
		if (v.getId() == R.id.btnCancel) {
			finish();
			return;
		}
		String name = edtFoodName.getText().toString().trim();
		String carbs = edtCarbs.getText().toString().trim();
		// Both fields are trimmed first, so input of only spaces counts as empty. Carbs are not
		// checked as a number here.
		if (name.length() == 0 || carbs.length() == 0) {
			Toast.makeText(this, R.string.Add_food_Error, Toast.LENGTH_SHORT).show();
			return;
		}
		SQLiteDatabase db = new DBOpenHelper(this).getWritableDatabase();
		// Foods are found by name, so a name already there is refused.
		Cursor c = db.rawQuery("select id from Foods where name = ?", new String[]{name});
		boolean present = c.getCount() > 0;
		c.close();
		if (present) {
			Toast.makeText(this, "Food Present in search List", Toast.LENGTH_SHORT).show();
			return;
		}
		// One UTC timestamp is shared by both inserted rows, so their createdAt and updatedAt
		// match.
		String now = DittoUtil.getFormattedDate(null, "yyyy-MM-dd HH:mm:ss", new Date(), "UTC");
		ContentValues values = new ContentValues();
		values.put("recordId", "0");
		values.put("name", name);
		values.put("shortDescription", name);
		values.put("longDescription", name);
		values.put("userID", getSharedPreferences("Ditto", MODE_PRIVATE).getString("USERID", ""));
		values.put("source", "user");
		values.put("isActive", "1");
		values.put("isSynced", "0");
		values.put("createdAt", now);
		values.put("updatedAt", now);
		// The new Foods row id becomes foodId of the nutrition row, so this insert must come
		// first. SQLiteDatabase.insert returns -1 on error.
		long id = db.insert("Foods", null, values);
		values = new ContentValues();
		values.put("foodId", id);
		values.put("recordId", "0");
		values.put("amount", "1");
		values.put("servingSize", "1 serving");
		values.put("isDefaultServingSize", "1");
		values.put("totalCarbs", carbs);
		// Only carbs are known, so every other nutrient of the default serving is stored as "0".
		for (String nutrient : new String[]{"totalCalories", "totalFat", "saturatedFat", "cholesterol", "sodium", "dietaryFiber", "sugar", "protein"}) {
			values.put(nutrient, "0");
		}
		values.put("createdAt", now);
		values.put("updatedAt", now);
		db.insert("Food_Nut_Facts", null, values);

		// The returned food carries the same id, carbs and "1 serving" as the stored rows, so the
		// caller can add it to a meal at once.
		FoodList food = new FoodList();
		food.setId((int) id);
		food.setFoodName(name);
		food.setCrabohydrate(carbs);
		food.setCarbsGrams(carbs);
		food.setServingSize("1 serving");
		setResult(RESULT_OK, new Intent().putExtra("AddedFood", food));
		finish();
	}
}
