/*
 * Shows the current user's ranking list. onCreate takes the user from the application, creates the
 * handler, binds the views and starts a single background request for the rankings, whose result
 * MyHandler receives on the main thread. The thread posts MSG_LIST_UPDATE carrying the list, or
 * null when the result or its list is missing or empty, and posts MSG_LIST_ERROR when the call
 * throws. While loading, the progress bar shows and the list is invisible; either message swaps
 * them back.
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
import com.rensanex.cpp.cp.ap.adapter.MyRankAdapter;
import com.rensanex.cpp.cp.ap.ap.CrazyPosterApplication;
import com.rensanex.cpp.cp.ap.domain.News;
import com.rensanex.cpp.cp.ap.domain.Pager;
import com.rensanex.cpp.cp.ap.domain.Tops;
import com.rensanex.cpp.cp.ap.domain.TopsResult;
import com.rensanex.cpp.cp.ap.domain.User;
import com.rensanex.cpp.cp.ap.domain.XmcException;
import com.rensanex.cpp.cp.ap.http.RemoteCaller;
import com.rensanex.cpp.cp.ap.utils.Logger;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

/**
 * Feature : 会员排名
 */

public class MyRankActivity extends BaseActivity {

    /**
     * Message codes sent from the loading thread to MyHandler.
     */
    private final int MSG_LIST_UPDATE = 1;
    private final int MSG_LIST_ERROR = 2;
    private final int DIRECT_LEFT = 6;
    private final int DIRECT_RIGHT = 7;

    private ListView ranklistview;
    private MyHandler handler;
    /**
     * Its user id keys the ranking request, and it is read on the worker thread.
     */
    User user;
    News news;

    private ProgressBar integration_progressBar;

    private MyRankAdapter rankAdapter;
    private TextView integration_none_textview;
    private TextView integration_explain_textview;

    private float touchDownX;
    private float touchUpX;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myrank);
        news = CrazyPosterApplication.currentNews;
        user = CrazyPosterApplication.currentUser;
        // Must exist before updateListView starts the thread that posts to it; creating it on the
        // main thread makes handleMessage run there.
        handler = new MyHandler();
        setupViews();
        updateListView();
        setBack();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("Myrank");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("Myrank");
        MobclickAgent.onResume(this);
    }

    private void setupViews() {
        this.setTitle("我的排名");

        //进入时的等待进度条
        integration_progressBar = (ProgressBar) findViewById(R.id.myrank_progressBar);
        //排名列表
        ranklistview = (ListView) findViewById(R.id.myrank_body_listView);
        // Starts with no data until MSG_LIST_UPDATE sets it.
        rankAdapter = new MyRankAdapter(this, null);
        ranklistview.setAdapter(rankAdapter);
        //none 文本框
        integration_none_textview = (TextView) findViewById(R.id.marank_none_textview);
        //说明部分
        integration_explain_textview = (TextView) findViewById(R.id.myrank_explain_textView);
    }

    private void updateListView() {
        integration_progressBar.setVisibility(View.VISIBLE);
        ranklistview.setVisibility(View.INVISIBLE);
        //获取数据
        new Thread(new Runnable() {
            @Override
            public void run() {
                // A single fixed page is requested; this screen has no load-more.
                Pager page = new Pager(100, 1);
                try {
                    TopsResult tops = RemoteCaller.GetScoresByUser(user.getUserId(), -1, -1, page);
                    if (tops != null) {
                        List<Tops> topslist = tops.getTopssList();
                        Message msg = new Message();
                        msg.what = MSG_LIST_UPDATE;
                        // A missing list and an empty list both become null, so the handler has a
                        // single empty case.
                        if (topslist == null || topslist.size() == 0) {
                            msg.obj = null;
                        } else {
                            msg.obj = topslist;
                        }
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

    class MyHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            try {
                switch (msg.what) {
                    case MSG_LIST_UPDATE:
                        //适配器 设置
                        if (msg.obj == null) {
                            // The explain text is hidden in both branches; only the none text
                            // depends on whether any rankings came back.
                            integration_none_textview.setVisibility(View.VISIBLE);
                            integration_explain_textview.setVisibility(View.GONE);
                        } else {
                            integration_none_textview.setVisibility(View.GONE);
                            integration_explain_textview.setVisibility(View.GONE);
                        }
                        // In the empty case this passes null to the adapter.
                        rankAdapter.setTops((List<Tops>) msg.obj);
                        //刷新适配器
                        rankAdapter.notifyDataSetChanged();
                        // INVISIBLE hides the bar but keeps its layout space.
                        integration_progressBar.setVisibility(View.INVISIBLE);
                        ranklistview.setVisibility(View.VISIBLE);
                        break;
                    case MSG_LIST_ERROR:
                        // On error the adapter keeps the data it already held; on this screen's
                        // only load, that is the null it was built with.
                        Toast.makeText(MyRankActivity.this, "未获取到排名，请稍候重试", Toast.LENGTH_SHORT).show();
                        integration_progressBar.setVisibility(View.INVISIBLE);
                        ranklistview.setVisibility(View.VISIBLE);
                        break;

                }
            } catch (Exception e) {
                // Any exception inside a case is printed and stops the remaining view updates for
                // that message.
                e.printStackTrace();
            }
        }
    }
}
