/*
 * Mutable record for one meal entry, holding two int ids, a portion size, a food map and a
 * suggested-meal flag. Many String fields cover the user, food, carbohydrate values, meal title
 * and type, times, time zone and sync or delete markers. Getters and setters pass values straight
 * through with no parsing or checks, so numeric-looking and boolean-looking values stay as text,
 * and unset fields stay null or 0. toString builds a one-line description of the entry.
 */
package com.torralio.ditto.newfoodevent;

import java.util.Map;

public class MealPojo {
    private int id;
    private int recordid, portionSize;
    /**
     * Every one of these is text, including the carbohydrate amounts, the timestamps and the
     * isSynced, isDeletedAt, isUpdatedAt and isFavorite markers. Any comparison or arithmetic on
     * them needs parsing by the caller.
     */
    private String userid, foodname, totalcarbs, carbohydrate, mealtitle, mealType, MealDT, timeZone, createdAt, updatedAt, snap, serverSnap, isDeletedAt, isUpdatedAt, isSynced, isFavorite;
    /**
     * Stored by reference, so the caller and this object share one map, and edits made through
     * either are seen by both.
     */
    private Map<String, String> foodmap;
    private boolean isSuggestedMeal;

    /**
     * Returns the stored String, not a boolean. It pairs with setFavorite rather than with a
     * setIsFavorite setter.
     */
    public String isFavorite() {
        return isFavorite;
    }

    public void setFavorite(String favorite) {
        isFavorite = favorite;
    }

    /**
     * The only real boolean flag here; it defaults to false.
     */
    public boolean isSuggestedMeal() {
        return isSuggestedMeal;
    }

    public void setSuggestedMeal(boolean suggestedMeal) {
        isSuggestedMeal = suggestedMeal;
    }

    public String getTotalcarbs() {
        return totalcarbs;
    }

    public void setTotalcarbs(String totalcarbs) {
        this.totalcarbs = totalcarbs;
    }

    public int getId() {
        return id;
    }

    public String getIsSynced() {
        return isSynced;
    }

    public void setIsSynced(String isSynced) {
        this.isSynced = isSynced;
    }

    /**
     * id and recordid are separate ints that both default to 0, so an unset one cannot be told
     * apart from a stored 0.
     */
    public void setId(int id) {
        this.id = id;
    }

    public int getRecordid() {
        return recordid;
    }

    public void setRecordid(int recordid) {
        this.recordid = recordid;
    }



    public String getFoodname() {
        return foodname;
    }

    public void setFoodname(String foodname) {
        this.foodname = foodname;
    }

    public String getCarbohydrate() {
        return carbohydrate;
    }

    public void setCarbohydrate(String carbohydrate) {
        this.carbohydrate = carbohydrate;
    }

    public String getMealtitle() {
        return mealtitle;
    }

    public void setMealtitle(String mealtitle) {
        this.mealtitle = mealtitle;
    }

    public String getMealType() {
        return mealType;
    }

    public void setMealType(String mealType) {
        this.mealType = mealType;
    }

    public int getPortionSize() {
        return portionSize;
    }

    public void setPortionSize(int portionSize) {
        this.portionSize = portionSize;
    }

    public String getMealDT() {
        return MealDT;
    }

    /**
     * The field is capitalized MealDT, so it is assigned without this.
     */
    public void setMealDT(String mealDT) {
        MealDT = mealDT;
    }

    public String getTimeZone() {
        return timeZone;
    }

    public void setTimeZone(String timeZone) {
        this.timeZone = timeZone;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }

    public String getSnap() {
        return snap;
    }

    public void setSnap(String snap) {
        this.snap = snap;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getIsDeletedAt() {
        return isDeletedAt;
    }

    public void setIsDeletedAt(String isDeletedAt) {
        this.isDeletedAt = isDeletedAt;
    }

    public String getIsUpdatedAt() {
        return isUpdatedAt;
    }

    public void setIsUpdatedAt(String isUpdatedAt) {
        this.isUpdatedAt = isUpdatedAt;
    }

    public Map<String, String> getFoodmap() {
        return foodmap;
    }

    public void setFoodmap(Map<String, String> foodmap) {
        this.foodmap = foodmap;
    }

    public String getServerSnap() {
        return serverSnap;
    }

    public void setServerSnap(String serverSnap) {
        this.serverSnap = serverSnap;
    }

    /**
     * The text starts with the label MealList and lists most fields, but leaves out serverSnap,
     * isFavorite and isSuggestedMeal. Null fields print as null, and the map prints through its
     * own toString.
     */
    @Override
    public String toString() {
        return "MealList [id=" + id + ", recordid=" + recordid + ", userid=" + userid + ", foodname=" + foodname + ", carbohydrate=" + carbohydrate + ", mealtitle=" + mealtitle + ", mealType=" + mealType + ", portionSize=" + portionSize + ", MealDT=" + MealDT + ", snap=" + snap + ", timeZone=" + timeZone + ", createdAt=" + createdAt + ", updatedAt=" + updatedAt + ", isSynced=" + isSynced + ", isDeletedAt=" + isDeletedAt + ", isUpdatedAt=" + isUpdatedAt + ", totalcarbs=" + totalcarbs + ", foodmap=" + foodmap + "]";
    }
}
