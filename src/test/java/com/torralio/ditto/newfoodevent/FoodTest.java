/*
 * Walks through meal logging. Event opens MealEvent, whose add-food button opens SearchFoodOld;
 * typed text filters the food list and picks add to a carb total. Saving returns the picks to the
 * meal, which writes Meals and Meal_Food_Items rows. Other tests cover EditCustomFood for new
 * foods, AddCustomFoods for a picked food's serving, MealGraph's day and week charts, and EditMeal
 * with deletion pushed to a local ClinicServer. Every test signs in first.
 */
package com.torralio.ditto.newfoodevent;

import android.content.DialogInterface;
import android.widget.ListView;
import android.widget.NumberPicker;

import com.sun.net.httpserver.HttpServer;
import com.torralio.ditto.Event;
import com.torralio.ditto.R;
import com.torralio.ditto.SyncTest;
import com.torralio.ditto.glucose.DashBoard;
import com.torralio.ditto.helper.DittoUtil;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import clinic.ClinicServer;

import static com.torralio.ditto.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Logging meals from the food list, custom foods, servings, the meal log and its chart. */
@RunWith(RobolectricTestRunner.class)
public class FoodTest {

	private final String today = DittoUtil.getCurrentDateStr();

	@Before
	public void setUp() {
		signIn();
	}

	/** Types into the search and taps the first food found. */
	private static void pick(SearchFoodOld search, String typed) {
		// Typing filters the list and the first row is tapped, so the typed prefix must put the
		// wanted food first.
		type(search, R.id.multiAutoComplete, typed);
		ListView found = (ListView) search.findViewById(R.id.listSearch);
		found.getAdapter().getView(0, null, found).findViewById(R.id.textName).performClick();
	}

	private MealEvent mealFromEvent() {
		Event event = Robolectric.setupActivity(Event.class);
		event.findViewById(R.id.imgFood).performClick();
		return next(event, MealEvent.class);
	}

	@Test
	public void aMealOfTwoFoodsPickedByTypingIsSavedWithItsTotalCarbs() {
		MealEvent meal = mealFromEvent();
		meal.findViewById(R.id.btnLunch).performClick();
		type(meal, R.id.btnTime, "12:30PM");
		meal.findViewById(R.id.btnAddFood).performClick();
		SearchFoodOld search = next(meal, SearchFoodOld.class);
		// The carb target shows 180 g, the same value MealGraph reports as the target below.
		assertEquals("Target 180 g", text(search, R.id.targetCarbs));
		pick(search, "App");
		pick(search, "ban");
		// Apple's 25 g plus Banana's 27 g gives 52.
		assertEquals("52", text(search, R.id.textCarbs));
		bar(search, R.id.btnSave);
		back(meal, search);
		bar(meal, R.id.btnSave);

		// The meal's stored 52.0 equals the sum of its per-food totals checked on the next line.
		assertEquals(list(today + " 12:30:00|Lunch|52.0|0"), rows("select mealDateTime, mealType, totalCarbs, isDeleted from Meals"));
		assertEquals(list("Apple|25", "Banana|27"), rows("select f.longDescription, i.totalCarbs from Meal_Food_Items i join Foods f on f.id = i.foodId order by i.id"));
		// Saving the meal returns to Event.
		next(meal, Event.class);
	}

	@Test
	public void aCustomFoodComesBackPickedAndIsFoundLater() {
		MealEvent meal = mealFromEvent();
		meal.findViewById(R.id.btnAddFood).performClick();
		SearchFoodOld search = next(meal, SearchFoodOld.class);
		type(search, R.id.multiAutoComplete, "Oat bar");
		// With no match, the add button opens EditCustomFood prefilled with the typed name.
		search.findViewById(R.id.addButton).performClick();
		EditCustomFood custom = next(search, EditCustomFood.class);
		assertEquals("Oat bar", text(custom, R.id.edtFoodName));
		// Sent as key events, "23 g" ends up as 23 carbs: 23.0 on the search screen and 23 in
		// Food_Nut_Facts.
		keys(custom, R.id.edtCarbs, "23 g");
		bar(custom, R.id.btnSave);
		back(search, custom);
		assertEquals("23.0", text(search, R.id.textCarbs));
		// The new food comes back already picked, so the counter shows one.
		assertEquals("1", text(search, R.id.txtCunter));

		meal.findViewById(R.id.btnAddFood).performClick();
		SearchFoodOld later = next(meal, SearchFoodOld.class);
		type(later, R.id.multiAutoComplete, "oat");
		ListView found = (ListView) later.findViewById(R.id.listSearch);
		// A lowercase prefix finds the saved food as the only match.
		assertEquals(1, found.getAdapter().getCount());
		type(later, R.id.multiAutoComplete, "Oat bar");
		later.findViewById(R.id.addButton).performClick();
		EditCustomFood taken = next(later, EditCustomFood.class);
		type(taken, R.id.edtCarbs, "5");
		bar(taken, R.id.btnSave);
		// Adding the same name again is refused with a toast, and the stored carbs stay 23.
		assertEquals("Food Present in search List", ShadowToast.getTextOfLatestToast());
		assertEquals(list("23"), rows("select n.totalCarbs from Foods f join Food_Nut_Facts n on n.foodId = f.id where f.name = 'Oat bar'"));
	}

	@Test
	public void aPickedFoodsServingRescalesItsNutrients() {
		MealEvent meal = mealFromEvent();
		meal.findViewById(R.id.btnAddFood).performClick();
		SearchFoodOld search = next(meal, SearchFoodOld.class);
		pick(search, "Rice");
		bar(search, R.id.btnSave);
		back(meal, search);
		((ListView) meal.findViewById(R.id.listFoods)).performItemClick(null, 0, 0);
		AddCustomFoods serving = next(meal, AddCustomFoods.class);
		serving.findViewById(R.id.textViewSize).performClick();
		NumberPicker whole = (NumberPicker) serving.findViewById(R.id.picker);
		// Moving whole servings from 1 to 2 doubles rice's 45 g of carbs to 90.00.
		shadowOf(whole).getOnValueChangeListener().onValueChange(whole, 1, 2);
		assertEquals("90.00", text(serving, R.id.CarbsGrams));
		assertEquals("410.00", text(serving, R.id.CaloriesGrams));
		bar(serving, R.id.btnSave);
		back(meal, serving);

		assertEquals("Carbs 90 g", text(meal, R.id.txtTotalCarbs));

		((ListView) meal.findViewById(R.id.listFoods)).performItemClick(null, 0, 0);
		AddCustomFoods again = next(meal, AddCustomFoods.class);
		// Reopening shows the saved 2 whole servings and no fraction.
		assertEquals(list("2", "--"), list(text(again, R.id.textViewSize), text(again, R.id.textViewDeSize)));
		again.findViewById(R.id.textViewSize).performClick();
		whole = (NumberPicker) again.findViewById(R.id.picker);
		// Moving the picker from 2 to 0 gives 22.50, half of the 45 g serving.
		shadowOf(whole).getOnValueChangeListener().onValueChange(whole, 2, 0);
		assertEquals("22.50", text(again, R.id.CarbsGrams));

		// A serving stored as one and a half shows its half.
		sql("insert into Food_Nut_Facts (foodId, recordId, amount, servingSize, isDefaultServingSize, totalCalories, totalCarbs, protein,"
				+ " totalFat, saturatedFat, cholesterol, sodium, dietaryFiber, sugar)"
				+ " select foodId, '0', '1.50', 'bowl', '0', '308', '67.5', '6.5', '0', '0', '0', '0', '0', '0' from Food_Nut_Facts where totalCarbs = '45'");
		((ListView) meal.findViewById(R.id.listFoods)).performItemClick(null, 0, 0);
		// The SQL above copied rice's nutrient row as a second serving named bowl with amount
		// 1.50.
		AddCustomFoods bowl = next(meal, AddCustomFoods.class);
		bowl.findViewById(R.id.textViewServ).performClick();
		NumberPicker servings = (NumberPicker) bowl.findViewById(R.id.servpicker);
		// Choosing serving 1, the bowl, splits its 1.50 into whole 1 and fraction 1/2.
		shadowOf(servings).getOnValueChangeListener().onValueChange(servings, 0, 1);
		assertEquals(list("bowl", "1", "1/2"), list(text(bowl, R.id.textViewServ), text(bowl, R.id.textViewSize), text(bowl, R.id.textViewDeSize)));
	}

	@Test
	public void mealLogChartsTheDayByPartAndType() {
		// Each insert binds title, type, time and carbs, with userID 7 and not deleted.
		String meal = "insert into Meals (userID, recordId, mealTitle, mealType, mealDateTime, totalCarbs, isDeleted) values ('7', 0, ?, ?, ?, ?, '0')";
		sql(meal, "BreakFast", "BreakFast", today + " 07:30:00", "40");
		sql(meal, "Lunch", "Lunch", today + " 12:30:00", "60");
		sql(meal, "Dinner", "Dinner", today + " 19:00:00", "30");
		sql(meal, "Snack", "Snack", today + " 21:00:00", "10");
		// A snapshot-only meal has no carbs; the charts leave it out.
		sql(meal, "Snack", "Snack", today + " 15:00:00", null);
		DashBoard dash = Robolectric.setupActivity(DashBoard.class);
		dash.findViewById(R.id.btnMeal).performClick();
		MealGraph graph = next(dash, MealGraph.class);

		// Six bars: breakfast 40, lunch 60, dinner 30 and snack 10 fill four of them. The two zero
		// bars get no meal here, and the null-carb snack adds nothing.
		assertEquals(list("0g", "40g", "60g", "0g", "30g", "10g"), list(text(graph, R.id.bar1Text), text(graph, R.id.bar2Text),
				text(graph, R.id.bar3Text), text(graph, R.id.bar4Text), text(graph, R.id.bar5Text), text(graph, R.id.bar6Text)));
		android.view.View header = logBook(graph).getAdapter().getView(0, null, logBook(graph));
		assertEquals("40g", ((android.widget.TextView) header.findViewById(R.id.textBreakfast)).getText().toString());
		// The day's total is 40+60+30+10 = 140 g, shown against the 180 g target.
		assertEquals("Carbs 140g", ((android.widget.TextView) header.findViewById(R.id.textViewCarbs)).getText().toString());
		assertEquals("Carbs 180g", ((android.widget.TextView) header.findViewById(R.id.textViewTarget)).getText().toString());
		// Eight items: all five meals, including the null-carb one, plus the graph header, the
		// day's header and the closing row.
		assertEquals(8, logBook(graph).getAdapter().getCount());

		graph.findViewById(R.id.textViewWeek).performClick();
		// The week view averages the 140 g over seven days, giving 20 g.
		assertEquals("Carbs 20g", ((android.widget.TextView) header.findViewById(R.id.textViewCarbs)).getText().toString());
	}

	@Test
	public void anEditedMealKeepsItsFoodsAndEachDeletedMealIsOneServerRecord() throws Exception {
		// The deletes below push to this server on a free port; the property points the app at it.
		HttpServer server = ClinicServer.start(0);
		System.setProperty("ditto.server", "http://localhost:" + server.getAddress().getPort());
		MealEvent meal = mealFromEvent();
		type(meal, R.id.btnTime, "07:30AM");
		meal.findViewById(R.id.btnAddFood).performClick();
		SearchFoodOld search = next(meal, SearchFoodOld.class);
		pick(search, "Egg");
		pick(search, "Milk");
		bar(search, R.id.btnSave);
		back(meal, search);
		bar(meal, R.id.btnSave);
		next(meal, Event.class);
		// An unsynced 06:00 snack with 9 g sits below the 07:30 meal in the log.
		sql("insert into Meals (userID, recordId, mealType, mealDateTime, totalCarbs, isDeleted, isUpdated, isSynced) values ('7', 0, 'Snack', ?, '9', '0', '0', '0')", today + " 06:00:00");
		MealGraph graph = Robolectric.setupActivity(MealGraph.class);

		// Position 2 is the 07:30 meal, the newest of the day.
		longPress(graph, 2, DialogInterface.BUTTON_POSITIVE);
		EditMeal edit = next(graph, EditMeal.class);
		// Egg and milk show 13 g, rounded from the stored 12.6.
		assertEquals("Carbs 13 g", text(edit, R.id.txtTotalCarbs));
		edit.findViewById(R.id.btnSnack).performClick();
		bar(edit, R.id.btnSave);
		// The edit updates the meal in place with isUpdated 1, and its two food items stay.
		assertEquals(list("Snack|12.6|1", "Snack|9|0"), rows("select mealType, totalCarbs, isUpdated from Meals order by id"));
		assertEquals(2, rows("select id from Meal_Food_Items").size());

		// Deleting position 2 twice removes both meals, because after the first delete the 06:00
		// snack moves up. Each deleted meal is pushed and gets its own record id.
		longPress(graph, 2, DialogInterface.BUTTON_NEGATIVE);
		longPress(graph, 2, DialogInterface.BUTTON_NEGATIVE);
		assertEquals(list("1|1|1", "2|1|1"), rows("select recordId, isDeleted, isSynced from Meals order by id"));
		JSONArray pushed = new JSONArray(SyncTest.post("/meal/pull", "7", new JSONArray()).getString("data"));
		// The server is stopped before the assertions, so a failing assertion does not leave it
		// running.
		server.stop(0);
		// The server holds exactly two meal records, both marked deleted.
		assertEquals(2, pushed.length());
		assertEquals("1", pushed.getJSONObject(0).getString("isDeleted"));
		assertEquals("1", pushed.getJSONObject(1).getString("isDeleted"));
	}
}
