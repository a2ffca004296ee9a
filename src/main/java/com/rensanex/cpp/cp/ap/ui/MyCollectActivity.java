/*
 * Loads the user's collected news from the local database on a worker thread and shows it in a
 * list. The worker posts a Message to MyHandler on the main thread. On success the handler binds
 * newsList to the adapter; on failure it shows a toast.
 */
package com.rensanex.cpp.cp.ap.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ListView;
import android.widget.Toast;

import com.rensanex.cpp.cp.ap.R;
import com.rensanex.cpp.cp.ap.adapter.MoresubtitlesAdapter;
import com.rensanex.cpp.cp.ap.ap.CrazyPosterApplication;
import com.rensanex.cpp.cp.ap.dao.NewsDao;
import com.rensanex.cpp.cp.ap.domain.News;

import java.util.ArrayList;
import java.util.List;

public class MyCollectActivity extends BaseActivity {
	//定义请求返回的状态码
	private static final int HANDLER_EXCEPTION = -1;
	private static final int HANDLER_ERROR = 0;
	private static final int HANDLER_OK = 2;
	private List<News> newsList = new ArrayList<News>();
	MyHandler handler;
	private ListView listview;
	private MoresubtitlesAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mycollect);
		handler = new MyHandler();
		setTitle("收藏");
		setBack();
		initView();
		updateCollectList();
	}

	private void initView() {
		listview = (ListView) findViewById(R.id.mycollect_listview);
	}

	private void updateCollectList() {
		new Thread(new Runnable() {
			Message msg = new Message();

			@Override
			public void run() {
				try {
					// Uses the database handle shared through the application class.
					NewsDao newsdao = new NewsDao(MyCollectActivity.this, CrazyPosterApplication.db);
					// The result goes into the field, and the handler reads that field rather than
					// msg.obj.
					newsList = newsdao.getCollectNewsList(17, "collected");
					// If the DAO returns null, what stays 0, which equals HANDLER_ERROR. obj is
					// then null, so the toast shows the fallback text.
					if (newsList != null) {
						msg.what = HANDLER_OK;
					}
				} catch (Exception e) {
					msg.what = HANDLER_EXCEPTION;
					// getMessage() may be null; the handler then shows the fallback text as well.
					msg.obj = e.getMessage();
				}
				handler.sendMessage(msg);
			}
		}).start();
	}
	// 处理收藏列表加载结果
	class MyHandler extends Handler {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == HANDLER_OK) {
				adapter = new MoresubtitlesAdapter(MyCollectActivity.this, newsList, true);
				listview.setAdapter(adapter);
			} else if (msg.what == HANDLER_ERROR || msg.what == HANDLER_EXCEPTION) {
				Toast.makeText(MyCollectActivity.this, msg.obj == null ? "oops,something wrong!" : msg.obj.toString(), Toast.LENGTH_SHORT).show();
			}
		}
	}

}
