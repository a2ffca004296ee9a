/*
 * Lists News titles and sources in item_translate rows, each with a star that toggles whether the
 * item is saved as collected in the local database through NewsDao. The star's state is read from
 * NewsDao when a row is bound and read again on each click. So the stored record, not the current
 * icon, decides which way a click goes.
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

import java.util.List;

public class TranslateAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;

	private List<News> list;

	public TranslateAdapter(Context context, List<News> list) {
		super();
		this.context = context;
		this.list = list;
		inflater = LayoutInflater.from(context);
		// The NewsDao is built on the shared CrazyPosterApplication.db, so collected state is
		// shared with other users of that database.
		newsdao = new NewsDao(context, CrazyPosterApplication.db);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	private boolean isCollected = false;
	NewsDao newsdao;

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		final ViewHolder viewHolder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_translate, null);
			viewHolder = new ViewHolder();
			viewHolder.collectedImage = (ImageView) convertView
					.findViewById(R.id.item_translate_collected);
			viewHolder.contentText = (TextView) convertView
					.findViewById(R.id.item_translate_content);
			viewHolder.fromText = (TextView) convertView
					.findViewById(R.id.item_translate_from);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		News n = list.get(position);
		viewHolder.contentText.setText(n.getTitle());
		viewHolder.fromText.setText(n.getSource());
		int newsId = n.getNewsId();
		// A row counts as collected only if NewsDao holds a record for the id and that record's
		// type is collected. star_2 marks it; star_1 shows otherwise.
		if (newsdao.getNews(newsId) != null
				&& "collected".equals(newsdao.getNews(newsId).getType())) {
			viewHolder.collectedImage.setImageResource(R.drawable.star_2);
		} else {
			viewHolder.collectedImage.setImageResource(R.drawable.star_1);
		}

		viewHolder.collectedImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				int n_id = list.get(position).getNewsId();

				// A collected item is deleted from the database and its star cleared. Any other
				// item has type collected set on the list's own News object, which keeps that type
				// afterwards, and is then added. The clicked view's icon is changed directly
				// rather than through a rebind.
				if (newsdao.getNews(n_id) != null
						&& "collected".equals((newsdao.getNews((n_id)).getType()))) {
					((ImageView) view).setImageResource(R.drawable.star_1);
					newsdao.deleteNewsByNewsId(n_id);
				} else {
					((ImageView) view).setImageResource(R.drawable.star_2);
					News news = list.get(position);
					news.setType("collected");
					newsdao.addNews(news);
				}

			}

		});
		return convertView;
	}

	class ViewHolder {
		ImageView collectedImage;
		TextView contentText, fromText;
	}
}
