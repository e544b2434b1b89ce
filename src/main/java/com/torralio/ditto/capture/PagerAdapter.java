/*
 * Supplies a view pager with three fixed pages: positions 0, 1 and 2 create new Page_One, Page_Two
 * and Page_Three fragments, and any other position yields null.
 */
package com.torralio.ditto.capture;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

public class PagerAdapter extends FragmentPagerAdapter {

	public PagerAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public Fragment getItem(int pos) {
		switch (pos) {

		case 0:
			return new Page_One();
		case 1:
			return new Page_Two();
		case 2:
			return new Page_Three();
		}
		return null;
	}

	@Override
	public int getCount() {
		// Count Of Fragment which we created
		return 3;
	}

}
