/*
 * Shows the app's main screen: a three-page ViewPager holding two news lists and a news grid, with
 * a tab strip above it. onCreate builds the pages and, when the local advertisement column has a
 * row, adds a tappable banner to each page. It then fetches the Hot, Latest and Classic columns on
 * a worker thread; a fetched column replaces its cached rows, and a column that gets no result
 * falls back to those cached rows. The worker leaves its results in the newslist_* fields and
 * signals RankHandler, which builds the adapters on the main thread. The tab listener and the page
 * listener keep the tab styling and the pager in step. Every tap hands the chosen News to
 * DetailsActivity through CrazyPosterApplication.currentNews, with a "main" extra that names where
 * the tap came from.
 */
package com.rensanex.cpp.cp.ap.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rensanex.cpp.cp.ap.R;
import com.rensanex.cpp.cp.ap.adapter.GridViewAdapter;
import com.rensanex.cpp.cp.ap.adapter.MainAdapter;
import com.rensanex.cpp.cp.ap.adapter.PagerAdapter;
import com.rensanex.cpp.cp.ap.ap.CrazyPosterApplication;
import com.rensanex.cpp.cp.ap.dao.ColumnDao;
import com.rensanex.cpp.cp.ap.dao.NewsDao;
import com.rensanex.cpp.cp.ap.domain.Column;
import com.rensanex.cpp.cp.ap.domain.Enums;
import com.rensanex.cpp.cp.ap.domain.News;
import com.rensanex.cpp.cp.ap.domain.NewsListForPager;
import com.rensanex.cpp.cp.ap.domain.Pager;
import com.rensanex.cpp.cp.ap.domain.XmcException;
import com.rensanex.cpp.cp.ap.http.Configuration;
import com.rensanex.cpp.cp.ap.http.RemoteCaller;
import com.rensanex.cpp.cp.ap.utils.DeviceInfoHelper;
import com.rensanex.cpp.cp.ap.utils.ImageDownloader;
import com.rensanex.cpp.cp.ap.utils.MediaHelper;
import com.rensanex.cpp.cp.ap.utils.ToastHelper;
import com.rensanex.cpp.cp.ap.view.MyGridView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends BaseActivity {

	/**
	 * Created in onCreate on the main thread, so handleMessage always runs there, even for
	 * messages sent by the worker threads.
	 */
	private RankHandler handler;

	/**
	 * Shares the value 1 with MSG_LIST_UPDATE, so RankHandler treats any message whose what is 1
	 * as a list update.
	 */
	private final int MSG_GETCONTENT = 1;

	private final int MSG_GETDAILYLOGSPREE = 2;

	private final int MSG_LIST_UPDATE = 1;

	private final int MSG_GETCONTENTS = 4;

	private ProgressBar rank_progressBar;

	private ListView hotListView;

	private ListView latestListView;

	private MainAdapter hotAdapter;

	private MainAdapter latestAdapter;

	private MyGridView gridView;

	private ImageView gridView_imageView;

	public static final int SOFT_MODE_GRID = 5;

	private GridViewAdapter gridViewAdapter;

	/**
	 * Filled by the worker in updateListView and read on the main thread only after
	 * MSG_LIST_UPDATE arrives. It stays null when its column is missing from ColumnDao or when the
	 * fetched page has no list.
	 */
	private List<News> newslist_fresh = null;

	private List<News> newslist_hot = null;

	private List<News> newslist_Classic = null;

	private RelativeLayout relativelayout_zhenzai;

	private RelativeLayout relativelayout_coming_soon;

	private RelativeLayout relativlayout_coming_sift;

	private ViewPager viewpager;

	public static final int SOFT_MODE_LIST = 6;

	//基础数据
	ColumnDao columnDao;
	/**
	 * Both DAOs wrap the shared CrazyPosterApplication.db and are used from the main thread and
	 * from the worker threads.
	 */
	NewsDao newsdao;

	private Intent intent;

	private Context context;

	private TextView textView_coming_sift;

	private TextView textView_zhenzai;

	private TextView textView_coming_soon;

	private LayoutInflater layoutInflater;

	/**
	 * Page views in pager order: index 0 is the hot list, 1 the latest list and 2 the classic
	 * grid. The tab listeners rely on this order.
	 */
	List<View> list;

	/**
	 * Reassigned for each banner made in initAdData; after the loop it holds the latest list's
	 * banner.
	 */
	ImageView imageView_title_main;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		context = this;
		handler = new RankHandler();
		columnDao = new ColumnDao(this, CrazyPosterApplication.db);
		newsdao = new NewsDao(this, CrazyPosterApplication.db);
		// initView must come before initAdData and updateListView, because both use the views, the
		// inflater and the progress bar that it sets up.
		initWidget();
		setNavigation(NAV_MAIN);
		initView();
		initAdData();
		// Banners are added here, before the worker's message makes initListData call setAdapter.
		// Platform versions before KitKat reject a header that is added after setAdapter.
		updateListView();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The "Main" page name must match the one in onResume so that Umeng pairs the start and
		// end of the page visit.
		MobclickAgent.onPageEnd("Main");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("Main");
		MobclickAgent.onResume(this);
	}

	private void initView() {
		layoutInflater = LayoutInflater.from(this);
		// Pages are inflated without a parent, so their child views are found through each page
		// view and not through the activity.
		View view1 = layoutInflater.inflate(R.layout.pager1, null);
		View view2 = layoutInflater.inflate(R.layout.pager2, null);
		View view3 = layoutInflater.inflate(R.layout.pager3, null);

		// The progress bar and the tabs belong to the activity layout, so findViewById on the
		// activity finds them.
		rank_progressBar = (ProgressBar) findViewById(R.id.main_progressBar);

		hotListView = (ListView) view1.findViewById(R.id.main_listview);
		latestListView = (ListView) view2.findViewById(R.id.main2_listview);

		gridView = (MyGridView) view3.findViewById(R.id.gridView_gridView);
		gridView_imageView = (ImageView) view3.findViewById(R.id.gridView_imageView);
		list = new ArrayList<View>();
		list.add(view1);
		list.add(view2);
		list.add(view3);

		PagerAdapter pagerAdapter = new PagerAdapter(list);

		viewpager = (ViewPager) findViewById(R.id.main_viewpager);
		viewpager.setAdapter(pagerAdapter);
		viewpager.setOnPageChangeListener(listener);
		viewpager.getAdapter().notifyDataSetChanged();

		relativelayout_zhenzai = (RelativeLayout) findViewById(R.id.relativelayout_zhenzai);
		relativelayout_coming_soon = (RelativeLayout) findViewById(R.id.relativelayout_coming_soon);
		relativlayout_coming_sift = (RelativeLayout) findViewById(R.id.relativlayout_coming_sift);

		textView_coming_sift = (TextView) findViewById(R.id.textView_coming_sift);
		textView_zhenzai = (TextView) findViewById(R.id.textView_zhenzai);
		textView_coming_soon = (TextView) findViewById(R.id.textView_coming_soon);

		relativelayout_zhenzai.setOnClickListener(tabClickListener);
		relativelayout_coming_soon.setOnClickListener(tabClickListener);
		relativlayout_coming_sift.setOnClickListener(tabClickListener);
	}

	/**
	 * 初始化广告栏目
	 */
	private void initAdData() {
		// Only the first cached row of the advertisement column is used. If the column or its rows
		// are missing, no banner is made and both lists start without a header.
		Column col = columnDao.getColumn(Enums.ColumnType.Advertisement.getValue());
		if (col != null) {
			List<News> newslist = newsdao.getNewsList(col.getColId());
			if (newslist != null && newslist.size() >= 1) {
				final News news = newslist.get(0);
				// Each pass inflates a new banner view for one list, and both banners link to the
				// same news item.
				for (ListView list : new ListView[] { hotListView, latestListView }) { // a view has one parent: each list gets its own banner
				final View i_view = layoutInflater.inflate(R.layout.item_image_main, null);
				imageView_title_main = (ImageView) i_view.findViewById(R.id.imageView_main_item);
				String url = Configuration.DEFAULT_CDN + news.getMiddleLogo();
				// The URL is stored as the tag so that the download callback can find the image by
				// that URL. If the tag no longer matches, the callback changes nothing.
				imageView_title_main.setTag(url);
				Bitmap cache_bitmap = CrazyPosterApplication.imageDownloader.imageDownload(url, ".BaseDatas/",
						new ImageDownloader.ImageCallback() {
							@Override
							public void imageLoaded(Bitmap imageBitmap, String imageUrl) {
								ImageView imageViewByTag = (ImageView) i_view.findViewWithTag(imageUrl);
								if (imageViewByTag != null) {
									imageViewByTag.setImageBitmap(imageBitmap);
								}
							}
						});
				// A bitmap that imageDownload returns directly is shown at once. Otherwise the
				// image is filled in by the callback.
				if (cache_bitmap != null) {
					imageView_title_main.setImageBitmap(cache_bitmap);
				}

				int[] size = new int[] { 480, 246 };
				ViewGroup.LayoutParams params = MediaHelper.getLayoutParams(imageView_title_main);

				DeviceInfoHelper device = new DeviceInfoHelper();
				params.width = device.getWindowWidth();
				// Keeps the 480:246 aspect ratio at full window width. For example, a width of
				// 1080 gives 246 / 480 * 1080 = 553.5, which the cast truncates to 553.
				params.height = (int) ((float) size[1] / size[0] * params.width);
				imageView_title_main.setLayoutParams(params);

				// The header is not selectable, so item clicks skip it and its own click listener
				// opens the details. It still counts in list positions.
				list.addHeaderView(i_view, null, false);

				imageView_title_main.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent mIntent = new Intent(MainActivity.this, DetailsActivity.class);
						CrazyPosterApplication.currentNews = news;
						mIntent.putExtra("main", "title");
						startActivity(mIntent);

					}
				});
				}

			}
		}

		// The grid page gets the same banner as a fixed ImageView inside page 3 and not as a
		// header, so grid positions need no offset.
		if (col != null) {
			List<News> newslist = newsdao.getNewsList(col.getColId());
			if (newslist != null && newslist.size() >= 1) {
				final News news = newslist.get(0);
				String url = Configuration.DEFAULT_CDN + news.getMiddleLogo();
				gridView_imageView.setTag(url);
				Bitmap cache_bitmap = CrazyPosterApplication.imageDownloader.imageDownload(url, ".BaseDatas/",
						new ImageDownloader.ImageCallback() {
							@Override
							public void imageLoaded(Bitmap imageBitmap, String imageUrl) {
								// findViewWithTag also checks the view itself, so the callback
								// matches gridView_imageView whenever its tag is still this URL.
								ImageView imageViewByTag = (ImageView) gridView_imageView.findViewWithTag(imageUrl);
								if (imageViewByTag != null) {
									imageViewByTag.setImageBitmap(imageBitmap);
								}
							}
						});
				if (cache_bitmap != null) {
					gridView_imageView.setImageBitmap(cache_bitmap);
				}

				int[] size = new int[] { 480, 246 };
				ViewGroup.LayoutParams params = MediaHelper.getLayoutParams(gridView_imageView);

				DeviceInfoHelper device = new DeviceInfoHelper();
				params.width = device.getWindowWidth();
				params.height = (int) ((float) size[1] / size[0] * params.width);
				gridView_imageView.setLayoutParams(params);

				gridView_imageView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						CrazyPosterApplication.currentNews = news;
						Intent mIntent = new Intent(MainActivity.this, DetailsActivity.class);
						mIntent.putExtra("main", "title");
						startActivity(mIntent);

					}
				});
			}
		}
	}

	private void updateListView() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Runs off the main thread. Results are left in the newslist_* fields and only
				// read after the message below reaches RankHandler on the main thread. A fetch that
				// fails with an XmcException counts as a null response: its column shows the cached rows.
				try {
					final Message msg = new Message();
					msg.what = MSG_LIST_UPDATE;
					// One page request object is shared by all three column fetches.
					Pager page = new Pager(60, 1);
					NewsListForPager newslistforpager = null;
					// hot
					Column col = columnDao.getColumn(Enums.ColumnType.Hot.getValue());
					// A missing Hot column leaves newslist_hot null. The Hot column is fetched
					// whatever the game state is, unlike the other two columns.
					if (col != null) {
						try {
							newslistforpager = RemoteCaller.GetNews(col.getColId(),
									Enums.OrderType.releasetime.getValue(), page);
						} catch (XmcException e) {
							e.printStackTrace();
						}
						if (newslistforpager != null) {
							// On success the column's cached rows are deleted and replaced by the
							// fetched ones. A fetched page with no list therefore empties the
							// cache and leaves the field null.
							newsdao.deleteNewsByColId(col.getColId());
							newslist_hot = newslistforpager.getNewslist();
							if (newslist_hot != null) {
								for (int i = 0; i < newslist_hot.size(); i++) {
									News news = newslist_hot.get(i);
									newsdao.addNews(news);
								}
							}
						} else {
							newslist_hot = newsdao.getNewsList(col.getColId());
						}
					}

					// latest
					col = columnDao.getColumn(Enums.ColumnType.Latest.getValue());
					if (col != null) {
						// Reset so that the Hot result is not used again as this column's response
						// when the fetch is skipped or fails.
						newslistforpager = null;
						// Outside the online game state no request is made, and the column shows
						// its cached rows.
						if (CrazyPosterApplication.getInstance().getCurrentGamestate() == Enums.GameState.online) {
							try {
								newslistforpager = RemoteCaller.GetNews(col.getColId(),
										Enums.OrderType.releasetime.getValue(), page);
							} catch (XmcException e) {
								e.printStackTrace();
							}
						}
						if (newslistforpager != null) {
							newsdao.deleteNewsByColId(col.getColId());
							newslist_fresh = newslistforpager.getNewslist();
							if (newslist_fresh != null) {
								for (int i = 0; i < newslist_fresh.size(); i++) {
									News news = newslist_fresh.get(i);
									newsdao.addNews(news);
								}
							}
						} else {
							newslist_fresh = newsdao.getNewsList(col.getColId());
						}
					}

					// classic
					col = columnDao.getColumn(Enums.ColumnType.Classic.getValue());
					if (col != null) {
						// Reset so that the Latest result is not used again as this column's
						// response.
						newslistforpager = null;
						if (CrazyPosterApplication.getInstance().getCurrentGamestate() == Enums.GameState.online) {
							try {
								newslistforpager = RemoteCaller.GetNews(col.getColId(),
										Enums.OrderType.releasetime.getValue(), page);
							} catch (XmcException e) {
								e.printStackTrace();
							}
						}
						if (newslistforpager != null) {
							newsdao.deleteNewsByColId(col.getColId());
							newslist_Classic = newslistforpager.getNewslist();
							if (newslist_Classic != null) {
								for (int i = 0; i < newslist_Classic.size(); i++) {
									News news = newslist_Classic.get(i);
									newsdao.addNews(news);
								}
							}
						} else {
							newslist_Classic = newsdao.getNewsList(col.getColId());
						}
					}
					// Only reached when no other exception was thrown. After any other exception
					// the progress bar stays visible and no adapters are built.
					handler.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * Runs on the main thread from RankHandler. A column whose field is still null keeps its view
	 * as it was in the layout.
	 */
	private void initListData() {
		if (newslist_hot != null) {
			// A transparent cache colour hint lets the list background show through while scrolling.
			hotListView.setCacheColorHint(Color.TRANSPARENT);
			hotAdapter = new MainAdapter(this, newslist_hot, hotListView);
			hotListView.setAdapter(hotAdapter);

			hotListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// positions include the ad header, if one was added
					CrazyPosterApplication.currentNews = newslist_hot.get(position - hotListView.getHeaderViewsCount());
					Intent mIntent = new Intent(MainActivity.this, DetailsActivity.class);
					mIntent.putExtra("main", "ranklistview");
					startActivity(mIntent);
				}
			});

			hotListView.setVisibility(View.VISIBLE);
			// AsyncGameUrlLoad starts once for each adapter, right after the list becomes visible.
			new AsyncGameUrlLoad(this, hotAdapter).execute();
		}
		if (newslist_fresh != null) {
			latestListView.setCacheColorHint(Color.TRANSPARENT);
			latestAdapter = new MainAdapter(this, newslist_fresh, latestListView);

			latestListView.setAdapter(latestAdapter);

			latestListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
					// Positions include the banner here as well. For example, position 3 with one
					// header selects newslist_fresh index 2.
					CrazyPosterApplication.currentNews = newslist_fresh.get(position - latestListView.getHeaderViewsCount());
					Intent mIntent = new Intent(MainActivity.this, DetailsActivity.class);
					mIntent.putExtra("main", "ranklistview2");
					startActivity(mIntent);
				}
			});

			latestListView.setVisibility(View.VISIBLE);
			new AsyncGameUrlLoad(this, latestAdapter).execute();
		}
		if (newslist_Classic != null) {
			gridView.setCacheColorHint(Color.TRANSPARENT);
			gridViewAdapter = new GridViewAdapter(this, newslist_Classic, gridView);
			gridView.setAdapter(gridViewAdapter);
			gridView.setVisibility(View.VISIBLE);

			gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
					// The grid has no header views, so the position indexes newslist_Classic
					// directly.
					CrazyPosterApplication.currentNews = newslist_Classic.get(position);
					Intent mIntent = new Intent(MainActivity.this, DetailsActivity.class);
					mIntent.putExtra("main", "gridView");
					startActivity(mIntent);
				}
			});
		}
	}

	/**
	 * Loads one news item on a worker thread and reports it to RankHandler as MSG_GETCONTENTS. The
	 * result is passed in the message, not through the shared fields.
	 */
	public void getNews(final int newsId) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg = new Message();
				msg.what = MSG_GETCONTENTS;
				News news = null;
				// When the network is disabled, only the local cache is read. A news id that is
				// not in the cache yields null.
				if (CrazyPosterApplication.getNetStatus().equals(Enums.NetStatus.Disable)) {
					if (newsdao.existNews(newsId)) {
						news = newsdao.getNews(newsId);
					}
				} else {
					try {
						// When online, a failed fetch is not filled from the cache, so the handler
						// receives null and shows a loading toast.
						news = RemoteCaller.GetNews(newsId);
					} catch (XmcException e) {
						e.printStackTrace();
					}
					if (news != null) {
						// A news item fetched from the server overwrites its cached copy.
						newsdao.updateNews(news);
					}
				}
				msg.obj = news;
				handler.sendMessage(msg);
			}
		}).start();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// For the back key, super is not called, so the superclass's default back handling does
		// not run here. The confirm dialog decides whether the app exits.
		boolean returnVal = true;
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			new AlertDialog.Builder(MainActivity.this).setTitle(R.string.app_name).setMessage(R.string.exit_title)
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							// The application's exit() is called, not finish() on this activity.
							CrazyPosterApplication.getInstance().exit();
						}
					}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).show();
			returnVal = false;
		} else {
			returnVal = super.onKeyDown(keyCode, event);
		}

		return returnVal;
	}

	/**
	 * Runs on the main thread. It catches every exception so that a failure while building the UI
	 * cannot crash the activity from inside a message.
	 */
	class RankHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			try {
				if (msg.what == MSG_LIST_UPDATE) {
					rank_progressBar.setVisibility(View.INVISIBLE);
					initListData();
				} else if (msg.what == MSG_GETCONTENTS) {
					News news = (News) msg.obj;
					if (news != null) {
						Intent mIntent = new Intent(MainActivity.this, DetailsActivity.class);
						Bundle bundle = new Bundle();
						// This path passes the News as a serializable "News" extra, unlike the
						// list taps, which use CrazyPosterApplication.currentNews.
						bundle.putSerializable("News", news);
						mIntent.putExtras(bundle);
						startActivity(mIntent);
					} else {
						ToastHelper.showToast("正在加载...", Toast.LENGTH_SHORT);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * The selected tab gets the dark background, white 18-size text and its pager page. The other
	 * two tabs get the lighter background and grey 16-size text. Changing the page also calls
	 * onPageSelected, which applies the same styling again.
	 */
	private View.OnClickListener tabClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			// This tab maps to page 0, the hot list.
			case R.id.relativelayout_zhenzai:

				relativelayout_zhenzai.setBackgroundColor(Color.parseColor("#2b323c"));
				relativelayout_coming_soon.setBackgroundColor(Color.parseColor("#434a54"));
				relativlayout_coming_sift.setBackgroundColor(Color.parseColor("#434a54"));
				textView_zhenzai.setTextColor(Color.parseColor("#ffffff"));

				textView_zhenzai.setTextSize(18);
				textView_coming_soon.setTextSize(16);
				textView_coming_sift.setTextSize(16);
				textView_coming_soon.setTextColor(Color.parseColor("#b5b5b5"));
				textView_coming_sift.setTextColor(Color.parseColor("#b5b5b5"));

				viewpager.setCurrentItem(0);
				break;
			// This tab maps to page 1, the latest list.
			case R.id.relativelayout_coming_soon:
				relativelayout_coming_soon.setBackgroundColor(Color.parseColor("#2b323c"));
				relativelayout_zhenzai.setBackgroundColor(Color.parseColor("#434a54"));
				relativlayout_coming_sift.setBackgroundColor(Color.parseColor("#434a54"));

				textView_coming_soon.setTextSize(18);
				textView_coming_sift.setTextSize(16);
				textView_zhenzai.setTextSize(16);

				textView_coming_sift.setTextColor(Color.parseColor("#b5b5b5"));
				textView_zhenzai.setTextColor(Color.parseColor("#b5b5b5"));
				textView_coming_soon.setTextColor(Color.parseColor("#ffffff"));

				viewpager.setCurrentItem(1);
				break;

			// This tab maps to page 2, the classic grid.
			case R.id.relativlayout_coming_sift:
				relativlayout_coming_sift.setBackgroundColor(Color.parseColor("#2b323c"));
				relativelayout_coming_soon.setBackgroundColor(Color.parseColor("#434a54"));
				relativelayout_zhenzai.setBackgroundColor(Color.parseColor("#434a54"));

				textView_coming_sift.setTextSize(18);
				textView_coming_soon.setTextSize(16);
				textView_zhenzai.setTextSize(16);

				textView_coming_sift.setTextColor(Color.parseColor("#ffffff"));
				textView_zhenzai.setTextColor(Color.parseColor("#b5b5b5"));
				textView_coming_soon.setTextColor(Color.parseColor("#b5b5b5"));

				viewpager.setCurrentItem(2);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Only onPageSelected is implemented. It restyles the tabs when the user swipes, so the tab
	 * strip follows the pager.
	 */
	private ViewPager.OnPageChangeListener listener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int position) {
			// The position uses the same page order as the list field, so each branch must match
			// the tab that tabClickListener links to that page.
			if (position == 0) {
				relativelayout_zhenzai.setBackgroundColor(Color.parseColor("#2b323c"));
				relativelayout_coming_soon.setBackgroundColor(Color.parseColor("#434a54"));
				relativlayout_coming_sift.setBackgroundColor(Color.parseColor("#434a54"));

				textView_zhenzai.setTextSize(18);
				textView_coming_sift.setTextSize(16);
				textView_coming_soon.setTextSize(16);

				textView_coming_sift.setTextColor(Color.parseColor("#b5b5b5"));
				textView_zhenzai.setTextColor(Color.parseColor("#ffffff"));
				textView_coming_soon.setTextColor(Color.parseColor("#b5b5b5"));

				viewpager.setCurrentItem(0);
			} else if (position == 1) {
				relativelayout_coming_soon.setBackgroundColor(Color.parseColor("#2b323c"));
				relativelayout_zhenzai.setBackgroundColor(Color.parseColor("#434a54"));
				relativlayout_coming_sift.setBackgroundColor(Color.parseColor("#434a54"));

				textView_zhenzai.setTextSize(16);
				textView_coming_sift.setTextSize(16);
				textView_coming_soon.setTextSize(18);

				textView_coming_sift.setTextColor(Color.parseColor("#b5b5b5"));
				textView_zhenzai.setTextColor(Color.parseColor("#b5b5b5"));
				textView_coming_soon.setTextColor(Color.parseColor("#ffffff"));

				viewpager.setCurrentItem(1);
			} else if (position == 2) {
				relativlayout_coming_sift.setBackgroundColor(Color.parseColor("#2b323c"));
				relativelayout_coming_soon.setBackgroundColor(Color.parseColor("#434a54"));
				relativelayout_zhenzai.setBackgroundColor(Color.parseColor("#434a54"));

				textView_zhenzai.setTextSize(16);
				textView_coming_sift.setTextSize(18);
				textView_coming_soon.setTextSize(16);

				textView_coming_sift.setTextColor(Color.parseColor("#ffffff"));
				textView_zhenzai.setTextColor(Color.parseColor("#b5b5b5"));
				textView_coming_soon.setTextColor(Color.parseColor("#b5b5b5"));

				viewpager.setCurrentItem(2);
			}

		}
	};
}
