/*
 * Shows the signed-in user's prizes and coin balance, and lets a prize be claimed. Each network
 * call runs on its own worker thread, stores its result in a field or a message, and posts a
 * message code to MyHandler, which makes all view changes on the main thread. A full load fetches
 * unreceived and in-engaged prizes at page size 60, then received prizes at page size 10, and the
 * handler merges them in that order into the adapter. When the received page comes back with
 * exactly 10 items, a "显示更多" footer is added; each click fetches the next received page and
 * appends it. A claim that returns an Award triggers a full reload and a fresh balance.
 */
package com.rensanex.cpp.cp.ap.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rensanex.cpp.cp.ap.R;
import com.rensanex.cpp.cp.ap.adapter.PrizeAdapter;
import com.rensanex.cpp.cp.ap.ap.CrazyPosterApplication;
import com.rensanex.cpp.cp.ap.domain.Award;
import com.rensanex.cpp.cp.ap.domain.AwardResult;
import com.rensanex.cpp.cp.ap.domain.Enums;
import com.rensanex.cpp.cp.ap.domain.News;
import com.rensanex.cpp.cp.ap.domain.Pager;
import com.rensanex.cpp.cp.ap.domain.UserInfo;
import com.rensanex.cpp.cp.ap.domain.XmcException;
import com.rensanex.cpp.cp.ap.http.RemoteCaller;
import com.rensanex.cpp.cp.ap.utils.Logger;
import com.rensanex.cpp.cp.ap.utils.ToastHelper;
import com.rensanex.cpp.cp.ap.utils.Utility;
import com.rensanex.cpp.cp.ap.view.MyListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * Feature : 我的奖品列表 页面
 */

public class MyPrizesListActivity extends BaseActivity implements PrizeAdapter.OnListItemClickListener, View.OnTouchListener {

    /**
     * Message codes passed from the worker threads to MyHandler; every code handled in
     * handleMessage, including GET_USERINFO (8), must stay distinct from the others.
     */
    private final int MSG_GETLIST = 1;
    private final int MSG_SIGNAWARD = 2;
    private final int MSG_NEWS = 3;
    private final int MSG_ADDLIST = 4;
    private final int MSG_FAILED = 5;
    private final int DIRECT_LEFT = 6;
    private final int DIRECT_RIGHT = 7;
    private final int GET_USERINFO = 8;
    /**
     * 背景部分
     */
    private RelativeLayout myprizeslist_allcontent_relativelayout;// 相对布局

    /**
     * 头部
     */
    private TextView textVIew_coin_priz;// 金额
    /**
     * 中部奖品内容
     */
    private MyListView myprizeslist_content_listview;//listview
    /**
     * Shown only when the merged list has items; the explain text takes its place when the list is
     * empty.
     */
    private RelativeLayout myprizeslist_tip_linearlayout;// 相对布局
    /**
     * The footer currently attached to the list, null until changeFooterView(true) first builds
     * one; it is kept so that the next call can remove it.
     */
    private LinearLayout loadingLayout;// 脚部部分
    private TextView myprizeslist_explain_textview;// 提示文字

    /**
     * Handler
     */
    private MyHandler handler;

    /**
     * result
     */
    private AwardResult resultInEngaged;
    /**
     * Latest result for each award status, written by worker threads and read by MyHandler when
     * the matching message arrives; getContent sets all three, while load-more replaces only
     * resultReceived with the newest page.
     */
    private AwardResult resultUnReceive;
    private AwardResult resultReceived;

    /**
     * Adapter
     */
    private PrizeAdapter adapter;
    private Award award;

    //等待进度条控件
    private ProgressBar myprizeslist_progressBar;

    private final int TIPS_ID1 = 49;
    private final int TIPS_ID2 = 50;

    /**
     * Source of the coin label; it starts as the app-wide currentUserInfo and is replaced each
     * time GET_USERINFO delivers a fresh one.
     */
    private UserInfo userInfo;

    private float touchDownX;
    private float touchUpX;

    /**
     * Footer layout params: the button fills its row, and the row wraps its content inside the
     * centred outer footer layout.
     */
    private ViewGroup.LayoutParams FFlayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    private ViewGroup.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myprizeslist);
        userInfo = CrazyPosterApplication.currentUserInfo;
        // Created on the main thread, so its messages run there; it must exist before setupViews,
        // because setupViews starts getContent, whose thread posts to it.
        handler = new MyHandler();
        setBack();
        setupViews();
        // Fetched apart from the prize lists, so the balance can arrive before or after them; in
        // either order the label ends up set from the newest userInfo held.
        getUserInfo();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("Myprizeslist");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("Myprizeslist");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Each return from the stopped state fetches all lists again and hides the list until they
        // arrive.
        updateListView();
    }

    private void setupViews() {
        this.setTitle("我的奖品");

        textVIew_coin_priz = (TextView) findViewById(R.id.textVIew_coin_priz);

        // 初始化控件
        myprizeslist_content_listview = (MyListView) findViewById(R.id.myprizeslist_content_listview);
        myprizeslist_explain_textview = (TextView) findViewById(R.id.myprizeslist_explain_textview);
        myprizeslist_tip_linearlayout = (RelativeLayout) findViewById(R.id.myprizeslist_tip_linearlayout);
        myprizeslist_progressBar = (ProgressBar) findViewById(R.id.myprizeslist_progressBar);

        // 触摸监听
        myprizeslist_allcontent_relativelayout = (RelativeLayout) findViewById(R.id.myprizeslist_allcontent_relativelayout);
        // onTouch returns false, so this listener never consumes touches on the background.
        myprizeslist_allcontent_relativelayout.setOnTouchListener(this);

        // adapter
        adapter = new PrizeAdapter(this, null);
        myprizeslist_content_listview.setAdapter(adapter);
        Utility.setListViewHeightBaseOnChildren(myprizeslist_content_listview);

        updateListView();
    }

    //更新列表信息
    private void updateListView() {
        // The list stays hidden and the progress bar shows until MSG_GETLIST or MSG_FAILED swaps them back.
        myprizeslist_content_listview.setVisibility(View.INVISIBLE);
        myprizeslist_progressBar.setVisibility(View.VISIBLE);
        getContent();
    }

    //---------------------------------------网络请求部分-----------------------------------------------

    /**
     * 获得请求 奖品列表
     */
    private void getContent() {
        // Hides the empty-list text while loading; MSG_GETLIST shows it again only if all three
        // lists came back empty.
        myprizeslist_explain_textview.setVisibility(View.GONE);

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Page 1 at size 60 for the first two statuses, then size 10 for received
                    // prizes; 10 is also the page size load-more uses, and MSG_GETLIST compares
                    // against it to decide whether more pages may exist.
                    Pager page = new Pager();
                    page.setPageSize(60);
                    page.setCurrentPage(1);
                    // Clearing all three first means that a call which throws leaves null in the
                    // later fields, not the previous load's lists; load-more counts a null list as
                    // zero items.
                    resultUnReceive = null;
                    resultInEngaged = null;
                    resultReceived = null;
                    resultUnReceive = RemoteCaller.getAwardList(CrazyPosterApplication.getInstance().getSessionId(), CrazyPosterApplication.getInstance().currentUser.getUserId(), -1, Enums.AwardStatus.UnReceive.getValue(), page);
                    resultInEngaged = RemoteCaller.getAwardList(CrazyPosterApplication.getInstance().getSessionId(), CrazyPosterApplication.getInstance().currentUser.getUserId(), -1, Enums.AwardStatus.InEngaged.getValue(), page);
                    page.setPageSize(10);
                    resultReceived = RemoteCaller.getAwardList(CrazyPosterApplication.getInstance().getSessionId(), CrazyPosterApplication.getInstance().currentUser.getUserId(), -1, Enums.AwardStatus.Received.getValue(), page);

                    // Sent only after all three calls return; any XmcException skips it and sends
                    // MSG_FAILED instead, leaving the adapter's old contents on screen.
                    Message msg = new Message();
                    msg.what = MSG_GETLIST;
                    handler.sendMessage(msg);
                } catch (XmcException e) {
                    e.printStackTrace();
                    handler.obtainMessage(MSG_FAILED, "奖品列表获取失败").sendToTarget();
                }
            }
        }).start();
    }

    private void getUserInfo() {
        new Thread(new Runnable() {
            // The message is a field of this Runnable, one per call; if the request throws, it is
            // still sent with what left at 0, which matches no case in MyHandler, so nothing
            // changes.
            Message msg = new Message();

            @Override
            public void run() {
                try {
                    UserInfo userInfo = RemoteCaller.GetUserInfo(CrazyPosterApplication.getInstance().getSessionId(), CrazyPosterApplication.getInstance().currentUser.getUserId());
                    msg.obj = userInfo;
                    msg.what = GET_USERINFO;
                } catch (Exception e) {
                }
                handler.sendMessage(msg);
            }
        }).start();
    }


    /**
     * true puts a new "显示更多" footer in place of the one shown. false removes that footer if one
     * exists.
     */
    public void changeFooterView(boolean isShow) {
        // 显示"显示更多"按钮
        if (isShow) {
            // Removing the old footer first keeps at most one footer on the list across repeated
            // full loads.
            if (loadingLayout != null) {
                myprizeslist_content_listview.removeFooterView(loadingLayout);
            }
            LinearLayout ll = new LinearLayout(this);
            ll.setOrientation(LinearLayout.HORIZONTAL);
            Button loadmore_button = new Button(this);
            loadmore_button.setText("显示更多");
            loadmore_button.setGravity(Gravity.CENTER_VERTICAL);
            loadmore_button.setBackgroundColor(Color.TRANSPARENT);
            ll.addView(loadmore_button, FFlayoutParams);
            ll.setGravity(Gravity.CENTER);
            loadingLayout = new LinearLayout(this);
            loadingLayout.addView(ll, mLayoutParams);
            loadingLayout.setGravity(Gravity.CENTER);
            myprizeslist_content_listview.addFooterView(loadingLayout);
            loadmore_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            Pager page = null;
                            try {
                                // The next received page is derived from how many received items
                                // the adapter already holds: its count minus the unreceived and
                                // in-engaged counts, with null results counted as zero. For
                                // example, 3 unreceived, 2 in-engaged and 15 in the adapter give
                                // temp 10, so currentPage = (10-1)/10+1 = 1, which becomes 2 after
                                // the increment; with temp 0 the request is for page 1.
                                int contentInEngaged = 0;
                                int contentUnReceive = 0;
                                if (resultUnReceive == null) {
                                    contentUnReceive = 0;
                                } else if (resultUnReceive.getAwardList() == null) {
                                    contentUnReceive = 0;
                                } else {
                                    contentUnReceive = resultUnReceive.getAwardList().size();
                                }
                                if (resultInEngaged == null) {
                                    contentInEngaged = 0;
                                } else if (resultInEngaged.getAwardList() == null) {
                                    contentInEngaged = 0;
                                } else {
                                    contentInEngaged = resultInEngaged.getAwardList().size();
                                }
                                int currentPage=0;
                                int temp = adapter.getCount() - contentUnReceive - contentInEngaged;
                                if(temp!=0){
                                    currentPage=(adapter.getCount() - contentUnReceive - contentInEngaged-1)/10+1;
                                }
                                currentPage++;
                                Logger.d("currentPage="+currentPage);
                                page = new Pager();
                                page.setPageSize(10);
                                page.setCurrentPage(currentPage);
                                // Only resultReceived is replaced; the other two results stay from
                                // the last full load, which the subtraction above relies on for
                                // the next click.
                                resultReceived = RemoteCaller.getAwardList(CrazyPosterApplication.getInstance().getSessionId(), CrazyPosterApplication.getInstance().currentUser.getUserId(), -1, Enums.AwardStatus.Received.getValue(), page);

                                Message msg = new Message();
                                msg.what = MSG_ADDLIST;
                                handler.sendMessage(msg);
                            } catch (XmcException e) {
                                e.printStackTrace();
                                handler.obtainMessage(MSG_FAILED, "奖品列表获取失败").sendToTarget();
                            }
                        }
                    }).start();
                }
            });


        } else {
            // With isShow false nothing new is built; the existing footer is removed from the
            // list, but loadingLayout still refers to it.
            if (loadingLayout != null) {
                myprizeslist_content_listview.removeFooterView(loadingLayout);
            }
        }
    }

    /**
     * 处理主线程消息的Handler
     */
    private class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            try {
                switch (msg.what) {
                    case MSG_GETLIST:
                        // The merge order is unreceived, then in-engaged, then received, so
                        // received prizes come last.
                        List<Award> awardlist = new ArrayList<Award>();
                        if (resultUnReceive != null) {
                            if (resultUnReceive.getAwardList() != null) {
                                awardlist.addAll(resultUnReceive.getAwardList());
                            }
                            textVIew_coin_priz.setText(userInfo.getCoins() + "元");
                        }
                        if (resultInEngaged != null) {
                            if (resultInEngaged.getAwardList() != null) {
                                awardlist.addAll(resultInEngaged.getAwardList());
                            }
                            textVIew_coin_priz.setText(userInfo.getCoins() + "元");
                        }
                        if (resultReceived != null) {
                            if (resultReceived.getAwardList() != null) {
                                awardlist.addAll(resultReceived.getAwardList());
                                textVIew_coin_priz.setText(userInfo.getCoins() + "元");
                                // A page of exactly 10, the request size, may have more behind it,
                                // so the footer is offered; fewer items, a null list or a null
                                // result removes it.
                                if(resultReceived.getAwardList().size()==10){
                                    changeFooterView(true);
                                }else{
                                    changeFooterView(false);
                                }
                            } else {
                                changeFooterView(false);
                            }
                        } else {
                            changeFooterView(false);
                        }

                        if (awardlist.size() == 0) {
                            myprizeslist_explain_textview.setVisibility(View.VISIBLE);
                            myprizeslist_tip_linearlayout.setVisibility(View.GONE);
                        } else {
                            myprizeslist_explain_textview.setVisibility(View.GONE);
                            myprizeslist_tip_linearlayout.setVisibility(View.VISIBLE);
                        }

                        //renewList
                        myprizeslist_content_listview.setAdapter(adapter);
                        adapter.setAwards(awardlist);
                        adapter.notifyDataSetChanged();

                        // Swaps the progress bar back for the list, undoing what updateListView
                        // set.
                        myprizeslist_progressBar.setVisibility(View.GONE);
                        myprizeslist_content_listview.setVisibility(View.VISIBLE);
                        break;
                    case MSG_ADDLIST:
                        // Only the newest received page is appended; a page of exactly 10 keeps
                        // the footer for another click, and anything shorter removes it.
                        List<Award> awardlistforadd = new ArrayList<Award>();
                        if (resultReceived != null) {
                            if (resultReceived.getAwardList() != null) {
                                awardlistforadd.addAll(resultReceived.getAwardList());
                                textVIew_coin_priz.setText(userInfo.getCoins() + "元");
                                if(resultReceived.getAwardList().size()<10){
                                    changeFooterView(false);
                                }
                            } else {
                                changeFooterView(false);
                            }
                        } else {
                            changeFooterView(false);
                        }
                        adapter.addAwards(awardlistforadd);
                        adapter.notifyDataSetChanged();
                        break;
                    case MSG_FAILED:
                        // msg.obj carries the error text from the thread that failed; the list is
                        // shown again with whatever it held before.
                        ToastHelper.showToast((String) msg.obj, Toast.LENGTH_SHORT);
                        myprizeslist_progressBar.setVisibility(View.GONE);
                        myprizeslist_content_listview.setVisibility(View.VISIBLE);
                        break;
                    case MSG_SIGNAWARD:
                        // obj is the Award returned by the claim call, or null when the call
                        // failed before returning one. Success reloads the lists and the balance
                        // without hiding the list, and the progress bar shown by signAward stays
                        // until MSG_GETLIST hides it.
                        if (msg.obj != null) {
                            ToastHelper.showToast("领取成功", Toast.LENGTH_SHORT);
                            getContent();
                            getUserInfo();
                        } else {
                            ToastHelper.showToast("领取失败", Toast.LENGTH_SHORT);
                            myprizeslist_progressBar.setVisibility(View.GONE);
                        }
                        break;
                    case MSG_NEWS:
                        // The News in obj is passed to AnnouncementDetailsActivity as a
                        // serializable extra under the key "News"; a null obj only hides the
                        // progress bar.
                        myprizeslist_progressBar.setVisibility(View.GONE);
                        if (msg.obj != null) {
                            Intent mIntent = new Intent(MyPrizesListActivity.this, AnnouncementDetailsActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("News", (News) msg.obj);
                            mIntent.putExtras(bundle);
                            startActivity(mIntent);
                        }
                        break;
                    case GET_USERINFO:
                        // A null obj leaves the old userInfo and label in place.
                        if (msg.obj != null) {
                            userInfo = (UserInfo) msg.obj;
                            textVIew_coin_priz.setText(userInfo.getCoins() + "元");
                        }
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 领取奖品网络请求
     */
    @Override
    public void signAward(final int awardId, final int awardPass) {
        // Hidden again by MSG_SIGNAWARD when the claim fails, or by the reload's MSG_GETLIST when
        // it succeeds.
        myprizeslist_progressBar.setVisibility(View.VISIBLE);
        new Thread(new Runnable() {
            @Override
            public void run() {
                Award result = null;
                try {
                    result = RemoteCaller.signAward(CrazyPosterApplication.getInstance().getSessionId(), awardId);
                    // The balance is fetched right after the claim and stored app-wide in
                    // currentUserInfo; this activity's own userInfo field is refreshed by the
                    // getUserInfo call that MSG_SIGNAWARD makes.
                    UserInfo userInfo = RemoteCaller.GetUserInfo(CrazyPosterApplication.getInstance().getSessionId(), CrazyPosterApplication.getInstance().currentUser.getUserId());
                    CrazyPosterApplication.currentUserInfo = userInfo;
                    Message msg = new Message();
                    msg.what = MSG_SIGNAWARD;
                    // arg1 carries awardPass into the message, but MyHandler's MSG_SIGNAWARD case
                    // reads only obj.
                    msg.arg1 = awardPass;
                    msg.obj = result;
                    handler.sendMessage(msg);
                } catch (XmcException e) {
                    e.printStackTrace();
                    // A failed call is reported like a refused claim; a claim already made still reloads.
                    handler.obtainMessage(MSG_SIGNAWARD, awardPass, 0, result).sendToTarget();
                }
            }
        }).start();
    }


    @Override
    public void shareAward(int awardId) {
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning false leaves every touch unconsumed, so the layout handles it as it would
        // without this listener.
        return false;
    }
}
