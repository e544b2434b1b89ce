/*
 * Flattens the sections into one range of positions: each section adds an optional header cell,
 * then numberOfRows cells. locate walks the sections to turn a position back into (section, row),
 * and every BaseAdapter method goes through it. Subclasses therefore describe only sections, rows
 * and headers.
 */
package com.torralio.ditto.glucose;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

/**
 * A list adapter of sections, each a header cell followed by its rows. List positions are
 * mapped to (section, row); row -1 is the section's header.
 */
public abstract class SectionAdapter extends BaseAdapter implements AdapterView.OnItemLongClickListener {

	public abstract int numberOfSections();

	public abstract int numberOfRows(int section);

	public abstract View getRowView(int section, int row, View convertView, ViewGroup parent);

	public abstract Object getRowItem(int section, int row);

	public int getRowViewTypeCount() {
		return 1;
	}

	public int getRowItemViewType(int section, int row) {
		return 0;
	}

	public boolean hasSectionHeaderView(int section) {
		return false;
	}

	public int getSectionHeaderViewTypeCount() {
		return 0;
	}

	public int getSectionHeaderItemViewType(int section) {
		return 0;
	}

	public View getSectionHeaderView(int section, View convertView, ViewGroup parent) {
		return null;
	}

	public boolean onRowItemLongClick(AdapterView<?> parent, View view, int section, int row, long id) {
		return false;
	}

	/** {section, row} of an adapter position, row -1 for a header. */
	private int[] locate(int position) {
		// This walk is linear in the number of sections on each call. E.g. with a header and 3
		// rows in section 0 and a header in section 1, position 5 becomes 4, then 1, then 0,
		// giving {1, 0}.
		for (int section = 0; section < numberOfSections(); section++) {
			int header = hasSectionHeaderView(section) ? 1 : 0;
			if (position < header) {
				return new int[]{section, -1};
			}
			position -= header;
			if (position < numberOfRows(section)) {
				return new int[]{section, position};
			}
			position -= numberOfRows(section);
		}
		// A position past the last cell gives {-1, -1}, whose row -1 the callers read as a header.
		return new int[]{-1, -1};
	}

	@Override
	public int getCount() {
		int count = 0;
		for (int section = 0; section < numberOfSections(); section++) {
			count += (hasSectionHeaderView(section) ? 1 : 0) + numberOfRows(section);
		}
		return count;
	}

	@Override
	public Object getItem(int position) {
		int[] at = locate(position);
		return at[1] == -1 ? null : getRowItem(at[0], at[1]);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int[] at = locate(position);
		return at[1] == -1 ? getSectionHeaderView(at[0], convertView, parent)
				: getRowView(at[0], at[1], convertView, parent);
	}

	@Override
	public int getViewTypeCount() {
		return getRowViewTypeCount() + getSectionHeaderViewTypeCount();
	}

	@Override
	public int getItemViewType(int position) {
		int[] at = locate(position);
		// Header types are numbered after the row types, e.g. with one row type, header type 0
		// reports 1, which stays below getViewTypeCount.
		return at[1] == -1 ? getRowViewTypeCount() + getSectionHeaderItemViewType(at[0])
				: getRowItemViewType(at[0], at[1]);
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		// Headers are disabled, so only rows take clicks.
		return locate(position)[1] != -1;
	}

	/** Positions from the ListView count its header views first. */
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		int[] at = locate(position - ((ListView) parent).getHeaderViewsCount());
		return at[1] != -1 && onRowItemLongClick(parent, view, at[0], at[1], id);
	}
}
