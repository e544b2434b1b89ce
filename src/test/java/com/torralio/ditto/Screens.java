package com.torralio.ditto;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.torralio.ditto.glucose.HeaderListViewNoSticky;
import com.torralio.ditto.helper.DBOpenHelper;
import com.torralio.ditto.helper.DittoUtil;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Moves through the screens as a user does, and reads what they stored. */
public class Screens {

	/** A signed-in user, today's day view, and background tasks run at once. */
	public static void signIn() {
		RuntimeEnvironment.getApplication().getSharedPreferences("Ditto", 0).edit()
				.putString("USERNAME", "ann@example.com").putString("USERID", "7").putString("TOKEN", "t").commit();
		DittoUtil.setCAL_SELECTED(1);
		DittoUtil.setCurrentSelectedDate(DittoUtil.getCurrentDateStr());
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	/** The screen `from` started last, checked to be `screen`, started as Android would. */
	public static <T extends Activity> T next(Activity from, Class<T> screen) {
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** Hands the result of `child` back to the screen that started it. */
	public static void back(Activity parent, Activity child) {
		shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
		idle();
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The log book list of a graph screen. */
	public static ListView logBook(Activity graph) {
		return ((HeaderListViewNoSticky) ((LinearLayout) graph.findViewById(R.id.layoutList)).getChildAt(0)).getListView();
	}

	/** Long-presses the log book row at position, then presses one of the dialog's buttons. */
	public static void longPress(Activity graph, int position, int button) {
		ListView list = logBook(graph);
		list.getOnItemLongClickListener().onItemLongClick(list, null, position, position);
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(button).performClick();
		idle();
	}

	/** Clicks a button of the screen's action bar. */
	public static void bar(Activity a, int id) {
		a.getActionBar().getCustomView().findViewById(id).performClick();
		idle();
	}

	public static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	/** Types as the keyboard does, so that the field's input type applies. */
	public static void keys(Activity a, int id, String typed) {
		TextView field = (TextView) a.findViewById(id);
		field.setText("");
		for (KeyEvent key : KeyCharacterMap.load(KeyCharacterMap.VIRTUAL_KEYBOARD).getEvents(typed.toCharArray())) {
			field.dispatchKeyEvent(key);
		}
	}

	public static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Each row of the query, its columns joined by "|". */
	public static List<String> rows(String sql, String... args) {
		Cursor c = new DBOpenHelper(RuntimeEnvironment.getApplication()).getReadableDatabase().rawQuery(sql, args);
		List<String> rows = new ArrayList<String>();
		while (c.moveToNext()) {
			String[] values = new String[c.getColumnCount()];
			for (int i = 0; i < values.length; i++) {
				values[i] = c.getString(i);
			}
			rows.add(String.join("|", values));
		}
		c.close();
		return rows;
	}

	public static void sql(String sql, Object... args) {
		new DBOpenHelper(RuntimeEnvironment.getApplication()).getWritableDatabase().execSQL(sql, args);
	}

	public static List<String> list(String... rows) {
		return Arrays.asList(rows);
	}
}
