/*
 * Shows the detail screen for the news item in CrazyPosterApplication.currentNews: a header image,
 * release and cast text, a horizontal strip of attachment images, an announcement text and a score
 * ranking list, plus video play, sharing and navigation controls. onCreate binds the views and
 * then starts several worker threads for the attachments, the announcement text, the game url and
 * movie score, and the ranking. Each thread posts a Message to MyHandler, which runs on the main
 * thread and updates the views according to the message's what code. The fields news, list and url
 * are shared between those threads and the UI code, and setupViews must run before any step that
 * touches a view.
 */
package com.rensanex.cpp.cp.ap.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.rensanex.cpp.cp.ap.R;
import com.rensanex.cpp.cp.ap.adapter.DetailsAdapter;
import com.rensanex.cpp.cp.ap.adapter.HorizontalScrollViewAdapter;
import com.rensanex.cpp.cp.ap.ap.CrazyPosterApplication;
import com.rensanex.cpp.cp.ap.domain.Attachment;
import com.rensanex.cpp.cp.ap.domain.Enums;
import com.rensanex.cpp.cp.ap.domain.News;
import com.rensanex.cpp.cp.ap.domain.NewsScore;
import com.rensanex.cpp.cp.ap.domain.Pager;
import com.rensanex.cpp.cp.ap.domain.Tops;
import com.rensanex.cpp.cp.ap.domain.TopsResult;
import com.rensanex.cpp.cp.ap.domain.User;
import com.rensanex.cpp.cp.ap.domain.XmcException;
import com.rensanex.cpp.cp.ap.http.Configuration;
import com.rensanex.cpp.cp.ap.http.HttpUtil;
import com.rensanex.cpp.cp.ap.http.RemoteCaller;
import com.rensanex.cpp.cp.ap.share.Weibo;
import com.rensanex.cpp.cp.ap.share.Weixin;
import com.rensanex.cpp.cp.ap.utils.DeviceInfoHelper;
import com.rensanex.cpp.cp.ap.utils.Format;
import com.rensanex.cpp.cp.ap.utils.ImageDownloader;
import com.rensanex.cpp.cp.ap.utils.Logger;
import com.rensanex.cpp.cp.ap.utils.MediaHelper;
import com.rensanex.cpp.cp.ap.utils.PreferencesKeeper;
import com.rensanex.cpp.cp.ap.utils.StandardizationDataHelper;
import com.rensanex.cpp.cp.ap.utils.TimeFormatHelper;
import com.rensanex.cpp.cp.ap.utils.ToastHelper;
import com.rensanex.cpp.cp.ap.utils.Utility;
import com.rensanex.cpp.cp.ap.view.MyHorizontalScrollView;
import com.rensanex.cpp.cp.ap.view.MyListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class DetailsActivity2 extends BaseActivity {
	/**
	 * Taken from CrazyPosterApplication.currentNews in onCreate; when it is null, onCreate only
	 * handles the first-run overlay and binds no other views.
	 */
	private News news;
	private TextView textView_details_directname, textView_types,
			textView_details_duration, textView_detail_areas,
			textView_detail_starts, textView_details_datas,
			textView_move_review, textView_detail_announcentext;
	private ImageView details_pic_imageview, imageView_pic_play,
			imageView_my_return, imageView_weibo_share,
			imageView_pengyou_share, imageView_weixin_share,
			imageView_details_buy,imageView_titletop,imageView_transla;
	private MyListView listView;
	NewsScore rank;
	private User user;
	private ProgressBar details_progressBar, progressBar_details1;
	private Button details_play_button;
	private PopupWindow popupWindow;
	private View view;
	private TextView textView_details_tadywinners, textView_details_tadyrank;
	MyHandler handler;
	/**
	 * MSG_WEIBO, MSG_WEIXIN and MSG_WEIXINFRIENDS are only passed to share() to choose a target;
	 * the other codes are the what values of messages posted to handler.
	 */
	private final int MSG_GETCONTENT = 1, MSG_GETADV = 4, MSG_WEIBO = 1,
			MSG_WEIXIN = 2, MSG_WEIXINFRIENDS = 3, MSG_LIST_UPDATE = 5,
			MSG_GET_CONTENT = 6, MSG_GETADVS = 10, MSG_LIST_ERROR = 9;
	private ImageDownloader imageDownloader;
	/**
	 * Holds whatever imageDownload returns at once for the header image; it is shown immediately,
	 * and the download callback sets the bitmap again when it arrives.
	 */
	private Bitmap cache_bitmap;
	private DetailsAdapter adapter;
	private float scores;
	private RelativeLayout relativelayout_details_tadywinners,
			relativlayout_back;
	private static final int HANDLER_SCORE = 400;
	private ScrollView scrollView;
	private String url;
	MyHorizontalScrollView mHorizontalScrollView;
	HorizontalScrollViewAdapter mAdapter;
	/**
	 * Filled on the getBitmap worker thread with every attachment URL, then handed as the same
	 * list object to the handler to build the horizontal strip.
	 */
	private ArrayList<String> list;
	Boolean isFirstIn;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_details_chen);
		imageDownloader = new ImageDownloader();
		// Built here on the main thread, so the no-argument Handler constructor binds it to the
		// main looper and handleMessage runs where views may be changed.
		handler = new MyHandler();
		news = CrazyPosterApplication.currentNews;
		user = CrazyPosterApplication.currentUser;

		imageView_transla=(ImageView) findViewById(R.id.imageView_transla);
		// A private preferences file records whether this screen was opened before. On the first
		// open the overlay is shown and the flag is saved as false; commit writes it
		// synchronously, so every later open hides the overlay.
		SharedPreferences pref = getSharedPreferences(
				"DetailsActivity", MODE_PRIVATE);
		isFirstIn=pref.getBoolean("isFirstIn", true);
		if (isFirstIn) {
			imageView_transla.setVisibility(View.VISIBLE);
			pref.edit().putBoolean("isFirstIn", false).commit();
		}else {
			imageView_transla.setVisibility(View.GONE);
		}
		list = new ArrayList<String>();
		// The order matters. setupViews binds the views and creates listView and adapter, which
		// setContents and onRestart then use.
		if (news != null) {
			setTitle(news.getTitle());
			setupViews();
			getText();
			setContent();
			getContent();
			setContents();
		}
		
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("Details");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (news != null) {
			MobclickAgent.onPageStart("Details" + news.getTitle());
			MobclickAgent.onResume(this);
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Returning to the screen reloads the ranking; the list stays hidden behind the progress
		// bar until MSG_LIST_UPDATE or MSG_LIST_ERROR arrives.
		setContents();
		adapter.notifyDataSetChanged();
	}

	private void setupViews() {
		scrollView = (ScrollView) findViewById(R.id.details_content_scrollview);
		// Posted so the scroll to the top runs after layout, once the content has been measured.
		scrollView.post(new Runnable() {
			@Override
			public void run() {
				final ScrollView scrollView = (ScrollView) findViewById(R.id.details_content_scrollview);
				scrollView.scrollTo(0, 0);
			}
		});
		imageView_details_buy = (ImageView) findViewById(R.id.imageView_details_buy);
		imageView_details_buy.setVisibility(View.GONE);
		details_pic_imageview = (ImageView) findViewById(R.id.details_title_imageview);
		imageView_pic_play = (ImageView) findViewById(R.id.imageView_pic_play); 

		textView_details_directname = (TextView) findViewById(R.id.textView_details_directname);
		textView_detail_areas = (TextView) findViewById(R.id.textView_detail_areas);
		textView_detail_starts = (TextView) findViewById(R.id.textView_detail_starts);
		textView_types = (TextView) findViewById(R.id.textView_types);
		textView_details_datas = (TextView) findViewById(R.id.textView_details_datas);
		textView_move_review = (TextView) findViewById(R.id.textView_move_review);
		textView_details_duration = (TextView) findViewById(R.id.textView_details_duration);
		textView_detail_announcentext = (TextView) findViewById(R.id.textView_detail_announcentext);
		details_progressBar = (ProgressBar) findViewById(R.id.details_progressBar_2);
		details_play_button = (Button) findViewById(R.id.details_play_button);
		imageView_my_return = (ImageView) findViewById(R.id.imageView_my_return);
	
		progressBar_details1 = (ProgressBar) findViewById(R.id.progressBar_details1);
		listView = (MyListView) findViewById(R.id.details_listview);
		listView.setCacheColorHint(Color.TRANSPARENT);
		// Created with null data; the handler later supplies the ranking through setTops.
		adapter = new DetailsAdapter(this, null);
		listView.setAdapter(adapter);
		Utility.setListViewHeightBaseOnChildren(listView);
		// Starts loading the image URLs. mHorizontalScrollView is only looked up below, but the
		// resulting MSG_GETADVS is handled on the main thread after onCreate returns, so the view
		// is bound by then.
		getBitmap();
		mHorizontalScrollView = (MyHorizontalScrollView) findViewById(R.id.details_horizontalview);
		mHorizontalScrollView.setOnItemClickListener(new MyHorizontalScrollView.OnItemClickListener() {
			
			@Override
			public void onClick(View view, int pos) {
				// Opens the image viewer with from=1, the news id and the tapped position under
				// the key "post".
				intent = new Intent(DetailsActivity2.this, BitMapActivity.class);
				intent.putExtra("from", 1);
				Bundle bundle = new Bundle();
				bundle.putInt("newsid", news.getNewsId());
				bundle.putInt("post", pos);
				intent.putExtras(bundle);
				startActivity(intent);
	
			}
		});
		
		imageView_my_return.setVisibility(View.VISIBLE);
		relativelayout_details_tadywinners = (RelativeLayout) findViewById(R.id.relativelayout_details_tadywinners);
		textView_details_tadyrank = (TextView) findViewById(R.id.textView_details_tadyrank);
		textView_details_tadywinners = (TextView) findViewById(R.id.textView_details_tadywinners);
		textView_details_tadywinners.setOnClickListener(clickListener);
		relativelayout_details_tadywinners.setOnClickListener(clickListener);
		imageView_my_return.setOnClickListener(clickListener);
		imageView_pic_play.setOnClickListener(clickListener);
		details_play_button.setOnClickListener(clickListener);
		relativlayout_back = (RelativeLayout) findViewById(R.id.relativlayout_back);
		// The back area opens MainActivity and keeps this screen on the stack, while the top title
		// below also finishes it.
		relativlayout_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				intent = new Intent(DetailsActivity2.this, MainActivity.class);
				startActivity(intent);
			}
		});
		textView_top=(TextView) findViewById(R.id.textView_top);
		textView_top.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				intent = new Intent(DetailsActivity2.this, MainActivity.class);
				startActivity(intent);
				finish();
			}
		});
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.imageView_pic_play:
				play();
				break;
			case R.id.details_play_button:
				// A stored user status of "cancelled" sends the user to login and closes this
				// screen; any other value, including a missing one, opens the web view.
				String userStatus = PreferencesKeeper
						.getString(DetailsActivity2.this,
								Enums.PreferenceKeys.User_status.toString(),
								null);
				if ("cancelled".equals(userStatus)) {
					Intent mIntent = new Intent(DetailsActivity2.this,
							LoginActivity.class);
					startActivity(mIntent);
					finish();
				} else {
					Intent mIntent = new Intent(DetailsActivity2.this,
							WebViewActivity.class);
					startActivity(mIntent);
				}
				break;
			case R.id.textView_details_tadywinners:
				intent = new Intent(DetailsActivity2.this,
						YesterDayWinnersActivity.class);
				startActivity(intent);
				break;
			case R.id.imageView_my_return:
				// The share popup is built once on first use. Its buttons reuse this same
				// listener, which is why the titletop and share cases follow below.
				if (popupWindow == null) {
					view = getLayoutInflater().inflate(
							R.layout.popupwindow_game, null);
					imageView_titletop = (ImageView) view
							.findViewById(R.id.imageView_titletop);
					imageView_weibo_share = (ImageView) view
							.findViewById(R.id.imageView_weibo_share);
					imageView_weixin_share = (ImageView) view
							.findViewById(R.id.imageView_weixin_share);
					imageView_pengyou_share = (ImageView) view
							.findViewById(R.id.imageView_pengyou_share);
					imageView_titletop.setOnClickListener(clickListener);
					imageView_weibo_share.setOnClickListener(clickListener);
					imageView_weixin_share.setOnClickListener(clickListener);
					imageView_pengyou_share.setOnClickListener(clickListener);
					popupWindow = new PopupWindow(view,
							ViewGroup.LayoutParams.MATCH_PARENT,
							ViewGroup.LayoutParams.WRAP_CONTENT);
					// Setting a background drawable together with focusable lets the popup close
					// on touches outside it.
					popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
					popupWindow.setFocusable(true);
				}
				// A second tap on the same button closes the popup instead of showing it again.
				if (popupWindow.isShowing()) {
					popupWindow.dismiss();
				} else {
					popupWindow.showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
				}
				break;
			case R.id.imageView_titletop:
				popupWindow.dismiss();
				break;
			case R.id.imageView_weixin_share:
				// Each share button maps to one target code; share() compares against these same
				// constants.
				share(MSG_WEIXIN);
				break;
			case R.id.imageView_weibo_share:
				share(MSG_WEIBO);
				break;
			case R.id.imageView_pengyou_share:
				share(MSG_WEIXINFRIENDS);
				break;
			}
		}
	};

	private void play() {
		// In offline mode no request is made and only a toast is shown.
		if (CrazyPosterApplication.getInstance().getCurrentGamestate() == Enums.GameState.offline) {
			ToastHelper.showToast("当前为离线模式！", Toast.LENGTH_SHORT);
		} else {
			new Thread(new Runnable() {
				public void run() {
					Message msg = new Message();
					try {
						List<Attachment> attachments = RemoteCaller
								.GetAttachmentWithType(news.getNewsId(),
										Enums.AttachmentType.video.getValue());
						// Only the first video attachment is used. If there is none, or the call
						// throws, msg.obj stays null, the message is still sent, and the handler
						// shows the "no video link" toast.
						if (attachments != null && attachments.size() >= 1) {
							msg.obj = attachments.get(0).getUrl();
						}
					} catch (XmcException e) {
						e.printStackTrace();
					}
					msg.what = MSG_GETADV;
					handler.sendMessage(msg);
				}
			}).start();
		}
	}

	private void getBitmap() {
		new Thread(new Runnable() {
			public void run() {
				Message msg = new Message();
				try {
					List<Attachment> attachments = RemoteCaller
							.getAttachment(news.getNewsId());
					// Every attachment URL is appended in order; the url field ends up holding the
					// last one.
					if (attachments != null && attachments.size() >= 1) {
						for (int i = 0; i < attachments.size(); i++) {
							url = attachments.get(i).getUrl();
							list.add(url);
						}
						msg.obj = list;
					}
				} catch (XmcException e) {
					e.printStackTrace();
				}
				// Sent even after a failure; a null obj makes the handler skip building the strip.
				msg.what = MSG_GETADVS;
				handler.sendMessage(msg);
			}
		}).start();
	}

	private void getText() {
		new Thread(new Runnable() {
			// The Message is created once with the runnable and is sent at most once, from run.
			Message msg = new Message();

			@Override
			public void run() {
				String url = Configuration.getBaseUrl()
						+ "cgidictionary!getConf.action?keyString=gameAwardInfo";
				// Fetches the configuration value for the key gameAwardInfo; the handler shows it
				// in the announcement text.
				String result = HttpUtil.queryStringForGet(url);
				if (result != null && result.length() >= 7) {
					// Drops the first 3 and last 4 characters of the response. A response shorter
					// than 7 characters is skipped.
					msg.obj = result.substring(3, result.length() - 4);
					msg.what = MSG_GET_CONTENT;
					handler.sendMessage(msg);
				}
			}
		}).start();
	}

	private void setContent() {
		details_progressBar.setVisibility(View.VISIBLE);
		ViewGroup.LayoutParams params = MediaHelper
				.getLayoutParams(details_pic_imageview);
		String url = Configuration.getDefaultServer()
				+ news.getMiddleLogo();
		// The URL tag lets the callback confirm that the view still expects this image before
		// setting it.
		details_pic_imageview.setTag(url);
		details_pic_imageview.setDrawingCacheEnabled(true);
		if (imageDownloader != null) {
			cache_bitmap = imageDownloader.imageDownload(url,
					".BaseDatas/", new ImageDownloader.ImageCallback() {
						@Override
						public void imageLoaded(Bitmap imageBitmap,
								String imageUrl) {
							// findViewWithTag returns the view itself when its own tag equals
							// imageUrl. Resetting the tag to "" afterwards stops a later callback
							// for the same URL from matching again.
							ImageView imageViewByTag = (ImageView) details_pic_imageview
									.findViewWithTag(imageUrl);
							if (imageViewByTag != null) {
								imageViewByTag.setImageBitmap(imageBitmap);
								imageViewByTag.setTag("");
							}
						}
					});
			details_pic_imageview.setImageBitmap(cache_bitmap);
		}
		// The image keeps a 480 by 246 ratio at full window width. For example, a width of 1080
		// gives 246 / 480 * 1080 = 553.5, which the int cast truncates to 553.
		int[] size = { 480, 246 };
		DeviceInfoHelper device = new DeviceInfoHelper();
		params.width = device.getWindowWidth();
		params.height = (int) ((float) size[1] / size[0] * params.width);
		details_pic_imageview.setLayoutParams(params);
		details_progressBar.setVisibility(View.INVISIBLE);
		String[] date = TimeFormatHelper.DateFromString(news
				.getReleaseTime());
		// The text fields are set only when the release date splits into at least three parts.
		// date[0] and date[1] are shown as month and day.
		if (date != null && date.length >= 3) {
			String ss = date[0] + "月" + date[1] + "日";
			// The rank_dates string is formatted with the month-day text and the running time in
			// minutes.
			textView_details_datas.setText(String.format(
					getString(R.string.rank_dates), ss,
					String.valueOf(news.getMinutes())));
			textView_types.setText(news.getType() + "-");
			textView_details_directname.setText(news.getDirector());
			textView_detail_starts.setText(news.getLeadingRole());
			textView_details_duration.setText(String
					.valueOf(news.getMinutes() + "分钟"));
			textView_detail_areas.setText(news.getArea());
			textView_move_review.setText(news.getSummary());
		}
	}

	private void setContents() {
		// Requires listView, which setupViews has already created.
		progressBar_details1.setVisibility(View.VISIBLE);
		listView.setVisibility(View.INVISIBLE);
		new Thread(new Runnable() {
			public void run() {
				Pager page = new Pager(1000, 1);
				try {
					TopsResult tops = RemoteCaller.GetScores(-1,
							news.getNewsId(), -1, page);
					if (tops != null) {
						List<Tops> topslist = tops.getTopssList();
						Logger.d("tops.size=" + topslist.size());
						CrazyPosterApplication.getInstance();
						// A user id of -1 skips the search for the user's own entry.
						int userId = CrazyPosterApplication.currentUser.getUserId();
						if (userId != -1) {
							boolean hasUser = false;
							// Stops at the first entry with the current user's id and relabels it
							// "我" so the list shows the user's own row.
							for (int i = 0; i < topslist.size(); i++) {
								if (userId == topslist.get(i).getUserId()) {
									hasUser = true;
									Tops top = topslist.get(i);
									top.setName("我");
									topslist.set(i, top);
									break;
								}
							}
							if (!hasUser) {
								// Otherwise their own score is fetched by user id and news id,
								// marked with id -100 and appended at the end.
								Tops top = RemoteCaller.GetScore(userId,
										news.getNewsId());
								if (top != null) {
									top.setId(-100);
									top.setName("我");
									topslist.add(top);
								}
							}
						}
						// Posted on the main thread, which hides the progress bar and feeds the
						// list to the adapter.
						Message msg = new Message();
						msg.what = MSG_LIST_UPDATE;
						msg.obj = topslist;
						handler.sendMessage(msg);
					} else {
						Logger.d("tops=null");
						Message msg = new Message();
						msg.what = MSG_LIST_UPDATE;
						msg.obj = null;
						handler.sendMessage(msg);
					}
				} catch (XmcException e) {
					Logger.d("tops获取异常");
					e.printStackTrace();
					// On failure the handler shows the list again with whatever data it already
					// had, plus a retry toast.
					handler.sendEmptyMessage(MSG_LIST_ERROR);
				}
			}
		}).start();
	}

	private void getContent() {
		// Offline, the content is rendered again directly, without any network call or movie
		// score.
		if (CrazyPosterApplication.getInstance().getCurrentGamestate() == Enums.GameState.offline) {
			setContent();
		} else {
			new Thread(new Runnable() {
				public void run() {
					if (news != null) {
						try {
							// The game url is only looked up when it is not set yet. The first
							// "url" attachment is written to both this news reference and the
							// application's current news.
							if (news.getGameUrl() == null) {
								List<Attachment> atts = RemoteCaller
										.GetAttachmentWithType(news.getNewsId(),
												"url");
								if (atts != null && atts.size() > 0) {
									String game_url = atts.get(0).getUrl();
									news.setGameUrl(game_url);
									CrazyPosterApplication.currentNews
											.setGameUrl(game_url);
								}
							}
							// The score goes out as MSG_GETCONTENT, and the handler responds by
							// calling setContent again.
							NewsScore scores = RemoteCaller.GetMovieScore(news
									.getNewsId());
							Message msg = new Message();
							msg.what = MSG_GETCONTENT;
							msg.obj = scores;
							handler.sendMessage(msg);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}).start();
		}
	}

	private void share(int msg) {
		// With the network disabled, only a toast is shown and nothing is shared.
		if (CrazyPosterApplication.getNetStatus() == Enums.NetStatus.Disable) {
			ToastHelper.showToast("网络不可用", Toast.LENGTH_SHORT);
		} else {
			String text = news.getSummary();
			// Overwrites the shared url field with the redirect link for this news id; it is the
			// link sent to every target.
			url = Configuration.getBaseUrl()
					+ "cgicontent!showRedirect.action?newsId="
					+ news.getNewsId();
			String downPath = StandardizationDataHelper
					.GetBaseDataFileStorePath();
			// The small logo is read from local storage. BitmapFactory.decodeFile returns null
			// when the file cannot be decoded, and that null is passed to the share call.
			Bitmap bitmap = BitmapFactory.decodeFile(downPath
					+ "/"
					+ Format.replaceBlank(Format.getFileName(news
							.getSmallLogo())));
			String ss = null;
			String[] date = TimeFormatHelper.DateFromString(news.getReleaseTime());
			if (date != null && date.length >= 3) {
				ss = date[0] + "月" + date[1] + "日";
			}
			// MSG_WEIXIN shares with SHARETOHAOYOU and MSG_WEIXINFRIENDS with SHARETOFRIENDS; both
			// use the title, release date and summary. Weibo gets a fixed title instead.
			if (MSG_WEIXIN == msg) {
				Weixin weixin = new Weixin(this);
				weixin.shareToFriends(news.getTitle() + "-"
						+ ss + "全国公映", text, bitmap,
						url, Enums.ShareType.Webpage, Weixin.SHARETOHAOYOU);
			} else if (MSG_WEIXINFRIENDS == msg) {
				Weixin weixin = new Weixin(this);
				weixin.shareToFriends(news.getTitle() + "-"
						+ ss + "全国公映", text, bitmap,
						url, Enums.ShareType.Webpage,
						Weixin.SHARETOFRIENDS);
			} else if (MSG_WEIBO == msg) {
				Weibo weibo = new Weibo(this);
				weibo.shareToFriends("疯狂电影",text, bitmap,url);

			}
		}
	}

	/**
	 * Receives every worker result on the main thread and routes it by msg.what; the ranking
	 * update is checked first, in its own if, before the chain for the other codes.
	 */
	class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			try {
				if (msg.what == MSG_LIST_UPDATE) {
					progressBar_details1.setVisibility(View.GONE);
					// A null ranking hides the list and uses the announcement text view for the
					// placeholder message.
					if (msg.obj == null) {
						listView.setVisibility(View.GONE);
						textView_detail_announcentext.setText("暂无人游戏，赶紧玩儿吧！");
					} else {
						listView.setVisibility(View.VISIBLE);
						adapter.setTops((List<Tops>) msg.obj);
						adapter.notifyDataSetChanged();
					}

				}
				if (msg.what == MSG_GETCONTENT) {
					setContent();
				}else if (msg.what == MSG_GETADVS) {
					if (msg.obj != null) {
						mAdapter = new HorizontalScrollViewAdapter(DetailsActivity2.this,
								(List<String>) msg.obj,
								mHorizontalScrollView);
						mHorizontalScrollView.initDatas(mAdapter);
						mAdapter.notifyDataSetChanged();
					}
				}else if (msg.what == MSG_GET_CONTENT) {
					// Shows the trimmed announcement from getText.
					if (msg.obj != null) {
							textView_detail_announcentext.setText(msg.obj.toString());
					}
				} else if (msg.what == MSG_GETADV) {
					if (msg.obj != null) {
						// The attachment path is relative, so the default server is prefixed
						// before the URL is handed to VideoPlayer under URL_CONTENT.
						String url = Configuration
								.getDefaultServer()
								+ msg.obj;
						if (url.toLowerCase().endsWith(".mp4")
								|| url.toLowerCase().endsWith(".3gp")
								|| url.toLowerCase().endsWith(".mov")
								|| !url.toLowerCase().endsWith(".wmv")) {
						}
						Intent intent = new Intent(DetailsActivity2.this,
								VideoPlayer.class);
						intent.putExtra("URL_CONTENT", url);
						startActivity(intent);
					} else {
						ToastHelper.showToast("无法获取视频链接", Toast.LENGTH_SHORT);
					}
				} else if (msg.what == HANDLER_SCORE) {

				} else if (msg.what == MSG_LIST_ERROR) {
					// Clears the loading state so the list view is shown again even though the
					// load failed.
					progressBar_details1.setVisibility(View.GONE);
					listView.setVisibility(View.VISIBLE);
					ToastHelper.showToast("未获取到排名，请稍候重试", Toast.LENGTH_SHORT);
				}
			} catch (Exception e) {
				// Any exception thrown while updating views is caught and printed, so one bad
				// message does not end the handler.
				e.printStackTrace();
			}
		}
	}
}
