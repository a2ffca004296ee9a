/*
 * Binds a list of News items to ListView rows, each showing a title, a label of the form "<first
 * part>月<second part>日 阅读(<count>)", and an optional thumbnail. getView reuses row views through a
 * ViewHolder stored as the view tag. Thumbnails come from the application-wide ImageDownloader:
 * whatever it returns at once is shown right away, and a callback later looks the ImageView up in
 * the ListView by its URL tag. The list given to the constructor is kept by reference, so the
 * adapter shows that list's current contents.
 */
package com.rensanex.cpp.cp.ap.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rensanex.cpp.cp.ap.R;
import com.rensanex.cpp.cp.ap.ap.CrazyPosterApplication;
import com.rensanex.cpp.cp.ap.domain.News;
import com.rensanex.cpp.cp.ap.http.Configuration;
import com.rensanex.cpp.cp.ap.ui.SDUtils;
import com.rensanex.cpp.cp.ap.utils.DeviceInfoHelper;
import com.rensanex.cpp.cp.ap.utils.FileUtils;
import com.rensanex.cpp.cp.ap.utils.ImageDownloader;
import com.rensanex.cpp.cp.ap.utils.MediaHelper;
import com.rensanex.cpp.cp.ap.utils.TimeFormatHelper;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class AnnouncementAdapter extends BaseAdapter {
	
	private Context context;
	private List<News> newsList;
	/**
	 * Searched by URL tag when a download finishes, so the callback reaches whichever row still
	 * carries that URL.
	 */
	private ListView listView;
	private ImageDownloader imageDownloader;
	private News news;

	public AnnouncementAdapter(Context context, List<News> newslist,
			ListView listView) {
		this.context = context;
		this.listView = listView;
		if (newslist == null) {
			this.newsList = new ArrayList<News>();
		} else {
			this.newsList = newslist;
		}
		// The downloader is shared through the application class rather than created here; when it
		// is null, thumbnails and their sizing are skipped.
		imageDownloader = CrazyPosterApplication.imageDownloader;
	}

	@Override
	public int getCount() {
		return this.newsList.size();
	}

	@Override
	public News getItem(int position) {
		return this.newsList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so an item's id changes when items before it are added
		// or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
    	LayoutInflater layoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.item_announcementslatestnews, null);
			viewHolder = new ViewHolder();
			viewHolder.announcementslatestnews_item_linearLayout = (RelativeLayout) convertView.findViewById(R.id.announcementslatestnews_item_linearLayout);
			viewHolder.titleTextView = (TextView) convertView
					.findViewById(R.id.announcementslatestnews_item_title_textview);
			viewHolder.timeTextView = (TextView) convertView
					.findViewById(R.id.announcementslatestnews_item_time_textview);
			viewHolder.imgView = (ImageView)convertView.findViewById(R.id.announcementslatestnews_item_title_imageview);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		News news = getItem(position);
		// An item whose game URL is the marker "ViewPagerDisplay" hides its whole row layout; the
		// else branch is needed because a recycled row may have been hidden for an earlier item.
		if ("ViewPagerDisplay".equals(news.getGameUrl())){
			viewHolder.announcementslatestnews_item_linearLayout.setVisibility(View.GONE);
		}else{
			viewHolder.announcementslatestnews_item_linearLayout.setVisibility(View.VISIBLE);
		}
		
		// Concatenating with "" makes a null title show as the text "null" instead of passing null
		// to setText.
		viewHolder.titleTextView.setText(""
				+ news.getTitle());
		
		String releasetime = "";
		String[] date = TimeFormatHelper.DateFromString(news.getReleaseTime());
		// A label is built only when the helper returns at least three parts, using the first two;
		// otherwise the time label is empty and only the read count shows.
		if (date != null && date.length >= 3) {
			releasetime = date[0] + "月" + date[1] + "日";
		}
		
		viewHolder.timeTextView.setText(releasetime + " 阅读(" + news.getGameCount() + ")");
		if (!StringUtils.isEmpty(news.getSmallLogo())) {
			String s_url = Configuration.DEFAULT_CDN + news.getSmallLogo();
			// The download callback matches on this tag, so a row recycled for another item
			// carries a different URL and does not receive a late image meant for the old one.
			viewHolder.imgView.setTag(s_url);
			if (imageDownloader != null) {
				Bitmap cache_bitmap = imageDownloader.imageDownload(s_url,
						".BaseDatas/",
						new ImageDownloader.ImageCallback() {
							@Override
							public void imageLoaded(Bitmap imageBitmap,
									String imageUrl) {
								ImageView imag = (ImageView) listView
										.findViewWithTag(imageUrl);
								if (imag != null) {
									imag.setImageBitmap(imageBitmap);
									// Clearing the tag keeps a later lookup by the same URL from
									// matching this view again.
									imag.setTag("");
								}
							}
						});
			    
				// Whatever the downloader returns right away is shown now; the callback replaces
				// it once the image arrives.
				viewHolder.imgView.setImageBitmap(cache_bitmap);

				int[] size = MediaHelper.getImageSize(SDUtils
						.getPackagePath(".BaseDatas/")
						+ FileUtils.getImageName(s_url));
				ViewGroup.LayoutParams params = MediaHelper.getLayoutParams(viewHolder.imgView);
				// Width is fixed at 55 dip converted to pixels, and height keeps the ratio
				// size[1]/size[0] of the saved file; for size {100, 150} the height is 1.5 times
				// the width.
				params.width = new DeviceInfoHelper().dip2px (55);
				params.height = (int) ((float) size[1] / size[0] * params.width);
				viewHolder.imgView.setLayoutParams(params);
			}
		} else {
			// A recycled row drops the picture and URL tag of the item it showed before.
			viewHolder.imgView.setTag("");
			viewHolder.imgView.setImageBitmap(null);
		}
		
		return convertView;
	}

    private class ViewHolder {
    	
    	RelativeLayout announcementslatestnews_item_linearLayout;
    	ImageView imgView;
        TextView titleTextView;
        TextView timeTextView;
    }
}
