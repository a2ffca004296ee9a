/*
 * Lists news items by title and source, each with a star that toggles whether the item is stored
 * as "collected" through NewsDao in the application database. Each time a row binds, the star's
 * state is read from the DAO rather than from the list. When the adapter is built with isCollected
 * set to true, the star is hidden on every row.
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
import com.rensanex.cpp.cp.ap.ap.CrazyPosterApplication;
import com.rensanex.cpp.cp.ap.dao.NewsDao;
import com.rensanex.cpp.cp.ap.domain.News;

import java.util.ArrayList;
import java.util.List;

public class MoresubtitlesAdapter extends BaseAdapter {
	private ArrayList<News> list;
	private Context context;
	NewsDao newsdao;
	private LayoutInflater inflater;
	private boolean isCollected = false;

	public MoresubtitlesAdapter(Context context, List<News> list, boolean isCollected) {
		super();
		this.context = context;
		// The list must be a non-null ArrayList, because the cast throws for other List types and
		// getCount calls size on it.
		this.list = (ArrayList<News>) list;
		this.isCollected = isCollected;
		inflater = LayoutInflater.from(context);
		newsdao = new NewsDao(context, CrazyPosterApplication.db);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public News getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, not the news id.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_moresubtitles, null);
			viewHolder = new ViewHolder();
			viewHolder.collectedImage = (ImageView) convertView.findViewById(R.id.item_moresubtitles_collected);
			viewHolder.contentText = (TextView) convertView.findViewById(R.id.item_moresubtitles_content);
			viewHolder.fromText = (TextView) convertView.findViewById(R.id.item_moresubtitles_from);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		News n = list.get(position);
		viewHolder.contentText.setText(n.getTitle());
		viewHolder.fromText.setText(n.getSource());

		int n_id = n.getNewsId();
		// The DAO record, not the list item, decides the star: star_2 means a stored record whose
		// type is "collected", and star_1 covers everything else.
		if ((newsdao.getNews(n_id) != null) && "collected".equals(newsdao.getNews(n_id).getType())) {
			viewHolder.collectedImage.setImageResource(R.drawable.star_2);
		} else {
			viewHolder.collectedImage.setImageResource(R.drawable.star_1);
		}
		if (isCollected) {
			viewHolder.collectedImage.setVisibility(View.GONE);
		}
		viewHolder.collectedImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Uses the position captured when the row was bound and re-queries the DAO at
				// click time, so the toggle follows the current database state.
				int n_id = list.get(position).getNewsId();
				if ((newsdao.getNews(n_id) != null) && "collected".equals(newsdao.getNews(n_id).getType())) {
					((ImageView) view).setImageResource(R.drawable.star_1);
					// Un-collecting deletes the stored record by news id.
					newsdao.deleteNewsByNewsId(n_id);

				} else {
					((ImageView) view).setImageResource(R.drawable.star_2);
					News news = list.get(position);
					// The type is set on the list's own object before it is stored, so that item
					// now carries "collected" in memory as well.
					news.setType("collected");
					newsdao.addNews(news);
				}
			}
		});
		return convertView;
	}

	class ViewHolder {
		TextView contentText;
		TextView fromText;
		ImageView collectedImage;
	}
}
