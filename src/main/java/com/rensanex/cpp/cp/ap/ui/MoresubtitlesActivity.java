/*
 * Shows a horizontal strip of categories and a list of dialogue entries, and hands the chosen
 * entry's title back to the calling screen. onCreate starts two background fetches: the category
 * list read under key "subtitle", and the entries for the fixed keyword "动漫". Each worker thread
 * posts a Message to MyHandler, which tells the two replies apart by what (UPDATE_LIST or
 * HANDLER_OK) and builds the matching adapter on the main thread. Tapping a category fetches
 * entries again, using that category's name as the keyword. Tapping an entry finishes the screen
 * with RESULT_OK_REFRESH.
 */
package com.rensanex.cpp.cp.ap.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.rensanex.cpp.cp.ap.R;
import com.rensanex.cpp.cp.ap.adapter.HorizintalListViewAdapter;
import com.rensanex.cpp.cp.ap.adapter.MoresubtitlesAdapter;
import com.rensanex.cpp.cp.ap.domain.News;
import com.rensanex.cpp.cp.ap.domain.Pager;
import com.rensanex.cpp.cp.ap.domain.XmcException;
import com.rensanex.cpp.cp.ap.http.RemoteCaller;
import com.rensanex.cpp.cp.ap.presell.Subtitle;
import com.rensanex.cpp.cp.ap.view.HorizontalListView;

import java.util.ArrayList;
import java.util.List;

public class MoresubtitlesActivity extends BaseActivity {
	/**
	 * Message code for the category reply; it must differ from HANDLER_OK so that MyHandler can
	 * route the two fetches.
	 */
	private final int UPDATE_LIST = 1;
	private HorizontalListView horizontalListView;
	private HorizintalListViewAdapter horizintalListViewAdapter;
	MyHandler handler;
	private static final int HANDLER_OK = 2;
	private ListView listView;
	private MoresubtitlesAdapter adapter;
	public static final int RESULT_OK_REFRESH = 3;
	private Pager pager;
	/**
	 * Nothing in this class changes this value, so every entry fetch asks for page 1.
	 */
	private int currentPage = 1;
	private List<News> newsList = new ArrayList<News>();

	/**
	 * Written by the worker thread and by MyHandler; categoryClickListener reads it by tapped
	 * position.
	 */
	private List<Subtitle> subtitle;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_moresubtitles);
		handler = new MyHandler();
		setTitle("对白");
		setBack();
		initView();
		updateListView();
		updateListView("动漫");
	}

	private void initView() {
		horizontalListView = (HorizontalListView) findViewById(R.id.horuzontallistview);
		listView = (ListView) findViewById(R.id.moresubtit_listview);

	}
	private void updateListView(final String keyString) {
		// 分页查询显示新闻列表
		pager = new Pager(60, currentPage);
		new Thread(new Runnable() {
			// A fresh Message per fetch. If the call throws or returns an empty list, what stays 0
			// and obj stays null, so MyHandler matches no branch and the shown list is left
			// unchanged.
			Message msg = new Message();

			@Override
			public void run() {
				try {
					List<News> list = RemoteCaller.getDialogList(pager, keyString);
					if (list != null && list.size() > 0) {
						msg.obj = list;
						msg.what = HANDLER_OK;
					}
				} catch (XmcException e) {
					e.printStackTrace();
				}
				handler.sendMessage(msg);
			}
		}).start();
	}
	private void updateListView() {
		new Thread(new Runnable() {
			Message msg = new Message();

			@Override
			public void run() {
				try {
					// Stored straight into the field from this worker thread, as well as being
					// sent in the message.
					subtitle = RemoteCaller.getListByParKey("subtitle");
					if (subtitle != null && subtitle.size() > 0) {
						msg.obj = subtitle;
						msg.what = UPDATE_LIST;
					}
				} catch (XmcException e) {
					e.printStackTrace();
				}
				handler.sendMessage(msg);
			}
		}).start();
	}
	/**
	 * Created in onCreate with no Looper argument, so it binds to the main thread and may touch
	 * views.
	 */
	class MyHandler extends Handler {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == UPDATE_LIST) {
				if (msg.obj != null) {
					subtitle = (List<Subtitle>)msg.obj;
					horizintalListViewAdapter = new HorizintalListViewAdapter(MoresubtitlesActivity.this, subtitle);
					horizontalListView.setAdapter(horizintalListViewAdapter);
					horizontalListView.setOnItemClickListener(categoryClickListener);

				}
			}else if (msg.what == HANDLER_OK) {
				if (msg.obj != null) {
					// Replaces the list that lineClickListener indexes, so positions always refer
					// to the adapter just set.
					newsList =  (List<News>)msg.obj;
					//将新闻列表显示到View中
					adapter = new MoresubtitlesAdapter(MoresubtitlesActivity.this, newsList,false);
					listView.setAdapter(adapter);
					listView.setCacheColorHint(Color.TRANSPARENT);
					listView.setOnItemClickListener(lineClickListener);
				}
			}
		}
	}
	private AdapterView.OnItemClickListener categoryClickListener=new AdapterView.OnItemClickListener(){

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			// Position indexes the same list that was given to the category adapter.
			updateListView(subtitle.get(position).getName());
		}

    };
    private AdapterView.OnItemClickListener lineClickListener=new AdapterView.OnItemClickListener(){

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			Intent intent = new Intent(MoresubtitlesActivity.this, TranslateActivity.class);
			// The Intent is not started; it only carries the entry's title, under key "position",
			// back to the caller through setResult.
			intent.putExtra("position", newsList.get(position).getTitle());
			setResult(RESULT_OK_REFRESH,intent);
			finish();
		}

    };

}
