/*
 * Lets the user pick or type a caption line and hand it back to the calling screen. Lines come
 * from RemoteCaller.getDialogList in pages of 20 into a DynamicListView. The first load and
 * pull-to-refresh fetch page 1 and replace the list, while load-more fetches currentPage + 1 and
 * appends it. Worker threads report through MyHandler with HANDLER_OK, HANDLER_OK_MORE or
 * HANDLER_ERROR (the default what of 0). The handler keeps currentPage and the shared pager
 * matched to what is shown. Tapping a row copies its title into the text box, and the save title
 * returns that text as "editString" with RESULT_OK.
 */
package com.rensanex.cpp.cp.ap.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.rensanex.cpp.cp.ap.R;
import com.rensanex.cpp.cp.ap.adapter.TranslateAdapter;
import com.rensanex.cpp.cp.ap.domain.News;
import com.rensanex.cpp.cp.ap.domain.Pager;
import com.rensanex.cpp.cp.ap.domain.XmcException;
import com.rensanex.cpp.cp.ap.http.RemoteCaller;
import com.rensanex.cpp.cp.ap.view.DynamicListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 编辑神对白界面
 */
public class TranslateActivity extends BaseActivity implements
		DynamicListView.DynamicListViewListener {

	/**
	 * 自定义的listView
	 */
	private DynamicListView dialogList;

	/**
	 * 标题栏文字
	 */
	private TextView translate_tab1, translate_tab2;
	/**
	 * 标题栏文字
	 */
	private TextView translateFinishTextView;

	/**
	 * 自定义的listView的适配器
	 */
	private TranslateAdapter adapter;
	/**
	 * 输入栏的EditText
	 */
	private EditText translate_body_textview;
	/**
	 * 异步加载进度条
	 */
	private ProgressDialog mProgressDialog = null;
	/**
	 * 页面
	 */
	private Pager pager;
	/**
	 * 加载异常
	 */
	private static final int HANDLER_ERROR = 0;
	/**
	 * 加载成功
	 */
	private static final int HANDLER_OK = 1;
	/**
	 * 加载更多成功
	 */
	private static final int HANDLER_OK_MORE = 2;
	/**
	 * 加载异常
	 */
	private static final int HANDLER_EXCEPTION = -1;
	/**
	 * 当前页数
	 */
	private int currentPage = 1;
	/**
	 * 列表的集合
	 */
	private List<News> newsList = new ArrayList<News>();

	/**
	 * Request code for the 我的字幕 screen; onActivityResult matches on it to take the returned text.
	 */
	private final static int RESULT_OK_REFRESH = 3;

	/**
	 * 自定义Handler
	 */
	private MyHandler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_translate);
		handler = new MyHandler();
		
		init();
		
		setBack();
		setTitle("编辑神对白");
	}

	private void init() {

		// One Pager holds page size and the last page shown. Refresh fetches page 1 and load-more
		// the page after it.
		pager = new Pager(20, currentPage);

		translate_tab1 = (TextView) findViewById(R.id.translate_tab1);
		translate_tab2 = (TextView) findViewById(R.id.translate_tab2);
		translate_tab1.setOnClickListener(buttonClickListener);
		translate_tab2.setOnClickListener(buttonClickListener);

		translate_body_textview = (EditText) findViewById(R.id.translate_body_textview);
		// 点击保存返回录取的界面
		translateFinishTextView = (TextView) findViewById(R.id.translate_title);
		translateFinishTextView.setOnClickListener(buttonClickListener);

		dialogList = (DynamicListView) findViewById(R.id.translate_listview);

		// The first load starts before the refresh and more listeners are attached below.
		upDateListView(pager);

		dialogList.setOnItemClickListener(listener);
		dialogList.setDoMoreWhenBottom(false);

		dialogList.setOnRefreshListener(this);
		dialogList.setOnMoreListener(this);
	}

	/**
	 * 更新listView的内容
	 * 
	 * @param pager
	 */
	private void upDateListView(final Pager pager) {
		new Thread(new Runnable() {
			Message msg = new Message();

			@Override
			public void run() {
				try {
					// An XmcException or a null list leaves what at 0, which is HANDLER_ERROR.
					// That branch only finishes the refresh indicator.
					List<News> list = RemoteCaller.getDialogList(pager);
					if (list != null) {
						msg.what = HANDLER_OK;
						msg.obj = list;
					}
				} catch (XmcException e) {
					e.printStackTrace();
				}
				handler.sendMessage(msg);
			}
		}).start();

	}

	/**
	 * listView的点击事件
	 */
	private AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The clicked position is one more than the index in newsList: position 1 shows
			// newsList.get(0).
			translate_body_textview.setText(newsList.get(position - 1)
					.getTitle());

		}
	};

	/**
	 * 按钮的点击事件,包括保存、我的字幕、我的收藏
	 */
	private View.OnClickListener buttonClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			switch (v.getId()) {
			case R.id.translate_title:// 保存文字并返回上一界面
				Intent data = new Intent(TranslateActivity.this,
						BitMapActivity.class);
				// The text is returned as typed, untrimmed and possibly empty.
				String editString = translate_body_textview.getText()
						.toString();
				data.putExtra("editString", editString);
				setResult(Activity.RESULT_OK, data);
				finish();
				break;
			case R.id.translate_tab1:// 我的字幕
				intent = new Intent(TranslateActivity.this,
						MoresubtitlesActivity.class);
				startActivityForResult(intent, RESULT_OK_REFRESH);
				break;
			case R.id.translate_tab2:// 我的收藏
				intent = new Intent(TranslateActivity.this,
						MyCollectActivity.class);
				startActivity(intent);
				break;

			default:
				break;
			}
		}
	};

	class MyHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == HANDLER_OK) {
				if (msg.obj != null) {
					// The fetched list itself becomes newsList, so later pages are added to the
					// same list the new adapter reads.
					newsList = (List<News>) msg.obj;
					adapter = new TranslateAdapter(TranslateActivity.this,
							newsList);
					dialogList.setAdapter(adapter);
					dialogList.setCacheColorHint(Color.TRANSPARENT);
					// The list now holds page 1 (first load or refresh).
					currentPage = 1;
					pager.setCurrentPage(currentPage);
				}
				dialogList.doneRefresh();
			} else if (msg.what == HANDLER_OK_MORE) {
				// The Pager is advanced only when a load-more has brought a page. From page 1, the
				// next load-more requests page 2.
				if (msg.obj != null) {
					newsList.addAll((List<News>) msg.obj);
					currentPage = ++currentPage;
					pager.setCurrentPage(currentPage);
				}
				adapter.notifyDataSetChanged();
				dialogList.doneMore();
			} else if (msg.what == HANDLER_ERROR
					|| msg.what == HANDLER_EXCEPTION) {
				// A failed first load leaves no adapter.
				if (adapter != null) adapter.notifyDataSetChanged();
				dialogList.doneRefresh();
			} else if (msg.what == HANDLER_ERROR) {
				adapter.notifyDataSetChanged();
				dialogList.doneRefresh();
			}
		}

	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == RESULT_OK_REFRESH) {// 从我的字幕界面跳转回
			if (data != null) {
				// Any result code is accepted. The returned "position" extra holds the text, which
				// is trimmed before it replaces the box. No data clears the box.
				translate_body_textview.setText(data.getStringExtra("position")
						.trim());

			} else {
				translate_body_textview.setText("");
			}
		}
	}

	/*
	 * 自定义的ListView的接口，实现刷新和加载
	 */

	@Override
	public boolean onRefreshOrMore(DynamicListView dynamicListView,
			boolean isRefresh) {
		/* 刷新 */
		if (isRefresh) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					List<News> temp = null;
					try {
						// A new Pager(20, 1) is used, so the shared pager changes only when the
						// handler sees HANDLER_OK.
						temp = RemoteCaller.getDialogList(new Pager(20, 1));

					} catch (XmcException e) {
						e.printStackTrace();
					}
					Message message = new Message();
					// This code ends the refresh through doneRefresh. It is sent whether the fetch
					// succeeded or not; page 1 fetched again takes the place of the rows shown.
					message.what = HANDLER_ERROR;
					if (temp != null) {
						message.what = HANDLER_OK;
						message.obj = temp;
					}
					handler.sendMessage(message);
				}
			}).start();
			/* 加载 */
		} else {
			new Thread(new Runnable() {
				@Override
				public void run() {
					// what is set before the call, so a failed load still reaches the
					// HANDLER_OK_MORE branch with obj null. That branch keeps currentPage and only
					// ends the load-more indicator.
					Message message = new Message();
					message.what = HANDLER_OK_MORE;
					try {
						// The page after the last one shown; the handler adds its rows.
						message.obj = RemoteCaller.getDialogList(new Pager(20, currentPage + 1));
					} catch (XmcException e) {
						e.printStackTrace();
					}
					handler.sendMessage(message);
				}
			}).start();
		}

		return false;
	}
}
