/*
 * Lists Award items, each with an icon, a description, a month-day date, and either a get button
 * or a status label. The hosting Context must implement OnListItemClickListener, and the get
 * button forwards the award's id and pass to signAward. Each row is inflated fresh rather than
 * recycled. Unreceived awards show the get button. Received or in-progress awards hide it and show
 * their status, plus the card number, password and expiry for code-type awards.
 */
package com.rensanex.cpp.cp.ap.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.rensanex.cpp.cp.ap.R;
import com.rensanex.cpp.cp.ap.domain.Award;
import com.rensanex.cpp.cp.ap.domain.Enums;
import com.rensanex.cpp.cp.ap.utils.TimeFormatHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 奖品 
 */
public class PrizeAdapter extends BaseAdapter {
	protected OnListItemClickListener mCallback;

	private List<Award> awards;
	private Context context;

	public PrizeAdapter(Context context, List<Award> awards) {
		super();
		this.context = context;
		// The cast throws at construction if the Context does not implement the callback
		// interface.
		this.mCallback = (OnListItemClickListener) context;
		if (awards == null) {
			this.awards = new ArrayList<Award>();
		} else {
			this.awards = awards;
		}
	}

	@Override
	public int getCount() {
		return awards.size();
	}

	@Override
	public Award getItem(int position) {
		return awards.get(position);
	}

	@Override
	public long getItemId(int position) {
		return awards.get(position).getId();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View layoutView = null;
		LayoutInflater layoutInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The convertView is ignored, so every call inflates a new view and attaches a new
		// listener.
		layoutView = layoutInflater.inflate(R.layout.item_prize, null);
		ViewHolder viewHolder = new ViewHolder();
		viewHolder.gift = (TextView) layoutView.findViewById(R.id.item_prize_gift_textview);
		viewHolder.time = (TextView) layoutView.findViewById(R.id.item_prize_time_textview);
		viewHolder.get = (TextView) layoutView.findViewById(R.id.item_prize_get_textview);
		viewHolder.state = (TextView) layoutView.findViewById(R.id.item_prize_state_textview);
		viewHolder.imageView = (ImageView) layoutView.findViewById(R.id.imageView_prize_temp);
		viewHolder.get.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Reads the award at the captured position when the click happens, passing its id
				// and pass.
				mCallback.signAward(awards.get(position).getId(), awards.get(position).getAwardPass());
			}
		});
		// A topsId of -1 selects lj, -2 selects hb, and any other value selects f2.
		if (awards.get(position).getTopsId() == -1) {
			viewHolder.imageView.setImageResource(R.drawable.lj);
		} else if (awards.get(position).getTopsId() == -2) {
			viewHolder.imageView.setImageResource(R.drawable.hb);
		} else {
			viewHolder.imageView.setImageResource(R.drawable.f2);

		}
		if (awards.get(position).getStatus() == Enums.AwardStatus.UnReceive.getValue()) {
			// 未领取
			if (awards.get(position).getAwardType().equals(Enums.AwardType.code.getValue())) {
				viewHolder.gift.setText("电影票兑换券一张");
			} else {
				viewHolder.gift.setText(awards.get(position).getAwardName());
			}
			String dateString = awards.get(position).getUpdateTime();
			// Characters 5 to 9 of the update time are shown, so a "yyyy-MM-dd..." string yields
			// "MM-dd". The string needs at least 10 characters.
			viewHolder.time.setText(dateString.substring(5, 10));
			viewHolder.state.setVisibility(View.GONE);
		} else {
			// 已领取与受理中
			if (awards.get(position).getAwardType().equals(Enums.AwardType.code.getValue())) {
				String date = TimeFormatHelper.parse(awards.get(position).getValidtime());
				// An expiry that cannot be parsed leaves the text ending in "有效期至" with nothing
				// after it.
				if (date == null) {
					date = "";
				}
				viewHolder.gift.setText("卡号:" + awards.get(position).getAwardName() + "\n密码:" + awards.get(position).getAwardPass() + "\n有效期至" + date);
			} else {
				viewHolder.gift.setText(awards.get(position).getAwardName());
			}
			// Only the InEngaged status reads "受理中"; every other non-UnReceive status reads "已领取".
			viewHolder.state.setText((Enums.AwardStatus.InEngaged.getValue() == awards.get(position).getStatus() ? "受理中" : "已领取"));
			viewHolder.get.setVisibility(View.GONE);// 领取按钮隐藏
			viewHolder.state.setVisibility(View.VISIBLE);

			String dateString = awards.get(position).getUpdateTime();
			viewHolder.time.setText(dateString.substring(5, 10));
		}
		return layoutView;
	}

	/**
	 * 列表项点击回调接口
	 */
	public interface OnListItemClickListener {
		public void shareAward(int id);

		public void signAward(int awardId, int awardPass);
	}

	class ViewHolder {
		TextView gift;
		TextView time;
		ImageView imageView;
		TextView get;
		TextView state;

	}

	public List<Award> getAwards() {
		return awards;
	}

	public void setAwards(List<Award> awards) {
		if (awards != null) {
			this.awards = awards;
		} else {
			this.awards = new ArrayList<Award>();
		}
	}

	/**
	 * Appends to the current list in place, and null input is ignored. The list may be the
	 * caller's own list from the constructor or setAwards, so that list grows too.
	 */
	public void addAwards(List<Award> awards) {
		if (awards != null) {
			this.awards.addAll(awards);
		}
	}

}
