/*
 * Screen for logging one meal. onCreate builds the views with today's date and time and Breakfast
 * checked. onClick sends Add Food to SearchFoodOld (request 1) and a tapped list row to
 * AddCustomFoods (request 2). onActivityResult puts the returned foods into the shared foods list
 * and redraws it through showFoods. Save calls saveMeal, which inserts when mealId is null and
 * otherwise updates that meal and rewrites its items. Every way out goes through close.
 */
package com.torralio.ditto.newfoodevent;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.torralio.ditto.Event;
import com.torralio.ditto.R;
import com.torralio.ditto.RangeTimePickerDialog;
import com.torralio.ditto.helper.DBOpenHelper;
import com.torralio.ditto.helper.DittoUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * Meal entry: the meal type, its date and time, and the foods picked through SearchFoodOld,
 * each serving changeable in AddCustomFoods. Save writes one Meals row, whose totalCarbs is the
 * sum of its foods, and a Meal_Food_Items row per food.
 */
public class MealEvent extends Activity implements View.OnClickListener {

	/** The stored mealType of each button of the type group, in order. */
	static final String[] TYPES = {"BreakFast", "Lunch", "Dinner", "Snack"};
	/**
	 * Must stay index-aligned with TYPES: the button at index i stores TYPES[i].
	 */
	private static final int[] TYPE_IDS = {R.id.btnBreakfast, R.id.btnLunch, R.id.btnDinner, R.id.btnSnack};

	Button btnDate, btnTime;
	RadioGroup mealType;
	TextView txtTotalCarbs;
	ListView listFoods;
	ArrayList<FoodList> foods = new ArrayList<FoodList>();
	/** The meal being edited, or null for a new one. */
	String mealId;
	SharedPreferences prefrence;
	DBOpenHelper dbOpenHelper;
	/**
	 * Row position of the food sent to AddCustomFoods, so its returned edit replaces the same
	 * entry.
	 */
	private int editedFood;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_meal_event);
		getActionBar().setDisplayShowHomeEnabled(false);
		getActionBar().setDisplayShowTitleEnabled(false);
		getActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.btnColor)));
		View mCustomView = LayoutInflater.from(this).inflate(R.layout.custom_actionbar, null);
		((TextView) mCustomView.findViewById(R.id.textTitle)).setText("Meal");
		mCustomView.findViewById(R.id.btnCancel).setOnClickListener(this);
		mCustomView.findViewById(R.id.btnSave).setOnClickListener(this);
		getActionBar().setCustomView(mCustomView);
		getActionBar().setDisplayShowCustomEnabled(true);

		prefrence = getSharedPreferences("Ditto", MODE_PRIVATE);
		dbOpenHelper = new DBOpenHelper(this);
		btnDate = (Button) findViewById(R.id.btnDate);
		btnTime = (Button) findViewById(R.id.btnTime);
		mealType = (RadioGroup) findViewById(R.id.mealType);
		txtTotalCarbs = (TextView) findViewById(R.id.txtTotalCarbs);
		listFoods = (ListView) findViewById(R.id.listFoods);
		btnDate.setText(DittoUtil.getFormattedDate(null, "MM/dd/yyyy", new Date(), null));
		btnTime.setText(DittoUtil.getFormattedDate(null, "hh:mma", new Date(), null));
		mealType.check(R.id.btnBreakfast);
		btnDate.setOnClickListener(this);
		btnTime.setOnClickListener(this);
		findViewById(R.id.btnAddFood).setOnClickListener(this);
		listFoods.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				editedFood = position;
				FoodList food = foods.get(position);
				Intent intent = new Intent(MealEvent.this, AddCustomFoods.class);
				intent.putExtra("FOODNAME", food.getFoodName());
				intent.putExtra("FOODID", String.valueOf(food.getId()));
				intent.putExtra("FOOD", food);
				startActivityForResult(intent, 2);
			}
		});
	}

	/**
	 * Maps the checked button to its stored type by index; if no button matches, it falls back to
	 * "BreakFast".
	 */
	String type() {
		for (int i = 0; i < TYPES.length; i++) {
			if (mealType.getCheckedRadioButtonId() == TYPE_IDS[i]) {
				return TYPES[i];
			}
		}
		return TYPES[0];
	}

	/**
	 * Compares with equals on the TYPES entry, so a null type matches nothing and leaves the
	 * current check as it is.
	 */
	void setType(String type) {
		for (int i = 0; i < TYPES.length; i++) {
			if (TYPES[i].equals(type)) {
				mealType.check(TYPE_IDS[i]);
			}
		}
	}

	/**
	 * Sums each food's carbs string as a float, for example "12.5" and "30" give 42.5. A carbs
	 * value that does not parse makes Float.parseFloat throw.
	 */
	float totalCarbs() {
		float total = 0;
		for (FoodList food : foods) {
			total += Float.parseFloat(food.getCrabohydrate());
		}
		return total;
	}

	/**
	 * Rebuilds the adapter from foods each time, so it must be called after any change to the
	 * list.
	 */
	void showFoods() {
		ArrayList<String> rows = new ArrayList<String>();
		for (FoodList food : foods) {
			rows.add(food.getFoodName() + "  " + food.getCrabohydrate() + " g");
		}
		listFoods.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows));
		// Display only, rounded half up: 42.5 shows as 43, while saveMeal stores the unrounded
		// 42.5.
		txtTotalCarbs.setText("Carbs " + Math.round(totalCarbs()) + " g");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode != RESULT_OK) {
			return;
		}
		// The search receives the current list as PRELIST, so its SELECTEDFOODS result replaces
		// the whole list rather than being appended.
		if (requestCode == 1) {
			foods = data.getParcelableArrayListExtra("SELECTEDFOODS");
		} else if (requestCode == 2) {
			foods.set(editedFood, data.getParcelableExtra("EDITEDFOOD"));
		}
		showFoods();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btnAddFood) {
			// Sets the shared user id before the search screen opens.
			DittoUtil.setUserID(prefrence.getString("USERID", ""));
			Intent intent = new Intent(this, SearchFoodOld.class);
			intent.putExtra("actionTitle", type());
			intent.putExtra("TargetCarbs", String.valueOf(DittoUtil.ReadMealRanges(dbOpenHelper)));
			intent.putParcelableArrayListExtra("PRELIST", foods);
			startActivityForResult(intent, 1);
		}
		if (v.getId() == R.id.btnDate) {
			// Starts from the shown date and time, so the picker opens on them and only the date
			// part changes.
			final Calendar c = chosen();
			DatePickerDialog datePicker = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
				public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
					c.set(year, monthOfYear, dayOfMonth);
					btnDate.setText(DittoUtil.getFormattedDate(null, "MM/dd/yyyy", c.getTime(), null));
				}
			}, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
			// Dates after today cannot be chosen.
			datePicker.getDatePicker().setMaxDate(new Date().getTime());
			datePicker.show();
		}
		if (v.getId() == R.id.btnTime) {
			final Calendar c = chosen();
			Calendar now = Calendar.getInstance();
			RangeTimePickerDialog mTimePicker = new RangeTimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
				public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
					c.set(Calendar.HOUR_OF_DAY, selectedHour);
					c.set(Calendar.MINUTE, selectedMinute);
					btnTime.setText(DittoUtil.getFormattedDate(null, "hh:mma", c.getTime(), null));
				}
			}, c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), false);
			mTimePicker.setTitle("Select Time");
			// Times later than now are blocked only when the chosen date is today.
			if (btnDate.getText().toString().equals(DittoUtil.getFormattedDate(null, "MM/dd/yyyy", new Date(), null))) {
				// Limits the time to now's hour and minute, as the date picker is limited to
				// today.
				mTimePicker.setMax(now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE));
			}
			mTimePicker.show();
		}
		if (v.getId() == R.id.btnSave) {
			// A meal with no food is not saved and the screen stays open.
			if (foods.isEmpty()) {
				Toast.makeText(this, R.string.Add_food_Error, Toast.LENGTH_SHORT).show();
				return;
			}
			saveMeal();
			close();
		}
		if (v.getId() == R.id.btnCancel) {
			close();
		}
	}

	@Override
	public void onBackPressed() {
		// Back goes through the same close path as Cancel.
		close();
	}

	/** Opened from the meal log (EVENT "Meal") it only finishes; otherwise Event opens again. */
	private void close() {
		if (!prefrence.getString("EVENT", "").equals("Meal")) {
			startActivity(new Intent(this, Event.class));
		}
		finish();
	}

	/**
	 * Parses the two button texts back into a Calendar. The text formats must match those written
	 * to the buttons, or the parse fails.
	 */
	private Calendar chosen() {
		Calendar c = Calendar.getInstance();
		c.setTime(DittoUtil.getDateFromString(btnDate.getText() + " " + btnTime.getText(), "MM/dd/yyyy hh:mma"));
		return c;
	}

	/**
	 * Writes one Meals row, then one Meal_Food_Items row per food linked by mealId.
	 */
	private void saveMeal() {
		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
		String userId = prefrence.getString("USERID", "");
		String now = DittoUtil.getFormattedDate(null, "yyyy-MM-dd HH:mm:ss", new Date(), "UTC");
		ContentValues meal = new ContentValues();
		meal.put("userID", userId);
		meal.put("mealTitle", type());
		meal.put("mealType", type());
		// Converts the local button text to the stored format with no time zone conversion; the
		// zone is stored in its own column.
		meal.put("mealDateTime", DittoUtil.getFormattedDate("MM/dd/yyyy hh:mma", "yyyy-MM-dd HH:mm:ss",
				btnDate.getText() + " " + btnTime.getText(), null));
		meal.put("totalCarbs", Float.toString(totalCarbs()));
		meal.put("isDeleted", "0");
		meal.put("isSynced", "0");
		meal.put("timeZone", DittoUtil.getTimeZone());
		meal.put("updatedAt", now);
		if (mealId == null) {
			// createdAt and recordId are set only on insert, so an update keeps the first values.
			meal.put("recordId", 0);
			meal.put("isUpdated", "0");
			meal.put("createdAt", now);
			// The new row id becomes mealId, so the item rows below link to it, and a second save
			// would update it.
			mealId = Long.toString(db.insert("Meals", null, meal));
		} else {
			meal.put("isUpdated", "1");
			db.update("Meals", meal, "id=? and userID=?", new String[]{mealId, userId});
			// Old items are deleted and all current foods are inserted again below, so items
			// removed from the list disappear from the meal.
			db.delete("Meal_Food_Items", "mealId=?", new String[]{mealId});
		}
		for (FoodList food : foods) {
			ContentValues item = new ContentValues();
			item.put("mealId", mealId);
			item.put("foodId", String.valueOf(food.getId()));
			item.put("userID", userId);
			item.put("servingSize", food.getServingSize());
			item.put("Quantity", food.getAmount());
			item.put("totalCarbs", food.getCrabohydrate());
			item.put("totalCalories", food.getCaloriesGrams());
			item.put("totalFat", food.getFatGrams());
			item.put("saturatedFat", food.getSaturatedFatGrams());
			item.put("cholesterol", food.getCholesterolGrams());
			item.put("sodium", food.getSodiumGrams());
			item.put("dietaryFiber", food.getFiberGrams());
			item.put("sugar", food.getSugarGrams());
			item.put("protein", food.getProtein());
			item.put("isDeleted", "0");
			item.put("isUpdated", "0");
			item.put("isSynced", "0");
			item.put("createdAt", now);
			item.put("updatedAt", now);
			db.insert("Meal_Food_Items", null, item);
		}
	}
}
