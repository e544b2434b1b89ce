/*
 * Wraps a single full-size ListView in a FrameLayout. setAdapter attaches one SectionAdapter as
 * both the list's adapter and its long-press listener, so the adapter can map the pressed position
 * to a section row.
 */
package com.torralio.ditto.glucose;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.ListView;

/**
 * A ListView of sections, whose long-presses reach the adapter's onRowItemLongClick.
 */
public class HeaderListViewNoSticky extends FrameLayout {

	private final ListView listView;

	public HeaderListViewNoSticky(Context context) {
		super(context);
		listView = new ListView(context);
		addView(listView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public ListView getListView() {
		return listView;
	}

	public void setAdapter(SectionAdapter adapter) {
		listView.setAdapter(adapter);
		listView.setOnItemLongClickListener(adapter);
	}
}
