/*
 * Mutable record of one meal. It holds an int id and record id, user id, food name and
 * carbohydrate, title, type, portion size, meal date-time, snap, time zone, sync and timestamp
 * strings, a total-carbs string, a food map and a suggested-meal flag. Every accessor only stores
 * or returns a field. setFoodmap keeps the given map reference and getFoodmap returns that same
 * map, so later changes to it are visible through both. toString covers every field except
 * isSuggestedMeal.
 */
package com.torralio.ditto.foodevent;

import java.util.Map;

public class MealList {
	
	/**
	 * Both ids are int and read 0 until set, so 0 cannot be told apart from an id that was never
	 * assigned.
	 */
	private int id;
	private int recordid;
	/**
	 * The suggested-meal accessors are declared above the field they use; the flag reads false
	 * until set.
	 */
	public boolean isSuggestedMeal() {
		return isSuggestedMeal;
	}

	public void setSuggestedMeal(boolean isSuggestedMeal) {
		this.isSuggestedMeal = isSuggestedMeal;
	}

	public String getTotalcarbs() {
		return totalcarbs;
	}

	public void setTotalcarbs(String totalcarbs) {
		this.totalcarbs = totalcarbs;
	}

	private String userid;
	private String foodname;
	private String carbohydrate;
    private String mealtitle;
    private String mealType;
    private int portionSize;
    /**
     * setMealDT assigns this field without this., which works only because the parameter name
     * mealDT differs in case from MealDT.
     */
    private String MealDT;
    private String snap;
    private String timeZone;
	private String createdAt;
	private String updatedAt;
	/**
	 * The sync and deletion markers are kept as Strings here, so their meaning comes from whatever
	 * text callers store.
	 */
	private String isSynced;
	private String isDeletedAt;
	private String isUpdatedAt;
	/**
	 * Total carbs is a String, separate from carbohydrate; nothing here sums the foods into it.
	 */
	private String totalcarbs;
	/**
	 * Food entries keyed and valued as strings; null until setFoodmap is called.
	 */
	private Map<String,String> foodmap;
	private boolean isSuggestedMeal;
	

	public int getId() {
		return id;
	}

	public String getIsSynced() {
		return isSynced;
	}

	public void setIsSynced(String isSynced) {
		this.isSynced = isSynced;
	}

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


	/**
	 * Builds a one-line dump of all fields except isSuggestedMeal; the food map prints through its
	 * own toString.
	 */
	@Override
	public String toString() {
		return "MealList [id=" + id + ", recordid=" + recordid + ", userid="
				+ userid + ", foodname=" + foodname + ", carbohydrate="
				+ carbohydrate + ", mealtitle=" + mealtitle + ", mealType="
				+ mealType + ", portionSize=" + portionSize + ", MealDT="
				+ MealDT + ", snap=" + snap + ", timeZone=" + timeZone
				+ ", createdAt=" + createdAt + ", updatedAt=" + updatedAt
				+ ", isSynced=" + isSynced + ", isDeletedAt=" + isDeletedAt
				+ ", isUpdatedAt=" + isUpdatedAt + ", totalcarbs=" + totalcarbs
				+ ", foodmap=" + foodmap + "]";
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


	public Map<String,String> getFoodmap() {
		return foodmap;
	}

	/**
	 * The parameter is named list but is a Map, and this stores that reference rather than a copy.
	 */
	public void setFoodmap(Map<String,String> list) {
		this.foodmap = list;
	}

}
