/*
 * Holds one food's record, with its identifiers and nutrient amounts kept as strings, and passes
 * it between Android components as a Parcel. writeToParcel and CREATOR.createFromParcel move the
 * id and twenty-seven string fields in one fixed order, while createdAt, updatedAt, isActive,
 * selected and added stay out of the parcel. Equality and hashing look only at foodName, so
 * records with different ids or nutrients but the same name count as one item in sets and maps.
 * Some fields have more than one accessor pair: carbohydrate through getCarbohydrate and
 * getCrabohydrate, and added through three getter and three setter names.
 */
package com.torralio.ditto.newfoodevent;

import android.os.Parcel;
import android.os.Parcelable;

public class FoodList implements Parcelable {

    /**
     * id is the only int field and starts at 0. It is parcelled but plays no part in equals or
     * hashCode.
     */
    private int id;
    private String recordId;
    private String userid;
    /**
     * Starts as an empty string rather than null, so two fresh instances are equal. A
     * setFoodName(null) call, or a null read from a parcel, sends equals and hashCode down their
     * null branches.
     */
    private String foodName = "";
    private String createdAt;
    private String updatedAt;
    private String isActive;
    /**
     * Defaults to "0.0" where the other nutrient strings default to "0". It is stored apart from
     * carbsGrams, and both travel in the parcel.
     */
    private String carbohydrate = "0.0";

    /**
     * Unlike createdAt, updatedAt and isActive, isSynced is written to the parcel and survives a
     * round trip.
     */
    private String isSynced;
    /**
     * Neither flag takes part in equals or hashCode, so toggling one never changes how a record is
     * matched in a set or map.
     */
    private boolean selected;
    private boolean added;

    public String getCarbohydrate() {
        return carbohydrate;
    }

    public void setCarbohydrate(String carbohydrate) {
        this.carbohydrate = carbohydrate;
    }
    /**
     * servingSize, source and refId have no initialiser and stay null until set. amount starts at
     * "1", and the gram and nutrient strings start at "0".
     */
    private String servingSize;
    private String source;
    private String amount = "1";
    private String caloriesGrams = "0";
    private String fatGrams = "0";
    private String saturatedFatGrams = "0";
    private String cholesterolGrams = "0";
    private String sodiumGrams = "0";
    private String fiberGrams = "0";
    private String carbsGrams = "0";
    private String sugarGrams = "0";
    private String isDefault="0";
    private String refId;
    private String calcium="0";
    private String iron="0";
    private String protein="0";
    private String trans_fat="0";
    private String vitamin_a="0";
    private String vitamin_c="0";
    private String polyunsaturated_fat="0";
    private String monounsaturated_fat="0";
    private String potassium="0";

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


    public String getIsDefault() {
        return isDefault;
    }

    public String getRefId() {
        return refId;
    }

    public void setRefId(String refId) {
        this.refId = refId;
    }

    public void setIsDefault(String isDefault) {
        this.isDefault = isDefault;
    }

    public String getRecordId() {
        return recordId;
    }

    public void setRecordId(String recordId) {
        this.recordId = recordId;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getFoodName() {
        return foodName;
    }

    public void setFoodName(String foodName) {
        this.foodName = foodName;
    }

    /**
     * Reads and writes the same carbohydrate field as getCarbohydrate and setCarbohydrate, so each
     * pair sees the other's changes.
     */
    public String getCrabohydrate() {
        return carbohydrate;
    }

    public void setCrabohydrate(String crabohydrate) {
        this.carbohydrate = crabohydrate;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here must match the read order in CREATOR.createFromParcel exactly.
        // Fields not written here come back with their defaults: createdAt, updatedAt and
        // isActive as null; selected and added as false.
        dest.writeInt(id);
        // writeString accepts null and readString gives it back as null, so a field set to null
        // arrives as null rather than at its declared default.
        dest.writeString(recordId);
        dest.writeString(userid);
        dest.writeString(foodName);
        dest.writeString(carbohydrate);
        dest.writeString(amount);
        dest.writeString(servingSize);
        dest.writeString(caloriesGrams);
        dest.writeString(fatGrams);
        dest.writeString(saturatedFatGrams);
        dest.writeString(cholesterolGrams);
        dest.writeString(sodiumGrams);
        dest.writeString(fiberGrams);
        dest.writeString(carbsGrams);
        dest.writeString(sugarGrams);
        dest.writeString(source);
        dest.writeString(isDefault);
        dest.writeString(refId);
        dest.writeString(protein);
        dest.writeString(isSynced);
        dest.writeString(calcium);
        dest.writeString(iron);
        dest.writeString(trans_fat);
        dest.writeString(vitamin_a);
        dest.writeString(vitamin_c);
        dest.writeString(polyunsaturated_fat);
        dest.writeString(monounsaturated_fat);
        dest.writeString(potassium);
    }

    /**
     * No file descriptors are written, so the content flags are 0.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public String getIsActive() {
        return isActive;
    }

    public void setIsActive(String isActive) {
        this.isActive = isActive;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }


    public String getIsSynced() {
        return isSynced;
    }

    public void setIsSynced(String isSynced) {
        this.isSynced = isSynced;
    }


    public String getServingSize() {
        return servingSize;
    }

    public void setServingSize(String servingSize) {
        this.servingSize = servingSize;
    }

    public boolean isAdded() {
        return added;
    }

    public void setAdded(boolean added) {
        this.added = added;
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

    /**
     * CREATOR is a public, non-final static. setCREATOR replaces the one instance shared by every
     * FoodList, and getCREATOR returns whichever was set last.
     */
    public static Parcelable.Creator<FoodList> getCREATOR() {
        return CREATOR;
    }

    public static void setCREATOR(Parcelable.Creator<FoodList> cREATOR) {
        CREATOR = cREATOR;
    }

    /**
     * Android requires a public static CREATOR on a Parcelable class, and reading a FoodList back
     * from a Parcel goes through createFromParcel here.
     */
    public static Parcelable.Creator<FoodList> CREATOR
            = new Parcelable.Creator<FoodList>() {
        @Override
        public FoodList createFromParcel(Parcel in) {

            FoodList f=new FoodList();
            // Each read consumes the next value in the parcel. Adding, removing or reordering a
            // field on only one side shifts every later value into a different field.
            f.id    =in.readInt();
            f.recordId  =in.readString();
            f.userid  =in.readString();
            f.foodName  =in.readString();
            f.carbohydrate  =in.readString();
            f.amount=in.readString();
            f.servingSize=in.readString();
            f.caloriesGrams=in.readString();
            f.fatGrams=in.readString();
            f.saturatedFatGrams=in.readString();
            f.cholesterolGrams=in.readString();
            f.sodiumGrams=in.readString();
            f.fiberGrams=in.readString();
            f.carbsGrams=in.readString();
            f.sugarGrams=in.readString();
            f.source=in.readString();
            f.isDefault=in.readString();
            f.refId=in.readString();
            f.protein=in.readString();
            f.isSynced=in.readString();
            f.calcium=in.readString();
            f.iron=in.readString();
            f.trans_fat=in.readString();
            f.vitamin_a=in.readString();
            f.vitamin_c=in.readString();
            f.polyunsaturated_fat=in.readString();
            f.monounsaturated_fat=in.readString();
            f.potassium=in.readString();
            return f;
        }

        @Override
        public FoodList[] newArray(int size) {
            return null;
        }
    };

    /**
     * Hashes only foodName: 31 times 1 plus the name's hash, or 31 when the name is null. Changing
     * foodName while the object is in a HashSet, or is a HashMap key, leaves it filed under the
     * old hash.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((foodName == null) ? 0 : foodName.hashCode());
        return result;
    }

    /**
     * Compares only foodName, matching hashCode, and requires the exact same runtime class, so a
     * subclass instance never equals a FoodList. For example, records with ids 1 and 2 both named
     * "Apple" are equal.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        FoodList other = (FoodList) obj;
        // Two null names count as equal, but a null name and a non-null name do not.
        if (foodName == null) {
            if (other.foodName != null)
                return false;
        } else if (!foodName.equals(other.foodName))
            return false;
        return true;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * isadded/setadded and isPreadded/setPreadded read and write the same added field as
     * isAdded/setAdded, so all six accessors are interchangeable.
     */
    public boolean isadded() {
        return added;
    }

    public void setadded(boolean added) {
        this.added = added;
    }

    public boolean isPreadded() {
        return added;
    }

    public void setPreadded(boolean added) {
        this.added = added;
    }

    /**
     * Lists every field, including those left out of the parcel, equals and hashCode.
     */
    @Override
    public String toString() {
        return "FoodList [id=" + id + ", recordId=" + recordId + ", userid="
                + userid + ", foodName=" + foodName + ", createdAt="
                + createdAt + ", updatedAt=" + updatedAt + ", isActive="
                + isActive + ", carbohydrate=" + carbohydrate + ", isSynced="
                + isSynced + ", selected=" + selected + ", added=" + added
                + ", servingSize=" + servingSize + ", source=" + source
                + ", amount=" + amount + ", caloriesGrams=" + caloriesGrams
                + ", fatGrams=" + fatGrams + ", saturatedFatGrams="
                + saturatedFatGrams + ", cholesterolGrams=" + cholesterolGrams
                + ", sodiumGrams=" + sodiumGrams + ", fiberGrams=" + fiberGrams
                + ", carbsGrams=" + carbsGrams + ", sugarGrams=" + sugarGrams
                + ", isDefault=" + isDefault + ", refId=" + refId
                + ", calcium=" + calcium + ", iron=" + iron + ", protein="
                + protein + ", trans_fat=" + trans_fat + ", vitamin_a="
                + vitamin_a + ", vitamin_c=" + vitamin_c
                + ", polyunsaturated_fat=" + polyunsaturated_fat
                + ", monounsaturated_fat=" + monounsaturated_fat
                + ", potassium=" + potassium + "]";
    }

}
