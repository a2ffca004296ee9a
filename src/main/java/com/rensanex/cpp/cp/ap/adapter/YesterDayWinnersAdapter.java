/*
 * Shows a ranking of Tops entries in item_yesterday rows with rank, name, score and submission
 * time, on alternating row background colors. setTops swaps in a new list and turns null into an
 * empty one. getItemId returns each entry's own id rather than its position.
 */
package com.rensanex.cpp.cp.ap.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rensanex.cpp.cp.ap.R;
import com.rensanex.cpp.cp.ap.domain.Tops;

import java.util.ArrayList;
import java.util.List;

/**
 * 排行榜
 */
public class YesterDayWinnersAdapter extends BaseAdapter {

	private List<Tops> tops;

	private LayoutInflater inflater;

	private Context context;

	private int rowColor = Color.WHITE;

	/**
	 * Opaque gray used behind every second row; rowColor is used for the rest.
	 */
	private int altRowColor = 0xffD8DCE8;

	public YesterDayWinnersAdapter(Context context, List<Tops> tops) {
		super();
		this.context = context;
		inflater = LayoutInflater.from(context);
		if (tops == null) {
			this.tops = new ArrayList<Tops>();
		} else {
			this.tops = tops;
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The holder filled here is used only when a new row is inflated; a recycled row's holder
		// comes from its tag.
		ViewHolder viewHolder = new ViewHolder();
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_yesterday, null);
			viewHolder.name = (TextView) convertView
					.findViewById(R.id.textView_yesterday_username);
			viewHolder.score = (TextView) convertView
					.findViewById(R.id.textView_scores);
			viewHolder.rank = (TextView) convertView
					.findViewById(R.id.textView_yesterday_id);
			viewHolder.submittime = (TextView) convertView
					.findViewById(R.id.textView_yesterday_time);
			viewHolder.relativlayout_item_yes = (LinearLayout) convertView.
					findViewById(R.id.relativlayout_item_yes);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// 条目背景色区分
		int number = position + 1;
		// Odd rows are white and even rows (positions 1, 3, 5...) get the gray 0xffD8DCE8.
		if (number % 2 == 1) {
			viewHolder.relativlayout_item_yes.setBackgroundColor(rowColor);
		} else if (number % 2 == 0) {
			viewHolder.relativlayout_item_yes.setBackgroundColor(altRowColor);
		}

		viewHolder.rank.setText(String.valueOf(tops.get(position).getRank()));
		viewHolder.name.setText(tops.get(position).getName());

		// The score is followed by the unit 分, so a score of 85 shows 85分.
		viewHolder.score.setText(String.valueOf(tops.get(position).getScore())
				+ "分");
		String str = tops.get(position).getSubmitTime();
		// Only strings of at least 16 characters are cut, so substring cannot go out of range.
		// Characters 11 to 15 of a yyyy-MM-dd HH:mm:ss string give HH:mm.
		if (str != null && str.length() >= 16) {
			viewHolder.submittime.setText(str.substring(11, 16));
		}
		return convertView;
	}

	class ViewHolder {
		TextView name, score, rank, submittime;
		LinearLayout relativlayout_item_yes;
		RelativeLayout relativlayout_myrank;
	}

	public List<Tops> getTops() {
		return tops;
	}

	/**
	 * Replaces the backing list, with null becoming an empty list so that getCount and getView
	 * keep working.
	 */
	public void setTops(List<Tops> tops) {
		if (tops != null) {
			this.tops = tops;
		} else {
			this.tops = new ArrayList<Tops>();
		}
	}

	@Override
	public int getCount() {
		return tops.size();
	}

	@Override
	public Tops getItem(int position) {
		return tops.get(position);
	}

	@Override
	public long getItemId(int position) {
		return tops.get(position).getId();
	}

}
