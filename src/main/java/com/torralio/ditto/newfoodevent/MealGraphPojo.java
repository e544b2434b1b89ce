/*
 * Holds one day's graph values: a day number, an overall total and count, a total and count for
 * each of breakfast, lunch, snack and dinner, a whole-number average and a Date. It only stores
 * and returns what callers put in and computes nothing, so every value stays 0 or null until set.
 */
package com.torralio.ditto.newfoodevent;

import java.util.Date;

public class MealGraphPojo {

    int day;
    /**
     * Counts are held as float, which stores whole numbers exactly only up to 16,777,216. The
     * fields are package-private, so code in this package can write them without going through the
     * setters.
     */
    float total, count, breakfast_total, breakfast_count, snack_total, snack_count, dinner_total, dinner_count, lunch_total, lunch_count;
    /**
     * Not derived from total and count; it keeps whatever int the caller passes.
     */
    int avg;
    Date oldDate;

    public int getDay() {
        return day;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public float getTotal() {
        return total;
    }

    public void setTotal(float total) {
        this.total = total;
    }

    public int getAvg() {
        return avg;
    }

    public void setAvg(int avg) {
        this.avg = avg;
    }


    public float getCount() {
        return count;
    }

    public void setCount(float count) {
        this.count = count;
    }

    public float getBreakfast_total() {
        return breakfast_total;
    }

    public void setBreakfast_total(float breakfast_total) {
        this.breakfast_total = breakfast_total;
    }

    public float getBreakfast_count() {
        return breakfast_count;
    }

    public void setBreakfast_count(float breakfast_count) {
        this.breakfast_count = breakfast_count;
    }

    public float getDinner_total() {
        return dinner_total;
    }

    public void setDinner_total(float dinner_total) {
        this.dinner_total = dinner_total;
    }

    public float getDinner_count() {
        return dinner_count;
    }

    public void setDinner_count(float dinner_count) {
        this.dinner_count = dinner_count;
    }

    public float getSnack_total() {
        return snack_total;
    }

    public void setSnack_total(float snack_total) {
        this.snack_total = snack_total;
    }

    public float getSnack_count() {
        return snack_count;
    }

    public void setSnack_count(float snack_count) {
        this.snack_count = snack_count;
    }

    public float getLunch_total() {
        return lunch_total;
    }

    public void setLunch_total(float lunch_total) {
        this.lunch_total = lunch_total;
    }

    public float getLunch_count() {
        return lunch_count;
    }

    public void setLunch_count(float lunch_count) {
        this.lunch_count = lunch_count;
    }


    /**
     * An int argument binds to this overload and is widened to float, so 3 is stored as 3.0.
     */
    public void setDinner_count(int dinner_count) {
        this.dinner_count = dinner_count;
    }

    public Date getOldDate() {
        return oldDate;
    }

    /**
     * Keeps the caller's Date reference, so later changes to that object show through getOldDate.
     */
    public void setOldDate(Date oldDate) {
        this.oldDate = oldDate;
    }


}
