/*
 * Holds one food entry of a meal entirely as strings: user, meal and meal-food ids, timestamps,
 * carbohydrate amount, food name and food record id. Each field has a plain getter and setter.
 * toString prints every field except foodRecordId.
 */
package com.torralio.ditto.foodevent;

public class MealFoodItems {
	
	private String userId;
	private String mealId;
	private String mealFoodId;
	private String createdAt;
	private String updatedAt;
	/**
	 * The amount is kept as a String, so any arithmetic on it needs a parse first, which fails on
	 * empty or non-numeric text.
	 */
	private String crabohydrate;
	private String isDeletedAt;
	private String isUpdatedAt;
	private String foodName;
	private String foodRecordId;
	
	public String getFoodName() {
		return foodName;
	}
	public void setFoodName(String foodName) {
		this.foodName = foodName;
	}
	public String getUserId() {
		return userId;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
	public String getMealId() {
		return mealId;
	}
	public void setMealId(String mealId) {
		this.mealId = mealId;
	}
	public String getMealFoodId() {
		return mealFoodId;
	}
	public void setMealFoodId(String mealFoodId) {
		this.mealFoodId = mealFoodId;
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
	public String getCrabohydrate() {
		return crabohydrate;
	}
	public void setCrabohydrate(String crabohydrate) {
		this.crabohydrate = crabohydrate;
	}
	/**
	 * Lists the fields in declaration order, except foodRecordId; an unset field prints as "null".
	 */
	@Override
	public String toString() {
		return "MealFoodItems [userId=" + userId + ", mealId=" + mealId
				+ ", mealFoodId=" + mealFoodId + ", createdAt=" + createdAt
				+ ", updatedAt=" + updatedAt + ", crabohydrate=" + crabohydrate
				+ ", isDeletedAt=" + isDeletedAt + ", isUpdatedAt="
				+ isUpdatedAt + ", foodName=" + foodName +  "]";
	}
	public String getFoodRecordId() {
		return foodRecordId;
	}
	public void setFoodRecordId(String foodRecordId) {
		this.foodRecordId = foodRecordId;
	}
	
	}
