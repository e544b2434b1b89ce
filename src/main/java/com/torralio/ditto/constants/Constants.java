/*
 * Holds the provider URI of the food_user table.
 */
package com.torralio.ditto.constants;

import android.net.Uri;

public class Constants {

	public static Uri CONTENT_URI_PATH_FOOD_USER = Uri.parse("content://com.example.ditto/food_user");
}
