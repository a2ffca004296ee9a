/*
 * Shows one news column as a list, with an optional picture carousel above it. onCreate builds the
 * views and calls updateListView. That method reads the News column on a worker thread, refreshes
 * its items from the remote service (or falls back to the local store), picks up to three items
 * with a middle logo for the carousel, and posts MSG_LIST_UPDATE. MyHandler then runs on the UI
 * thread: it rebuilds the list adapter from the shared newslist, starts AsyncGameUrlLoad to fill
 * play counts, and either builds the ViewPager with its dots or collapses the header to zero
 * height. Coming back from the details screen with RESULT_OK repeats the whole load.
 */
package com.rensanex.cpp.cp.ap.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rensanex.cpp.cp.ap.R;
import com.rensanex.cpp.cp.ap.adapter.AnnouncementAdapter;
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
import com.rensanex.cpp.cp.ap.utils.ImageDownloader;
import com.rensanex.cpp.cp.ap.utils.Logger;
import com.rensanex.cpp.cp.ap.utils.Utility;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 公告和最新资讯展示页面
 */
public class AnnouncementsLatestNewsActivity extends BaseActivity {
	
	/**应用标记*/
	private static final String TAG = AnnouncementsLatestNewsActivity.class.getName();
	
	/**消息更新标记*/
	private final int MSG_LIST_UPDATE=1;
	
	/**更新试图的handler*/
	private MyHandler handler;
	
	/**新闻列表*/
	private List<News> newslist;

	/**公告列表的正在加载标志控件*/
	private ProgressBar announcements_progressBar;

	/**公告列表*/
	public static ListView announcementslistview;
	
	/** 公告列表的适配器*/
	private AnnouncementAdapter announcementAdapter;
	
	
	/*************************ViewPager************************************/
	
	/**ArrayList item*/
	private ArrayList<View> vpItems;

	/**ViewPagerAdapter*/
	private ViewPagerAdapter vpAdapter;

	/**ViewPager*/
	private ViewPager mViewPager;

	/**装点点的ImageView数组*/
	private ArrayList<ImageView> indicator_imgs;

	/**布局管理器*/
	private LayoutInflater inflater;
	
	/**顶部新闻标题*/
	private TextView textView_top;

	/** 头部中间的提示*/
	private TextView textView_centerHorizontal;
	
	/** 顶部图*/
	private ImageView imageView_top;
	
	/**List的新闻*/
	private ArrayList<News> imageNews;
	
	

	
	/**
	 * The order matters: setContentView must come before setupViews, because every findViewById
	 * there needs the inflated layout. The handler must exist before updateListView, because the
	 * worker thread posts to it. MyHandler is built here on the UI thread, so its default
	 * constructor binds it to the main looper, which is where its views may be touched.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_announcementslatestnews);
		
		//初始化Handner，控制listview的展示
		handler = new MyHandler();

		setBack();
		
		initWidget();
		
		//set bottom menu
		this.setNavigation(NAV_INFORMATION);
		
		//setup header and body
		setupViews();
		
		//update details info
		updateListView();
		
	}

	
	
    /**
     * onPageEnd here pairs with onPageStart in onResume under the same page name, so the analytics
     * time for this screen is counted only while it is in the foreground.
     */
    protected void onPause() {
       super.onPause();
       MobclickAgent.onPageEnd("Announcementslatestnews");
       MobclickAgent.onPause(this);
       
    }
    
    /**
     * 加载完成
     *  */
    protected void onResume() {
       super.onResume();
       MobclickAgent.onPageStart("Announcementslatestnews");
       MobclickAgent.onResume(this);
    }

	
	/**
	 * @describle: 初始化展示页面，
	 * 			   顶部新闻标题
	 * 			   中间提示语
	 * 			   列表的进度控件
	 * 			   列表中点击跳详细设置
	 * */
	private void setupViews() {
		//顶部新闻标题
		textView_top = (TextView)findViewById(R.id.textView_top);
		// Only the centred label is shown in this header; the top title and top image are hidden.
		textView_top.setVisibility(View.GONE);
		
		//中间提示语
		textView_centerHorizontal= (TextView)findViewById(R.id.textView_centerHorizontal);
		textView_centerHorizontal.setText("资讯");
		textView_centerHorizontal.setVisibility(View.VISIBLE);
		
		imageView_top = (ImageView)findViewById(R.id.imageView_top);
		imageView_top.setVisibility(View.GONE);
		
		//列表的进度控件
		announcements_progressBar = (ProgressBar)findViewById(R.id.announcementslatestnews_progressBar);

		//公告列表控件
		announcementslistview = (ListView)findViewById(R.id.announcementslatestnews_body_listview);
		
		Utility.setListViewHeightBaseOnChildren(announcementslistview);
		announcementslistview.setCacheColorHint(Color.TRANSPARENT);
		
		//ListView点击监听	
		announcementslistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {  

				// The adapter's item at the clicked position is passed as the Serializable extra
				// "News". Request code 100 is the one onActivityResult checks before reloading.
				@Override  
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					//这里重点！使用Adapter接口getItem(int position)；  
					Intent mIntent = new Intent(AnnouncementsLatestNewsActivity.this,AnnouncementDetailsActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("News", announcementAdapter.getItem(position));
					mIntent.putExtras(bundle);
					startActivityForResult(mIntent,100);
				}  
		});  
		
	}

	/**
	 * @describe:加载ListView
	 * 1。展示progressBar。
	 * 2。开启线程
	 * 		1。获取Column
	 * 		2。通过Column获取News列表
	 * */
	private void updateListView() {
		//set progressbar is visible
		announcements_progressBar.setVisibility(View.VISIBLE);
		// INVISIBLE keeps the list's space in the layout while loading; MyHandler makes it visible
		// again once the message arrives.
		announcementslistview.setVisibility(View.INVISIBLE);
		
        //开启线程，加载listview展示内容	
		new Thread(new Runnable() {	
			@Override
			public void run() {
				    Pager page = new Pager(60, 1);
				    // The carousel's news are gathered here and handed to the UI thread with the
				    // message, so the pager never reads a list still being filled.
				    ArrayList<News> images = null;

				    //获取公告Column信息
					ColumnDao columnDao = new ColumnDao(AnnouncementsLatestNewsActivity.this,CrazyPosterApplication.db);
					// The column comes from the local database. If it is missing, nothing is
					// fetched and the message below is still sent, with no carousel items.
					Column col = columnDao.getColumn(Enums.ColumnType.News.getValue());
					if(col != null){
						try {
							// A null result without an exception falls back to the locally stored
							// news for the column. An XmcException skips both branches, so
							// newslist keeps whatever the previous load left in it.
							NewsListForPager newslistforpager = RemoteCaller.GetNews(col.getColId(), Enums.OrderType.releasetime.getValue(), page);
							NewsDao newsdao = new NewsDao(AnnouncementsLatestNewsActivity.this,CrazyPosterApplication.db);
							if(newslistforpager != null ){
								// The column's local rows are deleted before the fresh items are
								// added, so the store holds only the latest remote result for that
								// column.
								newsdao.deleteNewsByColId(col.getColId());
								newslist = newslistforpager.getNewslist();
								if(newslist != null){
									for(int i=0;i<newslist.size();i++){
										News news = newslist.get(i);
										newsdao.addNews(news);
									}
								}
							} else {
								//get data from local.
								newslist = newsdao.getNewsList(col.getColId());
							}
							
							// Takes at most three news items that have a non-empty middle logo, in
							// list order. For example, with logos on items 2, 5, 7 and 9, it picks
							// 2, 5 and 7 and stops after the third, when taken reaches 3.
							if(newslist != null && newslist.size()>0){
								images = new ArrayList<News>();
								int taken = 0;
								// 最多取3条带中图的新闻用于轮播
								for(News n : newslist){
									if(n.getMiddleLogo() != null && !"".equals(n.getMiddleLogo())){				
										// The carousel items are the same News objects as those in
										// newslist, so this marker also appears on the matching
										// list rows.
										n.setGameUrl("ViewPagerDisplay");
										images.add(n);
										taken++;
									}
									if(taken > 2){
										break;
									}
								}
							}

						} catch (XmcException e) {
							Logger.d("announcements获取异常");
							e.printStackTrace();
						}
						
					} else {
						Logger.d("announcements=null");
					}
					//if ok, send a msg
					Message msg = new Message();
					msg.what = MSG_LIST_UPDATE;
					msg.obj = images;
					handler.sendMessage(msg);
			}
		}).start();
	
	}
	
	/**
	 * Only request 100 (the details screen) with RESULT_OK triggers a reload; any other result
	 * leaves the current list and carousel as they are.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {		
		// 根据上面发送过去的请求吗来区别
		if (requestCode == 100) { // AnnouncementDetailsActivity
			if (resultCode == RESULT_OK) {
				//update listview
				updateListView();
			} 
		}
	}
	
	/**
	 * Handler 监听
	 * */
	class MyHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			try {
				// The whole body is wrapped in a catch-all, so a failure while building the views
				// leaves the screen partly updated instead of crashing.
				if(msg.what == MSG_LIST_UPDATE){		
					//update listview
					//close progress bar
					announcements_progressBar.setVisibility(View.INVISIBLE);
					announcementslistview.setVisibility(View.VISIBLE);
					// imageNews is replaced only when this load found carousel items. A load that
					// finds none keeps the earlier list, so the carousel below is rebuilt from the
					// previous items.
					if(msg.obj != null){
						imageNews = (ArrayList<News>) msg.obj;
					}
					
					// Each load brings a new list object, so the adapter is built on it each time.
					announcementAdapter = new AnnouncementAdapter(AnnouncementsLatestNewsActivity.this,newslist,announcementslistview);
					announcementslistview.setAdapter(announcementAdapter);
					
					//获取Url数据显示
					new AsyncGameUrlLoad(AnnouncementsLatestNewsActivity.this,announcementAdapter).execute();
					
					//if imageNews >0 display rollview
					if(imageNews != null && imageNews.size()>0){
						//create rollview
						vpItems = new ArrayList<View>();
						inflater = LayoutInflater.from(AnnouncementsLatestNewsActivity.this);
						for (int i = 0; i < imageNews.size(); i++) {
							// Pages are inflated without a parent;
							// ViewPagerAdapter.instantiateItem attaches them to the pager when
							// they are needed.
							View item = inflater.inflate(R.layout.item_announcementvp, null);
							TextView itemtextView_announceTitle = (TextView)item.findViewById(R.id.item_announce_text);
							itemtextView_announceTitle.setText(imageNews.get(i).getTitle()+"");
							vpItems.add(item);
						}

						mViewPager = (ViewPager) findViewById(R.id.announcementslatestnews_vp);
						vpAdapter = new ViewPagerAdapter(vpItems);
						mViewPager.setAdapter(vpAdapter);
						// The listener moves the focused dot; it indexes indicator_imgs, which
						// initDots fills on the next line in the same pass.
						mViewPager.setOnPageChangeListener(new VPListener());
						
						//add dots
						initDots();
						
					}else{
						/**Rollview is null.*/
						View headerLayout = findViewById(R.id.announcement_header);
						// A zero height with the full width hides the carousel area without
						// removing it from the layout.
						RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 0);
						headerLayout.setLayoutParams(params);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}
	
	/**
	 * 初始化展示图标
	 * */
	private void initDots(){
		LinearLayout dotsLayout = (LinearLayout) findViewById(R.id.a_dot_layout);
		// Clearing the old dots first keeps a reload from stacking a second set next to the first.
		dotsLayout.removeAllViews();
		indicator_imgs = new ArrayList<ImageView>();
		for (int i = 0; i < imageNews.size(); i++) {
			ImageView imgView = new ImageView(AnnouncementsLatestNewsActivity.this);
			// LayoutParams sizes are in pixels, so each dot is 10 by 10 pixels, with 7-pixel side
			// and 10-pixel vertical margins.
			LinearLayout.LayoutParams params_linear = new LinearLayout.LayoutParams(5*2, 5*2);
			params_linear.setMargins(7, 10, 7, 10);
			imgView.setLayoutParams(params_linear);
			// The first dot starts focused because the pager opens on page 0; onPageSelected moves
			// the focus after that.
			if (i == 0) {
				imgView.setBackgroundResource(R.drawable.dot_focused);
			} else {
				imgView
						.setBackgroundResource(R.drawable.guessboxoffice_dot_bg);
			}
			indicator_imgs.add(imgView);
			dotsLayout.addView(imgView);
		}
	}
	
	
	/**
	 * ViewPagerAdapter
	 * */
	private class ViewPagerAdapter extends PagerAdapter {

		private List<View> mList;
		
		ImageDownloader imageDownloader;

		/**
		 * The pages are the views already inflated by MyHandler, one per carousel item, in the
		 * same order as imageNews. Positions in mList and imageNews therefore refer to the same
		 * news.
		 */
		public ViewPagerAdapter(List<View> list) {
			mList = list;
			imageDownloader= CrazyPosterApplication.imageDownloader;
		}

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page View itself, so a page is matched by identity with
			// its view.
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// The view is only detached from the pager; it stays in mList and is attached again
			// when the page comes back.
			container.removeView(mList.get(position));
		}

		@Override
		public Object instantiateItem(final ViewGroup container, final int position) {

			//download a bitmap and pre add to container
			// The page's news is kept, so a picture that arrives after a reload opens the news it shows.
			final News pageNews = imageNews.get(position);
		    // The URL is DEFAULT_CDN joined with the item's middle logo. The returned bitmap is
		    // shown at once, and the callback, when invoked, sets the bitmap that was passed to it
		    // on the same page.
		    Bitmap cache_bitmap = imageDownloader.imageDownload(Configuration.DEFAULT_CDN+pageNews.getMiddleLogo(), ".BaseDatas/", new ImageDownloader.ImageCallback() {
				@Override
				public void imageLoaded(Bitmap imageBitmap,String imageUrl) {
					
					final View view = mList.get(position);
				    image = (ImageView) view.findViewById(R.id.item_announce_image);
					image.setImageBitmap(imageBitmap);
					// Removing before adding keeps addView from getting a view that already has a
					// parent, which Android rejects with an IllegalStateException.
					container.removeView(mList.get(position));
					container.addView(mList.get(position));
					image.setOnClickListener(new intentClickListener(pageNews));
					
				}
			});

			final View view = mList.get(position);
			image = (ImageView) view.findViewById(R.id.item_announce_image);
			//update first view
			image.setImageBitmap(cache_bitmap);
			container.removeView(mList.get(position));
			container.addView(mList.get(position));
			//add intent to detail page
			image.setOnClickListener(new intentClickListener(pageNews));
			
			return mList.get(position);
		}
		
	}
		
	/**
	 * Shared by all pages and download callbacks; every use assigns it from the page's own view
	 * just before touching it.
	 */
	ImageView image;
	
	
	class ImageKeyValue{
		/**
		 * key
		 * View
		 * */
		ImageView iv;
		String key;
	}
	
	/**通知ViewPager当前的状态*/
	private class VPListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {
			
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
			
		}

		@Override
		public void onPageSelected(int position) {
			// All dots are reset, then the selected one is focused. This relies on indicator_imgs
			// holding one dot per imageNews item, as initDots builds them.
			for (int i = 0; i < imageNews.size(); i++) {
				indicator_imgs.get(i).setBackgroundResource(
						R.drawable.guessboxoffice_dot_bg);
			}
			indicator_imgs.get(position).setBackgroundResource(
					R.drawable.dot_focused);
		}
		
	}
	
	/**
	 * @describe: 设置图片点击跳详细的响应
	 * */
	private class intentClickListener implements View.OnClickListener{
		
		News news;
		
		/**
		 * The news is fixed when the listener is made, so a click opens the news of the page it
		 * was attached to, with the same request code 100 as a list click.
		 */
		public intentClickListener(News pageNews){
			news = pageNews;
		}
		
		@Override
		public void onClick(View v) {
			Intent mIntent = new Intent(AnnouncementsLatestNewsActivity.this,AnnouncementDetailsActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("News", news);
			mIntent.putExtras(bundle);
			startActivityForResult(mIntent,100);
		}
		
	}

	
	@Override
	protected void onRestart() {
		super.onRestart();
	}

}
