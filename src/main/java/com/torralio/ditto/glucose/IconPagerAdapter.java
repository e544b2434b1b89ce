/*
 * Declares two lookups: an icon resource id for a given index, and a total count.
 */
package com.torralio.ditto.glucose;

public interface IconPagerAdapter {

	int getIconResId(int index);

	int getCount();

}
