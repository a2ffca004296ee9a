/*
 * Binds a list of News posts to rows of the item_shadow_cd layout. Each row gets the photo, the
 * poster's name, avatar and place, a relative update time, a wanted heart, a comment count and a
 * delete control. Every row action goes to the OnClickListener that the hosting Context
 * implements, along with the post's ids and the row position. The logged-in user is read once from
 * CrazyPosterApplication.currentUser at construction and decides both the wanted calls and whether
 * delete is shown. Avatars load through ImageDownloader with a callback that matches rows by view
 * tag, while the large photo loads through FinalBitmap.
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
import com.rensanex.cpp.cp.ap.domain.NewsScore;
import com.rensanex.cpp.cp.ap.domain.User;
import com.rensanex.cpp.cp.ap.http.Configuration;
import com.rensanex.cpp.cp.ap.utils.ImageDispose;
import com.rensanex.cpp.cp.ap.utils.ImageDownloader;
import com.rensanex.cpp.cp.ap.utils.TimeFormatHelper;
import com.rensanex.cpp.cp.ap.utils.ToRoundBitmap;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

public class ShaDowAdapter extends BaseAdapter {
	private Context context;
	private List<News> list;
	LayoutInflater layoutInflater;
	ViewHolder viewHolder;
	Bitmap cache_bitmap;
	String urlString = null;
	NewsScore score;
	private ImageDownloader imageDownloader;
	private OnClickListener onListener;
	private User user;
	private ListView listView;
	FinalBitmap finalBitmap; // 标题logo
	String str;
	private String ImgSDPath;

	/**
	 * Static flag shared by every instance of the adapter; the static ShaDowAdapterTag method sets
	 * it.
	 */
	static boolean tag;

	public static void ShaDowAdapterTag(Boolean TAG) {
		tag = TAG;
	}

	/**
	 * The Context must implement OnClickListener, or the cast on the next line throws
	 * ClassCastException. A null list becomes an empty ArrayList so getCount returns 0. A non-null
	 * list is kept by reference, so changes the caller makes to it show after the list view is
	 * refreshed.
	 */
	public ShaDowAdapter(Context context, List<News> list, ListView listView) {
		this.context = context;
		this.onListener = (OnClickListener) context;
		this.user = CrazyPosterApplication.currentUser;
		// While each large logo is fetched, FinalBitmap shows the isloading drawable in the photo
		// view.
		finalBitmap = FinalBitmap.create(context);
		finalBitmap.configLoadingImage(R.drawable.isloading);
		if (list != null) {
			this.list = list;
		} else {
			this.list = new ArrayList<>();
		}

		this.listView = listView;
		imageDownloader = new ImageDownloader();
		layoutInflater = LayoutInflater.from(context);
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
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		viewHolder = new ViewHolder();
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.item_shadow_cd, null);
			viewHolder.item_imageView_title = (ImageView) convertView
					.findViewById(R.id.item_imageView_title);
			viewHolder.item_imageView_usericom = (ImageView) convertView
					.findViewById(R.id.item_imageView_usericom);
			viewHolder.item_textView_name = (TextView) convertView
					.findViewById(R.id.item_textView_name);
			viewHolder.item_textView_are = (TextView) convertView
					.findViewById(R.id.item_textView_are);
			viewHolder.item_textView_newname = (TextView) convertView
					.findViewById(R.id.item_textView_newname);
			viewHolder.item_textView_summary = (TextView) convertView
					.findViewById(R.id.item_textView_summary);
			viewHolder.relativlayout_share = (RelativeLayout) convertView
					.findViewById(R.id.relativelayout_share);

			viewHolder.textView_updatetime = (TextView) convertView
					.findViewById(R.id.textView_updatetime);
			viewHolder.textView_detel = (TextView) convertView
					.findViewById(R.id.textView_detel);
			viewHolder.imageView_love = (ImageView) convertView
					.findViewById(R.id.item_imageView_love);

			viewHolder.item_textView_comment = (TextView) convertView
					.findViewById(R.id.item_textView_comment);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		/**
		 * 添加想拍进行选择相应的心形
		 */
		if (list.get(position).getRank() == 1) {
			viewHolder.imageView_love.setImageResource(R.drawable.love);
		} else {
			viewHolder.imageView_love.setImageResource(R.drawable.loves);
		}

		// A gameCount of 5 shows 评论(5); zero or a negative count shows just 评论.
		if (list.get(position).getGameCount() > 0) {
			viewHolder.item_textView_comment.setText("评论("
					+ list.get(position).getGameCount() + ")");
		} else {
			viewHolder.item_textView_comment.setText("评论");

		}

		viewHolder.item_textView_comment
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						onListener.addComment(list.get(position).getNewsId(),
								position);
					}
				});

		viewHolder.imageView_love.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The click decides by the rank at click time: 0 asks the host to add the wanted
				// mark, and any other value asks it to remove it.
				if (list.get(position).getRank() == 0) {
					onListener.addwanted(user.getUserId(), list.get(position)
							.getNewsId(), position);
				} else {

					onListener.delwanted(user.getUserId(), list.get(position)
							.getNewsId(), position);
				}
			}
		});

		viewHolder.relativlayout_share
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						onListener.share(list.get(position).getLargeLogo());
					}

				});

		viewHolder.item_textView_summary
				.setText(list.get(position).getTitle());
		viewHolder.item_textView_are.setText("@"
				+ list.get(position).getSummary() + "-");

		// 获取时间是当天或者是过去的时间
		String date[] = TimeFormatHelper.DateFromString(list.get(position)
				.getUpdateTime());
		// date[0] and date[1] are used as month and day, and single digits are zero-padded, so 3
		// and 7 become 03-07. If that string equals what TimeFormatHelper.getTimestampFormat gives
		// for the current moment, the post counts as today's and shows its clock time instead of
		// the date.
		for (int i = 0; i < date.length; i++) {
			String month = date[0];
			if (Integer.parseInt(date[0]) < 10) {
				month = "0" + date[0];
			}
			String day = date[1];
			if (Integer.parseInt(date[1]) < 10) {
				day = "0" + date[1];
			}
			String time = month + "-" + day;
			String timenow = TimeFormatHelper.getTimestampFormat(new Date());
			// 判断如果是当天显示时分
			if (time.equals(timenow)) {
				try {
					String DayTime = TimeFormatHelper.FormatTime(list
							.get(position).getUpdateTime());
					// substring(11, 16) takes the five characters from index 11; for a string laid
					// out as yyyy-MM-dd HH:mm:ss that is the HH:mm part. On a ParseException the
					// stack trace is printed and the time view is not updated.
					viewHolder.textView_updatetime.setText(DayTime.substring(11,
							16));
				} catch (ParseException e) {
					e.printStackTrace();
				}

			} else {
				viewHolder.textView_updatetime.setText(time);
			}
		}
		// 是自己发的就显示删除，否则不显示
		String director = list.get(position).getDirector();
		String userid = String.valueOf(user.getUserId());
		// The director field is compared as text with the current user's numeric id, so delete
		// appears only on the user's own posts.
		if (director.equals(userid)) {
			viewHolder.textView_detel.setVisibility(View.VISIBLE);
		} else {
			viewHolder.textView_detel.setVisibility(View.GONE);
		}
		/*
		 * 删除图片
		 */
		viewHolder.textView_detel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onListener.deleteShare(user.getUserId(), list.get(position)
						.getNewsId());
			}

		});

		// 处理用户名称，头像，拍摄的地方
		String author = list.get(position).getAuthor();
		// The author field packs up to three parts joined by --, name, avatar path and place, as
		// in name--icon.png--place. Without -- the whole string is the name, and the avatar and
		// place views are not touched.
		if (author.indexOf("--") == -1) {
			viewHolder.item_textView_name.setText(author);
		} else {
			String sArray[] = author.split("--");
			viewHolder.item_textView_name.setText(sArray[0]);
			String urllogo = null;
			// 处理头像
			if (sArray[1].startsWith("http://")) {
				urllogo = sArray[1];
			} else if (sArray[1].equals("null")) {
				viewHolder.item_imageView_usericom
						.setImageResource(R.drawable.my_default);
			} else {
				urllogo = Configuration.DEFAULT_CDN + sArray[1];
			}

			// Tagging the avatar view with its URL lets the download callback find it with
			// findViewWithTag; if the row has been recycled for another post, the tag no longer
			// matches and the late bitmap is not applied.
			viewHolder.item_imageView_usericom.setTag(urllogo);
			// 缓存头像
			if (imageDownloader != null) {
				// A non-null bitmap returned here is shown at once; a bitmap that arrives later
				// goes through imageLoaded instead.
				Bitmap cache_bitmap = imageDownloader.imageDownload(urllogo,
						".UserDatas/",
						new ImageDownloader.ImageCallback() {

							@Override
							public void imageLoaded(Bitmap imageBitmap,
									String imageUrl) {
								ImageView imageViewByTag = (ImageView) listView
										.findViewWithTag(imageUrl);
								if (imageViewByTag != null) {
									imageViewByTag.setImageBitmap(imageBitmap);
									// Clearing the tag after setting the bitmap keeps a later
									// callback for the same URL from matching this view again.
									imageViewByTag.setTag("");
								}
							}
						});
				// 设置显示的图片
				if (cache_bitmap != null) {
					// A cached avatar is scaled to 150 by 150 and cut round before display.
					// Without one, my_default shows until the callback sets the bitmap as
					// delivered.
					Bitmap bitmapicon = ToRoundBitmap.toRoundBitmap(ImageDispose
							.zoomBitmap(cache_bitmap, 150, 150));
					viewHolder.item_imageView_usericom
							.setImageBitmap(bitmapicon);
				} else {
					viewHolder.item_imageView_usericom
							.setImageResource(R.drawable.my_default);
				}
			}

			// 处理拍摄的地方位置
			if (sArray[2].equals("null")) {
				viewHolder.item_textView_newname.setText("暂无位置");
			} else {
				viewHolder.item_textView_newname.setText(sArray[2]);
			}
		}

		String url = list.get(position).getLargeLogo();

		if (url != null) {
			if (url.startsWith("http://")) {
				urlString = list.get(position).getLargeLogo();
			} else {
				urlString = Configuration.DEFAULT_CDN
						+ list.get(position).getLargeLogo();
			}
			viewHolder.item_imageView_title.setTag(urlString);

			finalBitmap.display(viewHolder.item_imageView_title, urlString);

			viewHolder.item_imageView_title.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							onListener.showBitmap((String) v.getTag());
						}

					});

		}

		return convertView;
	}

	class ViewHolder {
		private ImageView item_imageView_title; // 显示照片的地方
		private ImageView imageView_love; // 想拍
		private ImageView item_imageView_usericom; // 用户头像
		private TextView item_textView_name, item_textView_are; // 用户名称和简介
		private TextView item_textView_newname, item_textView_summary; // 拍摄位置和标题
		private RelativeLayout relativlayout_share, relativelayout_comment; // 分享和评论
		private TextView textView_updatetime, textView_detel; // 时间和删除
		private TextView item_textView_comment;
	}

	/**
	 * Callbacks the host Context supplies for row actions. getView calls addwanted, delwanted,
	 * deleteShare, share, showBitmap and addComment.
	 */
	public interface OnClickListener {
		public void addwanted(int userId, int newsId, int position);

		public void delwanted(int userId, int newsId, int position);

		public void deleteShare(int userId, int newsId);

		public void share(String largeLogo);

		public void showBitmap(String url);

		public void addComment(int newsid, int position);

		public void checkWanted(int userId, int newsId);
	}

}
