/*
 * Binds a list of Comment entries to item_submment rows, showing the commenter's nickname, the
 * comment text, a short date and a round avatar. Avatars come from the shared
 * CrazyPosterApplication.imageDownloader. A bitmap it returns at once is shown immediately. One
 * delivered later is matched back to its row through the view tag, which holds the avatar URL.
 */
package com.rensanex.cpp.cp.ap.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.rensanex.cpp.cp.ap.R;
import com.rensanex.cpp.cp.ap.ap.CrazyPosterApplication;
import com.rensanex.cpp.cp.ap.domain.Comment;
import com.rensanex.cpp.cp.ap.http.Configuration;
import com.rensanex.cpp.cp.ap.utils.ImageDispose;
import com.rensanex.cpp.cp.ap.utils.ImageDownloader;
import com.rensanex.cpp.cp.ap.utils.ToRoundBitmap;

import java.util.ArrayList;
import java.util.List;

public class SubmmentAdapter extends BaseAdapter {
	private List<Comment> list;
	private Context context;
	LayoutInflater inflater;
	private ListView listView;

	/**
	 * A null list is replaced with an empty ArrayList so getCount returns 0; otherwise the
	 * caller's list is used directly.
	 */
	public SubmmentAdapter(Context context, List<Comment> list,
			ListView listView) {
		if (list == null) {
			this.list = new ArrayList<Comment>();
		} else {
			this.list = list;
		}
		this.context = context;
		this.listView = listView;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {

		return list.size();
	}

	@Override
	public Comment getItem(int position) {

		return list.get(position);
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_submment, null);
			viewHolder.item_submment_icon = (ImageView) convertView
					.findViewById(R.id.item_submment_icon);
			viewHolder.textView_username = (TextView) convertView
					.findViewById(R.id.textView_username);
			viewHolder.textView_comment = (TextView) convertView
					.findViewById(R.id.textView_comment);
			viewHolder.textView_subtime = (TextView) convertView
					.findViewById(R.id.textView_subtime);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.textView_username.setText(list.get(position).getNickName());
		viewHolder.textView_comment.setText(list.get(position).getComments());
		// 处理时间
		String time = list.get(position).getUpdatetime();
		// substring(5, 10) takes five characters from index 5; for a time laid out as yyyy-MM-dd
		// HH:mm:ss that is the MM-dd part.
		viewHolder.textView_subtime.setText(time.substring(5, 10));

		// 处理头像
		String url = null;
		if (list.get(position).getHeadIcon().startsWith("http://")) {
			url = list.get(position).getHeadIcon();
		} else {
			url = Configuration.DEFAULT_CDN + list.get(position).getHeadIcon();
		}
		Bitmap cache_bitmap = null;
		viewHolder.item_submment_icon.setTag(url);
		cache_bitmap = CrazyPosterApplication.imageDownloader.imageDownload(
				url, ".UserDatas/", new ImageDownloader.ImageCallback() {

					@Override
					public void imageLoaded(Bitmap imageBitmap, String imageUrl) {
						// The view is looked up by URL in the list view when the bitmap arrives,
						// so a row recycled for a different comment no longer carries this tag and
						// is skipped. Here the bitmap is rounded first and then scaled to 150 by
						// 150. The cached path below does the reverse: it scales first and then
						// rounds.
						ImageView imageViewByTag = (ImageView) listView
								.findViewWithTag(imageUrl);
						Bitmap setBit = null;
						if (imageBitmap != null && imageViewByTag != null) {
							setBit = Bitmap.createScaledBitmap(
									ToRoundBitmap.toRoundBitmap(imageBitmap),
									150, 150, true);
							imageViewByTag.setImageBitmap(setBit);
						}
					}
				});

		if (cache_bitmap != null) {
			Bitmap bitmap = ImageDispose.zoomBitmap(cache_bitmap, 150, 150);
			Bitmap circle_bitmap = ToRoundBitmap.toRoundBitmap(bitmap);
			viewHolder.item_submment_icon.setImageBitmap(circle_bitmap);
		} else {
			// Without a cached avatar, the my_default drawable is decoded and scaled to 150 by 150
			// on each bind, and it stays until the callback replaces it.
			Bitmap setBit = Bitmap.createScaledBitmap(BitmapFactory
					.decodeResource(context.getResources(),
							R.drawable.my_default), 150, 150, true);
			viewHolder.item_submment_icon.setImageBitmap(setBit);
		}

		return convertView;
	}

	class ViewHolder {
		TextView textView_username, textView_comment, textView_subtime;
		ImageView item_submment_icon;
	}
}
