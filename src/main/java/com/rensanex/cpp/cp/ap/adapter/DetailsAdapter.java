/*
 * Shows a ranking list of Tops entries, one row each with rank, name, the hour-and-minute part of
 * the submit time, and score. Rows alternate background colours, a trophy icon marks ranks whose
 * last digit is 2, and the entry named 我 is drawn in red. The list starts empty and is replaced
 * through setTops. getView recycles rows through a ViewHolder kept as the view tag.
 */
package com.rensanex.cpp.cp.ap.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rensanex.cpp.cp.ap.R;
import com.rensanex.cpp.cp.ap.domain.News;
import com.rensanex.cpp.cp.ap.domain.Tops;
import com.rensanex.cpp.cp.ap.domain.User;

import java.util.ArrayList;
import java.util.List;

public class DetailsAdapter extends BaseAdapter{
	private Context context;
	private List<Tops> tops;
	/**
	 * Opaque ARGB colour (alpha FF) used for the background of odd positions.
	 */
	int altRowColor=0xFFD8DCE8;
	int rowColor=Color.WHITE;
	int colorss=Color.BLACK;
	private LayoutInflater inflater;
	private User sUser;

	/**
	 * The list argument is not stored; rows appear only after setTops supplies a list.
	 */
	public DetailsAdapter (Context context,List<News> tops){
		this.context=context;
		this.tops=new ArrayList<Tops>();
		this.inflater=LayoutInflater.from(context);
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView==null) {
			convertView=inflater.inflate(R.layout.item_details, null);
			ViewHolder viewholder=new ViewHolder();
			 viewholder.relativelayout_intem_details=(RelativeLayout)convertView.findViewById(R.id.relativelayout_intem_detail);
			 //奖杯
			 viewholder.imageView_zhongjiang=(ImageView)convertView.findViewById(R.id.imageView_zhongjiang);
			 //排名
			 viewholder.rankTextView=(TextView)convertView.findViewById(R.id.details_user_imageView);
			 //创建时间
			 viewholder.textView_details_time=(TextView)convertView.findViewById(R.id.textView_details_time);
			 viewholder.textView_detail_scross=(TextView)convertView.findViewById(R.id.textView_detail_scross);
			 viewholder.textView_details_user_name=(TextView)convertView.findViewById(R.id.textView_details_user_name);
			 convertView.setTag(viewholder);
		}
		ViewHolder viewholder=(ViewHolder)convertView.getTag();
		Tops top=tops.get(position);
		//设置排名
		viewholder.rankTextView.setText(String.valueOf(position+1));
		viewholder.textView_details_user_name.setText(tops.get(position).getName());
		//截取提交时间中的时分
		String str=tops.get(position).getSubmitTime();
		// Takes the characters at indices 11 to 15; a submit time shorter than 16 characters
		// throws StringIndexOutOfBoundsException, and a null one throws NullPointerException.
		viewholder.textView_details_time.setText(str.substring(11, 16));
		viewholder.textView_detail_scross.setText(String.valueOf(tops.get(position).getScore()+"分"));
		// The trophy is hidden first so that a recycled row does not keep the icon from an earlier
		// position.
		viewholder.imageView_zhongjiang.setVisibility(View.INVISIBLE);
		//设置自己的字体为红色或者黑色
		viewholder.textView_details_user_name.setTextColor(Color.BLACK);
		viewholder.rankTextView.setTextColor(Color.BLACK);
		// Backgrounds alternate: even positions use rowColor, odd positions use altRowColor.
		if (position%2==0) {
			viewholder.relativelayout_intem_details.setBackgroundColor(rowColor);
		}else {
			viewholder.relativelayout_intem_details.setBackgroundColor(altRowColor);
		}
		String n=String.valueOf(position+1);
		// Checks the rank's last digit: position 1 gives "2" and position 11 gives "12", and both
		// show the trophy, while position 2 gives "3" and does not.
		if ("2".equals(n.substring(n.length()-1))) {
			viewholder.imageView_zhongjiang.setVisibility(View.VISIBLE);
		}
		if ("我".equals(top.getName())) {
			viewholder.textView_details_user_name.setTextColor(Color.RED);
			viewholder.rankTextView.setTextColor(Color.RED);
			// An own entry with id -100 has the trophy hidden again, even when its rank ends in 2.
			if (top.getId()==-100) {
				viewholder.imageView_zhongjiang.setVisibility(View.INVISIBLE);
			}
		}
		return convertView;
	}
	class ViewHolder{
		RelativeLayout relativelayout_intem_details;
		TextView rankTextView;
		TextView textView_details_time;
		TextView textView_detail_scross;
		ImageView imageView_zhongjiang;
		TextView textView_details_user_name;
	}
	public List<Tops> getTops() {
		return tops;
	}
	/**
	 * Null becomes an empty list, so getCount and getView never see null; a non-null list is kept
	 * by reference.
	 */
	public void setTops(List<Tops> tops) {
		if (tops!=null) {
			this.tops=tops;
		}else {
			this.tops=new ArrayList<Tops>();
		}
	}

}
