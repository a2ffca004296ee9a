/*
 * Shows one movie item taken from CrazyPosterApplication.currentNews: its poster, facts,
 * attachment pictures, a score ranking, a video play action, a game entry and sharing to Weixin
 * and Weibo. onCreate reads the "main" intent extra to pick a mode, binds the views, then starts
 * worker threads that call RemoteCaller or HttpUtil. The workers post their results as Message
 * objects to MyHandler, which updates the views on the thread that created it. The ranking list
 * uses DetailsAdapter or GongAdapter depending on the mode, and the fetch method must match the
 * adapter that was installed. The news, handler and view fields are shared by onCreate, the click
 * listener, the workers and the handler, so the views must be bound before any worker result is
 * handled.
 */
package com.rensanex.cpp.cp.ap.ui;

import android.content.Context;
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.rensanex.cpp.cp.ap.R;
import com.rensanex.cpp.cp.ap.adapter.DetailsAdapter;
import com.rensanex.cpp.cp.ap.adapter.GongAdapter;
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
import com.rensanex.cpp.cp.ap.view.MyGridView;
import com.rensanex.cpp.cp.ap.view.MyHorizontalScrollView;
import com.rensanex.cpp.cp.ap.view.MyListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DetailsActivity extends BaseActivity {
	private static final int HANDLER_SCORE = 400;
	/**
	 * What setAdapter is given: ADAPTER_DETAILS selects DetailsAdapter and ADAPTER_GONG selects
	 * GongAdapter.
	 */
	private static final int ADAPTER_DETAILS = 100;
	private static final int ADAPTER_GONG = 101;
	private ScrollView scrollView;
	private MyListView listView;
	private MyGridView gridView;
	Boolean isFirstIn;
	private View view;
	private Button details_play_button;
	private TextView textView_explan_detail;
	private TextView textView_detail_areas;// 国别
	private TextView textView_details_datas;// 上映时间
	private TextView textView_types; // 类型
	private TextView textView_detail_starts;// 主演部分
	private TextView textView_details_directname;// 导演部分
	private TextView textView_details_duration;// 影片时长
	private ImageView imageView_details_buy;
	private ImageView img;
	private ImageView details_pic_imageview;// 想显示的图片
	private ImageView imageView_titletop, imageView_weibo_share,
			imageView_weixin_share, imageView_pengyou_share;// 分享部分
	private ImageView imageView_pic_play; // 播放
	private ImageView imageView_transla;// 加载引导图
	private TextView textView_move_review;// 影片评论
	private TextView textView_details_tadyrank;// 今日名次
	private TextView textView_details_tadywinners;// 今日获奖名人
	private News news; // 影片信息对象
	private User user;
	NewsScore rank;
	private PopupWindow popupWindow;
	private ImageView imageView_my_return;// 分享弹窗按钮
	private RelativeLayout relativelayout_details_tadywinners;// 今日获奖立即揭晓
	private ProgressBar progressBar_details1, details_progressBar;// 进度条
	MyHorizontalScrollView mHorizontalScrollView;
	private DetailsAdapter adapter;
	private GongAdapter gongAdapter;
	private ImageDownloader imageDownloader;
	private ArrayList<String> list;
	private Bitmap cache_bitmap;
	private String url;
	private LayoutInflater mInflater;
	private TextView textView_detail_announcentext;
	/**
	 * Message codes that workers send to MyHandler are MSG_GETCONTENT, MSG_GETADV, MSG_GETADVS,
	 * MSG_LIST_UPDATE, MSG_LIST_UPDATES, MSG_GET_CONTENT and MSG_LIST_ERROR; their values must
	 * stay distinct, since handleMessage tells them apart only by msg.what.
	 */
	private final int MSG_GETCONTENT = 1;
	private final int MSG_GETADV = 4;
	private final int MSG_GETADVS = 10;
	/**
	 * MSG_WEIBO, MSG_WEIXIN and MSG_WEIXINFRIENDS are only passed to share and are never sent to
	 * the handler, so MSG_WEIBO sharing the value 1 with MSG_GETCONTENT does not collide.
	 */
	private final int MSG_WEIBO = 1;
	private final int MSG_WEIXIN = 2;
	private final int MSG_WEIXINFRIENDS = 3;
	private final int MSG_LIST_UPDATE = 5;
	private final int MSG_LIST_UPDATES = 7;
	private final int MSG_GET_CONTENT = 8;
	private final int MSG_LIST_ERROR = 9;
	private float scores;
	/**
	 * One listener serves the screen's buttons and the share popup's icons, dispatching on view
	 * id; the popup icons register it when the popup is first built.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.imageView_pic_play:
				play();
				break;
			case R.id.details_play_button:
				String strStatus = PreferencesKeeper
						.getString(DetailsActivity.this,
								Enums.PreferenceKeys.User_status.toString(),
								null);
				// A stored user status of "cancelled" sends the user to login and closes this
				// screen; any other value, including no stored value, opens the web view.
				if ("cancelled".equals(strStatus)) {
					Intent mIntent = new Intent(DetailsActivity.this,
							LoginActivity.class);
					startActivity(mIntent);
					finish();
				} else {
					Intent mIntent = new Intent(DetailsActivity.this,
							WebViewActivity.class);
					startActivity(mIntent);
				}
				break;
			case R.id.imageView_details_buy:
				// The news id travels as "newsId", so the channel option screen knows which movie
				// is meant.
				intent = new Intent(DetailsActivity.this, com.rensanex.cpp.cp.ap.seatonline.ChannelOptionActivity.class);
				intent.putExtra("newsId", news.getNewsId());
				startActivity(intent);
				break;
			case R.id.textView_details_tadywinners:
				intent = new Intent(DetailsActivity.this,
						YesterDayWinnersActivity.class);
				startActivity(intent);
				break;
			case R.id.imageView_my_return:
				// The popup is inflated once, on the first tap, and then reused; each later tap
				// toggles between showing it at the bottom centre and dismissing it.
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
							LinearLayout.LayoutParams.MATCH_PARENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);
					// The transparent background together with setFocusable lets the popup take
					// touch and key events while only its own layout is visible.
					popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
					popupWindow.setFocusable(true);
				}
				if (popupWindow.isShowing()) {
					popupWindow.dismiss();
				} else {
					popupWindow.showAtLocation(v, Gravity.BOTTOM
							| Gravity.CENTER_HORIZONTAL, 0, 0);
				}
				break;
			case R.id.imageView_titletop:
				// This id belongs to a view inside the popup, so it can only be clicked after the
				// popup has been built.
				popupWindow.dismiss();
				break;
			case R.id.imageView_weixin_share:
				share(MSG_WEIXIN);
				break;
			case R.id.imageView_weibo_share:
				share(MSG_WEIBO);
				break;
			case R.id.imageView_pengyou_share:
				share(MSG_WEIXINFRIENDS);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * In every mode setupViews runs first, because it binds the views that setContent, the fetch
	 * methods and setAdapter use. "gridView" uses GongAdapter with setContens and hides the buy
	 * button, the winners link and the announcement; "ranklistview2", "title" and "game" use
	 * DetailsAdapter and hide the buy button; "ranklistview" keeps the buy button. Any other value
	 * binds no views, but the analytics event still fires.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_details_chen);
		setBack();
		list = new ArrayList<String>();
		mInflater = LayoutInflater.from(this);
		imageDownloader = new ImageDownloader();
		handler = new MyHandler();
		news = CrazyPosterApplication.currentNews; // 获取每个影片的新闻source
		user = CrazyPosterApplication.currentUser;
		imageView_transla = (ImageView) findViewById(R.id.imageView_transla);
		// The guide image shows only on the first visit; the flag is written false with commit
		// right away, so every later visit hides it.
		SharedPreferences pref = getSharedPreferences("DetailsActivity", MODE_PRIVATE);
		isFirstIn = pref.getBoolean("isFirstIn", true);
		if (isFirstIn) {
			imageView_transla.setVisibility(View.VISIBLE);
			pref.edit().putBoolean("isFirstIn", false).commit();
		} else {
			imageView_transla.setVisibility(View.GONE);
		}
		intent = getIntent();
		String msg = intent.getStringExtra("main");
		if ("gridView".equals(msg)) {
			setTitle(news.getTitle());
			setupViews();
			setContent();
			getContent();
			setContens();
			// Worker results are queued and handled only after onCreate returns, so the adapter
			// exists before any list message arrives. setContens pairs with gongAdapter, while
			// setContents pairs with adapter.
			setAdapter(ADAPTER_GONG);
			imageView_details_buy.setVisibility(View.GONE);
			textView_details_tadywinners.setVisibility(View.INVISIBLE);
			textView_detail_announcentext = (TextView) findViewById(R.id.textView_detail_announcentext);
			textView_detail_announcentext.setVisibility(View.GONE);
		} else if ("ranklistview2".equals(msg)) {
			setTitle(news.getTitle());
			setupViews();
			// Only the DetailsAdapter modes fetch the award text, since the gridView mode hides
			// the announcement view that this text fills.
			getText();
			setContent();
			getContent();
			setContents();
			setAdapter(ADAPTER_DETAILS);
			imageView_details_buy.setVisibility(View.GONE);
		} else if ("ranklistview".equals(msg)) {
			setTitle(news.getTitle());
			setupViews();
			getText();
			setContent();
			getContent();
			setContents();
			setAdapter(ADAPTER_DETAILS);
		} else if ("title".equals(msg)) {
			setTitle(news.getTitle());
			setupViews();
			getText();
			setContent();
			getContent();
			setContents();
			setAdapter(ADAPTER_DETAILS);
			imageView_details_buy.setVisibility(View.GONE);
		} else if ("game".equals(msg)) {
			setTitle(news.getTitle());
			setupViews();
			getText();
			setContent();
			getContent();
			setContents();
			setAdapter(ADAPTER_DETAILS);
			imageView_details_buy.setVisibility(View.GONE);
		}
		// The analytics event "eventMovies" carries the title, and onEvent adds the fixed number
		// 147 to the same map.
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("crazyName", news.getTitle());
		onEvent(DetailsActivity.this, "eventMovies", map, 147);
	}

	/**
	 * The key crazyNmae is added to the caller's own map, so the map passed in is changed before
	 * it goes to MobclickAgent.onEvent.
	 */
	public static void onEvent(Context context, String id,
			HashMap<String, String> map, int crazyNmae) {
		map.put("crazyNmae", String.valueOf(crazyNmae));
		MobclickAgent.onEvent(context, id, map);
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
		// The page started here is "Details" plus the title, while onPause ends the page named
		// "Details" alone.
		MobclickAgent.onPageStart("Details" + news.getTitle()); // 统计页面
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// The ranking of this screen's mode is refetched on return, so scores made elsewhere appear.
		if (adapter != null) setContents();
		if (gongAdapter != null) setContens();
	}

	// 控件绑定初始化
	private void setupViews() {
		// ScrollView滚到顶部
		scrollView = (ScrollView) findViewById(R.id.details_content_scrollview);
		// The scroll is posted to the view's queue, so it runs after onCreate has finished and the
		// content has been laid out.
		scrollView.post(new Runnable() {
			@Override
			public void run() {
				((ScrollView) findViewById(R.id.details_content_scrollview))
						.scrollTo(0, 0);
			}
		});
		listView = (MyListView) findViewById(R.id.details_listview);
		textView_explan_detail = (TextView) findViewById(R.id.textView_explan_detail);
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
		imageView_details_buy = (ImageView) findViewById(R.id.imageView_details_buy);
		// getBitmap starts its worker before mHorizontalScrollView is bound below; this is
		// harmless, because its message is handled only after onCreate returns.
		getBitmap(); // 获取影片图片
		mHorizontalScrollView = (MyHorizontalScrollView) findViewById(R.id.details_horizontalview);
		// 影片图片的点击事件
		mHorizontalScrollView
				.setOnItemClickListener(new MyHorizontalScrollView.OnItemClickListener() {

					// Opens the picture viewer with from=1, the news id and the tapped position
					// under the key "post".
					@Override
					public void onClick(View view, int pos) {
						intent = new Intent(DetailsActivity.this,
								BitMapActivity.class);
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
		imageView_details_buy.setOnClickListener(clickListener);
	}

	/**
	 * Created in onCreate on the UI thread, so every handled message runs there and may touch
	 * views; the workers only build and send messages.
	 */
	MyHandler handler;

	/**
	 * Applies worker results to the views by msg.what. Any exception in a branch is caught and
	 * printed, so a failed update leaves the views as they were.
	 */
	class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			try {
				// A null obj means the ranking call returned nothing; the list is hidden and an
				// empty-ranking notice goes into the announcement text. This branch does not touch
				// adapter, so setContens can send its null case here too.
				if (msg.what == MSG_LIST_UPDATE) {
					progressBar_details1.setVisibility(View.GONE);
					if (msg.obj == null) {
						listView.setVisibility(View.GONE);
						textView_detail_announcentext.setText("暂无人游戏，赶紧玩儿吧！");
					} else {
						listView.setVisibility(View.VISIBLE);
						adapter.setTops((List<Tops>) msg.obj);
						adapter.notifyDataSetChanged();
					}
				}
				// The score in msg.obj is not read; the message only makes setContent redraw the
				// poster and text fields.
				if (msg.what == MSG_GETCONTENT) {
					setContent();
				} else if (msg.what == MSG_GETADVS) {
					// A null list, meaning no attachments or a failed call, leaves the picture
					// strip empty; otherwise a new adapter is built for each message.
					if (msg.obj != null) {
						mAdapter = new HorizontalScrollViewAdapter(
								DetailsActivity.this,
								(List) msg.obj,
								mHorizontalScrollView);
						mHorizontalScrollView.initDatas(mAdapter);
						mAdapter.notifyDataSetChanged();
					}
				} else if (msg.what == MSG_GET_CONTENT) {
					if (msg.obj != null) {
						textView_detail_announcentext.setText(msg.obj
								.toString());
					}
				} else if (msg.what == MSG_LIST_UPDATES) {
					if (msg.obj != null) {
						progressBar_details1.setVisibility(View.GONE);
						listView.setVisibility(View.VISIBLE);
						gongAdapter.setTops((List<Tops>) msg.obj);
						gongAdapter.notifyDataSetChanged();
					}
				} else if (msg.what == MSG_GETADV) {
					if (msg.obj != null) {
						// The attachment URL is appended to the default server string with no
						// separator added, and the result is passed to VideoPlayer as URL_CONTENT.
						String speedUrl = Configuration.getDefaultServer()
								+ msg.obj;
						if (speedUrl.toLowerCase().endsWith(".mp4")
								|| speedUrl.toLowerCase().endsWith(".3gp")
								|| speedUrl.toLowerCase().endsWith(".mov")
								|| !speedUrl.toLowerCase().endsWith(".wmv")) {
						}
						Intent mIntent = new Intent(DetailsActivity.this,
								VideoPlayer.class);
						mIntent.putExtra("URL_CONTENT", speedUrl);
						startActivity(mIntent);
					} else {
						// A null obj means there is no video attachment or the call failed, so the
						// user sees a toast that the link could not be fetched.
						ToastHelper.showToast("无法获取视频链接", Toast.LENGTH_SHORT);
					}
				} else if (msg.what == MSG_LIST_ERROR) {
					// On a ranking error the progress bar is hidden and the list is shown again
					// with its earlier rows, plus a toast asking the user to retry.
					progressBar_details1.setVisibility(View.GONE);
					listView.setVisibility(View.VISIBLE);
					ToastHelper.showToast("未获取到排名，请稍候重试", Toast.LENGTH_SHORT);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Collects every attachment URL for the news on a worker and posts them as MSG_GETADVS. URLs
	 * are appended to the list field and url ends up holding the last one; with no attachments or
	 * an XmcException the message still goes out with a null obj, which the handler skips.
	 */
	private void getBitmap() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg = new Message();
				try {
					List<Attachment> attachments = RemoteCaller.getAttachment(news
							.getNewsId());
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
				msg.what = MSG_GETADVS;
				handler.sendMessage(msg);
			}
		}).start();

	}

	/**
	 * Offline mode only shows a toast. Otherwise a worker asks for video-type attachments and
	 * posts the first one's URL, or null, as MSG_GETADV.
	 */
	private void play() {
		if (CrazyPosterApplication.getInstance().getCurrentGamestate() == Enums.GameState.offline) {
			ToastHelper.showToast("当前为离线模式！", Toast.LENGTH_SHORT);
		} else {
			new Thread(new Runnable() {
				public void run() {
					Message msg = new Message();
					try {
						List<Attachment> att = RemoteCaller
								.GetAttachmentWithType(news.getNewsId(),
										Enums.AttachmentType.video.getValue());
						if (att != null && att.size() >= 1) {
							msg.obj = att.get(0).getUrl();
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

	HorizontalScrollViewAdapter mAdapter;

	/**
	 * Fetches the "gameAwardInfo" configuration string over HTTP. A null or too-short reply sends
	 * nothing, so the announcement keeps its earlier text. The Message is a field of the runnable
	 * and is sent at most once.
	 */
	private void getText() {
		new Thread(new Runnable() {
			Message msg = new Message();
			String text = null;

			@Override
			public void run() {
				String url = Configuration.getBaseUrl()
						+ "cgidictionary!getConf.action?keyString=gameAwardInfo";
				String result = HttpUtil.queryStringForGet(url);
				if (result != null && result.length() >= 7) {
					// Keeps the response minus its first 3 and last 4 characters; a reply shorter
					// than 7 characters is skipped. A 10-character reply leaves 3 characters.
					text = result.substring(3, result.length() - 4);
					msg.obj = text;
					msg.what = MSG_GET_CONTENT;
					handler.sendMessage(msg);
				}
			}
		}).start();
	}

	/**
	 * Fills the poster and the movie facts from news. It runs from onCreate, from the
	 * MSG_GETCONTENT branch and from getContent when offline, so it must stay safe to repeat.
	 */
	private void setContent() {
		details_progressBar.setVisibility(View.VISIBLE);
		ViewGroup.LayoutParams params = MediaHelper
				.getLayoutParams(details_pic_imageview);
		// The view is tagged with the URL so the callback can find it: findViewWithTag on the view
		// itself matches only while the tag still equals that URL, and the tag is cleared once the
		// picture is set.
		String url = Configuration.DEFAULT_CDN + news.getMiddleLogo();
		details_pic_imageview.setTag(url);
		if (imageDownloader != null) {
			// 异步加载图片
			Bitmap cache_bitmap = imageDownloader.imageDownload(url,
					".BaseDatas/",
					new ImageDownloader.ImageCallback() {
						@Override
						public void imageLoaded(Bitmap imageBitmap,
								String imageUrl) {
							ImageView imageViewByTag = (ImageView) details_pic_imageview
									.findViewWithTag(imageUrl);
							if (imageViewByTag != null) {
								imageViewByTag.setImageBitmap(imageBitmap);
								imageViewByTag.setTag("");
							}
						}
					});
			// The returned bitmap, possibly null, is shown now; the callback sets the picture if
			// it arrives later.
			details_pic_imageview.setImageBitmap(cache_bitmap);
			int[] size = { 480, 246 };
			DeviceInfoHelper device = new DeviceInfoHelper();
			params.width = device.getWindowWidth();
			// The height keeps the 480:246 ratio against the window width; for a 720-pixel window
			// that gives 246 / 480 * 720 = 369 pixels.
			params.height = (int) ((float) (size[1]) / (size[0]) * params.width);
			details_pic_imageview.setLayoutParams(params);

		}
		// The bar is hidden as soon as the download has been started, not when the picture
		// arrives.
		details_progressBar.setVisibility(View.INVISIBLE);
		String[] date = TimeFormatHelper.DateFromString(news.getReleaseTime());
		// The date line is set only when the release time splits into at least three parts; the
		// first two go before the 月 and 日 markers, and rank_dates receives that text, the minutes
		// and "0".
		if (date != null && date.length >= 3) {
			String ss = date[0] + "月" + date[1] + "日";
			textView_details_datas.setText(String.format(
					getString(R.string.rank_dates), ss,
					String.valueOf(news.getMinutes()), "0"));
		}
		textView_types.setText(news.getType() + "-");
		textView_details_directname.setText(news.getDirector());
		textView_detail_starts.setText(news.getLeadingRole());
		// The 分钟 suffix is concatenated before valueOf, so 95 minutes prints as 95分钟.
		textView_details_duration.setText(String.valueOf(news.getMinutes()
				+ "分钟"));
		textView_detail_areas.setText(news.getArea());
		textView_move_review.setText(news.getSummary());
	}

	/**
	 * Installs an empty adapter of the chosen kind, whose rows arrive later through setTops in the
	 * handler. Each visit creates only one of adapter or gongAdapter, and onRestart uses that to
	 * pick the matching refetch; any other tag does nothing.
	 */
	private void setAdapter(int tag) {
		if (tag == ADAPTER_DETAILS) {
			// A transparent cache colour hint lets the list background show while scrolling. The
			// list height is then fixed to its children, because the list sits inside a
			// ScrollView.
			listView.setCacheColorHint(Color.TRANSPARENT);
			adapter = new DetailsAdapter(this, null);
			listView.setAdapter(adapter);
			Utility.setListViewHeightBaseOnChildren(listView);
		} else if (tag == ADAPTER_GONG) {
			listView.setCacheColorHint(Color.TRANSPARENT);
			gongAdapter = new GongAdapter(this, null);
			listView.setAdapter(gongAdapter);
			Utility.setListViewHeightBaseOnChildren(listView);
		}
	}

	// 从服务器获取排行榜
	private void setContens() {
		progressBar_details1.setVisibility(View.VISIBLE);
		listView.setVisibility(View.INVISIBLE);
		new Thread(new Runnable() {
			public void run() {
				Pager page = new Pager(10000, 1);
				try {
					TopsResult tops = RemoteCaller.GetScores(-1,
							news.getNewsId(), -1, page);
					if (tops != null) {
						List<Tops> topslist = tops.getTopssList();
						Logger.d("tops.size=" + topslist.size());
						// 设置自己的名次和姓名
						int userId = CrazyPosterApplication.currentUser
								.getUserId();
						// A user id of -1 skips the marking. Otherwise the user's row is renamed
						// 我; if the user is missing, their own score is fetched and appended with
						// id -100, so 3 rows of other players become 4 rows with the user last.
						if (userId != -1) {
							boolean has = false;
							for (int i = 0; i < topslist.size(); i++) {
								if (userId == topslist.get(i).getUserId()) {
									has = true;
									topslist.get(i).setName("我");
									break;
								}
							}
							if (!has) {
								Tops top = RemoteCaller.GetScore(userId, news
										.getNewsId());
								if (top != null) {
									top.setId(-100);
									top.setName("我");
									topslist.add(top);
								}
							}
						}
						Message msg = new Message();
						msg.what = MSG_LIST_UPDATES;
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
					handler.sendEmptyMessage(MSG_LIST_ERROR);
				}
			}
		}).start();
	}

	// 从服务器获取排行榜
	private void setContents() {
		progressBar_details1.setVisibility(View.VISIBLE);
		listView.setVisibility(View.INVISIBLE);
		new Thread(new Runnable() {
			public void run() {
				Pager page = new Pager(10000, 1);
				try {
					TopsResult tops = RemoteCaller.GetScores(-1,
							news.getNewsId(), -1, page);
					if (tops != null) {
						List<Tops> topslist = tops.getTopssList();
						Logger.d("tops.size=" + topslist.size());
						// 设置自己的名次和姓名
						int userId = CrazyPosterApplication.currentUser
								.getUserId();
						if (userId != -1) {
							boolean has = false;
							for (int i = 0; i < topslist.size(); i++) {
								if (userId == topslist.get(i).getUserId()) {
									has = true;
									topslist.get(i).setName("我");
									break;
								}
							}
							if (!has) {
								Tops top = RemoteCaller.GetScore(userId, news
										.getNewsId());
								if (top != null) {
									top.setId(-100);
									top.setName("我");
									topslist.add(top);
								}
							}
						}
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
					handler.sendEmptyMessage(MSG_LIST_ERROR);
				}
			}
		}).start();
	}

	// 获取游戏地址和影片评分
	private void getContent() {
		if (CrazyPosterApplication.getInstance().getCurrentGamestate() == Enums.GameState.offline) {
			setContent();
		} else {
			new Thread(new Runnable() {
				@Override
				public void run() {
					if (news != null) {
						try {
							if (news.getGameUrl() == null) {
								List<Attachment> atts = RemoteCaller
										.GetAttachmentWithType(
												news.getNewsId(),
												"url");
								if (atts != null && atts.size() > 0) {
									String game_url = atts.get(0).getUrl();
									news.setGameUrl(game_url);
									CrazyPosterApplication.currentNews
											.setGameUrl(game_url);
								}
							}
							NewsScore scores = RemoteCaller
									.GetMovieScore(news.getNewsId());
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

	/**
	 * msg selects the target from MSG_WEIXIN, MSG_WEIXINFRIENDS or MSG_WEIBO, and any other value
	 * shares nothing; with the network disabled only a toast appears.
	 */
	private void share(int msg) {
		if (CrazyPosterApplication.getNetStatus() == Enums.NetStatus.Disable) {
			ToastHelper.showToast("网络不可用", Toast.LENGTH_SHORT);
		} else {
			String text = news.getSummary();
			// The url field, which getBitmap also writes, is replaced with the redirect page for
			// this news id; all three targets link to that page.
			url = Configuration.getBaseUrl()
					+ "cgicontent!showRedirect.action?newsId="
					+ news.getNewsId();
			String downPath = StandardizationDataHelper
					.GetBaseDataFileStorePath();
			// The thumbnail is read from the local data store under the small logo's file name
			// with blanks removed; if that file is missing, decodeFile yields null and the share
			// goes ahead with it.
			Bitmap bitmap = BitmapFactory.decodeFile(downPath
					+ "/"
					+ Format.replaceBlank(Format.getFileName(news
							.getSmallLogo())));
			String ss = null;
			String[] date = TimeFormatHelper.DateFromString(news.getReleaseTime());
			if (date != null && date.length >= 3) {
				ss = date[0] + "月" + date[1] + "日";
			}
			Weixin wx = null;
			if (MSG_WEIXIN == msg) {
				wx = new Weixin(this);
				// Both Weixin choices send the same title-date text and differ only in the target
				// constant, while Weibo uses a fixed title.
				wx.shareToFriends(news.getTitle() + "-" + ss + "全国公映", text,
						bitmap, url, Enums.ShareType.Webpage,
						Weixin.SHARETOHAOYOU);
			} else if (MSG_WEIXINFRIENDS == msg) {
				wx = new Weixin(this);
				wx.shareToFriends(news.getTitle() + "-" + ss + "全国公映", text,
						bitmap, url, Enums.ShareType.Webpage,
						Weixin.SHARETOFRIENDS);
				// 分享到微博
			} else if (MSG_WEIBO == msg) {
				Weibo weibo = new Weibo(this);
				weibo.shareToFriends("疯狂电影", text, bitmap, url);
			}
		}
	}

}
