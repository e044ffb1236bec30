/*
 * Feeds the drawer list. Count and items come from the titles list, and the id is the position.
 * getView inflates a row once and keeps its two child views in a ViewHolder set as the row's tag.
 * A recycled row gets them back from that tag instead of searching again.
 */
package com.solrara.groundmiles.navdrawer;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solrara.groundmiles.R;

import java.util.ArrayList;

/**
 * Drawer rows: row i shows icon i of the typed array and title i. The typed array belongs to the
 * activity, which recycles it; this adapter only reads it.
 */
public class MenuListAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private ArrayList<String> titles;
	private TypedArray icons;

	public MenuListAdapter(Context context, ArrayList<String> titles, TypedArray icons) {
		this.titles = titles;
		this.icons = icons;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return titles.size();
	}

	@Override
	public Object getItem(int position) {
		return titles.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public static class ViewHolder {
		public ImageView icon;
		public TextView title;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.row_menu_list, parent, false);
			holder = new ViewHolder();
			holder.icon = (ImageView) convertView.findViewById(R.id.iVMenuListIcon);
			holder.title = (TextView) convertView.findViewById(R.id.tVMenuListTitle);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Both lists are read at the same index, so the typed array needs an entry for every
		// title. getResourceId returns the default 0 where the array holds no resource at that
		// index.
		holder.icon.setImageResource(icons.getResourceId(position, 0));
		holder.title.setText(titles.get(position));

		return convertView;
	}

}
