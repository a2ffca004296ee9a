/*
 * Adapter for a flat cinema list that renders name, address, lowest price and a distance label for
 * each row. Row views are reused through a ViewHolder kept in each view's tag. AsyncTaskLoad swaps
 * in the ten nearest cinemas through updateListView, which replaces the list and triggers a
 * redraw.
 */
package com.rensanex.cpp.cp.ap.seatonline;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.rensanex.cpp.cp.ap.R;

import java.text.DecimalFormat;
import java.util.List;

/**
 * 电影院列表适配器
 */
public class CinemaAdapter extends BaseAdapter {
	private List<Cinema> list = null;
	private Context mContext;
	
	public CinemaAdapter(Context mContext, List<Cinema> list) {
		this.mContext = mContext;
		this.list = list;
	}
	
	public void updateListView(List<Cinema> list){
	    // The same list reference is kept, not a copy, so later changes to it show on the next
	    // redraw.
	    this.list = list;
	    notifyDataSetChanged();
	}

	public int getCount() {
		return this.list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		// Ids are just positions, so they change whenever the list is replaced.
		return position;
	}

	public View getView(int position, View view, ViewGroup arg2) {
		ViewHolder viewHolder = null;
		// A recycled view already carries its ViewHolder in its tag, so only a new view is
		// inflated and has its fields looked up.
		if (view == null) {
			viewHolder = new ViewHolder();
			view = LayoutInflater.from(mContext).inflate(R.layout.item_cinema,null);
			viewHolder.nameTextView = (TextView) view.findViewById(R.id.item_cinema_name);
			viewHolder.addressTextView = (TextView) view.findViewById(R.id.item_cinema_address);
			viewHolder.distanceTextView = (TextView) view.findViewById(R.id.item_cinema_distance);
			viewHolder.priceTextView = (TextView) view.findViewById(R.id.item_cinema_price);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}
		
		Cinema c = list.get(position);
        viewHolder.nameTextView.setText(c.getCinemaName());
        // A price of 0 means none was found, so the text is cleared.
        if(c.getLowestPrice() != 0){
            // Two decimals are always shown; for example, 35.5 becomes ￥35.50起.
            viewHolder.priceTextView.setText("￥"+new DecimalFormat("0.00").format(c.getLowestPrice())+"起");
        }else{
            viewHolder.priceTextView.setText("");
        }
		viewHolder.addressTextView.setText(this.list.get(position).getAddress());
		double distance = c.getDistance();
        // Exactly 1000 shows "1000米"; 1500 shows "1.5公里"; from 100000 on the fixed ">100公里" label
        // is shown.
        if(distance == 0){
            // 0 is also the default for cinemas that were never measured, so they show this
            // no-distance text.
            viewHolder.distanceTextView.setText("暂无距离信息");
        }else if(distance > 1000.0 && 100000.0 > distance){
            DecimalFormat df = new DecimalFormat("######0.0");
            // The pattern keeps one decimal; for example, 23456 m divides to 23.456 and shows as
            // 23.5公里.
            viewHolder.distanceTextView.setText(df.format(distance/1000.0) + "公里");
        }else if(distance <= 1000.0){
            // The cast drops any fraction; for example, 999.9 shows as 999米.
            viewHolder.distanceTextView.setText((int)distance + "米");
        }else{
            viewHolder.distanceTextView.setText(">100公里");
        }
		return view;
	}
	
	

	static final class ViewHolder {
		TextView nameTextView;
		TextView distanceTextView;
		TextView addressTextView;
		TextView priceTextView;
	}
}
