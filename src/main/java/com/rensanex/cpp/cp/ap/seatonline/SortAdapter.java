package com.rensanex.cpp.cp.ap.seatonline;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.rensanex.cpp.cp.ap.R;

import java.util.List;

/**
 * The A–Z city list: each row shows a city name, and the first row of each letter also shows the
 * letter above it. The list must already be sorted by letter.
 */
public class SortAdapter extends BaseAdapter {

	private List<SortModel> list;
	private Context mContext;

	public SortAdapter(Context mContext, List<SortModel> list) {
		this.mContext = mContext;
		this.list = list;
	}

	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder holder;
		if (view == null) {
			holder = new ViewHolder();
			view = LayoutInflater.from(mContext).inflate(R.layout.item_areaname, parent, false);
			holder.catalog = (TextView) view.findViewById(R.id.catalog);
			holder.title = (TextView) view.findViewById(R.id.title);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		SortModel model = list.get(position);
		if (position == getPositionForSection(model.getSortLetters().charAt(0))) {
			holder.catalog.setVisibility(View.VISIBLE);
			holder.catalog.setText(model.getSortLetters());
		} else {
			holder.catalog.setVisibility(View.GONE);
		}
		holder.title.setText(model.getName());
		return view;
	}

	/**
	 * Position of the first city filed under the letter ch, or -1 when there is none.
	 */
	public int getPositionForSection(int ch) {
		for (int i = 0; i < list.size(); i++) {
			if (Character.toUpperCase(list.get(i).getSortLetters().charAt(0)) == Character.toUpperCase(ch)) {
				return i;
			}
		}
		return -1;
	}

	static final class ViewHolder {
		TextView catalog;
		TextView title;
	}
}
