/*
 * Displays the nutrition facts for one food portion, lets the user change the amount and serving
 * size with pickers, and returns the edited food to the caller. The intent extras supply the food
 * shown at start and an id whose Food_Nut_Facts rows fill datalist, one row per serving size. Each
 * picker change writes a text view, and getMulFactor turns the whole-number and fraction text
 * views into a multiplier. The stored row for the selected serving is then scaled by that
 * multiplier and shown. Done copies every text view back into the food and returns it as
 * EDITEDFOOD, while back closes with no result.
 */
package com.torralio.ditto.newfoodevent;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.NumberPicker.OnValueChangeListener;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.torralio.ditto.R;
import com.torralio.ditto.helper.DBOpenHelper;
import com.torralio.ditto.helper.DittoUtil;

import java.util.ArrayList;

/**
 * The activity is its own OnClickListener, so one onClick handles the two action-bar buttons and
 * the tappable text views by checking the view id.
 */
@SuppressLint({ "ClickableViewAccessibility", "InflateParams" })
public class AddCustomFoods extends Activity implements OnClickListener
{


	// Whole-number part of the amount, either "--" or a digit string; getMulFactor parses it, so
	// it must never hold anything else.
	private TextView textViewSize;
	// Fraction part of the amount, one of "--", "1/4", "1/2" or "3/4" when set from the pickers;
	// getMulFactor treats any other text as no fraction.
	private TextView textViewDeSize;
	// Current serving-size label; its text is compared with FoodList.getServingSize to choose
	// which datalist row the displayed nutrients come from.
	private TextView textViewServ;


	// picker selects the whole number, picker1 the fraction and servpicker the serving size; at
	// most one group is visible at a time.
	private NumberPicker picker;
	private NumberPicker picker1;
	private NumberPicker servpicker;

	// Food passed in as the FOOD extra; Done overwrites its fields with the displayed values and
	// returns it.
	private FoodList food;

	private TextView CaloriesGrams;
	private TextView fatGrams;
	private TextView SaturatedFatGrams;
	private TextView CholesterolGrams;
	private TextView SodiumGrams;
	private TextView fiberGrams;
	private TextView CarbsGrams;
	private TextView SugarGrams;
	private TextView ProteinGrams;
	private TextView txtfoodname;

	public SharedPreferences prefrence;
	private TextView mTitleTextView;
	private Button btnSave;
	private Button btnCancel;
	// One entry per Food_Nut_Facts row for the FOODID extra; it stays empty when no id is given,
	// and then no picker change recalculates nutrients.
	private ArrayList<FoodList> datalist = new ArrayList<FoodList>();
	// Serving sizes in the same order as datalist, offered by the serving picker in place of the
	// default unit list.
	private String[] servArray;
	// Touching this layout hides all three pickers.
	private LinearLayout subLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_food_details);


		// Records an add_food event in the Meal category each time the screen is created.
		EasyTracker easyTracker = EasyTracker.getInstance(this);
		easyTracker.send(MapBuilder.createEvent("Meal", "meal_event",
				"add_food", null).build());

		// Hides the default home icon and title so the inflated custom view below can replace
		// them.
		getActionBar().setDisplayShowHomeEnabled(false);
		getActionBar().setDisplayShowTitleEnabled(false);
		getActionBar().setDisplayShowCustomEnabled(true);
		LayoutInflater mInflater = LayoutInflater.from(this);
		View mCustomView = mInflater.inflate(R.layout.custom_actionbar, null);


		// Must run after setContentView and before anything below touches a view field, since it
		// fills every view field.
		FindViewById();


		prefrence = getSharedPreferences("Ditto", Context.MODE_PRIVATE);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		getActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.btnColor)));
		mTitleTextView = (TextView) mCustomView.findViewById(R.id.textTitle);
		mTitleTextView.setText(R.string.nutrition_facts);
		btnSave = (Button) mCustomView.findViewById(R.id.btnSave);
		btnCancel = (Button) mCustomView.findViewById(R.id.btnCancel);
		// The Done button saves and returns the food; the cancel button shows only an icon and
		// leaves without a result.
		btnSave.setText("Done");
		btnCancel.setText("");
		btnCancel.setBackgroundResource(R.drawable.backicon);
		getActionBar().setCustomView(mCustomView);
		btnCancel.setOnClickListener(this);
		btnSave.setOnClickListener(this);


		Intent intent = getIntent();
		Bundle bundle=intent.getExtras();
		if (bundle.getString("FOODNAME") != null) {
			String foodname = bundle.getString("FOODNAME");
			txtfoodname.setText(foodname);

		}
		// Load every stored serving for this food before the FOOD extra is handled, because that
		// step and every later picker change look rows up in datalist.
		if (bundle.getString("FOODID") != null) {
			String id = bundle.getString("FOODID");
			datalist = getNutsDataById(id);
			servArray = new String[datalist.size()];
			for (int i = 0; i < datalist.size(); i++) {
				servArray[i] = datalist.get(i).getServingSize();
			}

		}
		// setNutsValue fills the amount and nutrient fields straight from the passed food. If the
		// amount is a decimal such as "1.5", it is split again into "1" and "1/2", and the
		// nutrients are recomputed from the amount.
		if (bundle.getParcelable("FOOD") != null) {

			food = bundle.getParcelable("FOOD");
			textViewServ.setText(food.getServingSize());
			setNutsValue(food.getServingSize());
			if (food.getAmount() != null) {
				if (food.getAmount().contains(" ")) {
					String[] stringArray = food.getAmount().split(" ");
					if (stringArray[0].equals("0")) {
						textViewSize.setText("--");
					} else {
						textViewSize.setText(stringArray[0]);
					}

					textViewDeSize.setText(stringArray[1]);


				} else if (food.getAmount().contains(".")) {
					String[] stringArray = food.getAmount().split("\\.");
					textViewSize.setText(stringArray[0]);
					textViewDeSize.setText(stringArray[1]);
					if (stringArray[1].equals("25")) {
						textViewDeSize.setText("1/4");
					} else if (stringArray[1].equals("5")
							|| stringArray[1].equals("50")) {
						textViewDeSize.setText("1/2");
					} else if (stringArray[1].equals("75")) {
						textViewDeSize.setText("3/4");
					} else {
						textViewDeSize.setText("--");
					}
					// The multiplier comes from the text just set; for "1" and "1/2" it is 1.5.
					Float mul = getMulFactor();
					FoodList oneFood = getFoodCarbsForOne(mul, food);
					setCalculatedNuts(oneFood);
				}
			}

		}
		textViewServ.setOnClickListener(this);
		textViewSize.setOnClickListener(this);
		CaloriesGrams.setOnClickListener(this);
		fatGrams.setOnClickListener(this);
		SaturatedFatGrams.setOnClickListener(this);
		CholesterolGrams.setOnClickListener(this);
		SodiumGrams.setOnClickListener(this);
		fiberGrams.setOnClickListener(this);
		CarbsGrams.setOnClickListener(this);
		SugarGrams.setOnClickListener(this);
		ProteinGrams.setOnClickListener(this);
		// Returning false leaves the touch unconsumed, so the layout still gets normal touch
		// handling after the pickers are hidden.
		subLayout.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				picker.setVisibility(View.GONE);
				picker1.setVisibility(View.GONE);
				servpicker.setVisibility(View.GONE);
				return false;
			}
		});

	}

	/**
	 * To show particular food nutrients on one size.
	 *
	 */

	private FoodList getFoodCarbsForOne(float mul, FoodList food) {
		FoodList newFood = new FoodList();
		float devisionFactor = Float.parseFloat(food.getAmount());
		if (devisionFactor == 0) {
			devisionFactor = 1;
		}
		newFood.setCaloriesGrams(DittoUtil.getValueForOne(devisionFactor, food
				.getCaloriesGrams().toString()));
		newFood.setFatGrams(DittoUtil.getValueForOne(devisionFactor,
				food.getFatGrams().toString()));
		newFood.setSaturatedFatGrams(DittoUtil.getValueForOne(devisionFactor,
				food.getSaturatedFatGrams().toString()));
		newFood.setCholesterolGrams(DittoUtil.getValueForOne(devisionFactor,
				food.getCholesterolGrams().toString()));
		newFood.setSodiumGrams(DittoUtil.getValueForOne(devisionFactor, food
				.getSodiumGrams().toString()));
		newFood.setFiberGrams(DittoUtil.getValueForOne(devisionFactor, food
				.getFiberGrams().toString()));
		newFood.setCarbsGrams(DittoUtil.getValueForOne(devisionFactor, food
				.getCarbsGrams().toString()));
		newFood.setSugarGrams(DittoUtil.getValueForOne(devisionFactor, food
				.getSugarGrams().toString()));
		newFood.setProtein(DittoUtil.getValueForOne(devisionFactor, food
				.getProtein().toString()));
		return newFood;
	}

	/**
	 * To load the nutrition facts of every serving size of a food from the
	 * database.
	 *
	 * @param id
	 * @return nutrition facts per serving size
	 */

	private ArrayList<FoodList> getNutsDataById(String id) {
		ArrayList<FoodList> foodDatalist = new ArrayList<FoodList>();
		DBOpenHelper helper = new DBOpenHelper(AddCustomFoods.this);
		SQLiteDatabase db = helper.getReadableDatabase();

		// The id is bound as a query argument rather than joined into the SQL text.
		String query = "SELECT * from Food_Nut_Facts where foodId = ?";
		Cursor cursor = db.rawQuery(query, new String[] { id });
		// A fresh cursor sits before the first row, and isAfterLast is true there only when the
		// result has no rows, so an empty result takes the else branch.
		if (!cursor.isAfterLast()) {
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				FoodList food = new FoodList();
				food.setServingSize(cursor.getString(cursor
						.getColumnIndex("servingSize")));
				// foodId is read as a string and must parse as an integer.
				food.setId(Integer.parseInt(cursor.getString((cursor
						.getColumnIndex("foodId")))));
				food.setCarbsGrams(cursor.getString((cursor
						.getColumnIndex("totalCarbs"))));
				food.setAmount(cursor.getString((cursor
						.getColumnIndex("amount"))));
				food.setCaloriesGrams(cursor.getString((cursor
						.getColumnIndex("totalCalories"))));
				food.setFatGrams(cursor.getString((cursor
						.getColumnIndex("totalFat"))));
				food.setSaturatedFatGrams(cursor.getString((cursor
						.getColumnIndex("saturatedFat"))));
				food.setCholesterolGrams(cursor.getString((cursor
						.getColumnIndex("cholesterol"))));
				food.setSodiumGrams(cursor.getString((cursor
						.getColumnIndex("sodium"))));
				food.setFiberGrams(cursor.getString((cursor
						.getColumnIndex("dietaryFiber"))));
				food.setSugarGrams(cursor.getString((cursor
						.getColumnIndex("sugar"))));
				food.setProtein(cursor.getString((cursor
						.getColumnIndex("protein"))));
				foodDatalist.add(food);
				cursor.moveToNext();
			}
			if (!cursor.isClosed()) {
				cursor.close();
			}
			helper.close();
			return foodDatalist;
		} else {
			cursor.close();
			helper.close();
			return foodDatalist;
		}
	}

	// Binds every view field from the activity layout; the action-bar views are bound separately
	// from the inflated custom view in onCreate.
	private void FindViewById() {
		subLayout = (LinearLayout) findViewById(R.id.subLayout);
		txtfoodname = (TextView) findViewById(R.id.txtfoodname);
		textViewSize = (TextView) findViewById(R.id.textViewSize);
		textViewDeSize = (TextView) findViewById(R.id.textViewDeSize);
		textViewServ = (TextView) findViewById(R.id.textViewServ);
		picker = (NumberPicker) findViewById(R.id.picker);
		picker1 = (NumberPicker) findViewById(R.id.picker1);
		servpicker = (NumberPicker) findViewById(R.id.servpicker);
		CaloriesGrams = (TextView) findViewById(R.id.CaloriesGrams);
		fatGrams = (TextView) findViewById(R.id.fatGrams);
		SaturatedFatGrams = (TextView) findViewById(R.id.SaturatedFatGrams);
		CholesterolGrams = (TextView) findViewById(R.id.CholesterolGrams);
		SodiumGrams = (TextView) findViewById(R.id.SodiumGrams);
		fiberGrams = (TextView) findViewById(R.id.fiberGrams);
		CarbsGrams = (TextView) findViewById(R.id.CarbsGrams);
		SugarGrams = (TextView) findViewById(R.id.SugarGrams);
		ProteinGrams = (TextView) findViewById(R.id.ProteinGrams);


	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btnCancel) {
			finish();
		}
		if (v.getId() == R.id.textViewSize
				|| v.getId() == R.id.textViewDeSize) {
			// Both size views share one highlight, so the id of textViewSize stands for the pair.
			getFocus(textViewSize.getId());
			getSizePicker();

		}

		if (v.getId() == R.id.textViewServ) {
			getFocus(textViewServ.getId());
			getServPicker();
		}
		// Done stores the displayed strings as they are, with carbohydrate kept in two fields. The
		// amount is joined with a space, so 2 and "1/2" become "2 1/2", the form the space branch
		// of setNutsValue splits back into two fields.
		if (v.getId() == R.id.btnSave) {
			food.setCrabohydrate(CarbsGrams.getText().toString());
			food.setServingSize(textViewServ.getText().toString());
			food.setCarbsGrams(CarbsGrams.getText().toString());
			food.setAmount(textViewSize.getText().toString() + " "
					+ textViewDeSize.getText().toString());
			food.setCaloriesGrams(CaloriesGrams.getText().toString());
			food.setFatGrams(fatGrams.getText().toString());
			food.setSaturatedFatGrams(SaturatedFatGrams.getText().toString());
			food.setCholesterolGrams(CholesterolGrams.getText().toString());
			food.setSodiumGrams(SodiumGrams.getText().toString());
			food.setFiberGrams(fiberGrams.getText().toString());
			food.setSugarGrams(SugarGrams.getText().toString());
			food.setProtein(ProteinGrams.getText().toString());
			Intent resultIntent = new Intent();
			Bundle exrtras = new Bundle();
			exrtras.putParcelable("EDITEDFOOD", food);
			resultIntent.putExtras(exrtras);
			setResult(Activity.RESULT_OK, resultIntent);
			finish();

		}
	}

	/**
	 * To show Focus on text view which is clicked.
	 *
	 * @param id
	 */
	private void getFocus(int id) {
		if (id == textViewSize.getId() || id == textViewDeSize.getId()) {
			textViewSize.setBackgroundColor(getResources().getColor(
					R.color.selectedtext));
			textViewSize.setTextColor(getResources().getColor(
					R.color.border));
			textViewDeSize.setBackgroundColor(getResources().getColor(
					R.color.selectedtext));
			textViewDeSize.setTextColor(getResources().getColor(
					R.color.border));
		} else {
			textViewSize.setBackgroundColor(getResources().getColor(
					R.color.btnColor));
			textViewSize.setTextColor(getResources().getColor(
					R.color.hint));
			textViewDeSize.setBackgroundColor(getResources().getColor(
					R.color.btnColor));
			textViewDeSize.setTextColor(getResources().getColor(
					R.color.hint));

		}
		if (id == textViewServ.getId()) {
			textViewServ.setBackgroundColor(getResources().getColor(
					R.color.selectedtext));
			textViewServ.setTextColor(getResources().getColor(
					R.color.border));
		} else {
			textViewServ.setBackgroundColor(getResources().getColor(
					R.color.btnColor));
			textViewServ.setTextColor(getResources().getColor(
					R.color.hint));
		}

	}

	/**
	 * To show Serving size picker and set values to food text viewcreated
	 * through data fetched from data base.
	 */
	private void getServPicker() {
		picker.setVisibility(View.GONE);
		picker1.setVisibility(View.GONE);
		servpicker.setVisibility(View.VISIBLE);
		final String[] Array;
		if (servArray.length == 0) {
			Array = new String[] { "serving", "cup", "gram", "lb", "liter",
					"ml", "oz", "piece", "slice", "tsptbsp" };
		} else {
			Array = servArray;
		}
		// The maximum is set before the displayed values, because NumberPicker rejects a
		// displayed-values array shorter than its value range.
		servpicker.setMaxValue(Array.length - 1);
		servpicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		servpicker.setDisplayedValues(Array);
		servpicker.setWrapSelectorWheel(true);
		if (textViewServ.getText().toString() != null) {
			// If the label matches no entry, index stays -1 and is handed to setValue as is.
			int index = -1;
			for (int i = 0; i < Array.length; i++) {
				if (Array[i].equals(textViewServ.getText().toString())) {
					index = i;
					break;
				}
			}
			servpicker.setValue(index);
		}
		servpicker.setOnValueChangedListener(new OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				textViewServ.setText("" + Array[newVal]);
				setNutsValueByPicker(("" + Array[newVal]));
				Float mul = getMulFactor();
				for (FoodList food : datalist) {
					if (food.getServingSize().equals(textViewServ.getText().toString())) {
						FoodList oneFood = getFoodCarbsForOne(mul, food);
						setCalculatedNuts(oneFood);
					}
				}
			}

		});

	}

	/**
	 * To get nuts amount on set size.
	 *
	 * @param servingSize
	 */
	private void setNutsValue(String servingSize) {
		if (food.getAmount() != null) {
			if (food.getAmount().contains(" ")) {
				String[] stringArray = food.getAmount().split(" ");
				if (stringArray[0].equals("0")) {
					textViewSize.setText("--");
				} else {
					textViewSize.setText(stringArray[0]);
				}

				textViewDeSize.setText(stringArray[1]);


			} else if (food.getAmount().contains(".")) {
				String[] stringArray = food.getAmount().split("\\.");
				textViewSize.setText(stringArray[0]);
				textViewDeSize.setText(stringArray[1]);
				if (stringArray[1].equals("25")) {
					textViewDeSize.setText("1/4");
				} else if (stringArray[1].equals("5")
						|| stringArray[1].equals("50")) {
					textViewDeSize.setText("1/2");
				} else if (stringArray[1].equals("75")) {
					textViewDeSize.setText("3/4");
				} else {
					textViewDeSize.setText("--");
				}
			} else {
				textViewSize.setText(food.getAmount());
			}

		}

		CaloriesGrams.setText(food.getCaloriesGrams());
		fatGrams.setText(food.getFatGrams());
		SaturatedFatGrams.setText(food.getSaturatedFatGrams());
		CholesterolGrams.setText(food.getCholesterolGrams());
		SodiumGrams.setText(food.getSodiumGrams());
		fiberGrams.setText(food.getFiberGrams());
		CarbsGrams.setText(food.getCarbsGrams());
		SugarGrams.setText(food.getSugarGrams());
		if (food.getProtein() != null) {
			ProteinGrams.setText(food.getProtein());
		} else {
			ProteinGrams.setText("0");
		}

	}

	/**
	 * To get nuts amount on picker size for setting on food nuts.
	 *
	 * @param servingSize
	 */
	private void setNutsValueByPicker(String servingSize) {
		for (FoodList food : datalist) {
			if (food.getServingSize().equals(servingSize)) {
				if (food.getAmount() != null) {
					if (food.getAmount().contains(" ")) {
						String[] stringArray = food.getAmount().split(" ");
						if (stringArray[0].equals("0")) {
							textViewSize.setText("--");
						} else {
							textViewSize.setText(stringArray[0]);
						}

						textViewDeSize.setText(stringArray[1]);


					} else if (food.getAmount().contains(".")) {
						String[] stringArray = food.getAmount().split("\\.");
						textViewSize.setText(stringArray[0]);
						textViewDeSize.setText(stringArray[1]);
						if (stringArray[1].equals("25")) {
							textViewDeSize.setText("1/4");
						} else if (stringArray[1].equals("5")
								|| stringArray[1].equals("50")) {
							textViewDeSize.setText("1/2");
						} else if (stringArray[1].equals("75")) {
							textViewDeSize.setText("3/4");
						} else {
							textViewDeSize.setText("--");
						}
					} else {
						textViewSize.setText(food.getAmount());
					}

				}
				CaloriesGrams.setText(food.getCaloriesGrams());
				fatGrams.setText(food.getFatGrams());
				SaturatedFatGrams.setText(food.getSaturatedFatGrams());
				CholesterolGrams.setText(food.getCholesterolGrams());
				SodiumGrams.setText(food.getSodiumGrams());
				fiberGrams.setText(food.getFiberGrams());
				CarbsGrams.setText(food.getCarbsGrams());
				SugarGrams.setText(food.getSugarGrams());
				if (food.getProtein() != null) {
					ProteinGrams.setText(food.getProtein());
				} else {
					ProteinGrams.setText("0");
				}
			}
		}

	}

	/**
	 * To show size picker.
	 */
	private void getSizePicker() {
		servpicker.setVisibility(View.GONE);
		picker.setVisibility(View.VISIBLE);
		picker1.setVisibility(View.VISIBLE);
		final String[] Array = new String[101];
		for (int i = 1, j = 1; i < 101; i++, j++) {
			Array[0] = "--";
			Array[j] = Integer.toString(i);
		}
		picker.setMaxValue(Array.length - 1);
		picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		picker.setDisplayedValues(Array);
		picker.setWrapSelectorWheel(true);
		if (textViewSize.getText().toString() != null) {
			int index = -1;
			for (int i = 0; i < Array.length; i++) {
				if (Array[i].equals(textViewSize.getText().toString())) {

					index = i;
					break;
				}
			}
			picker.setValue(index);
		}
		picker.setOnValueChangedListener(new OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal,
									  int newVal) {
				// The text is updated before getMulFactor runs, because the multiplier is read
				// back from the text views.
				textViewSize.setText("" + Array[newVal]);
				Float mul = getMulFactor();
				for (FoodList food : datalist) {
					if (food.getServingSize().equals(textViewServ.getText().toString())) {
						FoodList oneFood = getFoodCarbsForOne(mul, food);
						setCalculatedNuts(oneFood);
					}
				}
			}
		});
		// Fraction picker entries; index 2 is "1/2", the index getMulFactor selects when both
		// fields are empty.
		final String[] decimalArray = new String[]{"--", "1/4", "1/2", "3/4"};
		picker1.setMaxValue(decimalArray.length - 1);
		picker1.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		picker1.setDisplayedValues(decimalArray);
		picker1.setWrapSelectorWheel(true);
		if (textViewDeSize.getText().toString() != null) {
			int index = -1;
			for (int i = 0; i < decimalArray.length; i++) {
				if (decimalArray[i].equals(textViewDeSize.getText().toString())) {
					index = i;
					break;
				}
			}
			picker1.setValue(index);
		}
		picker1.setOnValueChangedListener(new OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal,
									  int newVal) {
				textViewDeSize.setText("" + decimalArray[newVal]);
				Float mul = getMulFactor();
				for (FoodList food : datalist) {
					if (food.getServingSize().equals(textViewServ.getText().toString())) {
						FoodList oneFood = getFoodCarbsForOne(mul, food);
						setCalculatedNuts(oneFood);
					}
				}
			}
		});

	}

	/**
	 * To set nuts value on picked sizes.
	 *
	 * @param oneFood
	 */
	private void setCalculatedNuts(FoodList oneFood) {
		Float mul = getMulFactor();
		for (FoodList food : datalist) {
			if (food.getServingSize().equals(textViewServ.getText().toString())) {
				CaloriesGrams.setText(DittoUtil.getFloatValueUptoTwo(
						mul.floatValue(), oneFood.getCaloriesGrams()));
				fatGrams.setText(DittoUtil.getFloatValueUptoTwo(
						mul.floatValue(), oneFood.getFatGrams()));
				SaturatedFatGrams.setText(DittoUtil.getFloatValueUptoTwo(
						mul.floatValue(), oneFood.getSaturatedFatGrams()));
				CholesterolGrams.setText(DittoUtil.getFloatValueUptoTwo(
						mul.floatValue(), oneFood.getCholesterolGrams()));
				SodiumGrams.setText(DittoUtil.getFloatValueUptoTwo(
						mul.floatValue(), oneFood.getSodiumGrams()));
				fiberGrams.setText(DittoUtil.getFloatValueUptoTwo(
						mul.floatValue(), oneFood.getFiberGrams()));
				CarbsGrams.setText(DittoUtil.getFloatValueUptoTwo(
						mul.floatValue(), oneFood.getCarbsGrams()));
				SugarGrams.setText(DittoUtil.getFloatValueUptoTwo(
						mul.floatValue(), oneFood.getSugarGrams()));
				ProteinGrams.setText(DittoUtil.getFloatValueUptoTwo(
						mul.floatValue(), oneFood.getProtein()));
			}
		}
	}

	/**
	 * To get multiplication factor on amount selected by user.
	 */
	private Float getMulFactor() {
		float txtSize;
		float mul;
		if (textViewSize.getText().toString().equals("--")
				&& textViewDeSize.getText().toString().equals("--")) {
			textViewDeSize.setText("1/2");
			picker1.setValue(2);
		}
		if (textViewSize.getText().toString().equals("--")) {
			txtSize = 0;
		} else {
			txtSize = Float.parseFloat(textViewSize.getText().toString());
		}
		if (textViewDeSize.getText().toString().equals("1/4")) {
			mul = (float) (txtSize + 0.25);
		} else if (textViewDeSize.getText().toString().equals("1/2")) {
			mul = (float) (txtSize + 0.50);
		} else if (textViewDeSize.getText().toString().equals("3/4")) {
			mul = (float) (txtSize + 0.75);
		} else {
			mul = txtSize;
		}
		return mul;
	}

}
