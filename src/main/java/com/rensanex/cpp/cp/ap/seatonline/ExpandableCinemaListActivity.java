/*
 * Shows the cinemas of the current city for seat booking, optionally limited to one film. onCreate
 * sets up the screen only when the intent's "title" extra is "title" or "title2". initViews then
 * starts getData, which on a worker thread resolves the film number from the news id, fetches
 * cinemas from the provider chosen by CrazyPosterApplication.seatonline_type and groups them by
 * area name into dataMap. The handler, on the UI thread, builds the expandable area list, the flat
 * list and the area popup from that map. Picking a cinema stores its number and name on the
 * application and opens ShowTimeActivity. Picking a new city through AreaChooseActivity reloads
 * the list.
 */
package com.rensanex.cpp.cp.ap.seatonline;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rensanex.cpp.cp.ap.R;
import com.rensanex.cpp.cp.ap.ap.CrazyPosterApplication;
import com.rensanex.cpp.cp.ap.domain.Enums;
import com.rensanex.cpp.cp.ap.domain.News;
import com.rensanex.cpp.cp.ap.http.MoponCaller;
import com.rensanex.cpp.cp.ap.http.RemoteCaller;
import com.rensanex.cpp.cp.ap.http.TicketAPI;
import com.rensanex.cpp.cp.ap.ui.BaseActivity;
import com.rensanex.cpp.cp.ap.utils.PreferencesKeeper;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * Holds view references and loaded data shared between UI callbacks and the loading thread; data,
 * dataMap, filmNo and newsName are written by the worker in getData and read once handler receives
 * its message.
 */
public class ExpandableCinemaListActivity extends BaseActivity {

	private ProgressDialog progressDialog;
	/**
	 * Codes carried in Message.what from the loading thread to handler: success, empty result, or
	 * a thrown exception whose message travels in Message.obj.
	 */
	private final static int HANDLER_ERROR = 0;
	private final static int HANDLER_GETDATA_SUCCESS = 1;
	private final static int HANDLER_EXCEPTION = -1;
	private ImageView imageView_m_close;
	private News news;
	TextView imageView_title_area;
	ImageView imageView_title_mclose;
	ImageView imageView_top;
    /**
     * Cinemas from the last provider call, before grouping by area.
     */
    List<Cinema> data = null;
	// 主页list
	HashMap<String, List<Cinema>> dataMap = null;
	/**
	 * Area-grouped list shown by tab1; nlv is the flat list shown by tab2.
	 */
	PinnedHeaderExpListView elv;
	ListView nlv;
	ExpandableCinemaListAdapter mAdapter;
	CinemaAdapter nAdapter;

	TextView textView_fian_name;

	TextView tab1;
	TextView tab2;
	LinearLayout tab3;
	TextView tab3_text;
	ImageView tab3_image;

	/**
	 * fucengLayout is the popup opened by tab3; fc_keysLayout holds the rows built by initFuCeng,
	 * and fc_tab1 and fc_tab2 switch between area keys and feature keys.
	 */
	LinearLayout fucengLayout;
	LinearLayout fc_keysLayout;
	TextView fc_tab1;
	TextView fc_tab2;

	// 主页list
	List<Cinema> nearList = null;
	
	/**
	 * -1 means no film was passed, so getData skips the film lookup.
	 */
	private int newsId = -1;
	private String newsName = null;
	/**
	 * Film number resolved from newsId; sent with the cinema query and to ShowTimeActivity, and
	 * null when no film applies.
	 */
	String filmNo = null;
	private CrazyPosterApplication application;
	/**
	 * Marks results coming back from AreaChooseActivity in onActivityResult.
	 */
	private static final int INTENT_RequestCode = 101;
	
	private RelativeLayout include_cinemachoo_base;
	ImageView ImageView_left;
	
	TextView textView_centerHorizontal;//替换导航栏电影标题
	
	RelativeLayout relativeLayout_title;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cinemachooselist);

		// The runtime request is not awaited; onCreate goes straight on to set up and load the
		// list.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {// 离我最近：定位权限
			requestPermissions(new String[] { android.Manifest.permission.ACCESS_COARSE_LOCATION }, 0);
		}
		
		application = CrazyPosterApplication.getInstance();
		// Without a newsId extra the -1 default makes getData skip the film lookup.
		newsId = getIntent().getIntExtra("newsId", -1);
		String title = getIntent().getStringExtra("title");
		// Only these two title values set up the screen; any other value or a missing extra leaves
		// just the inflated layout and starts no load. The "title" variant also hides the shared
		// base header, shows the left image, hides the centred title and makes the title bar close
		// the screen.
		if("title".equals(title)){
			initWidget();
			setNavigation(3);
			// newsName is still null here, so the film-name label starts empty until a load
			// resolves it.
			setupViews(newsName);
			initViews();
			
			View view = findViewById(R.id.include_cinemachoo_base);
			view.setVisibility(View.GONE);
			
			ImageView_left = (ImageView)findViewById(R.id.ImageView_left);
			ImageView_left.setVisibility(View.VISIBLE);
			
			textView_centerHorizontal = (TextView)findViewById(R.id.textView_cenhor);
			textView_centerHorizontal.setVisibility(View.GONE);
			
			relativeLayout_title = (RelativeLayout)findViewById(R.id.relatvelayout_cinema_title);
			//点击直接关闭返回上一页
			relativeLayout_title.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					finish();
				}
			});
		}else if("title2".equals(title)){
			initWidget();
			setNavigation(3);
			setupViews(newsName);
			initViews();
		}
		
	}

	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("Cinemachooselist");
		MobclickAgent.onPause(this);
	}

	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("Cinemachooselist");
		MobclickAgent.onResume(this);
	}

	/**
	 * 绑定控件
	 */
	private void setupViews(String newsName) {
		// top
		String cityName = "";
		String cityId = "";
		
		// Reads the saved city name and id for the active provider. If either is empty, both are
		// reset to that provider's defaults from string resources and saved, and the assignments
		// inside the call arguments update the locals too. For example, an empty saved Mopon name
		// writes the default name and the default Mopon city number even when a number was saved.
		// With any other provider type both stay empty.
		if(CrazyPosterApplication.seatonline_type==Enums.SeatOnLineType.Mopon){
			cityName = PreferencesKeeper.getString(this, Enums.PreferenceKeys.MoponCityName.toString(), "");
			cityId = PreferencesKeeper.getString(this, Enums.PreferenceKeys.MoponCityNo.toString(), "");
			if (StringUtils.isEmpty(cityName) || StringUtils.isEmpty(cityId)){
				PreferencesKeeper.writePreference(this, Enums.PreferenceKeys.MoponCityName.toString(),
						Enums.PreferenceType.String, cityName = getResources().getString(R.string.seat_cityName));
				PreferencesKeeper.writePreference(this, Enums.PreferenceKeys.MoponCityNo.toString(),
						Enums.PreferenceType.String, cityId = getResources().getString(R.string.seat_moponCityNo));
			}
		}

		else if(CrazyPosterApplication.seatonline_type==Enums.SeatOnLineType.KouTicket){
			cityName = PreferencesKeeper.getString(this, Enums.PreferenceKeys.KouCityName.toString(), "");
			cityId = PreferencesKeeper.getString(this, Enums.PreferenceKeys.KouCityNo.toString(), "");
			if (StringUtils.isEmpty(cityName) || StringUtils.isEmpty(cityId)){
				PreferencesKeeper.writePreference(this, Enums.PreferenceKeys.KouCityName.toString(),
						Enums.PreferenceType.String, cityName = getResources().getString(R.string.seat_cityName));
				PreferencesKeeper.writePreference(this, Enums.PreferenceKeys.KouCityNo.toString(),
						Enums.PreferenceType.String, cityId = getResources().getString(R.string.seat_KouCityNo));
			}
		}
       
		// getData and onActivityResult read these statics, so they must be set before initViews
		// starts the first load.
		CrazyPosterApplication.cityId = cityId;
		CrazyPosterApplication.cityName = cityName;

		textView_top = (TextView) findViewById(R.id.textView_cin_are);
		textView_fian_name = (TextView) findViewById(R.id.textView_fian_name);
		
		textView_fian_name.setText(newsName == null ? "" : newsName);
		textView_top.setText(cityName);

		// The city label opens the chooser; onActivityResult reloads only on RESULT_OK.
		textView_top.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(ExpandableCinemaListActivity.this,
						AreaChooseActivity.class);
				startActivityForResult(intent, INTENT_RequestCode);
			}
		});
	}

	/**
	 * 绑定做了变动的控件
	 */
	private void initViews() {
		// Binds the tab bar, popup and both lists and wires their clicks, then starts the first
		// load last, because handler needs tab1, elv and nlv once data arrives.
		tab1 = (TextView) findViewById(R.id.cinemalist_tab1);
		tab2 = (TextView) findViewById(R.id.cinemalist_tab2);
		tab3 = (LinearLayout) findViewById(R.id.cinemalist_tab3);
		tab3_text = (TextView) findViewById(R.id.cinemalist_tab3_text);
		tab3_image = (ImageView) findViewById(R.id.cinemalist_tab3_image);
		fucengLayout = (LinearLayout) findViewById(R.id.cinemalist_fuceng);
		fc_keysLayout = (LinearLayout) findViewById(R.id.cinemalist_fc_keys);
		fc_tab1 = (TextView) findViewById(R.id.cinemalist_fc_sq);
		fc_tab2 = (TextView) findViewById(R.id.cinemalist_fc_lx);

		elv = (PinnedHeaderExpListView) findViewById(R.id.cinemalist_expandable_listview);
		
		// A child click stores the cinema's number and name on the application, then passes the
		// whole Cinema and filmNo to ShowTimeActivity; returning false leaves the click
		// unconsumed.
		elv.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
			
				application.CinemaNo = ((Cinema) mAdapter.getChild(groupPosition,
						childPosition)).getCinemaNo();
				application.cinemaName = ((Cinema) mAdapter.getChild(groupPosition,
						childPosition)).getCinemaName();
				Intent intent = new Intent(ExpandableCinemaListActivity.this,
						ShowTimeActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("cinema", (Cinema) mAdapter.getChild(groupPosition,
						childPosition));
				intent.putExtras(bundle);
				intent.putExtra("filmNo", filmNo);
				startActivity(intent);
				return false;
			}
		});

		nlv = (ListView) findViewById(R.id.cinemalist_near_listview);
		// Same hand-off as the grouped list, for the flat list.
		nlv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				application.CinemaNo = ((Cinema) nAdapter.getItem(position))
						.getCinemaNo();
				application.cinemaName = ((Cinema) nAdapter.getItem(position))
						.getCinemaName();
				Intent intent = new Intent(ExpandableCinemaListActivity.this,
						ShowTimeActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("cinema", (Cinema) nAdapter.getItem(position));
				intent.putExtras(bundle);
				intent.putExtra("filmNo", filmNo);
				startActivity(intent);
			}
		});

		// Shows the grouped list scrolled to the first group and closes the popup; clearing tab3's
		// tag resets its toggle, so the next tab3 click opens the popup again.
		tab1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				tab1.setBackgroundResource(R.drawable.layout_red_bottom_border);
				tab2.setBackgroundResource(0);
				tab3.setBackgroundResource(0);
				tab3.setTag(null);

				tab3_text.setTextColor(getResources().getColor(R.color.tab_gray));
				tab3_image
						.setImageResource(R.drawable.arrow_down_gray);

				fucengLayout.setVisibility(View.GONE);
				elv.setVisibility(View.VISIBLE);
				elv.setSelectedGroup(0);
				nlv.setVisibility(View.GONE);
			}
		});

		// Swaps to the flat list and closes the popup in the same way.
		tab2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				tab1.setBackgroundResource(0);
				tab2.setBackgroundResource(R.drawable.layout_red_bottom_border);
				tab3.setBackgroundResource(0);
				tab3.setTag(null);

				tab3_text.setTextColor(getResources().getColor(R.color.tab_gray));
				tab3_image
						.setImageResource(R.drawable.arrow_down_gray);

				fucengLayout.setVisibility(View.GONE);
				elv.setVisibility(View.GONE);
				nlv.setVisibility(View.VISIBLE);
			}
		});

		tab3.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				tab1.setBackgroundResource(0);
				tab2.setBackgroundResource(0);
				tab3.setBackgroundResource(R.drawable.layout_red_bottom_border);

				// The tag holds the popup state: null means closed, so this click opens the popup
				// and marks it, and the next click closes it and clears the mark.
				if (tab3.getTag() == null) {
					tab3.setTag("clicked");
					tab3_text.setTextColor(getResources().getColor(
							R.color.tab_orange));
					tab3_image
							.setImageResource(R.drawable.arrow_up_orange);

					fucengLayout.setVisibility(View.VISIBLE);
				} else {
					tab3.setTag(null);

					tab3_text.setTextColor(getResources().getColor(R.color.tab_gray));
					tab3_image
							.setImageResource(R.drawable.arrow_down_gray);

					fucengLayout.setVisibility(View.GONE);
				}
			}
		});

		// Each switch rebuilds the popup rows from scratch.
		fc_tab1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				initFuCeng(1);
			}
		});

		fc_tab2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				initFuCeng(2);
			}
		});
		
		getData(CrazyPosterApplication.cityId, newsId);
	}

	/**
	 * Rebuilds the popup rows for one key set: 1 lists the area names in dataMap, 2 lists three
	 * feature labels. keys is set only for 1 and 2, the only values the callers pass. Each row
	 * carries its index as a tag. A click shows the grouped list, scrolls to that group for area
	 * rows, and closes the popup. Feature rows only switch lists.
	 */
	private void initFuCeng(final int num) {
		// Old rows are cleared first so repeated calls do not stack duplicate rows.
		fc_keysLayout.removeAllViews();
		
		Object[] keys = null;
		if (num == 1) {
			fc_tab1.setBackgroundColor(getResources().getColor(R.color.white));
			fc_tab2.setBackgroundColor(getResources().getColor(
					R.color.transparent));
			// Tag i is later used as a group position, so this relies on the adapter ordering
			// groups the same way as dataMap.keySet(). Before any load has found cinemas there are none.
			keys = dataMap == null ? new Object[0] : dataMap.keySet().toArray();
		} else if (num == 2) {
			fc_tab1.setBackgroundColor(getResources().getColor(
					R.color.transparent));
			fc_tab2.setBackgroundColor(getResources().getColor(R.color.white));
			keys = new String[] {getResources().getString(R.string.seat_enable),
					getResources().getString(R.string.seat_imax),
					getResources().getString(R.string.seat_couple)
					};
		}

		for (int i = 0; i < keys.length; i++) {
			String key = (String) keys[i];
			TextView t = new TextView(this);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					 android.view.ViewGroup.LayoutParams.FILL_PARENT,  android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
			lp.setMargins(0, 6, 0, 0);
			t.setPadding(10, 10, 10, 10);
			t.setGravity(Gravity.CENTER_HORIZONTAL);
			t.setLayoutParams(lp);
			t.setText(key);
			t.setTag(i);
			t.setTextAppearance(this, R.style.MNBlackFont);

			t.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					elv.setVisibility(View.VISIBLE);
					nlv.setVisibility(View.GONE);
					
					if(num==1){
						// The tag comes back as an Integer and is turned into a group position
						// through its string form.
						elv.setSelectedGroup(Integer.valueOf(v.getTag().toString()));
					}
					fucengLayout.setVisibility(View.GONE);
				}
			});


			fc_keysLayout.addView(t);
		}

	}

	@Override
	protected void onStop() {
		super.onStop();

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a successful return from the city chooser reloads; the labels take the application
		// statics, and getData reads the new cityId.
		if(resultCode==RESULT_OK && requestCode==INTENT_RequestCode){
			textView_fian_name = (TextView) findViewById(R.id.textView_fian_name);
			textView_fian_name.setText(newsName == null ? "" : newsName);
			textView_top = (TextView) findViewById(R.id.textView_cin_are);
			textView_top.setText(CrazyPosterApplication.cityName);
			getData(CrazyPosterApplication.cityId, newsId);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Shows a blocking, non-cancelable progress dialog, then runs all network work on a new
	 * thread. Each outcome (success, empty result or exception) sends one message, and handler
	 * dismisses the dialog for any of them.
	 */
	private void getData(final String cityId, final int newsId) {
		progressDialog = ProgressDialog.show(this, "获取影院列表",
				"正在加载，请稍候...", true, false);
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message message = new Message();
				try {
					// The film lookup runs only when a news id was passed; when it returns null,
					// newsName is not set and the name label stays empty.
					if (newsId != -1) {
						filmNo = RemoteCaller.getPreticketByNewsId(newsId);
						if (filmNo != null) {
							application.FilmNo = filmNo;
							newsName = CrazyPosterApplication.currentNews.getTitle();
							application.filmName = newsName;
						}
					}
					// The provider type picks the source. KouTicket parses the city id as an
					// integer, so an empty or non-numeric id throws NumberFormatException and ends
					// in the exception path. With neither provider, data keeps its earlier value.
					if(CrazyPosterApplication.seatonline_type==Enums.SeatOnLineType.Mopon){
						data = MoponCaller.getCinemas(cityId,filmNo);
					}
					else if(CrazyPosterApplication.seatonline_type==Enums.SeatOnLineType.KouTicket){
						data = CrazyPosterApplication._api.getCinemas(TicketAPI.PLATFORM, Integer.valueOf(cityId),filmNo);
					}
					
					// Cinemas are grouped into a fresh HashMap keyed by area name, keeping fetch
					// order inside each group; for example, cinemas in areas A, B, A give A two
					// entries and B one. Group order follows HashMap iteration, not fetch order.
					// On a null or empty result dataMap is not replaced.
					if (data != null && data.size() > 0) {
						// group cinemas by area name
						dataMap = new HashMap<String, List<Cinema>>();
						for (Cinema c : data) {
							String key = c.getAreaName();

							if (dataMap.containsKey(key)) {
								dataMap.get(key).add(c);
							} else {
								List<Cinema> l = new ArrayList<Cinema>();
								l.add(c);
								dataMap.put(key, l);
							}
						}
						message.what = HANDLER_GETDATA_SUCCESS;
					} else {
						message.obj = "没有数据";
						message.what = HANDLER_ERROR;
					}
				} catch (Exception e) {
					// getMessage() can be null; handler then shows a generic text.
					message.what = HANDLER_EXCEPTION;
					message.obj = e.getMessage();
					e.printStackTrace();
				}

				// Sent from the worker; handler processes it on the main thread, which does every
				// view update.
				handler.sendMessage(message);
			}
		}).start();
	}

	/**
	 * Created in a field initializer, so it binds to the looper of the thread that constructs the
	 * activity, the main thread. It dismisses the dialog first for any message code.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			progressDialog.dismiss();
			if (msg.what == HANDLER_GETDATA_SUCCESS) {
				textView_fian_name = (TextView) findViewById(R.id.textView_fian_name);
				textView_top = (TextView) findViewById(R.id.textView_cin_are);
				textView_fian_name.setText(newsName == null ? "" : newsName);
				textView_top.setText(CrazyPosterApplication.cityName);
				
				// A successful load always opens on the grouped-list tab.
				tab1.setBackgroundResource(R.drawable.layout_red_bottom_border);
				tab2.setBackgroundResource(0);
				elv.setVisibility(View.VISIBLE);
				nlv.setVisibility(View.GONE);
				
				// A new adapter over the fresh dataMap replaces the old one and is also registered
				// as the list's scroll listener.
				mAdapter = new ExpandableCinemaListAdapter(ExpandableCinemaListActivity.this,
						dataMap);
				elv.setAdapter(mAdapter);
				elv.setGroupIndicator(null);
				View header = LayoutInflater.from(ExpandableCinemaListActivity.this).inflate(
						R.layout.header,
						(ViewGroup) findViewById(R.id.root), false);
				elv.setPinnedHeaderView(header);
				elv.setOnScrollListener(mAdapter);
				elv.setDividerHeight(0);
				// The count is read before any group is expanded, when the flat list holds only
				// group rows, so it serves as the group count. Expanding inside the loop does not
				// change a bound already read.
				int groupCount = elv.getCount();
				for (int i = 0; i < groupCount; i++) {
					elv.expandGroup(i);
				}

				// The flat list starts empty; AsyncTaskLoad is handed both adapters after both are
				// attached.
				nAdapter = new CinemaAdapter(ExpandableCinemaListActivity.this,
						new ArrayList<Cinema>());

				nlv.setAdapter(nAdapter);

				// 异步处理ListView数据加载
				new AsyncTaskLoad(ExpandableCinemaListActivity.this, mAdapter, nAdapter).execute();

				// The area popup is rebuilt from the new map, so its row indices match the groups
				// just loaded.
				initFuCeng(1);
			} else if (msg.what == HANDLER_ERROR) {
				// On an empty result an adapter over null replaces the list and the message is
				// toasted.
				mAdapter = new ExpandableCinemaListAdapter(ExpandableCinemaListActivity.this,
						null);
				elv.setAdapter(mAdapter);
				Toast.makeText(ExpandableCinemaListActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
			} else if (msg.what == HANDLER_EXCEPTION) {
				mAdapter = new ExpandableCinemaListAdapter(ExpandableCinemaListActivity.this,
						null);
				elv.setAdapter(mAdapter);
				Toast.makeText(ExpandableCinemaListActivity.this, msg.obj == null ? "未知错误" : msg.obj.toString(), Toast.LENGTH_SHORT).show();
			}
		}
	};

	@Override
	protected void back() {
		// With only one activity tracked by the application, going back offers the exit dialog;
		// otherwise the screen just finishes.
		if (CrazyPosterApplication.getInstance().getActivities().size() == 1) {
			showExitDialog();
		}else{
			finish();
		}
	}
	
}
