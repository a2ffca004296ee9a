/*
 * Supplies a list widget with one row per Subtitle showing its name; getCount, getItem and getView
 * all index the same list, so positions must stay below its size.
 */
package com.rensanex.cpp.cp.ap.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.rensanex.cpp.cp.ap.R;
import com.rensanex.cpp.cp.ap.presell.Subtitle;

import java.util.List;

/**
 * The row of dialogue-line categories: one name per category.
 */
public class HorizintalListViewAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	/**
	 * Kept as the caller passed it, not copied, so changes to that list appear once the widget is
	 * told the data changed.
	 */
	private List<Subtitle> subtitles;

	public HorizintalListViewAdapter(Context context, List<Subtitle> subtitles) {
		mInflater = LayoutInflater.from(context);
		this.subtitles = subtitles;
	}

	@Override
	public int getCount() {
		return subtitles.size();
	}

	@Override
	public Object getItem(int position) {
		return subtitles.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflates only when there is no recycled row; false lets the parent size the row
			// without attaching it, because the list widget adds the row itself.
			convertView = mInflater.inflate(R.layout.item_horizintallistview, parent, false);
		}
		TextView title = (TextView) convertView.findViewById(R.id.horizintallist_title);
		title.setText(subtitles.get(position).getName());
		return convertView;
	}
}
