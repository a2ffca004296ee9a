/*
 * Feeds MyHorizontalScrollView one image per relative path. getView prefixes each path with
 * Configuration.DEFAULT_CDN and hands the URL to an ImageDownloader. The picture is set right away
 * when that call returns a bitmap, or later from the download callback. The callback finds its
 * target by the URL tag inside scrollView, so the tag set in getView is what links a request to
 * its view.
 */
package com.rensanex.cpp.cp.ap.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.rensanex.cpp.cp.ap.R;
import com.rensanex.cpp.cp.ap.http.Configuration;
import com.rensanex.cpp.cp.ap.utils.ImageDownloader;
import com.rensanex.cpp.cp.ap.view.MyHorizontalScrollView;

import java.util.List;

/**
 * The stills strip of a film: one picture per path, loaded from the CDN into the strip.
 */
public class HorizontalScrollViewAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private ImageDownloader imageDownloader;
	private List<String> urls;
	/**
	 * Searched by tag in the callback instead of holding the ImageView, so a row reused for
	 * another path no longer matches the old URL and is not overwritten.
	 */
	private MyHorizontalScrollView scrollView;

	public HorizontalScrollViewAdapter(Context context, List<String> urls, MyHorizontalScrollView scrollView) {
		mInflater = LayoutInflater.from(context);
		imageDownloader = new ImageDownloader();
		this.urls = urls;
		this.scrollView = scrollView;
	}

	@Override
	public int getCount() {
		return urls.size();
	}

	@Override
	public String getItem(int position) {
		return urls.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_gallery, parent, false);
		}
		ImageView image = (ImageView) convertView.findViewById(R.id.iv);
		String url = Configuration.DEFAULT_CDN + getItem(position);
		// The URL tag lets the download callback find this picture in the strip.
		image.setTag(url);
		Bitmap cache_bitmap = imageDownloader.imageDownload(url, ".BaseDatas/", new ImageDownloader.ImageCallback() {
			@Override
			public void imageLoaded(Bitmap imageBitmap, String imageUrl) {
				ImageView imageViewByTag = (ImageView) scrollView.findViewWithTag(imageUrl);
				// The lookup is null when no view in scrollView carries this URL as its tag, for
				// example after the row was reused; a null bitmap is also ignored, so in either
				// case nothing changes.
				if (imageViewByTag != null && imageBitmap != null) {
					imageViewByTag.setImageBitmap(imageBitmap);
				}
			}
		});
		// When no bitmap comes back at once, a recycled row keeps its previous picture until the
		// callback sets the new one.
		if (cache_bitmap != null) {
			image.setImageBitmap(cache_bitmap);
		}
		return convertView;
	}
}
