/*
 * Shows yesterday's award winners for the news item held in CrazyPosterApplication.currentNews.
 * updataListView shows a spinner and fetches the list on a worker thread into the tops field, then
 * posts MSG_LIST_UPDATE or -1 to MyHandler, which on the main thread creates or refreshes the
 * adapter and switches between the list, the "no data" text and the spinner. The fetch starts from
 * onCreate, onResume and onRestart, so each return to the screen reloads the list.
 */
package com.rensanex.cpp.cp.ap.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.rensanex.cpp.cp.ap.R;
import com.rensanex.cpp.cp.ap.adapter.YesterDayWinnersAdapter;
import com.rensanex.cpp.cp.ap.ap.CrazyPosterApplication;
import com.rensanex.cpp.cp.ap.domain.Award;
import com.rensanex.cpp.cp.ap.domain.News;
import com.rensanex.cpp.cp.ap.domain.Pager;
import com.rensanex.cpp.cp.ap.domain.Tops;
import com.rensanex.cpp.cp.ap.domain.User;
import com.rensanex.cpp.cp.ap.domain.XmcException;
import com.rensanex.cpp.cp.ap.http.RemoteCaller;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class YesterDayWinnersActivity extends BaseActivity {

	private User user;
	private News news;
	/**
	 * Written by the worker thread and read by MyHandler after the message arrives.
	 */
	private List<Tops> tops;
	private List<Award> awards;

	private ListView listView;
	private YesterDayWinnersAdapter adapter;

	private ProgressBar yestady_progressBar;
	private TextView textView_yestayTextView;
	private MyHandler handler;
	/**
	 * Captured once in onCreate, so later reloads keep using the same session id.
	 */
	private String sessionId;

	private final int MSG_LIST_UPDATE = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_tadywinners);

		handler = new MyHandler();

		setBack();
		setTitle("昨日获奖名单");

		user = CrazyPosterApplication.currentUser;
		// currentNews must be set before this screen opens: getNewsId is called on the worker
		// thread, where only XmcException is caught.
		news = CrazyPosterApplication.currentNews;
		sessionId = CrazyPosterApplication.getInstance().getSessionId();

		// Views must be looked up before updataListView, which changes their visibility at once.
		setupViews();

		updataListView();

	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("Tadywinners");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		updataListView();
		MobclickAgent.onPageStart("Tadywinners");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		updataListView();

	}

	private void setupViews() {
		yestady_progressBar = (ProgressBar) findViewById(R.id.yestady_progressBar);
		textView_yestayTextView = (TextView) findViewById(R.id.textView_nodata);
		listView = (ListView) findViewById(R.id.tadywinner_listView);

	}

	private void updataListView() {

		yestady_progressBar.setVisibility(View.VISIBLE);
		textView_yestayTextView.setVisibility(View.INVISIBLE);

		new Thread(new Runnable() {

			@Override
			public void run() {
				// A page size of 1000 on page 1 fetches the whole list in one request.
				Pager page = new Pager(1000, 1);
				Message msg = new Message();

				try {
					tops = RemoteCaller.getAwardListYesterday(sessionId, news.getNewsId(), page);

					if (tops != null && tops.size() > 0) {

						msg.what = MSG_LIST_UPDATE;

					} else {
						msg.what = -1;
						msg.obj = "没有数据";
					}
				} catch (XmcException e) {
					// This path sets no text, so the handler shows an empty toast.
					msg.what = -1;
					e.printStackTrace();
				}
				handler.sendMessage(msg);
			}
		}).start();

	}

	class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			try {
				if (msg.what == MSG_LIST_UPDATE) {
					if (tops != null && tops.size() > 0) {
						// The adapter is built once and reused later through setTops, so the
						// ListView keeps the same adapter across reloads.
						if (adapter == null) {// 首次
							adapter = new YesterDayWinnersAdapter(YesterDayWinnersActivity.this, tops);
							listView.setAdapter(adapter);
							adapter.notifyDataSetChanged();
						} else {
							adapter.setTops(tops);
							adapter.notifyDataSetChanged();
						}
						textView_yestayTextView.setVisibility(View.GONE);
						listView.setVisibility(View.VISIBLE);
					} else {
						listView.setVisibility(View.GONE);
						textView_yestayTextView.setVisibility(View.VISIBLE);

					}
					// Runs after every update with the current adapter.
					new AsyncAwardTop(YesterDayWinnersActivity.this, adapter).execute();

					// The list is made visible here even after the empty branch above.
					yestady_progressBar.setVisibility(View.INVISIBLE);
					listView.setVisibility(View.VISIBLE);

				} else if (msg.what == -1) {
					Toast.makeText(YesterDayWinnersActivity.this, msg.obj == null ? "" : msg.obj.toString(), Toast.LENGTH_SHORT).show();
					yestady_progressBar.setVisibility(View.INVISIBLE);
					textView_yestayTextView.setVisibility(View.VISIBLE);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

}
