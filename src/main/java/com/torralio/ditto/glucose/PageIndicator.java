package com.torralio.ditto.glucose;

import android.support.v4.view.ViewPager;

/**
 * Extends OnPageChangeListener so the indicator can follow pager events. setOnPageChangeListener
 * lets another listener still receive them through forwarding.
 */
public interface PageIndicator extends ViewPager.OnPageChangeListener {
    /**
     * Bind the indicator to a ViewPager.
     *
     * @param view The view pager to bind to.
     */
    void setViewPager(ViewPager view);

    /**
     * Bind the indicator to a ViewPager.
     *
     * @param view The view pager to bind to.
     * @param initialPosition The position to initially select.
     */
    void setViewPager(ViewPager view, int initialPosition);

    /**
     * Set the current page of both the ViewPager and indicator.
     *
     * @param item The page to jump to.
     */
    void setCurrentItem(int item);

    /**
     * Set a page change listener which will receive forwarded events.
     *
     * @param listener The page change listener.
     */
    void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);

    /**
     * Notify the indicator that its data has changed.
     */
    void notifyDataSetChanged();
}
