/*
 * Opens the meal screen for an existing meal. After MealEvent has built the views, it reads the
 * Meals row and its Meal_Food_Items from the database into the shown fields and the foods list.
 * Setting mealId makes MealEvent's save update that meal instead of inserting one.
 */
package com.torralio.ditto.newfoodevent;

import android.database.Cursor;
import android.os.Bundle;

import com.torralio.ditto.helper.DittoUtil;

/**
 * The meal entry loaded from the meal with extra Id (of type actionTitle); Save writes over it.
 */
public class EditMeal extends MealEvent {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// super.onCreate must run first, because it creates the views and dbOpenHelper used below.
		super.onCreate(savedInstanceState);
		mealId = getIntent().getStringExtra("Id");
		// A type that matches no entry of TYPES leaves Breakfast checked, as MealEvent's default.
		setType(getIntent().getStringExtra("actionTitle"));
		Cursor c = dbOpenHelper.getReadableDatabase().rawQuery("select mealDateTime from Meals where id=?", new String[]{mealId});
		if (c.moveToFirst()) {
			btnDate.setText(DittoUtil.getFormattedDate("yyyy-MM-dd HH:mm:ss", "MM/dd/yyyy", c.getString(0), null));
			btnTime.setText(DittoUtil.getFormattedDate("yyyy-MM-dd HH:mm:ss", "hh:mma", c.getString(0), null));
		}
		c.close();
		// The left join keeps an item whose food is no longer in Foods; its name then reads as
		// null.
		c = dbOpenHelper.getReadableDatabase().rawQuery("select f.longDescription, i.foodId, i.totalCarbs, i.servingSize, i.Quantity,"
				+ " i.totalCalories, i.totalFat, i.saturatedFat, i.cholesterol, i.sodium, i.dietaryFiber, i.sugar, i.protein"
				+ " from Meal_Food_Items i left join Foods f on f.id = i.foodId where i.mealId=?", new String[]{mealId});
		while (c.moveToNext()) {
			FoodList food = new FoodList();
			food.setFoodName(c.getString(0));
			food.setId(c.getInt(1));
			// Stored carbs fill both carb fields, as EditCustomFood does for a new food.
			food.setCrabohydrate(c.getString(2));
			food.setCarbsGrams(c.getString(2));
			food.setServingSize(c.getString(3));
			food.setAmount(c.getString(4));
			food.setCaloriesGrams(c.getString(5));
			food.setFatGrams(c.getString(6));
			food.setSaturatedFatGrams(c.getString(7));
			food.setCholesterolGrams(c.getString(8));
			food.setSodiumGrams(c.getString(9));
			food.setFiberGrams(c.getString(10));
			food.setSugarGrams(c.getString(11));
			food.setProtein(c.getString(12));
			foods.add(food);
		}
		c.close();
		showFoods();
	}
}
