/*
 * Holds one food entry of a meal as strings. It has keys linking it to a user, a meal, a meal-food
 * row and a food record, plus time fields, serving details and nutrient amounts. Every field has a
 * plain getter and setter, and nothing is derived, validated or converted. toString prints only
 * the user, meal and meal-food ids, the four time fields, crabohydrate and foodName.
 */
package com.torralio.ditto.newfoodevent;

public class MealFoodItems {

	/**
	 * No field has an initialiser, so every value is null until set. FoodList, by contrast, starts
	 * its nutrients at "0" and its amount at "1", so code reading these values must allow for
	 * null.
	 */
	private String userId;
	private String mealId;
	private String mealFoodId;
	private String createdAt;
	private String updatedAt;
	/**
	 * crabohydrate is stored apart from carbsGrams, and its accessors keep the same spelling:
	 * getCrabohydrate and setCrabohydrate.
	 */
	private String crabohydrate;
	/**
	 * isDeletedAt and isUpdatedAt are plain strings set independently of createdAt and updatedAt.
	 * Nothing here ties them together.
	 */
	private String isDeletedAt;
	private String isUpdatedAt;
	private String foodName;
	/**
	 * foodRecordId is a separate key from mealFoodId, and neither is checked or generated here.
	 */
	private String foodRecordId;
	private String servingSize;
	private String source;
	/**
	 * amount and the gram fields hold numbers as text, so callers must parse them before doing any
	 * arithmetic.
	 */
	private String amount;
	private String caloriesGrams;
	private String fatGrams;
	private String saturatedFatGrams;
	private String cholesterolGrams;
	private String sodiumGrams;
	private String fiberGrams;
	private String carbsGrams;
	private String sugarGrams;
	/**
	 * The mineral, vitamin and fat-breakdown fields share their names with those in FoodList but
	 * have no defaults here.
	 */
	private String calcium;
	private String iron;
	private String protein;
	private String trans_fat;
	private String vitamin_a;
	private String vitamin_c;
	private String polyunsaturated_fat;
	private String monounsaturated_fat;
	private String potassium;
	
	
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
	public String getCalcium() {
		return calcium;
	}
	public void setCalcium(String calcium) {
		this.calcium = calcium;
	}
	public String getIron() {
		return iron;
	}
	public void setIron(String iron) {
		this.iron = iron;
	}
	public String getProtein() {
		return protein;
	}
	public void setProtein(String protein) {
		this.protein = protein;
	}
	public String getTrans_fat() {
		return trans_fat;
	}
	public void setTrans_fat(String trans_fat) {
		this.trans_fat = trans_fat;
	}
	public String getVitamin_a() {
		return vitamin_a;
	}
	public void setVitamin_a(String vitamin_a) {
		this.vitamin_a = vitamin_a;
	}
	public String getVitamin_c() {
		return vitamin_c;
	}
	public void setVitamin_c(String vitamin_c) {
		this.vitamin_c = vitamin_c;
	}
	public String getPolyunsaturated_fat() {
		return polyunsaturated_fat;
	}
	public void setPolyunsaturated_fat(String polyunsaturated_fat) {
		this.polyunsaturated_fat = polyunsaturated_fat;
	}
	public String getMonounsaturated_fat() {
		return monounsaturated_fat;
	}
	public void setMonounsaturated_fat(String monounsaturated_fat) {
		this.monounsaturated_fat = monounsaturated_fat;
	}
	public String getPotassium() {
		return potassium;
	}
	public void setPotassium(String potassium) {
		this.potassium = potassium;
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
	 * Leaves out foodRecordId, servingSize, source, amount and every nutrient field, so a logged
	 * instance does not show them.
	 */
	@Override
	public String toString() {
		return "MealFoodItems [userId=" + userId + ", mealId=" + mealId
				+ ", mealFoodId=" + mealFoodId + ", createdAt=" + createdAt
				+ ", updatedAt=" + updatedAt + ", crabohydrate=" + crabohydrate
				+ ", isDeletedAt=" + isDeletedAt + ", isUpdatedAt="
				+ isUpdatedAt + ", foodName=" + foodName + "]";
	}
	public String getFoodRecordId() {
		return foodRecordId;
	}
	public void setFoodRecordId(String foodRecordId) {
		this.foodRecordId = foodRecordId;
	}
	public String getServingSize() {
		return servingSize;
	}
	public void setServingSize(String servingSize) {
		this.servingSize = servingSize;
	}
	public String getAmount() {
		return amount;
	}
	public void setAmount(String amount) {
		this.amount = amount;
	}
	public String getCaloriesGrams() {
		return caloriesGrams;
	}
	public void setCaloriesGrams(String caloriesGrams) {
		this.caloriesGrams = caloriesGrams;
	}
	public String getFatGrams() {
		return fatGrams;
	}
	public void setFatGrams(String fatGrams) {
		this.fatGrams = fatGrams;
	}
	public String getSaturatedFatGrams() {
		return saturatedFatGrams;
	}
	public void setSaturatedFatGrams(String saturatedFatGrams) {
		this.saturatedFatGrams = saturatedFatGrams;
	}
	public String getCholesterolGrams() {
		return cholesterolGrams;
	}
	public void setCholesterolGrams(String cholesterolGrams) {
		this.cholesterolGrams = cholesterolGrams;
	}
	public String getSodiumGrams() {
		return sodiumGrams;
	}
	public void setSodiumGrams(String sodiumGrams) {
		this.sodiumGrams = sodiumGrams;
	}
	public String getFiberGrams() {
		return fiberGrams;
	}
	public void setFiberGrams(String fiberGrams) {
		this.fiberGrams = fiberGrams;
	}
	public String getCarbsGrams() {
		return carbsGrams;
	}
	public void setCarbsGrams(String carbsGrams) {
		this.carbsGrams = carbsGrams;
	}
	public String getSugarGrams() {
		return sugarGrams;
	}
	public void setSugarGrams(String sugarGrams) {
		this.sugarGrams = sugarGrams;
	}
	public String getSource() {
		return source;
	}
	public void setSource(String source) {
		this.source = source;
	}
	
	
}
