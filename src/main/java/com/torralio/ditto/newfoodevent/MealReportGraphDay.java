/*
 * Holds one day's graph data split into six slots named morn, noon, aftnoon, even, lteven and
 * night, each with a float value, an int count and an int average. It also holds gcTotal and
 * totalcount. Nothing is computed here: averages and totals are stored as given and are not kept
 * in step with the per-slot values, so callers must set each field themselves.
 */
package com.torralio.ditto.newfoodevent;

public class MealReportGraphDay {

    /**
     * Package-private, so code in this package may read and write these directly; all start at 0.
     */
    float  morn, noon, aftnoon, even, lteven,night;
    int nightCount,mornCount,noonCount,aftnoonCount,evenCount,ltevenCount;
    /**
     * Averages are ints, so a caller that has a value of 250 over a count of 3 must pick a whole
     * number such as 83 before storing it.
     */
    int nightAvg,mornAvg,noonAvg,aftnoonAvg,evenAvg,ltevenAvg,gcTotal,totalcount;

    public float getNight() {
        return night;
    }

    public void setNight(float night) {
        this.night = night;
    }

    public float getMorn() {
        return morn;
    }

    public void setMorn(float morn) {
        this.morn = morn;
    }

    public float getNoon() {
        return noon;
    }

    public void setNoon(float noon) {
        this.noon = noon;
    }

    public float getAftnoon() {
        return aftnoon;
    }

    public void setAftnoon(float aftnoon) {
        this.aftnoon = aftnoon;
    }

    public float getEven() {
        return even;
    }

    public void setEven(float even) {
        this.even = even;
    }

    public float getLteven() {
        return lteven;
    }

    public void setLteven(float lteven) {
        this.lteven = lteven;
    }
    /**
     * Overload for int input: Java picks it for an int argument and widens the value to float, so
     * 7 is stored as 7.0. Only lteven has this overload.
     */
    public void setLteven(int lteven) {
        this.lteven = lteven;
    }

    public int getNightCount() {
        return nightCount;
    }

    public void setNightCount(int nightCount) {
        this.nightCount = nightCount;
    }

    public int getMornCount() {
        return mornCount;
    }

    public void setMornCount(int mornCount) {
        this.mornCount = mornCount;
    }

    public int getNoonCount() {
        return noonCount;
    }

    public void setNoonCount(int noonCount) {
        this.noonCount = noonCount;
    }

    public int getAftnoonCount() {
        return aftnoonCount;
    }

    public void setAftnoonCount(int aftnoonCount) {
        this.aftnoonCount = aftnoonCount;
    }

    public int getEvenCount() {
        return evenCount;
    }

    public void setEvenCount(int evenCount) {
        this.evenCount = evenCount;
    }

    public int getLtevenCount() {
        return ltevenCount;
    }

    public void setLtevenCount(int ltevenCount) {
        this.ltevenCount = ltevenCount;
    }

    public int getNightAvg() {
        return nightAvg;
    }

    public void setNightAvg(int nightAvg) {
        this.nightAvg = nightAvg;
    }

    public int getMornAvg() {
        return mornAvg;
    }

    public void setMornAvg(int mornAvg) {
        this.mornAvg = mornAvg;
    }

    public int getNoonAvg() {
        return noonAvg;
    }

    public void setNoonAvg(int noonAvg) {
        this.noonAvg = noonAvg;
    }

    public int getAftnoonAvg() {
        return aftnoonAvg;
    }

    public void setAftnoonAvg(int aftnoonAvg) {
        this.aftnoonAvg = aftnoonAvg;
    }

    public int getEvenAvg() {
        return evenAvg;
    }

    public void setEvenAvg(int evenAvg) {
        this.evenAvg = evenAvg;
    }

    public int getLtevenAvg() {
        return ltevenAvg;
    }

    public void setLtevenAvg(int ltevenAvg) {
        this.ltevenAvg = ltevenAvg;
    }

    public int getGcTotal() {
        return gcTotal;
    }

    public void setGcTotal(int gcTotal) {
        this.gcTotal = gcTotal;
    }

    /**
     * Kept separately from the six per-slot counts; setting those does not change it.
     */
    public int getTotalcount() {
        return totalcount;
    }

    public void setTotalcount(int totalcount) {
        this.totalcount = totalcount;
    }



}
