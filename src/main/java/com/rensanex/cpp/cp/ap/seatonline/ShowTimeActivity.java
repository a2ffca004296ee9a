/*
 * Shows one cinema's details, a horizontal strip of its films and, for the selected film, its
 * sessions grouped by date. onCreate reads the cinema and an optional film number from the intent,
 * then initViews wires the views and starts getHotFilms on a worker thread. Both loaders post
 * their result to handler, which updates the views on the main thread. A films result fills the
 * strip and loads sessions for the first film, and tapping another film loads that film's
 * sessions. A sessions result is a date-keyed map that builds the date tabs and feeds
 * ShowTimeListAdapter, and tapping a session opens seat selection.
 */
package com.rensanex.cpp.cp.ap.seatonline;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.rensanex.cpp.cp.ap.R;
import com.rensanex.cpp.cp.ap.ap.CrazyPosterApplication;
import com.rensanex.cpp.cp.ap.domain.Enums;
import com.rensanex.cpp.cp.ap.domain.News;
import com.rensanex.cpp.cp.ap.http.MoponCaller;
import com.rensanex.cpp.cp.ap.ui.BaseActivity;
import com.rensanex.cpp.cp.ap.utils.ImageDownloader;
import com.rensanex.cpp.cp.ap.view.MyHorizontalScrollView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class ShowTimeActivity extends BaseActivity {
	private final static String TAG = ShowTimeActivity.class.getName();

	private CrazyPosterApplication application;
	/**
	 * Message.what codes posted by the worker threads and switched on in handler.
	 */
	private final static int HANDLER_GETFILMS_SUCCESS = 1;// 影片列表
	private final static int HANDLER_GETSHOWTIME_SUCCESS = 2;// 场次列表
	private final static int HANDLER_EXCEPTION = -1;// 异常提示
	private final static int HANDLER_ERROR = 0;// 错误提示

	News news = null;
	Cinema cinema = null;
	// 1.影院信息
	TextView nameTextView;
	TextView telTextView;
	TextView addrTextView;
	ImageView ticketImageView;
	ImageView seatImageView;
	// 2.影片列表
	ProgressBar topProgressBar;
	MyHorizontalScrollView mHorizontalScrollView;
	HorizontalScrollViewAdapter mAdapter;
	/**
	 * Films for this cinema, assigned on the getHotFilms worker and read by the handler only after
	 * its message arrives; the handler reorders it in place so the requested film comes first.
	 */
	List<Film> data = null;
	/**
	 * Optional film number from the launching intent; when it matches a loaded film, that film is
	 * shown first. May be null.
	 */
	String filmNo = null;
	// 3.影片相关信息
	TextView filmNameTextView;
	TextView durationTextView;
	TextView degree1TextView;
	TextView degree2TextView;
	// 4.影片场次
	LinearLayout dateLayout;
	ListView showTimeListView;
	ShowTimeListAdapter sAdapter;
	List<String> dateList = new ArrayList<String>();
	/**
	 * Sessions of the selected film keyed by show date string, replaced on each successful
	 * sessions result and read later by the date tab clicks.
	 */
	HashMap<String, List<ShowInfo>> showMap;
	ProgressBar showProgressBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cinemainfo);

		application = CrazyPosterApplication
				.getInstance();
		Intent intent = getIntent();
		// The intent must carry a Cinema under "cinema", because setTitle below and onResume read
		// it without a null check.
		cinema = (Cinema) intent.getSerializableExtra("cinema");
		filmNo = intent.getStringExtra("filmNo");

		setBack();
		initViews();
		setTitle(CrazyPosterApplication.cityName + "-" + cinema.getCinemaName());
	}

	@Override
	protected void onPause() {
		super.onPause();
		// 保证 onPageEnd 在 onPause 之前调用
		MobclickAgent.onPageEnd("Cinemainfo");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The analytics page name is built from the cinema name.
		MobclickAgent.onPageStart("Cinemainfo" + cinema.getCinemaName());
		MobclickAgent.onResume(this);
	}

	private void initViews() {
		// 1.影院信息
		nameTextView = (TextView) findViewById(R.id.cinemainfo_name);
		telTextView = (TextView) findViewById(R.id.cinemainfo_tel);
		addrTextView = (TextView) findViewById(R.id.cinemainfo_add);
		ticketImageView = (ImageView) findViewById(R.id.cinemainfo_ticket);
		seatImageView = (ImageView) findViewById(R.id.cinemainfo_seat);
		if (cinema != null) {
			nameTextView.setText(cinema.getCinemaName());
			seatImageView.setVisibility(View.VISIBLE);
			ticketImageView.setVisibility(View.GONE);
			telTextView.setText(cinema.getPhoneNo());
			addrTextView.setText(cinema.getAddress());
		}
		// 2.影片列表
		mHorizontalScrollView = (MyHorizontalScrollView) findViewById(R.id.cinemainfo_horizontalview);
		mHorizontalScrollView
				.setOnItemClickListener(new MyHorizontalScrollView.OnItemClickListener() {
					@Override
					public void onClick(View view, int pos) {
						view.setBackgroundResource(R.drawable.layout_red_border);
						Film film = data.get(pos);

						ImageView imageView = (ImageView) view
								.findViewById(R.id.item_st_hotfilms_img);
						// The poster's drawing cache is enabled in
						// HorizontalScrollViewAdapter.getView; it can still be null, and then the
						// strip background is left unchanged.
						Bitmap bitmap = imageView.getDrawingCache();
						// Uses the top 10 pixel rows of the poster, at full width, as the strip's
						// background.
						if (bitmap != null)
							mHorizontalScrollView
									.setBackgroundDrawable(new BitmapDrawable(
											Bitmap.createBitmap(bitmap, 0, 0,
													bitmap.getWidth(), 10)));

						filmNameTextView.setText(film.getFilmName());
						durationTextView.setText(String.format(
								getResources()
										.getString(R.string.seat_duration),
								film.getDuration()));
						// The score is split on a literal dot into whole and fraction parts, e.g.
						// 8.5 gives "8" and "5".
						String[] degrees = ("" + film.getAverageDegree())
								.split("[" + "." + "]");
						degree1TextView.setText(degrees[0]);
						degree2TextView.setText(degrees[1]);
						// The selected film is stored on the application object, so it is shared
						// beyond this activity.
						application.FilmNo = film.getFilmNo();
						application.filmName = film.getFilmName();
						getShowTime(film.getFilmNo(), film.getDuration());
					}
				});
		filmNameTextView = (TextView) findViewById(R.id.cinemainfo_filmname);
		durationTextView = (TextView) findViewById(R.id.cinema_file_duration);
		degree1TextView = (TextView) findViewById(R.id.cinemainfo_score_textview);
		degree2TextView = (TextView) findViewById(R.id.cinemainfo_score2_textview);
		// 3.影片场次
		dateLayout = (LinearLayout) findViewById(R.id.cinema_date_layout);
		showTimeListView = (ListView) findViewById(R.id.cinemainfo_list);
		showTimeListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Passes the tapped session under "Seq"; sAdapter is set by then, because
						// rows exist only after a sessions result created it.
						Intent intent = new Intent(ShowTimeActivity.this,SelectMovieSeatActivity.class);
						Bundle bundle=new Bundle();  
			            bundle.putSerializable("Seq", (ShowInfo) sAdapter.getItem(position));  
			            intent.putExtras(bundle);  
			            startActivity(intent);  
					}
				});
		showProgressBar = (ProgressBar) findViewById(R.id.cinemainfo_show_progressBar);
		topProgressBar = (ProgressBar) findViewById(R.id.cinemainfo_progressBar);
		getHotFilms();
	}

	private void getShowTime(final String filmNo, final int duration) {
		// Stays visible until the handler processes the next message, whether success or failure.
		showProgressBar.setVisibility(View.VISIBLE);

		new Thread(new Runnable() {
			@Override
			public void run() {
				Message message = new Message();
				try {
					// Local list, separate from the films field of the same name.
					List<ShowInfo> data = null;
					// The backend is chosen by the application-wide seatonline_type; any other
					// value leaves data null, which is reported as no sessions.
					if (CrazyPosterApplication.seatonline_type == Enums.SeatOnLineType.Mopon)
						data = MoponCaller.getShowTimeByCinemaNoFilmNo(
								cinema.getCinemaNo(), filmNo);
					else if (CrazyPosterApplication.seatonline_type == Enums.SeatOnLineType.KouTicket)
						data = CrazyPosterApplication._api.getPlans(
								Integer.valueOf(cinema.getCinemaNo()),
								Integer.valueOf(filmNo));

					// showMap is only replaced when there is at least one session, so the handler
					// never sees an empty map on HANDLER_GETSHOWTIME_SUCCESS. The map is built here
					// and handed over in the message, so a load still running for another film
					// neither adds to it nor is read half-built.
					if (data != null && data.size() > 0) {
						HashMap<String, List<ShowInfo>> showMap = new HashMap<String, List<ShowInfo>>();
						for (ShowInfo s : data) {
							String key = s.getShowDate();
							// End time is the start plus the duration in minutes, wrapped past
							// midnight: 19:45 with 130 gives m = 175, h = 19 + 2 = 21, m = 55, so
							// "21:55"; 23:30 with 90 gives h = 25, wrapped to 1, so "01:00". The
							// show time must be "HH:MM".
							String[] times = s.getShowTime().split(":");
							int m = Integer.parseInt(times[1]) + duration;
							int h = Integer.parseInt(times[0]) + m / 60;
							m = m % 60;
							if (h >= 24)
								h = h % 24;
							// Prefixing "0" and keeping the last two characters pads to two
							// digits: 5 gives "05", 21 gives "21".
							String hs = "0" + h, ms = "0" + m;
							s.setEndTime(hs.substring(hs.length() - 2,
									hs.length())
									+ ":"
									+ ms.substring(ms.length() - 2, ms.length()));
							// Within each date, sessions keep the order in which the service
							// returned them.
							if (showMap.containsKey(key)) {
								showMap.get(key).add(s);
							} else {
								List<ShowInfo> l = new ArrayList<ShowInfo>();
								l.add(s);
								showMap.put(key, l);
							}
						}
						message.obj = showMap;
						message.what = HANDLER_GETSHOWTIME_SUCCESS;
					} else {
						message.obj = "暂无排期";
						message.what = HANDLER_ERROR;
					}
				} catch (Exception e) {
					message.what = HANDLER_EXCEPTION;
					// getMessage may be null; the handler uses String.valueOf, so it still shows
					// as text.
					message.obj = e.getMessage();
					e.printStackTrace();
				}
				// Posted on success and on caught failure alike, so the handler can hide the
				// progress bars.
				handler.sendMessage(message);
			}
		}).start();

	}

	private void getHotFilms() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message message = new Message();
				try {
					// The result is written straight into the data field; the handler reads it
					// only after this message.
					if (CrazyPosterApplication.seatonline_type == Enums.SeatOnLineType.Mopon)
						data = MoponCaller.getHotFilms(cinema.getAreaNo(),
								cinema.getCinemaNo());
					else if (CrazyPosterApplication.seatonline_type == Enums.SeatOnLineType.KouTicket)
						data = CrazyPosterApplication._api.getMovies(Integer
								.parseInt(cinema.getCinemaNo()));
					// A null or empty list is reported as an error, so the success branch can take
					// data.get(0).
					if (data != null && data.size() > 0) {
						message.what = HANDLER_GETFILMS_SUCCESS;
					} else {
						message.obj = "暂无热映影片";
						message.what = HANDLER_ERROR;
					}
				} catch (Exception e) {
					message.what = HANDLER_EXCEPTION;
					message.obj = e.getMessage();
					e.printStackTrace();
				}
				handler.sendMessage(message);
			}
		}).start();
	}

	/**
	 * Created during activity construction on the main thread and bound to its looper, so the view
	 * updates below run there while the loaders post from worker threads.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// 滚动条 消失
			showProgressBar.setVisibility(View.GONE);
			topProgressBar.setVisibility(View.GONE);
			if (msg.what == HANDLER_GETFILMS_SUCCESS) {// 显示影片列表
				// Linear search for the requested film; if none matches, the order is unchanged.
				if (filmNo != null) {
					Film firstFilm = null;
					for (Film f : data) {
						if (filmNo.equals(f.getFilmNo())) {
							firstFilm = f;
							break;
						}
					}
					// 指定的影片移到列表首位
					if (firstFilm != null) {
						// Removing and then inserting at index 0 moves the film to the front
						// without duplicating it, e.g. [A, B, C] with the film number of C becomes
						// [C, A, B].
						data.remove(firstFilm);
						data.add(0, firstFilm);
					}
				}
				// A new adapter is built for each films result.
				mAdapter = new HorizontalScrollViewAdapter(
						ShowTimeActivity.this, data);
				// 初始化影片横向列表
				mHorizontalScrollView.initDatas(mAdapter);

				// The first film, which is the requested one if it was found, is displayed and its
				// sessions are loaded without a tap.
				Film firstFilm = data.get(0);
				if (firstFilm != null) {
					filmNameTextView.setText(firstFilm.getFilmName());
					durationTextView.setText(String.format(getResources()
							.getString(R.string.seat_duration),
							firstFilm.getDuration()));
					// 按小数点拆分评分的整数和小数部分
					String[] degrees = ("" + firstFilm.getAverageDegree())
							.split("[" + "." + "]");
					degree1TextView.setText(degrees[0]);
					degree2TextView.setText(degrees[1]);
					application.FilmNo = firstFilm.getFilmNo();
					application.filmName = firstFilm.getFilmName();
					getShowTime(firstFilm.getFilmNo(),
							firstFilm.getDuration());
				} else {
					Toast.makeText(ShowTimeActivity.this, "指定影片不存在",
							Toast.LENGTH_SHORT).show();
				}

			} else if (msg.what == HANDLER_GETSHOWTIME_SUCCESS) {// 场次加载后更新排期界面
				// The map comes from the message and only now becomes the showMap field that the
				// tab clicks read.
				showMap = (HashMap<String, List<ShowInfo>>) msg.obj;
				// Old date tabs are cleared, so switching films does not append to the previous
				// film's dates.
				if (dateLayout != null && dateLayout.getChildCount() > 0)
					dateLayout.removeAllViews();
				Object[] keys = showMap.keySet().toArray();
				// Dates are ordered by plain string comparison, so the tab order follows the text
				// format of getShowDate.
				Arrays.sort(keys, new Comparator<Object>() {

					@Override
					public int compare(Object lhs, Object rhs) {
						return lhs.toString().compareTo(rhs.toString());
					}
				});
				String firstKey = null;
				for (int i = 0; i < keys.length; i++) {
					String key = (String) keys[i];
					TextView textView = new TextView(ShowTimeActivity.this);
					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);
					textView.setPadding(10, 10, 10, 10);
					lp.setMargins(5, 0, 5, 0);
					if (i == 0) {// 使得第一个背景高亮选中
						textView.setBackgroundResource(R.drawable.radius_bg1);
						textView.setTextAppearance(ShowTimeActivity.this,
								R.style.SBWhiteFont);
						// firstKey is the date that sorts first; its sessions are the ones listed.
						firstKey = key;
					} else
						textView.setTextAppearance(ShowTimeActivity.this,
								R.style.SNGrayFont);

					textView.setLayoutParams(lp);
					textView.setText(key);
					// The tag holds the date key; the click handler compares tags to find the
					// other tabs and to look up showMap.
					textView.setTag(key);
					// 添加单击事件
					textView.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							((TextView) v)
									.setBackgroundResource(R.drawable.radius_bg1);
							((TextView) v).setTextAppearance(
									ShowTimeActivity.this, R.style.SBWhiteFont);
							// Each other tab gets a white background and gray font; the clicked
							// tab is skipped by tag equality, and map keys are unique, so only it
							// matches.
							for (int i = 0; i < dateLayout.getChildCount(); i++) {
								if (!((String) (dateLayout.getChildAt(i))
										.getTag()).equals(v.getTag())) {
									dateLayout
											.getChildAt(i)
											.setBackgroundColor(
													getResources().getColor(
															R.color.white));
									((TextView) dateLayout.getChildAt(i))
											.setTextAppearance(
													ShowTimeActivity.this,
													R.style.SNGrayFont);
								}
							}
							// Reads the showMap field at click time, so it uses the latest
							// sessions result.
							sAdapter.updateListView(showMap.get(v
									.getTag()));
						}
					});

					dateLayout.addView(textView);
				}
				// The list adapter is created once and reused; later results only swap its list.
				if (sAdapter == null) {
					sAdapter = new ShowTimeListAdapter(ShowTimeActivity.this,
							showMap.get(firstKey));
					showTimeListView.setAdapter(sAdapter);
				} else {
					sAdapter.updateListView(showMap.get(firstKey));
				}
			} else if (msg.what == HANDLER_ERROR) {
				// Shows the worker's fixed text, such as no sessions or no films.
				Toast.makeText(ShowTimeActivity.this, msg.obj.toString(),
						Toast.LENGTH_SHORT).show();
			} else if (msg.what == HANDLER_EXCEPTION) {
				// 弹出提示消息
				Toast.makeText(ShowTimeActivity.this, String.valueOf(msg.obj),
						Toast.LENGTH_SHORT).show();
			}
		};
	};

	/**
	 * 内部类
	 */
	public class HorizontalScrollViewAdapter extends BaseAdapter {

		private LayoutInflater mInflater;
		private ImageDownloader imageDownloader;
		private List<Film> films;

		/**
		 * Holds the given list itself, so the handler's reorder done before construction is what
		 * the strip shows.
		 */
		public HorizontalScrollViewAdapter(Context context, List<Film> datas) {
			mInflater = LayoutInflater.from(context);
			imageDownloader = new ImageDownloader();
			this.films = datas;
		}

		@Override
		public int getCount() {
			return films.size();
		}

		@Override
		public Film getItem(int position) {
			return films.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.item_showtime_hotfilms, parent,
						false);
				viewHolder.img = (ImageView) convertView
						.findViewById(R.id.item_st_hotfilms_img);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			if (getItem(position).getFrontImg() != null) {
				final String url = getItem(position).getFrontImg();
				// The URL tag lets the download callback find this ImageView; if the view is
				// recycled for another film, its tag changes and the old callback no longer finds
				// it.
				viewHolder.img.setTag(url);
				// Enabled so the film click listener can read the poster bitmap through
				// getDrawingCache.
				viewHolder.img.setDrawingCacheEnabled(true);
				if (imageDownloader != null) {
					// The returned bitmap may be null, which the check below allows for; the
					// callback separately sets the image it receives.
					Bitmap cache_bitmap = imageDownloader.imageDownload(url,
							".BaseDatas/", new ImageDownloader.ImageCallback() {
								@Override
								public void imageLoaded(Bitmap imageBitmap,
										String imageUrl) {
									ImageView imageViewByTag = (ImageView) mHorizontalScrollView
											.findViewWithTag(imageUrl);
									if (imageViewByTag != null) {
										imageViewByTag
												.setImageBitmap(imageBitmap);
										// Clearing the tag stops a later lookup for the same URL
										// from matching this view.
										imageViewByTag.setTag("");
										// Only the first film sets the strip background, from the
										// top 10 pixel rows of its poster.
										if (position == 0)
											mHorizontalScrollView
													.setBackgroundDrawable(new BitmapDrawable(
															Bitmap.createBitmap(
																	imageBitmap,
																	0,
																	0,
																	imageBitmap
																			.getWidth(),
																	10)));
									}
								}
							});
					viewHolder.img.setImageBitmap(cache_bitmap);
					if (cache_bitmap != null && position == 0)
						mHorizontalScrollView
								.setBackgroundDrawable(new BitmapDrawable(
										Bitmap.createBitmap(cache_bitmap, 0, 0,
												cache_bitmap.getWidth(), 10)));
				}

			}
			return convertView;
		}

		private class ViewHolder {
			ImageView img;
		}

	}

}
