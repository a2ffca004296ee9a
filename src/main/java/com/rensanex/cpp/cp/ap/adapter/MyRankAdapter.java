/*
 * Shows the user's Tops records as rows with alternating backgrounds. Each row has the film name,
 * the score with "分", the rank, the month-day part of the submit time, and a badge image that
 * depends on the rank and coId. Rows are recycled through a ViewHolder kept in the view's tag.
 * setTops replaces the list, and null becomes an empty list.
 */
package com.rensanex.cpp.cp.ap.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rensanex.cpp.cp.ap.R;
import com.rensanex.cpp.cp.ap.domain.Tops;

import java.util.ArrayList;
import java.util.List;

/**
 * 战绩 
 */
public class MyRankAdapter extends BaseAdapter {
	private Context context;
	private List<Tops> tops;
	private LayoutInflater inflater;
	/**
	 * Even positions use white and odd positions use the light blue-grey value below, giving
	 * striped rows.
	 */
	private int rowColor = Color.WHITE;
	private int altRowColor = 0xffd8dce8;

	public MyRankAdapter(Context context, List<Tops> tops) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		if (tops == null) {
			this.tops = new ArrayList<Tops>();
		} else {
			this.tops = tops;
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
		// The row id comes from the Tops record's own id.
		return tops.get(position).getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = new ViewHolder();
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_myrank, null);
			viewHolder.film = (TextView) convertView.findViewById(R.id.textView_item_myrank_film);
			viewHolder.score = (TextView) convertView.findViewById(R.id.integration_body_score_textview);
			viewHolder.rank = (TextView) convertView.findViewById(R.id.integration_body_rank_textview);
			viewHolder.submittime = (TextView) convertView.findViewById(R.id.integration_time_textview);
			viewHolder.zhongjiang = (ImageView) convertView.findViewById(R.id.imageView_myrangk_zhongjiang);
			viewHolder.linearlayout_item_rank = (LinearLayout) convertView.findViewById(R.id.linearlayout_item_rank);
			// The holder is stored in the tag so that recycled rows reuse the looked-up views.
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.film.setText(tops.get(position).getNewsName());
		viewHolder.score.setText(tops.get(position).getScore() + "分");
		viewHolder.rank.setText(String.valueOf(tops.get(position).getRank()));
		String str = tops.get(position).getSubmitTime();
		// Characters 5 to 9 are taken, so a "yyyy-MM-dd HH:mm" string yields "MM-dd". The string
		// must be at least 10 characters long, or substring throws.
		viewHolder.submittime.setText(str.substring(5, 10));
		if (position % 2 == 0)
			viewHolder.linearlayout_item_rank.setBackgroundColor(rowColor);
		else
			viewHolder.linearlayout_item_rank.setBackgroundColor(altRowColor);
		// The badge is shown when the rank's last digit is 2, so ranks 2, 12 and 22 show it while
		// 20 hides it. It is set both ways so that recycled rows reset.
		if (((tops.get(position).getRank()%10) == 2)) {
			viewHolder.zhongjiang.setVisibility(View.VISIBLE);
		} else {
			viewHolder.zhongjiang.setVisibility(View.GONE);
		}
		// This overrides the line above and hides the badge for coId 12 even when the rank ends in
		// 2.
		if (tops.get(position).getCoId() == 12&&(tops.get(position).getRank()%10 == 2)) {
			viewHolder.zhongjiang.setVisibility(View.GONE);
		}
		return convertView;
	}

	public List<Tops> getTops() {
		return tops;
	}

	public void setTops(List<Tops> tops) {
		if (tops != null) {
			this.tops = tops;
		} else {
			this.tops = new ArrayList<Tops>();
		}
	}

	class ViewHolder {
		TextView film, score, rank;
		ImageView zhongjiang;
		TextView submittime;
		LinearLayout linearlayout_item_rank;
	}

}
