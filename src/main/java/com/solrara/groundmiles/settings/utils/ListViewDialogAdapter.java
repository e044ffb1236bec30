/*
 * Serves an array of strings to a list. Count, item and id come straight from the array and the
 * position, and getView reuses a row when one is offered.
 */
package com.solrara.groundmiles.settings.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solrara.groundmiles.R;

/**
 * One text row per entry, in the order of the array, so a row's position indexes the array.
 */
public class ListViewDialogAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private String[] items;

	public ListViewDialogAdapter(Context context, String[] items) {
		this.items = items;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return items.length;
	}

	@Override
	public Object getItem(int position) {
		return items[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The row layout's root must itself be a TextView, because the row is cast to one when its
		// text is set. A recycled row only has its text replaced.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.row_list_view_dialog, parent, false);
		}

		((TextView) convertView).setText(items[position]);

		return convertView;
	}

}
