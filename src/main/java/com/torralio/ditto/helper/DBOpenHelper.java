/*
 * Builds the app's local SQLite database the first time it is opened. onCreate creates the tables
 * for profile, glucose, meter, exercise, medicine, clinic, notes, insight, food and meal records,
 * then seeds a fixed list of medicines and a few foods, each with one nutrition row. Android's
 * SQLiteOpenHelper drives the order: the file is created and onCreate runs once, on the first
 * request for a readable or writable database. The seed arrays are static, so they are loaded with
 * the class before onCreate uses them. onUpgrade makes no changes when VERSION rises.
 */
package com.torralio.ditto.helper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBOpenHelper extends SQLiteOpenHelper {

    /**
     * File name inside the app's databases directory; changing it makes the helper create and seed
     * a new file, leaving any earlier file in place.
     */
    private static final String NAME = "dbditto15.sqlite";
    /**
     * SQLiteOpenHelper compares this with the version stored in the file and calls onUpgrade when
     * the stored one is lower, and onCreate only when the file is new.
     */
    private static final int VERSION = 2;
    private Context myContext;
    private static boolean isSchemaCreated = true;

    /**
     * Passes a null cursor factory, so default cursors are used; nothing is opened until a
     * database is first requested.
     */
    public DBOpenHelper(Context context) {
        super(context, NAME, null, VERSION);

    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        // userID is an integer primary key, so it aliases the rowid, and inserting a second row
        // with the same userID fails the key constraint.
        db.execSQL("create table IF NOT EXISTS User_Profile ( userID integer primary key, email text, firstName text, lastName text, password text, address text, phoneNumber text, typesOfDiabetes text, height text,weight text, gender text, dob text, timeZone text, glucoseRange text, timeRange text, isSynced boolean, updatedAt text, clinicianId text, clinicId text, lastSyncDate text);");

        // AUTOINCREMENT keeps ids from being reused after deletes; the boolean and double columns
        // get numeric and real affinity, so a value like '1' is stored as the number 1.
        db.execSQL("create table IF NOT EXISTS Glucose_Data ( id INTEGER PRIMARY KEY   AUTOINCREMENT, userID integer, meterID text, comments text, gcEntryType text, email text, rStatus text, gcLevel text, meterSn text, meterUnit text, mobileUUID text, BMAM text, notes text, additionalNotes text, lastModifiedDateTime double, modelId text, gcDateTime double, lastSyncDateTime double, recordId double, isSynced boolean );");

        // LONG and boolean are not SQLite storage types; by SQLite's affinity rules both columns
        // get numeric affinity.
        db.execSQL("create table IF NOT EXISTS gcMeters ( id integer primary key, meterID text, userID text, mfgId text, modelId text, meterSn text, meterFwVer text, meterFwDate text, unitFormat text, dateFormat text, meterRegDate LONG, meterAccessDate LONG, isSynced boolean);");

        // Sync, delete and update flags here are declared text, so readers compare them as strings
        // such as '0' and '1'.
        db.execSQL("create table IF NOT EXISTS exercise_user ( id integer primary key, userID text, recordId text,startDateTime text, endDateTime text, activityName text, intensity text, activityUnits text, duration text, value text, activitySource text, isSynced text, isDeleted text, isUpdated text, createdAt text, timeZone text, localDateTime text, updatedAt text );");

        // Catalogue of medicine names by type; the seed rows below use recordId '0' and isDeleted
        // '0'.
        db.execSQL("create table IF NOT EXISTS medicine ( id integer primary key, recordId text,name text, isDeleted text, type text );");

        db.execSQL("create table IF NOT EXISTS medicine_prescription ( id integer primary key, userID text,medicineId text, prescriptionStartDate text, prescriptionEndDate text, isSynced text, isDeleted text, createdAt text, updatedAt text );");

        db.execSQL("create table IF NOT EXISTS medicine_user ( id integer primary key, recordId text,userID text, medicineId text, units text, type text, medicineTime text, isSynced text, isDeleted text, timeZone text, createdAt text, updatedAt text );");

        db.execSQL("create table IF NOT EXISTS physical_user ( id integer primary key, recordId text,userID text, eventType text, dateTime text, value1 text, value2 text, units text, notes text, isSynced text, isDeleted text, timeZone text, visitId text, createdAt text, updatedAt text );");

        db.execSQL("create table IF NOT EXISTS profile_user_glucoseRange ( id integer primary key, userID text, randomHigh text, beforeMealLow text, beforeMealHigh text, afterMealLow text, afterMealHigh text, randomLow text, isSynced text, clinicianId text, updatedAt text );");

        db.execSQL("create table IF NOT EXISTS profile_user_timeRange ( id integer primary key, userID text, nightBegins text, nightEnds text, morningBegins text, morningEnds text, noonBegins text, noonEnds text, eveningBegins text, eveningEnds text, afternoonBegins text, afternoonEnds text, laterEveBegins text, laterEveEnds text, isSynced text, clinicianId text, updatedAt text );");

        db.execSQL("create table IF NOT EXISTS profile_user_mealTarget ( id integer primary key, userID text, breakfastCarb text, breakfastTime text, lunchCarb text, lunchTime text, dinnerCarb text, dinnerTime text, snack1Carb text, snack1time text, snack2Carb text, snack2time text, snack3Carb text, snack3time text, snack4Carb text, snack4time text, snack5Carb text, snack5time text, snack6Carb text, snack6time text, isSynced text, clinicianId text, updatedAt text );");

        db.execSQL("create table IF NOT EXISTS profile_user_exercise_target ( id integer primary key, userID text, stepsTarget text, minTarget text, isSynced text, updatedAt text );");

        db.execSQL("create table IF NOT EXISTS clinics ( id integer primary key, userID text, clinicId text, clinicName text, addressLine1 text, addressLine2 text, city text, state text, postalcode text, country text, phone text, clinicEmail text, updatedAt text, clinicStatus text, isSynced text, isActive text);");

        db.execSQL("create table IF NOT EXISTS partner ( id integer primary key, partnerName text, userID text, Icon text, partnerUrl text, partnerDesc text, updatedAt text, isConnected text, isActive text);");

        db.execSQL("create table IF NOT EXISTS dates ( id integer primary key, userID text, eventType text, isSynced text, minDate text);");

        // Date has no storage class in SQLite, so lastGetDataDateTime takes numeric affinity.
        db.execSQL("create table IF NOT EXISTS lastSyncTime ( id integer primary key, event text, lastGetDataDateTime Date, userID text);");

        db.execSQL("create table IF NOT EXISTS notes ( id integer primary key, recordId text, patientId text, clinicId text, dailyaverage text, timeofday text, dayofweek text, note text, clinicData text, clinicianData text, added_dateTime text, timeZone text, createdAt text, updatedAt text );");

        db.execSQL("create table IF NOT EXISTS patients_insights ( id integer primary key, userID text, recordId text, title text, description text, External_link text, external_link_title text, internal_link text, internal_link_title text, type text, publication_date text, expiration_date text, category text, isActive text, timeZone text, createdAt text, updatedAt text );");

        // AUTOINCREMENT gives each food a fresh id; the seeding loop depends on that id being
        // readable right after the insert.
        db.execSQL("create table IF NOT EXISTS Foods ( id integer primary key autoincrement ,recordId text, name text,shortDescription text,longDescription text, manufacture text, imgUrl text, userID text, source text, refId integer,isActive text, isSynced text, createdAt text,updatedAt text);");

        // foodId holds a Foods.id value with no foreign-key constraint, so deleting a food leaves
        // its rows here; isDefaultServingSize marks which row is the default serving.
        db.execSQL("create table IF NOT EXISTS Food_Nut_Facts ( id integer primary key autoincrement ,foodId integer, recordId text, amount text,servingSize text,totalGrams text,isDefaultServingSize text,totalCalories text,totalFat text,saturatedFat text,cholesterol text,sodium text,totalCarbs text,dietaryFiber text, sugar text, calcium text, iron text, protein text, trans_fat text, vitamin_a text, vitamin_c text, polyunsaturated_fat text, monounsaturated_fat text, potassium text, createdAt text,updatedAt text);");

        db.execSQL("create table IF NOT EXISTS Food_Barcode_Data ( id integer primary key autoincrement ,Barcode_Id text,Data text" + ");");

        db.execSQL("create table IF NOT EXISTS Meals ( id integer primary key autoincrement, recordId integer, userID text, mealTitle text, mealDateTime text, snapshotUrl text, serverSanpUrl text,totalCarbs text,mealType text, isDeleted text, isUpdated text, isSynced text, timeZone text, createdAt text, isFavorite text, updatedAt text);");

        db.execSQL("create table IF NOT EXISTS Meal_Food_Items ( id integer primary key autoincrement, mealId text, foodId text, recordId text, userID text, servingSize text,Quantity text,totalGrams text,isDefaultServingSize text,totalCalories text,totalFat text,saturatedFat text,cholesterol text,sodium text,totalCarbs text,dietaryFiber text, sugar text, calcium text, iron text, protein text, trans_fat text, vitamin_a text, vitamin_c text, polyunsaturated_fat text, monounsaturated_fat text, potassium text, isDeleted text, isUpdated text, isSynced text, createdAt text,updatedAt text);");

        db.execSQL("create table IF NOT EXISTS suggest_meals ( id integer primary key autoincrement, patientId text, clinicId text, clinicianId text, snapshotUrl text, recordId text, mealTitle text, mealDateTime text, timeZone text, totalCarbs text,mealType text, isActive text, isUpdated text, createdAt text, isUserDeleted text, isSynced text, updatedAt text);");

        db.execSQL("create table IF NOT EXISTS suggest_meal_food_items ( id integer primary key autoincrement, suggestMealID text, foodId text, servingSize text,Quantity text,totalGrams text,isDefaultServingSize text,totalCalories text,totalFat text,saturatedFat text,cholesterol text,sodium text,totalCarbs text,dietaryFiber text, sugar text, calcium text, iron text, protein text, trans_fat text, vitamin_a text, vitamin_c text, polyunsaturated_fat text, monounsaturated_fat text, potassium text, createdAt text,updatedAt text);");

        // The medicines the medication screen offers, by type, and a few common foods at their
        // default serving, so a new user finds something to pick.
        for (String[] medicine : MEDICINES) {
            // Each pair binds to the two placeholders in order, so {"Lantus", "Insulin"} becomes
            // name 'Lantus', type 'Insulin'.
            db.execSQL("insert into medicine (recordId, name, isDeleted, type) values ('0', ?, '0', ?)", medicine);
        }
        for (String[] food : FOODS) {
            // The food name fills name and both description columns; source, isActive and isSynced
            // are fixed literals.
            db.execSQL("insert into Foods (recordId, name, shortDescription, longDescription, source, isActive, isSynced) values ('0', ?, ?, ?, 'ditto', '1', '1')",
                    new String[]{food[0], food[0], food[0]});
            // last_insert_rowid() reads the id of the Foods row inserted just above, so this
            // statement must follow it directly. On a new file Apple gets id 1, and its row here
            // stores foodId 1, servingSize '1 medium', 95 calories, 25 carbs and 0.5 protein, with
            // the other nutrients '0'.
            db.execSQL("insert into Food_Nut_Facts (foodId, recordId, amount, servingSize, isDefaultServingSize, totalCalories, totalCarbs, protein,"
                    + " totalFat, saturatedFat, cholesterol, sodium, dietaryFiber, sugar)"
                    + " values (last_insert_rowid(), '0', '1', ?, '1', ?, ?, ?, '0', '0', '0', '0', '0', '0')", new String[]{food[1], food[2], food[3], food[4]});
        }
    }

    /**
     * Pairs of name and type; each inner array must have exactly two elements to match the two
     * placeholders in the insert.
     */
    private static final String[][] MEDICINES = {
            {"Humalog", "Insulin"}, {"Lantus", "Insulin"}, {"Novolog", "Insulin"},
            {"Byetta", "Injectable"}, {"Victoza", "Injectable"},
            {"Glipizide", "Oral"}, {"Metformin", "Oral"}};

    /** Name, default serving, calories, carbs and protein in grams. */
    private static final String[][] FOODS = {
            {"Apple", "1 medium", "95", "25", "0.5"}, {"Banana", "1 medium", "105", "27", "1.3"},
            {"Bread, whole wheat", "1 slice", "81", "14", "4"}, {"Milk, 2%", "1 cup", "122", "12", "8"},
            {"Rice, white, cooked", "1 cup", "205", "45", "4.3"}, {"Egg, boiled", "1 large", "78", "0.6", "6.3"}};

    /**
     * Makes no changes, so tables or seed rows added to onCreate reach only newly created database
     * files.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
