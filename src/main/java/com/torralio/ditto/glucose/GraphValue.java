/*
 * Mutable holder of graph figures: int counts and values, String averages and a boxed Boolean
 * flag, each with a getter and a setter. Nothing is computed here. Each accessor returns or
 * replaces one field, so whether values such as low, above and totaltest agree with one another
 * depends on the code that fills the object.
 */
package com.torralio.ditto.glucose;

public class GraphValue {

    /**
     * These fields are package-private, so same-package code can set them without the setters. The
     * ints default to 0.
     */
    int low, above;
    int totaltest;
    /**
     * Unlike the int fields, these hold text and start null rather than 0.
     */
    String avg, avgText;
    /**
     * The ...TextVal fields are separate from arVal, brVal, irVal, graph2Val and graph3Val, and
     * nothing here ties a text value to its matching value.
     */
    int range, arTextVal, brTextVal, irTextVal, mealCount;
    int graph2TextVal, graph3TextVal;
    String graph3Avg;
    int arVal, brVal, irVal, graph2Val, graph3Val, graph3duration;
    /**
     * Because this is a boxed Boolean, getIsDuration returns null until it is set, and using that
     * result directly in a condition throws NullPointerException.
     */
    Boolean isDuration;

    public Boolean getIsDuration() {
        return isDuration;
    }

    public void setIsDuration(Boolean isDuration) {
        this.isDuration = isDuration;
    }

    public int getMealCount() {
        return mealCount;
    }

    public void setMealCount(int mealCount) {
        this.mealCount = mealCount;
    }

    public int getArVal() {
        return arVal;
    }

    public void setArVal(int arVal) {
        this.arVal = arVal;
    }

    public int getBrVal() {
        return brVal;
    }

    public void setBrVal(int brVal) {
        this.brVal = brVal;
    }

    public int getIrVal() {
        return irVal;
    }

    public void setIrVal(int irVal) {
        this.irVal = irVal;
    }

    public int getGraph2Val() {
        return graph2Val;
    }

    public void setGraph2Val(int graph2Val) {
        this.graph2Val = graph2Val;
    }

    public int getGraph3Val() {
        return graph3Val;
    }

    public void setGraph3Val(int graph3Val) {
        this.graph3Val = graph3Val;
    }

    public int getArTextVal() {
        return arTextVal;
    }

    public void setArTextVal(int arTextVal) {
        this.arTextVal = arTextVal;
    }

    public int getBrTextVal() {
        return brTextVal;
    }

    public void setBrTextVal(int brTextVal) {
        this.brTextVal = brTextVal;
    }

    public int getIrTextVal() {
        return irTextVal;
    }

    public void setIrTextVal(int irTextVal) {
        this.irTextVal = irTextVal;
    }

    public int getRange() {
        return range;
    }

    public void setRange(int range) {
        this.range = range;
    }

    public int getGraph2TextVal() {
        return graph2TextVal;
    }

    public void setGraph2TextVal(int graph2TextVal) {
        this.graph2TextVal = graph2TextVal;
    }

    public int getGraph3TextVal() {
        return graph3TextVal;
    }

    public void setGraph3TextVal(int graph3TextVal) {
        this.graph3TextVal = graph3TextVal;
    }

    public String getAvgText() {
        return avgText;
    }

    public String getAvg() {
        return avg;
    }

    public void setAvg(String avg) {
        this.avg = avg;
    }

    public void setAvgText(String avgText) {
        this.avgText = avgText;
    }

    public int getLow() {
        return low;
    }

    public void setLow(int low) {
        this.low = low;
    }

    public int getAbove() {
        return above;
    }

    public void setAbove(int above) {
        this.above = above;
    }

    public int getTotaltest() {
        return totaltest;
    }

    public void setTotaltest(int totaltest) {
        this.totaltest = totaltest;
    }

    public String getGraph3Avg() {
        return graph3Avg;
    }

    public void setGraph3Avg(String graph3Avg) {
        this.graph3Avg = graph3Avg;
    }

    /**
     * An int, so any duration stored here is in whole units of whatever scale the caller uses.
     */
    public int getGraph3duration() {
        return graph3duration;
    }

    public void setGraph3duration(int graph3duration) {
        this.graph3duration = graph3duration;
    }

}
