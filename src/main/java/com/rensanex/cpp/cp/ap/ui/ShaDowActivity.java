/*
 * Shows a feed of shared posts for the current user in a list, topped by a five-page header pager
 * of the newest items from the local News column, and lets the user add a photo from the camera or
 * gallery. Both lists are fetched on plain worker threads, which only post a Message with a code
 * in what; MyHandler, created on the UI thread, turns each code into view changes. The adapter
 * rows call back into this activity for sharing, deleting, viewing, commenting and the wanted
 * flag, and each remote call reports back through the same handler. Sharing is two-step: share()
 * builds the image URL and opens a popup, and picking a target downloads the bitmap before Weixin
 * or Weibo is called. The camera result and the cropped gallery image are both handed to
 * BitMapActivity by file path.
 */
package com.rensanex.cpp.cp.ap.ui;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.rensanex.cpp.cp.ap.R;
import com.rensanex.cpp.cp.ap.adapter.PagerAdapter;
import com.rensanex.cpp.cp.ap.adapter.ShaDowAdapter;
import com.rensanex.cpp.cp.ap.ap.CrazyPosterApplication;
import com.rensanex.cpp.cp.ap.dao.ColumnDao;
import com.rensanex.cpp.cp.ap.domain.Column;
import com.rensanex.cpp.cp.ap.domain.Enums;
import com.rensanex.cpp.cp.ap.domain.News;
import com.rensanex.cpp.cp.ap.domain.NewsListForPager;
import com.rensanex.cpp.cp.ap.domain.Pager;
import com.rensanex.cpp.cp.ap.domain.User;
import com.rensanex.cpp.cp.ap.domain.XmcException;
import com.rensanex.cpp.cp.ap.http.Configuration;
import com.rensanex.cpp.cp.ap.http.DoRemoteResult;
import com.rensanex.cpp.cp.ap.http.RemoteCaller;
import com.rensanex.cpp.cp.ap.share.Weibo;
import com.rensanex.cpp.cp.ap.share.Weixin;
import com.rensanex.cpp.cp.ap.utils.AsyncBitmapLoader;
import com.rensanex.cpp.cp.ap.utils.FileUtils;
import com.rensanex.cpp.cp.ap.utils.ImageCallBack;
import com.rensanex.cpp.cp.ap.utils.ImageDispose;
import com.rensanex.cpp.cp.ap.utils.ImageDownloader;
import com.rensanex.cpp.cp.ap.utils.Logger;
import com.rensanex.cpp.cp.ap.utils.StringUtils;
import com.rensanex.cpp.cp.ap.utils.ToastHelper;
import com.rensanex.cpp.cp.ap.utils.Utility;
import com.rensanex.cpp.cp.ap.view.ScrollLoginView;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

/**
 * Implements the adapter's click callbacks, so each list row reaches share, deleteShare,
 * addwanted, delwanted, checkWanted, addComment and showBitmap here.
 */
public class ShaDowActivity extends BaseActivity implements ShaDowAdapter.OnClickListener {

	private ImageView  imageView_shadow_add;
	
	/**
	 * Request codes given to startActivityForResult and matched again in onActivityResult.
	 */
	public static final int PHOTO = 100;
	public static final int CAMERA = 200;
	public static final int FORRESULT_COMMENT = 300;
	public static final  String TMP_PATH = "clip_temp.jpg";
	/**
	 * Holds the path of the saved camera PNG, or the raw logo path last passed to share().
	 */
	String sharedImgSDPath;
	File sdcardTempFile;
	private Button  btn_login;
	private Button  btn_register;
	private Button  btn_cancel;
	private ImageView  iv_close;
	
	/**
	 * Static, so it is shared by every instance and each onCreate replaces it; its buttons open
	 * the camera (btn_login) or the gallery (btn_register) rather than a login.
	 */
	public static ScrollLoginView loginView;
	private ListView  listView;

	/**
	 * Share destination chosen in the popup: 1 is Weixin SHARETOHAOYOU, 2 is Weibo, 3 is Weixin
	 * SHARETOFRIENDS; set before getBitmap and read when GET_BITMAP arrives.
	 */
	private int shareTarget;
	/**
	 * Full image URL built by share(); used both to download the bitmap and as the link passed to
	 * the share calls.
	 */
	private String url;
	/**
	 * Last bitmap downloaded for sharing, set in the GET_BITMAP branch.
	 */
	private Bitmap bitmap;
	private ImageView image;
	private News news;
	
	private  User user;
	ProgressBar shadow_progressBar;
	ProgressBar progressBar_viewpager;
	LayoutInflater layoutInflater;
	private ViewPager mViewPager;
	private 	ShaDowAdapter adapter;
	List<View> views;
	/**
	 * Built in onCreate on the UI thread, so messages sent from the worker threads are handled on
	 * the main thread.
	 */
	MyHandler handler;
	private ArrayList<String>  list;
	private TextView textView_top;
	private TextView textView_centerHorizontal;
	private ImageView  imageView_top;
	
	private    ImageView dot_imageView1;
	private ImageView dot_imageView3;
	private ImageView dot_imageView4;
	private ImageView dot_imageView5;
	private ImageView dot_imageView2;
	
	private    TextView  item_announce_text;
	private    TextView  item_announce_text2;
	private    TextView  item_announce_text3;
	private    TextView  item_announce_text4;
	private    TextView  item_announce_text5;
	private    ImageView  item_announce_image;
	private    ImageView  item_announce_image2;
	private    ImageView  item_announce_image3;
	private    ImageView  item_announce_image4;
	private    ImageView  item_announce_image5;
	private ImageView img;
	 /**
	  * Written only by checkWanted's worker thread; a Boolean, so it stays null until the first
	  * answer arrives.
	  */
	 private   Boolean wanted;
	 FinalBitmap finalBitmap;
	 private  ImageDownloader imageDownloader;
	 private ArrayList<ImageView>  indicator_imgs;
	 PopupWindow mPopupWindow; 	
	   
	 private    ImageView  imageView_titletop;
	 private    ImageView  imageView_weibo_share;
	 private    ImageView  imageView_weixin_share;
	 private    ImageView  imageView_pengyou_share;
	    /**
	     * Values of Message.what understood by MyHandler; a Message whose what was never set
	     * arrives as 0, which the handler treats as a finished load with no list.
	     */
	    private final int GET_IMAGE = 5;
	  private final int GET_TAG = 2;
	  private final int GET_BITMAP = 3;
	  private final int  UPTA_TAG = 4;
	  private final int DEL_WANTED  =8 ;
	  private final int CROP_RESULT_CODE = 300;
	  private final int UPDATE_DETL = 4;
	  private final int MSG_LIST_UPDATE = 1;
	  private AsyncBitmapLoader asyncBitmapLoader;
	  /**
	   * Replaced from getContent's worker thread with the fetched list, which is also sent as
	   * msg.obj.
	   */
	  private List<News> newslist =null;
	  /**
	   * Null until updateListView's thread assigns it, and it may become null again if the reply
	   * has no list; the page listener checks it before every read.
	   */
	  private List<News> headerNewsList = null;
	  private ImageView imageView_details_buy;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initView must run before getContent, because getContent shows shadow_progressBar at once
		// and the handler later uses listView and mViewPager.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shadow);
		// getContent calls user.getUserId() on its thread, so a current user must be set before
		// this screen opens.
		user = CrazyPosterApplication.currentUser;
		news = CrazyPosterApplication.currentNews;
		list = new ArrayList<String>();
		newslist  = new ArrayList<News>();
		views = new ArrayList<View>();
		handler = new MyHandler();
		// finalbitmap image loader
		finalBitmap = FinalBitmap.create(this);
		finalBitmap.configLoadingImage(R.drawable.isloading);
		
		asyncBitmapLoader = new AsyncBitmapLoader();
		initWidget();
		setNavigation(NAV_INFORMATION);
		initView();
		
		// Both loaders run on their own threads and may finish in either order; each reports back
		// through handler.
		getContent();
		updateListView();
	}

	private void initView() {
		shadow_progressBar = (ProgressBar) findViewById(R.id.shadow_progressBar);
		layoutInflater = LayoutInflater.from(this);
		
		imageView_shadow_add  =(ImageView) findViewById(R.id.imageView_shadow_add);
		listView = (ListView) findViewById(R.id.listView_shadow);
		Utility.setListViewHeightBaseOnChildren(listView);
	
		
		textView_top =(TextView) findViewById(R.id.textView_top);
		// The title bar shows only the centred title; tapping it scrolls the list back to the
		// header.
		textView_top.setVisibility(View.GONE);
		textView_centerHorizontal =(TextView) findViewById(R.id.textView_centerHorizontal);
		textView_centerHorizontal.setText("影友圈");
		textView_centerHorizontal.setVisibility(View.VISIBLE);
		textView_centerHorizontal.setOnClickListener(listener);
		imageView_top = (ImageView) findViewById(R.id.imageView_top);
		imageView_top.setVisibility(View.GONE);
		imageView_shadow_add.setOnClickListener(listener);
		loginView  = (ScrollLoginView) findViewById(R.id.shadow_scrollloginview);
		iv_close = (ImageView) loginView.findViewById(R.id.iv_close);
		btn_login = (Button) loginView.findViewById(R.id.btn_login);
		btn_register = (Button)loginView.findViewById(R.id.btn_register);
		btn_cancel = (Button) loginView.findViewById(R.id.btn_cancel);
		iv_close.setOnClickListener(listener);
		btn_login.setOnClickListener(listener);
		btn_register.setOnClickListener(listener);
		btn_cancel.setOnClickListener(listener);
		
		// The header holds the ViewPager and its five dot indicators and is added to the list as a
		// header row.
		View pager = layoutInflater.inflate(R.layout.view_header, null);
		dot_imageView1 = (ImageView) pager.findViewById(R.id.dot_imageView1);
		dot_imageView2 = (ImageView) pager.findViewById(R.id.dot_imageView2);
		dot_imageView3 =  (ImageView) pager.findViewById(R.id.dot_imageView3);
		dot_imageView4 =  (ImageView) pager.findViewById(R.id.dot_imageView4);
		dot_imageView5 =  (ImageView) pager.findViewById(R.id.dot_imageView5);
		
		// One layout per page, each with an image and a title; the fields keep them so
		// onPageSelected can fill page n from headerNewsList item n.
		View view  = layoutInflater.inflate(R.layout.item_shaw_pager1, null);
		View view2  = layoutInflater.inflate(R.layout.item_sha_pager2, null);
		View view3  = layoutInflater.inflate(R.layout.item_sha_pager3, null);
		View view4  = layoutInflater.inflate(R.layout.item_sha_pager4, null);
		View view5  = layoutInflater.inflate(R.layout.item_sha_pager5, null);
		
		item_announce_image  =(ImageView) view.findViewById(R.id.item_announce_image1);
		item_announce_text = (TextView) view.findViewById(R.id.item_announce_text1);
		
		item_announce_image2  =(ImageView) view2.findViewById(R.id.item_announce_image2);
		item_announce_text2 = (TextView) view2.findViewById(R.id.item_announce_text2);
		
		item_announce_image3  =(ImageView) view3.findViewById(R.id.item_announce_image3);
		item_announce_text3 = (TextView) view3.findViewById(R.id.item_announce_text3);
		
		item_announce_image4  =(ImageView) view4.findViewById(R.id.item_announce_image4);
		item_announce_text4 = (TextView) view4.findViewById(R.id.item_announce_text4);
		
		item_announce_image5  =(ImageView) view5.findViewById(R.id.item_announce_image5);
		item_announce_text5 = (TextView) view5.findViewById(R.id.item_announce_text5);
		// Order in views is the page index, so view maps to position 0 and view5 to position 4.
		views.add(view);
		views.add(view2);
		views.add(view3);
		views.add(view4);
		views.add(view5);
		PagerAdapter pagerAdapter = new com.rensanex.cpp.cp.ap.adapter.PagerAdapter(views);
		mViewPager = (ViewPager) pager.findViewById(R.id.viewpager_shadow);
		mViewPager.setAdapter(pagerAdapter);
		
		// The header must be added before the list gets an adapter; the adapter is set later, in
		// the MSG_LIST_UPDATE branch of the handler.
		listView.addHeaderView(pager);
	    mViewPager.setOnPageChangeListener(pageChangeListener);
	}

	
	/**
	 * Fetches page 1 with 60 items per page for the current user and hands the list to the handler
	 * as MSG_LIST_UPDATE.
	 */
	private void getContent() {
		shadow_progressBar.setVisibility(View.VISIBLE);
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg = new Message();
				
				int pagesize = 60; 
				int page = 1;
				Pager pager = new Pager(pagesize, page);
				try {
					// A thrown XmcException or a null reply leaves msg.what at 0, so the handler
					// only hides the progress bar.
					NewsListForPager newslistforpager = RemoteCaller.getTranslate(user.getUserId(), pager);
					if (newslistforpager != null) {
						newslist =  newslistforpager.getNewslist();
						if (newslist != null) {
							msg.obj = newslist;
							
							msg.what = MSG_LIST_UPDATE;

						}
					}
				} catch (XmcException e) {
					e.printStackTrace();
				}
				// Always sent; when the call throws or returns no list, what stays 0 and the handler
				// ends the progress bar.
				handler.sendMessage(msg);	
				
			}
		}).start();
		
	}
	/**
	 * Looks up the News column in the local database, fetches its five newest items ordered by
	 * release time and stores them in headerNewsList.
	 */
	private void updateListView() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Five items, one per pager view and dot; onPageSelected reads headerNewsList by
				// position 0 to 4.
				int pagesize = 5; // 取news
				int page = 1;
				Pager pager = new Pager(pagesize, page);
				// CrazyPosterApplication.db is the shared database handle; the DAO is built on
				// this worker thread.
				ColumnDao columnDao = new ColumnDao(ShaDowActivity.this,CrazyPosterApplication.db);
				Column col = columnDao.getColumn(Enums.ColumnType.News.getValue());

				// With no column stored locally there is nothing to ask the server for, so
				// headerNewsList keeps its old value and only the log entry marks it.
				if (col != null) {
					try {

						NewsListForPager newslistforpager = RemoteCaller.GetNews(
								col.getColId(),
								Enums.OrderType.releasetime.getValue(), pager);
						if (newslistforpager != null) {
							// Assigned from the worker thread while the UI thread may be reading
							// it in the page listener.
							headerNewsList =  newslistforpager.getNewslist();
							

						}
					} catch (XmcException e) {
						Logger.d("announcements获取异常");
						e.printStackTrace();

					}

				} else {
					Logger.d("announcements=null");
				}
				Message msg = new Message();
				msg.what = GET_IMAGE;
				// The pager reads headerNewsList directly; GET_IMAGE refreshes it in case it was laid out
				// before the news arrived (onPageScrolled returns early while headerNewsList is empty).
				handler.sendMessage(msg);
			}
		}).start();
	}
	/**
	 * 分享图片至微信好友/微信朋友圈/微博
	 * @param target 
	 * @param bitmap
	 */
	private void shareBitmap(int target,Bitmap bitmap) {
		// With no network nothing is shared, only a toast is shown; a target other than 1, 2 or 3
		// also does nothing.
		if(CrazyPosterApplication.getNetStatus() == Enums.NetStatus.Disable )
		{
			ToastHelper.showToast("网络不可用", Toast.LENGTH_SHORT);
		}
		else if(target == 1){
			// Targets 1 and 3 differ only in the Weixin scene constant passed last.
			new Weixin(this).shareToFriends("神对白", "神对白", bitmap,url,Enums.ShareType.Image, Weixin.SHARETOHAOYOU);
		}else if (target ==3){
			new Weixin(this).shareToFriends("神对白", "神对白", bitmap,url,Enums.ShareType.Image, Weixin.SHARETOFRIENDS);
		}else if (target ==2){
			new Weibo(this).shareToFriends("疯狂电影", "神对白", bitmap,url);
		}
		
	}
	
	/**
	 * One listener serves the title, the picker sheet buttons and the share popup icons,
	 * dispatching on the view id.
	 */
	private View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.imageView_shadow_add:
				loginView.show();
				break;
			case R.id.iv_close:
				loginView.dismiss();
				break;
				case R.id.btn_login:
					// No output file is given, so the camera returns only the small thumbnail in
					// the "data" extra that onActivityResult reads.
					Intent intent_camera= new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					startActivityForResult(intent_camera, CAMERA);
					
					// The sheet is dismissed right after the other activity is started; its result
					// arrives later in onActivityResult.
					loginView.dismiss();
					break;
				case R.id.btn_register:
					// Picks from external image media; the returned Uri is turned into a file path
					// before cropping.
					Intent intent = new Intent(Intent.ACTION_PICK,MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
					intent.setType("image/*");
					startActivityForResult(intent, PHOTO);
				  loginView.dismiss();
				
				
				break;
				case R.id.btn_cancel:
					loginView.dismiss();
					break;
					
				case R.id.textView_centerHorizontal:
					// setSelection(0) targets the first row, which is the pager header.
					listView.requestFocusFromTouch();
					listView.setSelection(0);
					break;
					//分享弹出框
				case R.id.imageView_titletop:
					// These ids exist only inside the share popup, so mPopupWindow has already
					// been created by share() when they are clicked.
					mPopupWindow.dismiss();
					break;
				case R.id.imageView_weixin_share:
					// The popup stays open; sharing happens later, when the downloaded bitmap
					// reaches the handler.
					shareTarget = 1;
					getBitmap(url);
					break;
				case R.id.imageView_weibo_share:
					shareTarget = 2;
					getBitmap(url);
					break;
				case R.id.imageView_pengyou_share:
					shareTarget  = 3;
					getBitmap(url);
					break;
			default:
				break;
			}
		}
	};
	
	 @Override  
	    protected void onActivityResult(int requestCode, int resultCode, Intent data) {  
	        // A cancelled or failed result is ignored for every request code.
	        if(resultCode==RESULT_OK){  
	            //去判断是哪一个requestCode
	            switch (requestCode) {  
	            // The gallery path goes to the crop screen, which answers under CROP_RESULT_CODE
	            // and reaches the case below.
	            case PHOTO:  
	                // getFilePath returns null when it cannot resolve the Uri, and that null is
	                // passed to the crop screen unchanged.
	                startCropImageActivity(getFilePath(data.getData()));  
	                break;  
	            case CAMERA:  
	                // The thumbnail is written to a file before BitMapActivity opens, so storage
	                // must be mounted first.
	                if (!Environment.getExternalStorageState().equals(  
	                        Environment.MEDIA_MOUNTED)) {  
	                	ToastHelper.showToast("SD卡有误", Toast.LENGTH_SHORT);
	                    return;  
	                }  
	                Bundle bundle = data.getExtras();  
	                // The thumbnail arrives in memory as the "data" extra rather than as a file,
	                // which is why it is written out below.
	                Bitmap bitmap = (Bitmap) bundle.get("data");// 获取相机返回的数据，并转换为Bitmap图片格式  
					// Name is "shared_" + current millis + "_" + four random characters + ".png"
					// under ".BaseDatas/", so two captures in the same millisecond still get
					// different names.
					sharedImgSDPath = FileUtils.setBitmapToFile(".BaseDatas/",
							"shared_"
									+ String.valueOf(System.currentTimeMillis())
									+ "_" + StringUtils.getRandomString(4)
									+ ".png",
							bitmap);
					Intent intent = new Intent(ShaDowActivity.this , BitMapActivity.class);
					// from=2 is passed to BitMapActivity on both the camera and the crop paths.
					intent.putExtra("from", 2);
					intent.putExtra("path", sharedImgSDPath);
					startActivity(intent);
	                break;  
	            case CROP_RESULT_CODE: // return from ClipImageActivity
	                // The crop screen returns the saved image path under "crop_image"; without it
	                // nothing is opened.
	                String resultpath = data.getStringExtra("crop_image"); 
	                if(resultpath != null)
					{
						Intent intent2 = new Intent(ShaDowActivity.this , BitMapActivity.class);
						intent2.putExtra("from", 2);
						intent2.putExtra("path", resultpath);
						startActivity(intent2);
					}
	                break;
	            default:  
	                break;  
	            }  
	        }  
	    }  
	     
	    /**
	     * A file Uri already holds the path; any other Uri is looked up through the content
	     * resolver, and a FileNotFoundException from that lookup gives null.
	     */
	    public String getFilePath(Uri mUri){  
	        String path = null;  
	        try {  
	            if(mUri.getScheme().equals("file")){  
	                path = mUri.getPath();  
	            }else{  
	                path = getFilePathByUri(mUri);  
	            }  
	        } catch (FileNotFoundException e) {  
	        }  
	        return path;  
	    }
	    @SuppressWarnings("deprecation")    
	    private String getFilePathByUri(Uri mUri)throws FileNotFoundException{  
	   
	        // Queries all columns, moves to the first row and reads the DATA column, which holds
	        // the image's file path.
	        Cursor cursor = getContentResolver().query(mUri, null, null, null, null);      
	        cursor.moveToFirst();      
	       return cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
	     
	    }  
	    private void startCropImageActivity(String path)  
	    {  
	        // Passes CROP_RESULT_CODE as the request code, so the cropped result comes back to
	        // that case in onActivityResult.
	        ClipImageActivity.startActivity(this, path,CROP_RESULT_CODE);  
	    }  
	    
	    @Override
	    protected void onDestroy() {
	    	super.onDestroy();
			try{
				// Drops the field only when the bitmap is already recycled, then asks for a
				// collection; a bitmap still in use keeps its reference.
				if(bitmap != null&&bitmap .isRecycled()){
					bitmap =null;
					System.gc();
				}
			}catch(Exception e){
				e.printStackTrace();
			}
	    }
	    @Override
	    protected void onStop() {
	    	super.onStop();
			try{
				// Same check as in onDestroy, without the gc request.
				if(bitmap != null&&bitmap .isRecycled()){
					bitmap =null;
				}
			}catch(Exception e){
				e.printStackTrace();
			}
	    }

		@Override
		public void share(String largeLogo) {
			sharedImgSDPath = largeLogo;
			if (sharedImgSDPath.startsWith("http://")) {
				url = sharedImgSDPath;
			} else {
				url = Configuration.DEFAULT_CDN + sharedImgSDPath;
			}
			System.out.println(url);
			//分享弹出框
			 if (mPopupWindow == null) {
				 View view = getLayoutInflater().inflate(
							 R.layout.popupwindow_game, null);
		
				 imageView_titletop = (ImageView) view.findViewById(R.id.imageView_titletop);
				 imageView_weibo_share = (ImageView) view.findViewById(R.id.imageView_weibo_share);
				 imageView_weixin_share = (ImageView) view.findViewById(R.id.imageView_weixin_share);
				 imageView_pengyou_share =(ImageView) view.findViewById(R.id.imageView_pengyou_share);
				 imageView_titletop.setOnClickListener(listener);
				 imageView_weibo_share.setOnClickListener(listener);
				 imageView_weixin_share.setOnClickListener(listener);
				 imageView_pengyou_share.setOnClickListener(listener);
				 // Full width and content height; the transparent background and focusable flag
				 // are set once, along with the content.
				 mPopupWindow = new PopupWindow(view,  
				            LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);  
				         mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
				        
				    
			        mPopupWindow.setFocusable(true);
			        
			 }
		        // A second share while the popup is showing closes it instead of opening it again.
		        if (mPopupWindow.isShowing()) {
					mPopupWindow.dismiss();
				} else {
				// The popup is anchored above include_shadow_base rather than dropping from the
				// title bar.
				View view = findViewById(R.id. include_shadow_base);
				int[] location = new int[2];
				view.getLocationOnScreen(location);
				// measure(0, 0) is an UNSPECIFIED measure spec, giving the content's natural
				// height before it is shown; with the anchor top at y=1700 and a height of 300,
				// the popup is shown at y=1400, its bottom on the anchor's top.
				mPopupWindow.getContentView().measure(0, 0);
				mPopupWindow.showAtLocation(view,Gravity.NO_GRAVITY, location[0],
						location[1] - mPopupWindow.getContentView().getMeasuredHeight());
				}

			   
		
		}
		/**
		 * Downloads on a worker thread and posts the result, possibly null, as GET_BITMAP; the
		 * parameter hides the url field but is passed the same value.
		 */
		private  void getBitmap(final String  url) {
			new Thread(new Runnable() {
				// The Message is created when the Runnable is built, before the thread starts.
				Message msg = new Message();
				@Override
				public void run() {
					msg.obj = ImageDispose.getBitmap(url);
					msg.what = GET_BITMAP;
					handler.sendMessage(msg);
				}
			}).start();
		}
		
		
		 private ViewPager.OnPageChangeListener pageChangeListener = new  ViewPager.OnPageChangeListener(){

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
			// Runs on every scroll step, so it returns quickly until the header news has arrived.
			if (headerNewsList == null||headerNewsList.size() <=0) {
				return;
			}
			// These are the first page's views, so they take the first news whichever page scrolls.
			Log.i("Tag", headerNewsList.get(0).getMiddleLogo());
			String url = Configuration.DEFAULT_CDN+headerNewsList.get(0).getMiddleLogo();
			String text = headerNewsList.get(0).getTitle();
			item_announce_text.setText(text);
			item_announce_image.setOnClickListener(new intentClickListener(headerNewsList.get(0)));
			item_announce_image.setTag(url);

			// FinalBitmap shows the configured isloading image until the download completes.
			finalBitmap.display(item_announce_image,url);
				
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
			
		}

		@Override
		public void onPageSelected(int position) {
			// A page with no news yet (not loaded, failed, or fewer items than pages) is left as it is.
			if (headerNewsList == null || headerNewsList.size() <= position) {
				return;
			}
			if(position==0){
				String url = Configuration.DEFAULT_CDN+headerNewsList.get(position).getMiddleLogo();
				String text = headerNewsList.get(position).getTitle();
				
				// Pages 0 and 1 load through FinalBitmap; pages 2 to 4 use AsyncBitmapLoader.
				finalBitmap.display(item_announce_image,url);
				item_announce_text.setText(text);
				mViewPager.setCurrentItem(0);
				dot_imageView1.setBackgroundResource(R.drawable.guessboxoffice_dot_bg);
				dot_imageView2.setBackgroundResource(R.drawable.dot_focused);
				dot_imageView3.setBackgroundResource(R.drawable.dot_focused);
				dot_imageView4.setBackgroundResource(R.drawable.dot_focused);
				dot_imageView5.setBackgroundResource(R.drawable.dot_focused);
				item_announce_image.setOnClickListener(new intentClickListener(headerNewsList.get(position)));
			}else if(position==1){
				String url = Configuration.DEFAULT_CDN+headerNewsList.get(position).getMiddleLogo();
				String text = headerNewsList.get(position).getTitle();
				
				finalBitmap.display(item_announce_image2,url);
				item_announce_text2.setText(text);
				mViewPager.setCurrentItem(1);
				dot_imageView2.setBackgroundResource(R.drawable.guessboxoffice_dot_bg);
				dot_imageView1.setBackgroundResource(R.drawable.dot_focused);
				dot_imageView3.setBackgroundResource(R.drawable.dot_focused);
				dot_imageView4.setBackgroundResource(R.drawable.dot_focused);
				dot_imageView5.setBackgroundResource(R.drawable.dot_focused);
				item_announce_image2.setOnClickListener(new intentClickListener(headerNewsList.get(position)));
			}else if(position==2){
				
				Log.i("Tag", headerNewsList.get(position).getMiddleLogo());
				String url = Configuration.DEFAULT_CDN+headerNewsList.get(position).getMiddleLogo();
				String text = headerNewsList.get(position).getTitle();
				// A non-null return is shown at once; otherwise the isloading image is set, and
				// the callback sets the image when it is called with the loaded drawable.
				BitmapDrawable bitmapDrawable = asyncBitmapLoader.loadBitmap(url, item_announce_image3, new ImageCallBack() {
					
					@Override
					public void imageLoad(ImageView imageView, BitmapDrawable bitmap) {
						 imageView.setImageBitmap(bitmap.getBitmap());
					}
				});
				if (bitmapDrawable!=null) {
					 item_announce_image3.setImageBitmap(bitmapDrawable.getBitmap());
				}else {
					item_announce_image3.setImageResource(R.drawable.isloading);
				}
				item_announce_text3.setText(text);
				mViewPager.setCurrentItem(2);
				dot_imageView3.setBackgroundResource(R.drawable.guessboxoffice_dot_bg);
				dot_imageView2.setBackgroundResource(R.drawable.dot_focused);
				dot_imageView1.setBackgroundResource(R.drawable.dot_focused);
				dot_imageView4.setBackgroundResource(R.drawable.dot_focused);
				dot_imageView5.setBackgroundResource(R.drawable.dot_focused);
				item_announce_image3.setOnClickListener(new intentClickListener(headerNewsList.get(position)));
			}else if (position==3) {
				Log.i("Tag", headerNewsList.get(position).getMiddleLogo());
				String url = Configuration.DEFAULT_CDN+headerNewsList.get(position).getMiddleLogo();
				String text = headerNewsList.get(position).getTitle();
				BitmapDrawable bitmapDrawable = asyncBitmapLoader.loadBitmap(url, item_announce_image4, new ImageCallBack() {
					
					@Override
					public void imageLoad(ImageView imageView, BitmapDrawable bitmap) {
						 imageView.setImageBitmap(bitmap.getBitmap());
					}
				});
				if (bitmapDrawable!=null) {
					 item_announce_image4.setImageBitmap(bitmapDrawable.getBitmap());
				}else {
					item_announce_image4.setImageResource(R.drawable.isloading);
				}
				
				item_announce_text4.setText(text);
				mViewPager.setCurrentItem(3);
				dot_imageView4.setBackgroundResource(R.drawable.guessboxoffice_dot_bg);
				dot_imageView2.setBackgroundResource(R.drawable.dot_focused);
				dot_imageView1.setBackgroundResource(R.drawable.dot_focused);
				dot_imageView3.setBackgroundResource(R.drawable.dot_focused);
				dot_imageView5.setBackgroundResource(R.drawable.dot_focused);
				item_announce_image4.setOnClickListener(new intentClickListener(headerNewsList.get(position)));
			}else if(position==4){
				Log.i("Tag", headerNewsList.get(position).getMiddleLogo());
				String url = Configuration.DEFAULT_CDN+headerNewsList.get(position).getMiddleLogo();
				String text = headerNewsList.get(position).getTitle();
				BitmapDrawable bitmapDrawable = asyncBitmapLoader.loadBitmap(url, item_announce_image5, new ImageCallBack() {
					
					@Override
					public void imageLoad(ImageView imageView, BitmapDrawable bitmap) {
						 imageView.setImageBitmap(bitmap.getBitmap());
					}
				});
				if (bitmapDrawable!=null) {
					 item_announce_image5.setImageBitmap(bitmapDrawable.getBitmap());
				}else {
					item_announce_image5.setImageResource(R.drawable.isloading);
				}

				item_announce_text5.setText(text);
				mViewPager.setCurrentItem(4);
				dot_imageView5.setBackgroundResource(R.drawable.guessboxoffice_dot_bg);
				dot_imageView2.setBackgroundResource(R.drawable.dot_focused);
				dot_imageView1.setBackgroundResource(R.drawable.dot_focused);
				dot_imageView3.setBackgroundResource(R.drawable.dot_focused);
				dot_imageView4.setBackgroundResource(R.drawable.dot_focused);
				item_announce_image5.setOnClickListener(new intentClickListener(headerNewsList.get(position)));
			}
			
		}
		
	} ;
	
	/**
	 * Holds one News and opens AnnouncementDetailsActivity with it as the Serializable extra
	 * "News", so News must be Serializable.
	 */
	private class intentClickListener implements View.OnClickListener{
		News  news;

		public intentClickListener(News  news) {
			this.news=news;
		}
		@Override
		public void onClick(View v) {
			 Intent  mIntent = new Intent(ShaDowActivity.this, AnnouncementDetailsActivity.class);
			
			 Bundle bundle = new Bundle();			
			 bundle.putSerializable("News", news);
			 mIntent.putExtras(bundle);
			 startActivity(mIntent);
		}
		
	}
	
	// handle msg
	class MyHandler extends Handler {
		/**
		 * Runs on the UI thread and dispatches on msg.what; MSG_LIST_UPDATE, GET_TAG and
		 * DEL_WANTED act only when obj is non-null.
		 */
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == MSG_LIST_UPDATE) {
				if (msg.obj !=null) {
					shadow_progressBar.setVisibility(View.INVISIBLE);
					listView.setVisibility(View.VISIBLE);
					 // Each list result builds a new adapter over that list, so the previous
					 // adapter and its item state are dropped.
					 adapter = new ShaDowAdapter(ShaDowActivity.this,(List<News>) msg.obj,listView);
					listView.setAdapter(adapter);
					// AsyncShaDow is started with the new adapter each time the list is replaced.
					new AsyncShaDow(ShaDowActivity.this , adapter).execute();
				
				}	
			}else  if (msg.what ==UPTA_TAG) {
				// After a successful delete both lists are fetched again; the MSG_LIST_UPDATE message
				// then replaces the adapter.
				getContent();
				updateListView();
				// Runs at once on the current adapter, before either reload has finished.
				adapter.notifyDataSetChanged();
			}else if (msg.what == GET_TAG) {
				
				if (msg.obj != null) {
					// obj is the row position reported by addwanted, and the row's rank is set to
					// 1; checkWanted and failed adds send no obj, so no row changes.
					adapter.getItem((Integer)msg.obj).setRank(1);
					adapter.notifyDataSetChanged();
				}
			}else if (msg.what == DEL_WANTED) {
				if (msg.obj != null) {
					// Mirror of GET_TAG for delwanted: the row at that position gets rank 0.
					adapter.getItem((Integer)msg.obj).setRank(0);
					adapter.notifyDataSetChanged();
				}
			}else if (msg.what == GET_IMAGE) {
				mViewPager.getAdapter().notifyDataSetChanged();
			}else if (msg.what == GET_BITMAP) {
				// The bitmap may be null if the download failed; it is passed on to shareBitmap
				// unchanged.
				bitmap = (Bitmap) msg.obj;
				shareBitmap(shareTarget, bitmap);
			}else if (msg.what == 0) {
				// Also reached by a failed delete, where hiding the already hidden progress bar
				// has no visible effect.
				shadow_progressBar.setVisibility(View.INVISIBLE);
			}
		}

	}

	@Override
	public void deleteShare(final int userId ,final  int newsId) {
		new Thread(new Runnable() {
			Message msg = new Message();
			@Override
			public void run() {
				try {
					String result = RemoteCaller.delShare(userId, newsId);
					if(result!=null){
		    			// DoRemoteResult.doResult splits the raw reply, and only its first field
		    			// is tested.
		    			String[] res = DoRemoteResult.doResult(result);
		    			if ("0".equalsIgnoreCase(res[0])) {
		    				msg.what = UPTA_TAG;
						}else{
							// toasts must be shown from the UI thread
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									Toast.makeText(ShaDowActivity.this, "删除失败",Toast.LENGTH_SHORT).show();
								}
							});
						}
		    		}
				} catch (XmcException e) {
					e.printStackTrace();
				}
				// Sent in every case; after a failure or a null reply what stays 0, and the
				// handler only hides the progress bar.
				handler.sendMessage(msg);
			}
		}).start();
	}
	
	/**
	 * 查看大图
	 */
	@Override
	public void showBitmap(String url) {
		// Opens the image viewer with the URL in the "image" extra.
		Intent intent = new Intent(this, SimpleSampleActivity.class);
		intent.putExtra("image", url);
		startActivity(intent);
	}
	/**
	 * 添加想看
	 */
	@Override
	public void addwanted(final int userId ,final  int newsId,final int position) {
		
		
		// Asks the server to add the flag and replies with GET_TAG, carrying the row position only
		// when the first result field is "0".
		new Thread(new Runnable() {
			public Message msg = new Message();
			@Override
			public void run() {
			
					try {
						String add = RemoteCaller.addWanted(userId, newsId);
						String[] result = DoRemoteResult.doResult(add);
					if (result[0].equalsIgnoreCase("0")) { 
						msg.obj =position;
					}else {
						msg.obj=null;
					}

			} catch (XmcException e) {
				e.printStackTrace();
			}
			// what is set after the try, so an exception still sends GET_TAG, with obj null, and
			// no row changes.
			msg.what = GET_TAG;
			handler.sendMessage(msg); 		
			}
		}).start();
		
	}
	@Override
	public void checkWanted(final int userId,final  int newsId) {
		// Only the part of the reply after the first three characters decides the answer, so a
		// seven-character reply ending in "true" sets wanted to true.
		new Thread(new Runnable() {
			Message msg = new Message();
			@Override
			public void run() {
				try {
					String result = RemoteCaller.checkWanted(userId, newsId);
					// Compares everything after the first three characters with "true"; an
					// exception, including a reply shorter than three characters, leaves wanted as it
					// was.
					if (result.substring(3).equals("true")) {
						wanted =  true;
					}else{
						wanted =  false;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Sent without obj, so the GET_TAG branch changes no item; only the wanted field
				// carries the answer.
				msg.what = GET_TAG;
				handler.sendMessage(msg);
			}
		}).start();
	}
	/**
	 * 添加评论
	 */
	@Override
	public void addComment(int newsId ,int position){
		// Started with startActivity, not for a result, so no reply comes back here and the list
		// is not refreshed by this call.
		Intent intent =new Intent(ShaDowActivity.this, SubmitCommentActivity.class);
		intent.putExtra("newsId", newsId);                             
		intent.putExtra("position", position);
		startActivity(intent);
			
	}
	/**
	 * 删除想看
	 */
	@Override
	public void delwanted(final int userId ,final  int newsId,final int position) {
		// Mirror of addwanted: removes the flag on the server and replies with DEL_WANTED,
		// carrying the position only when the first result field is "0".
		new Thread(new Runnable() {
		public Message msg = new Message();
		@Override
		public void run() {
			try {
				String reply = RemoteCaller.delWanted(userId, newsId);
				String[] result = DoRemoteResult.doResult(reply);
				if (result[0].equalsIgnoreCase("0")) { 
					msg.obj =position;
				}else {
					msg.obj=null;
					}
				
			} catch (XmcException e) {
				e.printStackTrace();
			}
			// Sent after the try as well, so an exception still clears the progress path with obj
			// null and no row change.
			msg.what = DEL_WANTED;
			handler.sendMessage(msg);						
		}
	}).start();
	}
	
	
		
}
