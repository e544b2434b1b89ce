/*
 * Activity screen for entering a new food with its carbohydrate amount. onCreate reads the title,
 * carbs and target-carbs strings from the launching intent's extras and builds a custom action bar
 * with Done and Cancel. It also wires editor listeners that hide the keyboard and update the shown
 * carbs total. On Done, onClick checks that both fields are filled and that no food_user row has
 * that name; only then does addFood insert the row, and the activity returns the built FoodList as
 * "AddedFood" with RESULT_OK. Cancel finishes without setting a result.
 */
package com.torralio.ditto.foodevent;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.torralio.ditto.R;
import com.torralio.ditto.constants.Constants;
import com.torralio.ditto.helper.DBOpenHelper;
import com.torralio.ditto.helper.DittoUtil;
import com.torralio.ditto.newfoodevent.FoodList;

import java.util.Date;

@SuppressLint("ClickableViewAccessibility")
public class AddFoods extends Activity implements View.OnClickListener {

	private TextView textCarbohydrate, textFood;
	private Button btnSave, btnCancel;
	/**
	 * Opened in onCreate under the name "Ditto"; addFood reads USERID from it, so it must be set
	 * before any save.
	 */
	public  SharedPreferences prefrence;
	private TextView textTitle, textCarbs, texttype, mTitleTextView;
	private TextView targetCarbs;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_foods);

		EasyTracker easyTracker = EasyTracker.getInstance(this);
		easyTracker.send(MapBuilder.createEvent("Meal", "meal_event", "add_food", null).build());

		getActionBar().setDisplayShowHomeEnabled(false);
		getActionBar().setDisplayShowTitleEnabled(false);
		getActionBar().setDisplayShowCustomEnabled(true);
		final View mCustomView = LayoutInflater.from(this).inflate(R.layout.custom_actionbar, null);
		// Binds the content-layout views; it has to run before textFood, textTitle and the others
		// are used below, or those fields would still be null.
		FindViewById();
		prefrence = getSharedPreferences("Ditto", MODE_PRIVATE);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		getActionBar().setBackgroundDrawable(
				new ColorDrawable(getResources().getColor(R.color.btnColor)));

		// These views come from the inflated action-bar layout, so they are looked up on
		// mCustomView. The activity's own textTitle is a separate view found in FindViewById.
		mTitleTextView = (TextView) mCustomView.findViewById(R.id.textTitle);

		btnSave = (Button) mCustomView.findViewById(R.id.btnSave);
		btnCancel = (Button) mCustomView.findViewById(R.id.btnCancel);

		btnSave.setText("Done");
		getActionBar().setCustomView(mCustomView);
		
		btnCancel.setOnClickListener(this);
		btnSave.setOnClickListener(this);
		textFood.setOnClickListener(this);
		
		Intent intent = getIntent();
		// Requires extras with a non-null "title"; an empty title falls back to "Today's " plus
		// actionTitle, e.g. actionTitle "Lunch" shows "Today's Lunch".
		Bundle bundle = intent.getExtras();
		String txttitle = bundle.getString("title");
		String actionTitle = bundle.getString("actionTitle");
		mTitleTextView.setText(actionTitle);
		if (txttitle.length() != 0) {
			textTitle.setText(bundle.getString("title"));
		} else {
			textTitle.setText("Today's " + actionTitle);
		}
		textCarbs.setText(bundle.getString("Carbs"));
		texttype.setText(actionTitle);
		targetCarbs.setText(bundle.getString("TargetCarbs"));
		
		textFood.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (((event != null) && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER))
						|| (actionId == EditorInfo.IME_ACTION_DONE)) {
					textFood.clearFocus();

					hideSoftKeyboard(AddFoods.this);
				}
				// Returning false leaves the event unconsumed, so the default editor action still
				// runs after the keyboard is hidden.
				return false;
			}
		});

		// Adds the change in the entered carbohydrate amount to the running carbs total
		textCarbohydrate.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			// res is read once, when this listener is created, from the carbs text set above, and
			// that text must parse as an int. beforeChage remembers the last applied entry, so
			// editing the field replaces its contribution instead of adding it again. Example:
			// with res 40, entering 15 makes carbs 15 and shows 55; changing the entry to 10 makes
			// carbs 15 + (10 - 15) = 10 and shows 50.
			private int beforeChage = 0, afterChage = 0,
					res = Integer.parseInt(textCarbs.getText().toString()),
					carbs = 0, value;

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (((event != null) && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER))
						|| (actionId == EditorInfo.IME_ACTION_DONE)) {
					textCarbohydrate.clearFocus();
					hideSoftKeyboard(AddFoods.this);
					// An empty field leaves the total unchanged; text that is not an int makes
					// Integer.parseInt throw NumberFormatException.
					if (textCarbohydrate.getText().toString().length() != 0) {
						afterChage = Integer.parseInt(textCarbohydrate.getText().toString());
						carbs = carbs + (afterChage - beforeChage);
						beforeChage = Integer.parseInt(textCarbohydrate.getText().toString());
						value = res + carbs;
						textCarbs.setText("" + value);
					}
				}
				return false;
			}
		});

	}

	/**
	 * Shared static helper used by both editor listeners to close the soft keyboard for whatever
	 * view currently holds focus.
	 */
	public static void hideSoftKeyboard(Activity activity) {
		InputMethodManager inputMethodManager = (InputMethodManager) activity
				.getSystemService(Activity.INPUT_METHOD_SERVICE);
		// Does nothing when no view has focus: there is no window token to hide the keyboard from.
		if (activity.getCurrentFocus() == null) {
			return;
		}
		inputMethodManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
	}

	private void FindViewById() {

		textCarbohydrate = (TextView) findViewById(R.id.textCarbohydrate);
		textFood = (TextView) findViewById(R.id.textFood);

		textTitle = (TextView) findViewById(R.id.textTitle);
		textCarbs = (TextView) findViewById(R.id.textCarbs);
		texttype = (TextView) findViewById(R.id.texttype);
		targetCarbs = (TextView) findViewById(R.id.targetCarbs);

	}

	@SuppressWarnings("deprecation")
	private FoodList addFood() {
		FoodList fl = new FoodList();
		DBOpenHelper dbopenhelper = new DBOpenHelper(AddFoods.this);
		SQLiteDatabase db = dbopenhelper.getWritableDatabase();
		
        ContentValues foodvalues = new ContentValues();
		
		if (textFood.getText().toString().length() != 0 && textCarbohydrate.getText().length() != 0) 
		{
			String count = "SELECT count(*) FROM food_user";
            Cursor mcursor = db.rawQuery(count, null);
            mcursor.moveToFirst();
            int icount = mcursor.getInt(0);

            // When food_user has no rows, the first insert is given id 100000001; later inserts
            // put no id in the values.
            if (icount == 0)
            {
                foodvalues.put("id", 100000001);
            }
            
			foodvalues.put("foodName", textFood.getText().toString());
			foodvalues.put("recordId",0);
			foodvalues.put("userID", prefrence.getString("USERID", ""));
			
			fl.setFoodName(textFood.getText().toString());
			foodvalues.put("carbohydrate", textCarbohydrate.getText().toString());
			fl.setCrabohydrate(textCarbohydrate.getText().toString());
			// Both timestamps are the current time formatted in UTC as yyyy-MM-dd HH:mm:ss, so a
			// new row's createdAt and updatedAt match to the second, barring a second boundary
			// between the two calls.
			foodvalues.put("createdAt",  DittoUtil.getFormattedDate(null, "yyyy-MM-dd HH:mm:ss", new Date(), "UTC"));
			foodvalues.put("updatedAt",  DittoUtil.getFormattedDate(null, "yyyy-MM-dd HH:mm:ss", new Date(), "UTC"));
			foodvalues.put("isSynced",  0);
			// The insert goes through the content provider URI, while the count and max(id) reads
			// use the local database handle directly.
			getContentResolver().insert(Constants.CONTENT_URI_PATH_FOOD_USER, foodvalues);
			
			// Takes the highest id in food_user as the id of the row just inserted and stores it
			// in the returned FoodList.
			String query="SELECT max(id) as maxid from food_user";
			Cursor cc=db.rawQuery(query,null);
			if (cc.moveToFirst()) {
				 String maxid = cc.getString(cc.getColumnIndex("maxid"));
				 fl.setId(Integer.parseInt(maxid));
				}
			
		}else
		{
			Toast.makeText(AddFoods.this, R.string.Add_food_Error, Toast.LENGTH_SHORT).show();
		}
			return fl;
	}

	@Override
	public void onClick(View v) {

		// These are separate ifs, not else-ifs, so each click is tested against every id in turn.
		if (v.getId() == R.id.btnCancel) {
			finish();
		}

		if (v.getId() == R.id.btnSave) {
			DBOpenHelper dbopenhelper = new DBOpenHelper(AddFoods.this);
			SQLiteDatabase db = dbopenhelper.getWritableDatabase();

			if (textFood.getText().length() != 0
					&& textCarbohydrate.getText().length() != 0) {
				// The name match is exact and parameterised, and it checks every food_user row,
				// with no userID filter; any match blocks the save.
				String selectQuery = "SELECT * FROM food_user WHERE foodName = ?";
				Cursor c = db.rawQuery(selectQuery,
						 new String[] { textFood.getText().toString() });
				if (c.getCount() > 0) {
					Toast.makeText(AddFoods.this, "Food Present in search List",
							Toast.LENGTH_SHORT).show();
				} else {
					FoodList f=addFood();
					Intent returnIntent = new Intent();
					// The caller receives the FoodList built by addFood, including the id read
					// back from max(id).
					returnIntent.putExtra("AddedFood", f);
					setResult(RESULT_OK,returnIntent);
					finish();
				}
				c.close();
			} else {
				Toast.makeText(AddFoods.this, R.string.Add_food_Error,
						Toast.LENGTH_SHORT).show();
			}

		}

		// Tapping the food field clears its text so a new name can be typed.
		if (v.getId() == R.id.textFood) {
			textFood.setText("");
		}

	}
}
