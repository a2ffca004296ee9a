/*
 * A splash screen that reads the Advertisement column from the local database on a worker thread
 * and shows an item's large logo cropped to the screen's aspect ratio. Swipes move through the
 * column's items, and a tap opens the current one in DetailsActivity2. Worker threads and the
 * touch listener share the news field, and each worker thread reports back through mHandler, which
 * does all view work on the UI thread. The opened flag stops the timer from opening MainActivity
 * once a tap has been handled.
 */
package com.rensanex.cpp.cp.ap.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;

import com.rensanex.cpp.cp.ap.R;
import com.rensanex.cpp.cp.ap.ap.CrazyPosterApplication;
import com.rensanex.cpp.cp.ap.dao.ColumnDao;
import com.rensanex.cpp.cp.ap.dao.NewsDao;
import com.rensanex.cpp.cp.ap.domain.Column;
import com.rensanex.cpp.cp.ap.domain.Enums;
import com.rensanex.cpp.cp.ap.domain.News;
import com.rensanex.cpp.cp.ap.http.Configuration;
import com.rensanex.cpp.cp.ap.utils.DeviceInfoHelper;
import com.rensanex.cpp.cp.ap.utils.ImageDownloader;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

/**
 * The splash screen shows the first item of the Advertisement column. After 3 seconds it opens
 * MainActivity unless a tap has already opened the item's details or the screen was closed.
 */
public class AdvertisementActivity extends Activity{

	private ImageView advertisement_pic_imageview;
	private Button button_advertiseme;


	private SplashHandler mHandler = null;
	private static final int MSG_OPEN_MAIN = 1;
	private final int MSG_GETCONTENT = 2;
	private final int DIRECT_LEFT = 3;
	private final int DIRECT_RIGHT = 4;
		ColumnDao columnDao ;
		NewsDao newsdao;
		
		private News news;
	private float touchDownX;
	private float touchUpX;
	/**
	 * Set on a tap and read by the timer thread before it posts MSG_OPEN_MAIN.
	 */
	private boolean opened = false;
	Intent mIntent = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); //不显示标题栏
		setContentView(R.layout.activity_advertisement);
		
		// Must run before getContent and waitfortime, because their threads post to the handler it
		// creates.
		initialize();
		columnDao = new ColumnDao(this, CrazyPosterApplication.db);
		newsdao = new NewsDao(this, CrazyPosterApplication.db);
		// getContent replaces news only while getNewsId() returns 0, so this placeholder is what
		// the first load fills.
		news = new News();
		
		getContent();
		waitfortime();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("Advertisement");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("Advertisement");
		MobclickAgent.onResume(this);
	}
	
	private void initialize() 
	{	
	
		mHandler = new SplashHandler();
		advertisement_pic_imageview = (ImageView)findViewById(R.id.advertisement_pic_imageview);
		advertisement_pic_imageview.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning true for the down event is what lets this listener receive the
				// matching up event.
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					touchDownX = event.getX();
					return true;
				}else if(event.getAction() == MotionEvent.ACTION_UP){
					touchUpX = event.getX();
					// More than 60 pixels of horizontal travel counts as a swipe. For example,
					// down at x=100 and up at x=200 gives 100 > 60, a rightward drag that shows
					// the previous item. Anything within 60 pixels either way is a tap.
					if (touchUpX - touchDownX > 60){
						//left
						getNews(DIRECT_LEFT);
					}else if (touchDownX - touchUpX > 60){
						//right
						getNews(DIRECT_RIGHT);
					}else {
						opened = true;
						if(news !=null){
							Intent mIntent=new Intent(AdvertisementActivity.this, DetailsActivity2.class);
							CrazyPosterApplication.currentNews = news;
							startActivity(mIntent);
							finish();
						}
					}
					return true;
				}
				return false;
				
			}
		});
	}	
	
	/**
	 * Finds the current item's index by id in its column, then steps one back or forward with
	 * wraparound. With 4 items, going back from index 0 gives 3, and going forward from index 3
	 * gives 0. If the id isn't found, nothing changes; if ids repeat, the last match is used.
	 */
	private void getNews(final int direct){
		List<News> newslist = newsdao.getNewsList(news.getColId());
		if(newslist!=null){
			int location =-1;
			for(int i = 0;i<newslist.size();i++){
				if(newslist.get(i).getNewsId() == news.getNewsId()){
					location = i;
				}
			}
			if(location >= 0){
				if(DIRECT_LEFT == direct){
					if(location == 0){
						news =newslist.get(newslist.size()-1);
						// The swiped-to item has a non-zero id here, so the worker thread keeps it
						// and only triggers the redraw.
						getContent();
					}else{
						news =newslist.get(location-1);
						getContent();
					}
				}else if(DIRECT_RIGHT == direct){
					if(location == newslist.size()-1){
						news =newslist.get(0);
						getContent();
					}else{
						news =newslist.get(location+1);
						getContent();
					}
				}
			}
		}
	}
	
	/**
	 * One 3-second timer, started in onCreate; loads after a swipe don't start another.
	 */
	private void waitfortime(){
		new Thread(){
		@Override
		public void run() 
		{

			try {
				Thread.sleep(3000L);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			if(opened == false && !isFinishing()){
				mHandler.sendEmptyMessage(MSG_OPEN_MAIN);
			}
			
		}
	}.start();
		
		
		
	}
	
    private void setContent()
    {

   	 String url=Configuration.getDefaultServer() + news.getLargeLogo();
   	 advertisement_pic_imageview.setTag(url);
   	 DeviceInfoHelper device = new DeviceInfoHelper();
   	 int windowWidth = device.getWindowWidth();
   	 int windowHeight = device.getWindowHeight();
   	 // imageDownload returns a cached bitmap at once or null, and then calls back later. The
   	 // callback only updates the view if the view's tag still equals that URL, so a late download
   	 // for an item swiped past is ignored.
   	 Bitmap cache_bitmap = CrazyPosterApplication.imageDownloader.imageDownload(url, ".BaseDatas/", new ImageDownloader.ImageCallback(){
   		 @Override
   		 public void imageLoaded(Bitmap imageBitmap, String imageUrl) {
   			 ImageView imageViewByTag = (ImageView) advertisement_pic_imageview.findViewWithTag(imageUrl);
   			 if (imageViewByTag != null) {
   				 imageViewByTag.setImageBitmap(getFixBitmap(imageBitmap));
				}
			}
   	 });
   	 if (cache_bitmap != null) {
			cache_bitmap = getFixBitmap(cache_bitmap);
			advertisement_pic_imageview.setImageBitmap(cache_bitmap);
		} 
   	 
    
    
    }
    // Crops the bitmap around its centre to the screen's aspect ratio
    private Bitmap getFixBitmap(Bitmap bitmap) {
    	DeviceInfoHelper device = new DeviceInfoHelper();
   	 	int windowWidth = device.getWindowWidth();
   	    int windowHeight = device.getWindowHeight();
		int b_width = bitmap.getWidth();
		int b_height = bitmap.getHeight();
		Bitmap bitmap1;
		// Cross-multiplying compares the two aspect ratios without fractions. A 1000x1000 bitmap
		// on a 720x1280 window is relatively wider, so its width becomes 1000*720/1280 = 562, cut
		// from x=(1000-562)/2=219.
		if(b_width * windowHeight >= windowWidth * b_height){
			b_width = b_height * windowWidth/windowHeight;
			bitmap1 = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - b_width)/2, 0,
					b_width, b_height);
		}else{
			// A 720x2000 bitmap on that window is taller, so its height becomes 720*1280/720 =
			// 1280, cut from y=(2000-1280)/2=360.
			b_height = b_width * windowHeight/windowWidth;
			bitmap1 = Bitmap.createBitmap(bitmap, 0, (bitmap.getHeight() - b_height)/2,
					b_width, b_height);
		}
		return bitmap1;
	
	}
	private void getContent(){
		
		new Thread(new Runnable(){
			//加载的数据
			@Override
			public void run() {
				
					// The database is read off the UI thread, and the handler does the view work.
					// A missing or empty column leaves news unchanged, and so does a load after a swipe.
					Column col= columnDao.getColumn(Enums.ColumnType.Advertisement.getValue());

				List<News> newslist  = null;
				if(col!=null){
				 newslist =  newsdao.getNewsList(col.getColId());	
				 
				 if(newslist!= null &&newslist.size()>=1 && news.getNewsId() == 0){
				 news = newslist.get(0);
				 }
				 }
				mHandler.sendEmptyMessage(MSG_GETCONTENT);
			}}
			).start();
		
	}

	/**
	 * Created in initialize on the UI thread, so its messages are handled there even when posted
	 * from worker threads.
	 */
	private class SplashHandler extends Handler 
	{
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				case MSG_OPEN_MAIN:
					mIntent = new Intent(AdvertisementActivity.this, MainActivity.class);
					startActivity(mIntent);
					finish();
					break;
				case MSG_GETCONTENT:
					if(news != null){
						setContent();
					}
				default:
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

}
