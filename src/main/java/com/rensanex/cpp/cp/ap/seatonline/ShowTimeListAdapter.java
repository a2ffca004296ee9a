/*
 * Adapter that lists one date's sessions for a film, each row showing the start time, language and
 * type, hall, price and the end time that ShowTimeActivity computes. The whole list is replaced
 * through updateListView when another date or film is chosen.
 */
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
 * 场次列表适配器
 */
public class ShowTimeListAdapter extends BaseAdapter {

	private Context mContext;
	/**
	 * Must be non-null before the list view asks for rows, since getCount reads its size.
	 */
	private List<ShowInfo> list = null;

	public ShowTimeListAdapter(Context context, List<ShowInfo> list) {
		this.mContext = context;
		this.list = list;
	}

	/**
	 * Swaps in the new list and redraws; the list is held as given, not copied.
	 */
	public void updateListView(List<ShowInfo> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return this.list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// Each row is inflated once and its views cached in a ViewHolder tag, so recycled rows
		// skip findViewById.
		if (view == null) {
			viewHolder = new ViewHolder();
			view = LayoutInflater.from(mContext).inflate(R.layout.item_showtime, null);
			viewHolder.timeTextView = (TextView) view
					.findViewById(R.id.item_showtime_time);
			viewHolder.typeTextView = (TextView) view
					.findViewById(R.id.item_showtime_type);
			viewHolder.hallNameTextView = (TextView) view
					.findViewById(R.id.item_showtime_hallname);
			viewHolder.salePriceTextView = (TextView) view
					.findViewById(R.id.item_showtime_saleprice);
			viewHolder.endTimeTextView = (TextView) view
					.findViewById(R.id.item_showtime_endtime);
			view.setTag(viewHolder);
		} else
			viewHolder = (ViewHolder) view.getTag();

		ShowInfo s = (ShowInfo) getItem(position);
		viewHolder.timeTextView.setText(s.getShowTime());
		viewHolder.typeTextView.setText(s.getLanguage()+"/"+s.getShowType());
		viewHolder.hallNameTextView.setText(s.getHallName());
		// The price gets a currency sign prefix and the end time a trailing label.
		viewHolder.salePriceTextView.setText("￥"+s.getSalePrice());
		viewHolder.endTimeTextView.setText(s.getEndTime()+"结束");
		return view;
	}

	static final class ViewHolder {
		TextView timeTextView;
		TextView typeTextView;
		TextView hallNameTextView;
		TextView salePriceTextView;
		TextView endTimeTextView;
	}

}
