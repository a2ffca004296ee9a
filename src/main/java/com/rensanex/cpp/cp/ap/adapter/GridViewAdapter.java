/*
 * Binds News items to GridView tiles, each showing a title and a thumbnail scaled to 60 dip wide.
 * The adapter creates its own ImageDownloader and reports each item's news id as its item id. A
 * thumbnail shows from cache, or a loading placeholder shows until a download callback finds the
 * tile in the GridView by its URL tag and sets the image. getView recycles tiles through a
 * ViewHolder kept as the view tag.
 */
package com.rensanex.cpp.cp.ap.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.rensanex.cpp.cp.ap.R;
import com.rensanex.cpp.cp.ap.domain.News;
import com.rensanex.cpp.cp.ap.http.Configuration;
import com.rensanex.cpp.cp.ap.ui.SDUtils;
import com.rensanex.cpp.cp.ap.utils.DeviceInfoHelper;
import com.rensanex.cpp.cp.ap.utils.FileUtils;
import com.rensanex.cpp.cp.ap.utils.ImageDownloader;
import com.rensanex.cpp.cp.ap.utils.MediaHelper;

import java.util.ArrayList;
import java.util.List;

public class GridViewAdapter extends BaseAdapter {
		
		private Context context;
		private List<News> news;
		private GridView gridView;
		private ImageDownloader imageDownloader;

		public GridViewAdapter(Context context,List<News> news,GridView gridView) {
			this.context = context;
			this.gridView = gridView;
			if (news == null) {
				this.news = new ArrayList<News>();
			} else {
				this.news = news;
			}
			// A fresh downloader is created for each adapter instance rather than taken from the
			// application.
			imageDownloader = new ImageDownloader();
		}

		@Override
		public News getItem(int position) {
			return this.news.get(position);
		}
		
		@Override
		public long getItemId(int position) {
			// The item id comes from the news id, so two items with the same news id report the
			// same id.
			return news.get(position).getNewsId();
		}
		
		@Override
		public int getCount() {
			return this.news.size();
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater layoutInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			ViewHolder viewHolder;
			if (convertView == null) {
				convertView = layoutInflater.inflate(R.layout.item_gradview, null);
				viewHolder = new ViewHolder();
				viewHolder.picture=(ImageView) convertView.findViewById(R.id.imageView_gradView);
				viewHolder.name=(TextView) convertView.findViewById(R.id.textView_gradView);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			News ne = getItem(position);
			// A null entry skips all binding, so a recycled tile keeps whatever it showed before.
			if (ne!=null) {
				viewHolder.name.setText( ne.getTitle());
				// Only a null logo takes the else branch; an empty string still builds a URL from
				// the CDN prefix alone.
				if (ne.getSmallLogo()!=null) {
					String url = Configuration.DEFAULT_CDN + ne.getSmallLogo();
					viewHolder.picture.setTag(url);
					viewHolder.picture.setDrawingCacheEnabled(true);
					if (imageDownloader!=null) {
						Bitmap cache_bitmap = imageDownloader.imageDownload(
								url, ".BaseDatas/",
								new ImageDownloader.ImageCallback() {
									@Override
									public void imageLoaded(Bitmap imageBitmap,
											String imageUrl) {
										// The URL tag set above is what the callback matches; once
										// a tile is recycled for another URL, the old image finds
										// no view.
										ImageView imag = (ImageView) gridView.findViewWithTag(imageUrl);
										if (imag != null) {
											imag.setImageBitmap(imageBitmap);
											imag.setTag("");
										}
									}
								});
						// On a cache miss, the isloading drawable shows until the callback
						// replaces it.
						if (cache_bitmap != null) {
							viewHolder.picture.setImageBitmap(cache_bitmap);
						} else {
							viewHolder.picture.setImageResource(R.drawable.isloading);
						}
					}
					// The size is read from the saved file even when the downloader is null.
					// Height keeps the ratio size[1]/size[0], so size {120, 90} gives a height of
					// 0.75 times the 60-dip width.
					int[] size = MediaHelper.getImageSize(SDUtils
							.getPackagePath(".BaseDatas/")
							+ FileUtils.getImageName(url));
					ViewGroup.LayoutParams params = MediaHelper.getLayoutParams(viewHolder.picture);
					params.width = new DeviceInfoHelper().dip2px (60);
					params.height = (int) ((float) size[1] / size[0] * params.width);
					viewHolder.picture.setLayoutParams(params);
				} else {
					// A recycled tile drops the picture and URL tag of the item it showed before.
					viewHolder.picture.setTag("");
					viewHolder.picture.setImageBitmap(null);
				}
			}
			return convertView;
		}
		
		class ViewHolder {
			ImageView picture;
			TextView  name;
		}

		public List<News> getNews() {
			return news;
		}

		/**
		 * Null becomes an empty list, so getCount never dereferences null; a non-null list is kept
		 * by reference.
		 */
		public void setNews(List<News> news) {
			if (news != null) {
				this.news = news;
			} else {
				this.news = new ArrayList<News>();
			}
		}
	}
