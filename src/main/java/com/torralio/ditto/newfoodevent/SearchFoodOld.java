/*
 * Lets the user pick the foods for one meal, keeping a running carbohydrate total and item count,
 * and returns the picks to the calling screen. onCreate loads the caller's chosen foods (PRELIST)
 * into list and seeds the totals from them. It fills foodNames with foods from the user's last
 * three meals of the same type and loads every active food with its default serving into foodMap.
 * Typing filters foodMap names into foodNames, tapping a row toggles it in or out of list, and the
 * totals are read back from and written to the on-screen TextViews. Done returns list as
 * SELECTEDFOODS, and Add opens EditCustomFood, whose result is appended to both lists.
 */
package com.torralio.ditto.newfoodevent;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.MultiAutoCompleteTextView;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.torralio.ditto.R;
import com.torralio.ditto.helper.DBOpenHelper;
import com.torralio.ditto.helper.DittoUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@SuppressLint({ "InflateParams", "DefaultLocale" })
public class SearchFoodOld extends Activity implements View.OnClickListener {
	Calendar calendar;
	String dateTime = null;
	// Cleared on every row tap before use, so it holds at most the one name just tapped.
	private ArrayList<String> selectedFoods = new ArrayList<String>();
	// Rows shown in listSearch; each SearchAdapter keeps this same list object, so in-place
	// changes appear after notifyDataSetChanged, while reassigning the field needs a new adapter.
	private ArrayList<FoodList> foodNames = new ArrayList<FoodList>();
	// Foods picked for the meal, returned on Done; setSelectedFood marks rows by comparing against
	// it.
	private ArrayList<FoodList> list = new ArrayList<FoodList>();
	private TextView mTitleTextView;
	private Button btnSave, btnCancel;
	private TextView texttype, textCarbs, targetCarbs, txtCunter;
	private ListView listSearch;
	private LinearLayout layoutList, addlayout;
	private MultiAutoCompleteTextView multiAutoComplete;
	private SearchAdapter sadapter;
	private Button addButton;
	private Animation animZoomout;

	private EasyTracker easyTracker = null;
	String title = " my title";

	FoodList addedfood = new FoodList();
	// Master foods keyed by name; filled once in onCreate and only read by the search and the row
	// tap.
	Map<String, FoodList> foodMap = new LinkedHashMap<String, FoodList>();

	@Override
	@SuppressLint("ClickableViewAccessibility")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_food);
		easyTracker = EasyTracker.getInstance(this);
		easyTracker.send(MapBuilder.createEvent("Meal", // Event category (required)
				"meal_event", // Event action (required)
				"add_meal", // Event label
				null) // Event value
				.build());
		// Must be set before getMeals runs below, since that query reads USERID from these
		// preferences.
		prefrence = getSharedPreferences("Ditto", MODE_PRIVATE);
		
		getActionBar().setDisplayShowHomeEnabled(false);
		getActionBar().setDisplayShowTitleEnabled(false);
		getActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.btnColor)));
		LayoutInflater mInflater = LayoutInflater.from(this);
		View mCustomView = mInflater.inflate(R.layout.custom_actionbar, null);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		// Binds the content views; it has to run before textCarbs, txtCunter, targetCarbs and
		// listSearch are used below.
		FindViewById();

		// The later setSoftInputMode call replaces the mode set before FindViewById.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

		mTitleTextView = (TextView) mCustomView.findViewById(R.id.textTitle);
		btnSave = (Button) mCustomView.findViewById(R.id.btnSave);
		btnCancel = (Button) mCustomView.findViewById(R.id.btnCancel);

		btnSave.setText(R.string.done);
		btnSave.setOnClickListener(this);
		Intent mealintent = getIntent();
		Bundle bundle = mealintent.getExtras();
		String actionTitle = bundle.getString("actionTitle");		

		mTitleTextView.setText(actionTitle);
		layoutList = (LinearLayout) findViewById(R.id.layoutSearch);
		/*foods already chosen by the caller*/
		if (!((mealintent.getParcelableArrayListExtra("PRELIST").isEmpty()))) {
			list = mealintent.getParcelableArrayListExtra("PRELIST");
			float carbs = 0.0f;
			for (FoodList food : list) {
				if (food.getCrabohydrate() != null) {
					carbs += Float.parseFloat(food.getCrabohydrate());
				}
			}
			textCarbs.setText("" + Math.round(carbs));
			txtCunter.setText("" + list.size());
		}
		targetCarbs.setText("Target " + bundle.getString("TargetCarbs") + " g");
		btnSave.setText("Done");

		actionTitle = bundle.getString("actionTitle");
		// The caller's "BreakFast" is shown as "Breakfast". It is switched back at the next check
		// so getMeals queries with the caller's spelling.
		if (actionTitle.equals("BreakFast")) {
			actionTitle = "Breakfast";
		}
		mTitleTextView.setText(actionTitle);

		getActionBar().setCustomView(mCustomView);
		getActionBar().setDisplayShowCustomEnabled(true);

		layoutList.setVisibility(View.VISIBLE);
		listSearch.setVisibility(View.VISIBLE);
		texttype.setText(actionTitle);
		/*---set recent food ---*/
		if (actionTitle.equals("Breakfast")) {
			actionTitle = "BreakFast";
		}
		// Fetches up to three meals of this type for the current user, newest id first, and
		// collects each meal's food name and carbs.
		List<MealPojo> meallist = getMeals(actionTitle, "3");
		for (MealPojo meals : meallist) {
			List<MealFoodItems> items = getMealfoodItems(meals.getId());
			for (MealFoodItems mealFoodItems : items) {
				FoodList food = new FoodList();
				food.setCrabohydrate(mealFoodItems.getCrabohydrate());
				food.setFoodName(mealFoodItems.getFoodName());
				foodNames.add(food);
			}
		}
		// Removes repeats while keeping first-seen order, as far as FoodList's equals and hashCode
		// treat two entries as equal.
		foodNames = new ArrayList<FoodList>(new LinkedHashSet<FoodList>(foodNames));
		// Marks recent foods that are already in list, so getView draws them as pressed.
		foodNames = setSelectedFood(foodNames);
		sadapter = new SearchAdapter(SearchFoodOld.this, android.R.layout.simple_list_item_1, foodNames);
		listSearch.setAdapter(sadapter);

		btnCancel.setOnClickListener(this);

		foodMap = getNewFoodList();
		multiAutoComplete.addTextChangedListener(new TextWatcher() {
			// Each edit refilters foodNames and rebuilds the adapter. The Add row is shown only
			// while the text is non-empty, so a name with no match can be created as a custom
			// food.
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				searchAdapter();
				foodNames = setSelectedFood(foodNames);
				sadapter = new SearchAdapter(SearchFoodOld.this, android.R.layout.simple_list_item_1, foodNames);
				listSearch.setAdapter(sadapter);

				if (s.length() == 0) {
					addlayout.setVisibility(View.GONE);
				} else {
					addlayout.setVisibility(View.VISIBLE);
				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void afterTextChanged(Editable s) {
			}

			// Case-insensitive prefix match over foodMap names. For example, "ap" keeps "Apple
			// juice" but not "Green apple". When the text is empty, foodNames keeps whatever it
			// last held.
			private void searchAdapter() {
				Set<String> masterFoods = new LinkedHashSet<String>();
				for (String fl : foodMap.keySet()) {
					masterFoods.add(fl);
				}

				if (!multiAutoComplete.getText().toString().isEmpty()) {
					foodNames.clear();
					for (String tempStr : masterFoods) {
						if (tempStr.toUpperCase().startsWith(multiAutoComplete.getText().toString().toUpperCase())) {
							// Adds the foodMap objects themselves, so a selected flag set on one
							// stays on it across later searches.
							foodNames.add(foodMap.get(tempStr));
						}
					}

					// Notifies the adapter bound at this moment; onTextChanged then replaces it
					// with a new one over the same list.
					sadapter.notifyDataSetChanged();

				} else {
					sadapter.notifyDataSetChanged();
				}
			}
		});

		multiAutoComplete.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning false lets the view handle the touch as usual after focus and cursor
				// are enabled.
				multiAutoComplete.setFocusable(true);
				multiAutoComplete.setCursorVisible(true);
				return false;
			}
		});

		multiAutoComplete.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

				// An Enter key event or the Done action hides the keyboard. Returning false still
				// lets the default editor handling run.
				if (((event != null) && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) || (actionId == EditorInfo.IME_ACTION_DONE)) {

					multiAutoComplete.clearFocus();
					hideSoftKeyboard(SearchFoodOld.this);
				}
				return false;
			}
		});
	}



	@Override
	protected void onStart() {
		super.onStart();
		// Analytics activity tracking starts here and stops in onStop.
		EasyTracker.getInstance(this).activityStart(this);
	}



	@Override
	protected void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}
	// Marks each row whose name and carb string both equal those of some entry in list. Flags are
	// only set, never cleared, and the same objects are changed in place and returned. Each row
	// needs a non-null name and carb value.
	private ArrayList<FoodList> setSelectedFood(ArrayList<FoodList> userFoodList) {
		int userFoodlen = userFoodList.size();
		int listLen = list.size();

		for (int i = 0; i < userFoodlen; i++) {
			for (int j = 0; j < listLen; j++) {
				FoodList food = userFoodList.get(i);
				if (food.getFoodName().equals(list.get(j).getFoodName()) && food.getCrabohydrate().equals(list.get(j).getCrabohydrate())) {
					food.setSelected(true);
				}
			}
		}

		return userFoodList;
	}

	public SharedPreferences prefrence;
	String actionTitle;

	@SuppressLint("DefaultLocale")
	private MealPojo getMealbyId(int id) {
		MealPojo meal = new MealPojo();
		DBOpenHelper helper = new DBOpenHelper(this);
		SQLiteDatabase db = helper.getReadableDatabase();
		String[] columns = new String[] { "id", "recordId", "userID", "mealTitle", "mealDateTime", "snapshotUrl", "mealType", "isDeleted", "isUpdated", "isSynced", "createdAt", "updatedAt" };
		Cursor cursor = db.query("meal_user", columns, "id =?", new String[] { id + "" }, null, null, null);
		if (!(cursor.isAfterLast())) {
			cursor.moveToFirst();
			while (!(cursor.isAfterLast())) {
				meal = new MealPojo();
				meal.setId(Integer.parseInt(cursor.getString(cursor.getColumnIndex("id"))));
				meal.setRecordid(Integer.parseInt(cursor.getString(cursor.getColumnIndex("recordId"))));
				meal.setUserid(cursor.getString(cursor.getColumnIndex("userID")));
				meal.setMealtitle(cursor.getString(cursor.getColumnIndex("mealTitle")));
				meal.setMealDT(cursor.getString(cursor.getColumnIndex("mealDateTime")));
				meal.setSnap(cursor.getString(cursor.getColumnIndex("snapshotUrl")));
				meal.setMealType(cursor.getString(cursor.getColumnIndex("mealType")));
				meal.setMealDT(cursor.getString(cursor.getColumnIndex("mealDateTime")));
				meal.setIsDeletedAt(cursor.getString(cursor.getColumnIndex("isDeleted")));
				meal.setIsUpdatedAt(cursor.getString(cursor.getColumnIndex("isUpdated")));
				meal.setIsSynced(cursor.getString(cursor.getColumnIndex("isSynced")));
				meal.setCreatedAt(cursor.getString(cursor.getColumnIndex("createdAt")));
				meal.setUpdatedAt(cursor.getString(cursor.getColumnIndex("updatedAt")));
				cursor.moveToNext();
			}
			cursor.close();
			db.close();
			return meal;
		} else {
			return meal;
		}

	}

	MealPojo getmeal;

	@Override
	public void onBackPressed() {
		// After the default back handling finishes this screen, MealEvent is started.
		super.onBackPressed();

		startActivity(new Intent(this, MealEvent.class));

	}

	// Adapter whose rows come from ShowList rather than the ArrayAdapter's own storage; getCount
	// and getView both read ShowList, so it shows exactly the list given to the constructor.
	public class SearchAdapter extends ArrayAdapter<FoodList> {
		private final Activity context;
		/**
		 * Scratch values for the latest tap, refilled from the TextViews each time.
		 */
		private float total = 0.0f;
		float carbs = 0.0f;
		float fcarbs = 0.0f;
		private ArrayList<FoodList> ShowList;

		public SearchAdapter(Activity context, int resource, ArrayList<FoodList> dispalyFoodList) {
			// The resource argument is not used; rows come from R.layout.layout_search in getView.
			super(context, android.R.layout.select_dialog_singlechoice);
			this.context = context;
			this.ShowList = dispalyFoodList;
		}

		@Override
		public int getCount() {
			return ShowList.size();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses convertView when given, so the click listener is attached only once per
			// inflated row. The tapped food is read from the view's tag at click time, so a
			// recycled row acts on the food it currently shows.
			View view = convertView;
			FoodList foodShow = ShowList.get(position);
			ViewHolder viewHolder;
			if (view == null) {
				LayoutInflater layoutInflater = context.getLayoutInflater();
				view = layoutInflater.inflate(R.layout.layout_search, null);
				viewHolder = new ViewHolder();

				viewHolder.superlayout = (LinearLayout) view.findViewById(R.id.superlayout);
				viewHolder.textName = (TextView) view.findViewById(R.id.textName);
				viewHolder.textGram = (TextView) view.findViewById(R.id.textGram);
				viewHolder.textg = (TextView) view.findViewById(R.id.textg);
				viewHolder.sublayout = (LinearLayout) view.findViewById(R.id.sublayout);

				viewHolder.textName.setOnClickListener(new View.OnClickListener() {
					private int count;

					@Override
					public void onClick(View v) {
						// Toggles the tapped food. The running total and count are parsed from
						// textCarbs and txtCunter, so those TextViews hold the state. Clearing the
						// search text here also refires onTextChanged.
						FoodList food = (FoodList) v.getTag();
						View layout = (View) v.getParent();
						multiAutoComplete.setText("");
						fcarbs = Float.parseFloat(food.getCrabohydrate());
						carbs = Float.parseFloat(textCarbs.getText().toString());
						count = Integer.parseInt(txtCunter.getText().toString());
						selectedFoods.clear();
						// Deselect with textCarbs "48" and food carbs "15.2": 48 − 15.2 = 32.8,
						// shown as 33, and the count goes from 3 to 2. Only the first entry in
						// list with the same name is removed.
						if (food.isSelected()) {
							food.setSelected(false);
							total = carbs - fcarbs;
							layout.setBackgroundResource(R.layout.custom_button);
							selectedFoods.remove(food.getFoodName());
							for (FoodList containFoods : list) {
								if (containFoods.getFoodName().equals(food.getFoodName())) {
									// The loop breaks right after the removal, so the list is not
									// iterated again once it has changed.
									list.remove(containFoods);
									break;
								}
							}
							textCarbs.setText("" + Math.round(total));
							txtCunter.startAnimation(animZoomout);
							txtCunter.setText("" + (count - 1));
						} else if (!food.isSelected()) {
							// Select with textCarbs "33" and food carbs "15.2": 33 + 15.2 = 48.2,
							// shown as 48, and the count goes from 2 to 3.
							food.setSelected(true);
							selectedFoods.add(food.getFoodName());
							total = carbs + fcarbs;
							layout.setBackgroundResource(R.layout.custom_press_btn);
							// selectedFoods was just cleared and given this one name, so the loop
							// adds exactly one entry to list.
							for (String fnames : selectedFoods) {
								// Adds the foodMap entry for that name, not the clicked row
								// object, so list receives the master record with all nutrient
								// fields. A custom or recent food that foodMap lacks is added as
								// the row shows it.
								FoodList fd = foodMap.get(fnames);
								list.add(fd != null ? fd : food);
							}
							txtCunter.startAnimation(animZoomout);
							textCarbs.setText("" + Math.round(total));
							txtCunter.setText("" + (count + 1));
						}

					}
				});
				view.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) view.getTag();
			}
			// A recycled view may carry another row's background, so it is reset from this food's
			// flag on every bind.
			boolean isSelected = foodShow.isSelected();
			if (isSelected) {
				viewHolder.superlayout.setBackgroundResource(R.layout.custom_press_btn);
			} else {
				viewHolder.superlayout.setBackgroundResource(R.layout.custom_button);
			}
			viewHolder.textName.setText(foodShow.getFoodName());
			viewHolder.textGram.setText(DittoUtil.getFloatValue(1, foodShow.getCrabohydrate()));
			// Stores the food in the tag that the click listener reads back.
			viewHolder.textName.setTag(foodShow);

			return view;
		}

		class ViewHolder {
			protected TextView textName;
			protected TextView textGram;
			protected TextView textg;
			protected LinearLayout sublayout;
			protected LinearLayout superlayout;
		}

	}

	// Also loads the zoom animation used on the counter and wires addButton. btnCancel set here is
	// reassigned in onCreate to the action bar's button, and that is the one given the click
	// listener.
	private void FindViewById() {
		btnCancel = (Button) findViewById(R.id.btnCancel);
		listSearch = (ListView) findViewById(R.id.listSearch);
		textCarbs = (TextView) findViewById(R.id.textCarbs);
		multiAutoComplete = (MultiAutoCompleteTextView) findViewById(R.id.multiAutoComplete);
		texttype = (TextView) findViewById(R.id.texttype);
		targetCarbs = (TextView) findViewById(R.id.targetCarbs);
		txtCunter = (TextView) findViewById(R.id.txtCunter);
		animZoomout = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.zoom_out);
		addButton = (Button) findViewById(R.id.addButton);
		addButton.setOnClickListener(this);
		addlayout = (LinearLayout) findViewById(R.id.addlayout);
	}

	// Joins Foods with Food_Nut_Facts for active foods at their default serving size and maps each
	// name to a FoodList carrying its nutrient fields. Both "carbs" and "totalCarbs" read the same
	// column.
	public Map getNewFoodList() {
		Map<String, FoodList> foodMap = new LinkedHashMap<String, FoodList>();
		DBOpenHelper helper = new DBOpenHelper(this);
		SQLiteDatabase db = helper.getReadableDatabase();
		String query = "SELECT t1.id,t1.userId, t1.longDescription AS foodName,t2.totalCarbs as carbs,t2.* FROM Foods t1 INNER JOIN Food_Nut_Facts t2  ON t1.id = t2.foodId WHERE t1.isActive = ? AND t2.isDefaultServingSize = ?";

		Cursor food_cursor = db.rawQuery(query, new String[] { "1", "1" });
		if (!food_cursor.isAfterLast()) {
			food_cursor.moveToFirst();
			while (!food_cursor.isAfterLast()) {
				FoodList food = new FoodList();

				food.setRecordId(food_cursor.getString(food_cursor.getColumnIndex("recordId")));
				food.setFoodName(food_cursor.getString(food_cursor.getColumnIndex("foodName")));
				food.setCrabohydrate(food_cursor.getString(food_cursor.getColumnIndex("carbs")));
				food.setServingSize(food_cursor.getString(food_cursor.getColumnIndex("servingSize")));
				food.setId(Integer.parseInt(food_cursor.getString(food_cursor.getColumnIndex("foodId"))));
				food.setCarbsGrams(food_cursor.getString(food_cursor.getColumnIndex("totalCarbs")));
				food.setAmount(food_cursor.getString(food_cursor.getColumnIndex("amount")));
				food.setCaloriesGrams(food_cursor.getString(food_cursor.getColumnIndex("totalCalories")));
				food.setFatGrams(food_cursor.getString(food_cursor.getColumnIndex("totalFat")));
				food.setSaturatedFatGrams(food_cursor.getString(food_cursor.getColumnIndex("saturatedFat")));
				food.setCholesterolGrams(food_cursor.getString(food_cursor.getColumnIndex("cholesterol")));
				food.setSodiumGrams(food_cursor.getString(food_cursor.getColumnIndex("sodium")));
				food.setFiberGrams(food_cursor.getString(food_cursor.getColumnIndex("dietaryFiber")));
				food.setSugarGrams(food_cursor.getString(food_cursor.getColumnIndex("sugar")));
				food.setCalcium(food_cursor.getString(food_cursor.getColumnIndex("calcium")));
				food.setIron(food_cursor.getString(food_cursor.getColumnIndex("iron")));
				food.setProtein(food_cursor.getString(food_cursor.getColumnIndex("protein")));
				food.setTrans_fat(food_cursor.getString(food_cursor.getColumnIndex("trans_fat")));
				food.setVitamin_a(food_cursor.getString(food_cursor.getColumnIndex("vitamin_a")));
				food.setVitamin_c(food_cursor.getString(food_cursor.getColumnIndex("vitamin_c")));
				food.setPolyunsaturated_fat(food_cursor.getString(food_cursor.getColumnIndex("polyunsaturated_fat")));
				food.setMonounsaturated_fat(food_cursor.getString(food_cursor.getColumnIndex("monounsaturated_fat")));
				food.setPotassium(food_cursor.getString(food_cursor.getColumnIndex("potassium")));
				food.toString();
				// Keyed by name, so when two foods share a name the later row's object replaces
				// the earlier one and keeps the earlier position in the map's order.
				foodMap.put(food_cursor.getString(food_cursor.getColumnIndex("foodName")), food);
				food_cursor.moveToNext();
			}
		}
		food_cursor.close();
		db.close();
		return foodMap;
	}


	// Hides the keyboard for the focused view; it does nothing when no view has focus.
	public static void hideSoftKeyboard(Activity activity) {
		InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
		View focus = activity.getCurrentFocus();
		if (focus != null) {
			inputMethodManager.hideSoftInputFromWindow(focus.getWindowToken(), 0);
		}
	}

	// Reads the items of one meal. The name comes from a getFoodById lookup per item, while the
	// carbs come from the item's own totalCarbs column.
	public List<MealFoodItems> getMealfoodItems(int id) {
		List<MealFoodItems> items = new ArrayList<MealFoodItems>();
		DBOpenHelper helper = new DBOpenHelper(this);
		SQLiteDatabase db = helper.getReadableDatabase();
		String[] columns = new String[] { "userID", "mealId", "foodId", "totalCarbs", "isDeleted", "isUpdated", "createdAt", "updatedAt" };

		Cursor cursor = db.query("Meal_Food_Items", columns, "mealId=?", new String[] { id + "" }, null, null, null);
		if (cursor.getCount() > 0 && !(cursor.isAfterLast())) {
			cursor.moveToFirst();
			while (!(cursor.isAfterLast())) {
				MealFoodItems fooditems = new MealFoodItems();
				String foodsId = cursor.getString(cursor.getColumnIndex("foodId"));
				fooditems.setUserId(cursor.getString(cursor.getColumnIndex("userID")));
				fooditems.setMealId(cursor.getString(cursor.getColumnIndex("mealId")));
				// An item without a food is skipped.
				if (foodsId == null || foodsId.length() == 0) {
					cursor.moveToNext();
					continue;
				}
				// Opens a separate query for each item's food row.
				FoodList fname = getFoodById(foodsId);
				fooditems.setMealFoodId(foodsId + "");
				fooditems.setFoodName(fname.getFoodName());
				fooditems.setCrabohydrate(cursor.getString(cursor.getColumnIndex("totalCarbs")));
				fooditems.setIsDeletedAt(cursor.getString(cursor.getColumnIndex("isDeleted")));
				fooditems.setIsUpdatedAt(cursor.getString(cursor.getColumnIndex("isUpdated")));
				fooditems.setCreatedAt(cursor.getString(cursor.getColumnIndex("createdAt")));
				fooditems.setUpdatedAt(cursor.getString(cursor.getColumnIndex("updatedAt")));
				items.add(fooditems);
				cursor.moveToNext();
			}
			cursor.close();
			db.close();
			return items;
		} else {
			return items;
		}
	}

	// Fills only id, recordId and name from the Foods row; with no match it returns a blank
	// FoodList, whose name is then null.
	private FoodList getFoodById(String id) {
		FoodList food = new FoodList();
		DBOpenHelper helper = new DBOpenHelper(this);
		SQLiteDatabase db = helper.getReadableDatabase();
		String query = "SELECT * from Foods where id = ?";
		Cursor cursor = db.rawQuery(query, new String[] { id });
		if (!cursor.isAfterLast()) {
			cursor.moveToFirst();
			while (!(cursor.isAfterLast())) {
				food.setId(Integer.parseInt(cursor.getString(cursor.getColumnIndex("id"))));
				food.setRecordId(cursor.getString(cursor.getColumnIndex("recordId")));
				food.setFoodName(cursor.getString(cursor.getColumnIndex("longDescription")));
				cursor.moveToNext();
			}
			cursor.close();
			db.close();
			return food;
		} else {
			return food;
		}
	}

	// Returns this user's meals of the given type, newest id first, capped by limit (for example
	// "3"). A missing USERID preference is queried as an empty string.
	public List<MealPojo> getMeals(String mealType, String limit) {
		List<MealPojo> meallist = new ArrayList<MealPojo>();
		DBOpenHelper helper = new DBOpenHelper(this);
		SQLiteDatabase db = helper.getReadableDatabase();
		String[] columns = new String[] { "id", "recordId", "userID", "mealTitle", "mealDateTime", "snapshotUrl", "mealType", "isDeleted", "isUpdated", "isSynced", "createdAt", "updatedAt" };

		Cursor cursor = db.query("Meals", columns, "mealType=? and userID=?", new String[] { mealType, prefrence.getString("USERID", "") }, null, null, "id DESC", limit);
		if (!(cursor.isAfterLast())) {
			cursor.moveToFirst();
			while (!(cursor.isAfterLast())) {

				MealPojo meal = new MealPojo();
				meal.setId(Integer.parseInt(cursor.getString(cursor.getColumnIndex("id"))));
				meal.setRecordid(Integer.parseInt(cursor.getString(cursor.getColumnIndex("recordId"))));
				meal.setUserid(cursor.getString(cursor.getColumnIndex("userID")));
				meal.setMealtitle(cursor.getString(cursor.getColumnIndex("mealTitle")));
				meal.setMealDT(cursor.getString(cursor.getColumnIndex("mealDateTime")));
				meal.setMealType(cursor.getString(cursor.getColumnIndex("mealType")));
				meal.setMealDT(cursor.getString(cursor.getColumnIndex("mealDateTime")));
				meal.setIsDeletedAt(cursor.getString(cursor.getColumnIndex("isDeleted")));
				meal.setIsUpdatedAt(cursor.getString(cursor.getColumnIndex("isUpdated")));
				meal.setIsSynced(cursor.getString(cursor.getColumnIndex("isSynced")));
				meal.setCreatedAt(cursor.getString(cursor.getColumnIndex("createdAt")));
				meal.setUpdatedAt(cursor.getString(cursor.getColumnIndex("updatedAt")));
				meallist.add(meal);
				System.out.println("cursor counts :" + cursor.getCount());
				cursor.moveToNext();
			}
			cursor.close();
			helper.close();
			return meallist;
		} else {
			cursor.close();
			helper.close();
			return meallist;
		}
	}


	@Override
	public void onClick(View v) {

		if (v.getId() == R.id.btnCancel) {
			hideSoftKeyboard(SearchFoodOld.this);
			finish();
		}
		// Returns the picked foods to the caller and closes this screen.
		if (v.getId() == R.id.btnSave) {
			hideSoftKeyboard(SearchFoodOld.this);
			Intent resultIntent = new Intent();
			resultIntent.putParcelableArrayListExtra("SELECTEDFOODS", list);
			setResult(Activity.RESULT_OK, resultIntent);
			finish();
		}
		if (v.getId() == R.id.addButton) {
			// Passes the typed text as FOODNAME to the custom-food screen under request code 1,
			// which onActivityResult checks.
			Intent intent = new Intent(new Intent(this, EditCustomFood.class));
			Bundle extras = new Bundle();
			extras.putString("FOODNAME", multiAutoComplete.getText().toString());
			intent.putExtras(extras);
			startActivityForResult(intent, 1);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// A food created in EditCustomFood is added to list and shown selected. For example, total
		// 48 plus carbs "10.5" gives 58.5, and the count goes from 3 to 4.
		if (resultCode == RESULT_OK && requestCode == 1) {
			FoodList newfood = new FoodList();
			newfood = data.getParcelableExtra("AddedFood");
			list.add(newfood);
			float fcarbs = Float.parseFloat(newfood.getCrabohydrate());
			float carbs = Float.parseFloat(textCarbs.getText().toString());
			int count = Integer.parseInt(txtCunter.getText().toString());

			float total = carbs + fcarbs;
			txtCunter.startAnimation(animZoomout);
			// Unlike the row tap, this total is written through DittoUtil.getFloatValue, and the
			// next tap parses it back with Float.parseFloat.
			textCarbs.setText(DittoUtil.getFloatValue(1, "" + total));
			txtCunter.setText("" + (count + 1));
			foodNames.add(newfood);
			// The new food is already in list, so this call marks it selected before the adapter
			// is rebuilt.
			foodNames = setSelectedFood(foodNames);
			sadapter = new SearchAdapter(SearchFoodOld.this, android.R.layout.simple_list_item_1, foodNames);
			listSearch.setAdapter(sadapter);

		}
	}
}
