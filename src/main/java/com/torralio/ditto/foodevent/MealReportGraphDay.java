/*
 * Mutable holder of int figures grouped by six prefixes (night, morn, noon, aftnoon, even,
 * lteven), each with a plain value, a ...Count and an ...Avg, plus totalcount and gcTotal. Nothing
 * is computed here: each getter returns one field and each setter overwrites one field. Any
 * relation between a value, its count and its average holds only if the code that fills the object
 * keeps it.
 */
package com.torralio.ditto.foodevent;

public class MealReportGraphDay {


    /**
     * These fields are package-private, so code in this package can read or write them directly
     * without the accessors. Every int starts at 0, so a group that was never set reads the same
     * as one set to zero.
     */
    int night, morn, noon, aftnoon, even, lteven;
    int nightCount, mornCount, noonCount, aftnoonCount, evenCount, ltevenCount;
    /**
     * The averages are int, so a caller holding a fractional average must round or truncate it
     * before setting it. totalcount is set on its own, and nothing here keeps it equal to the sum
     * of the per-group counts.
     */
    int nightAvg, mornAvg, noonAvg, aftnoonAvg, evenAvg, ltevenAvg, totalcount;

    /**
     * gcTotal is independent of every other field and, like them, defaults to 0.
     */
    int gcTotal;

    public int getNight() {
        return night;
    }

    public void setNight(int night) {
        this.night = night;
    }

    public int getMorn() {
        return morn;
    }

    public void setMorn(int morn) {
        this.morn = morn;
    }

    public int getNoon() {
        return noon;
    }

    public void setNoon(int noon) {
        this.noon = noon;
    }

    public int getAftnoon() {
        return aftnoon;
    }

    public void setAftnoon(int aftnoon) {
        this.aftnoon = aftnoon;
    }

    public int getEven() {
        return even;
    }

    public void setEven(int even) {
        this.even = even;
    }

    public int getLteven() {
        return lteven;
    }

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

    public int getTotalcount() {
        return totalcount;
    }

    /**
     * Replaces the stored value rather than adding to it, so a caller building up a total must
     * get, add and set again.
     */
    public void setTotalcount(int totalcount) {
        this.totalcount = totalcount;
    }
}
