/*
 * Exposes part of the local database to ContentResolver callers. A static UriMatcher turns the
 * path under the com.example.ditto authority into an integer code, and query, insert, update,
 * delete and getType each switch on that code to pick a table. onCreate opens one writable
 * database through DBOpenHelper, and every operation then runs on that shared db field, so it
 * relies on the platform calling onCreate before the others. Codes with no case in a given switch,
 * and URIs that match nothing, leave the database untouched.
 */
package com.torralio.ditto.helper;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

public class dittoContentProvider extends ContentProvider {

    /**
     * Opened once in onCreate and reused by every call; the provider never closes it.
     */
    SQLiteDatabase db;
    SQLiteOpenHelper helper;

    private static final int CODE_DEFAULT = 1;
    private static final int CODE_USER_PROFILE = 2;
    private static final int CODE_USER_ID = 3;
    private static final int CODE_GLUCOSE_DATA = 4;
    private static final int CODE_FOOD = 5;
    private static final int CODE_FOOD_USER = 6;
    private static final int CODE_MEALS_OF_USER = 7;
    private static final int CODE_MEAL_FOODITEMS_OF_USER = 8;
    private static final int CODE_MEALS_SUGGESTED_BY_CLINICIAN = 9;

    /**
     * NO_MATCH makes match() return -1 for an unregistered path, which no switch below handles.
     */
    static UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    static
    {
        uriMatcher.addURI("com.example.ditto", null, CODE_DEFAULT);
        uriMatcher.addURI("com.example.ditto", "User", CODE_USER_PROFILE);
        uriMatcher.addURI("com.example.ditto", "User/#", CODE_USER_ID);
        uriMatcher.addURI("com.example.ditto", "Glucose", CODE_GLUCOSE_DATA);
        uriMatcher.addURI("com.example.ditto", "food", CODE_FOOD);
        uriMatcher.addURI("com.example.ditto", "food_user", CODE_FOOD_USER);
        uriMatcher.addURI("com.example.ditto", "meal_foodItem", CODE_MEAL_FOODITEMS_OF_USER);
        uriMatcher.addURI("com.example.ditto", "meal_user", CODE_MEALS_OF_USER);
        uriMatcher.addURI("com.example.ditto", "meal_dietician", CODE_MEALS_SUGGESTED_BY_CLINICIAN);
    }

    @Override
    public boolean onCreate() {

        // On first launch getWritableDatabase creates the file and runs DBOpenHelper.onCreate,
        // including the seed inserts, before returning.
        helper = new DBOpenHelper(getContext());
        db = helper.getWritableDatabase();

        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder)
    {
        Cursor c = null;

        // Selection, arguments, projection and sort order go straight to SQLiteDatabase.query,
        // with no grouping or having clause.
        switch (uriMatcher.match(uri))
        {
            case CODE_DEFAULT:
                break;

            case CODE_USER_PROFILE:
                c = db.query("User_Profile", projection, selection, selectionArgs, null, null, sortOrder);
                break;

            case CODE_GLUCOSE_DATA:
                c = db.query("Glucose_Data", projection, selection, selectionArgs, null, null, sortOrder);
                break;

            case CODE_FOOD:
                c = db.query("food", projection, selection, selectionArgs, null, null, sortOrder);
                break;

            case CODE_FOOD_USER:
                c = db.query("food_user", projection, selection, selectionArgs, null, null, sortOrder);
                break;

            case CODE_MEALS_OF_USER:
                c = db.query("meal_user", projection, selection, selectionArgs, null, null, sortOrder);
                break;

            case CODE_MEAL_FOODITEMS_OF_USER:
                c = db.query("meal_foodItem", projection, selection, selectionArgs, null, null, sortOrder);
                break;

            case CODE_MEALS_SUGGESTED_BY_CLINICIAN:
                c = db.query("meal_dietician", projection, selection, selectionArgs, null, null, sortOrder);
                break;

        }
        // c stays null for the bare authority, code 3 and unmatched URIs, so callers must check
        // for null before reading.
        return c;
    }

    @Override
    public String getType(Uri uri)
    {
        // Only the User and Glucose paths get a type string; every other code returns null.
        String type = null;

        switch (uriMatcher.match(uri))
        {
            case CODE_DEFAULT:
                type = null;
                break;

            case CODE_USER_PROFILE:
                type = "User";
                break;

            case CODE_GLUCOSE_DATA:
                type = "Glucose";
                break;
        }

        return type;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values)
    {
        // The row id that db.insert returns is discarded, and the method returns null for every
        // URI.
        switch (uriMatcher.match(uri))
        {
            case CODE_DEFAULT:
                break;

            case CODE_USER_PROFILE:
                db.insert("User_Profile", null, values);
                break;

            case CODE_GLUCOSE_DATA:
                db.insert("Glucose_Data", null, values);
                break;

            case CODE_FOOD:
                db.insert("food", null, values);
                break;

            case CODE_FOOD_USER:
                db.insert("food_user", null, values);
                break;

            case CODE_MEALS_OF_USER:
                db.insert("meal_user", null, values);
                break;

            case CODE_MEAL_FOODITEMS_OF_USER:
                db.insert("meal_foodItem", null, values);
                break;

            case CODE_MEALS_SUGGESTED_BY_CLINICIAN:
                db.insert("meal_dietician", null, values);
                break;
        }

        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs)
    {
        // Only User_Profile and Glucose_Data can be deleted through here; the count is not
        // returned, as the method always answers 0.
        switch (uriMatcher.match(uri))
        {
            case CODE_DEFAULT:
                break;

            case CODE_USER_PROFILE:
                db.delete("User_Profile", selection, selectionArgs);

                break;

            case CODE_GLUCOSE_DATA:
                db.delete("Glucose_Data", selection, selectionArgs);
                break;
        }

        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {
        // Five paths have no update case (the bare authority, User/#, food and meal_foodItem among
        // them), and the affected-row count is not returned, so callers always get 0.
        switch (uriMatcher.match(uri))
        {
            case CODE_DEFAULT:
                break;

            case CODE_USER_PROFILE:
                db.update("User_Profile", values, selection, selectionArgs);
                break;

            case CODE_GLUCOSE_DATA:
                db.update("Glucose_Data", values, selection, selectionArgs);
                break;

            case CODE_FOOD_USER:
                db.update("food_user", values, selection, selectionArgs);
                break;

            case CODE_MEALS_OF_USER:
                db.update("meal_user", values, selection, selectionArgs);
                break;

            case CODE_MEALS_SUGGESTED_BY_CLINICIAN:
                db.update("meal_dietician", values, selection, selectionArgs);
                break;
        }

        return 0;
    }
}
