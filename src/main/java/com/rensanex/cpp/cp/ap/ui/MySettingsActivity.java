/*
 * Builds the settings screen: one click listener tells rows apart by view id and opens the about
 * or feedback screens, deletes two cache folders under FileUtils.SDPath, compares the installed
 * version with the latest version held on CrazyPosterApplication.app, or toggles a share popup.
 * The popup is built on first use and reused after that. Its three icons go through a second
 * listener into share, which builds the text, link and logo bitmap and hands them to Weixin or
 * Weibo. An accepted update starts a background download, and the APK must carry this app's
 * package name and signatures before the install intent fires. Failures come back to the main
 * thread through MyHandler as message -1.
 */
package com.rensanex.cpp.cp.ap.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.rensanex.cpp.cp.ap.R;
import com.rensanex.cpp.cp.ap.ap.CrazyPosterApplication;
import com.rensanex.cpp.cp.ap.domain.App;
import com.rensanex.cpp.cp.ap.domain.Enums;
import com.rensanex.cpp.cp.ap.http.Configuration;
import com.rensanex.cpp.cp.ap.share.Weibo;
import com.rensanex.cpp.cp.ap.share.Weixin;
import com.rensanex.cpp.cp.ap.utils.DeviceInfoHelper;
import com.rensanex.cpp.cp.ap.utils.FileDownoladHelper;
import com.rensanex.cpp.cp.ap.utils.FileUtils;
import com.rensanex.cpp.cp.ap.utils.Logger;
import com.rensanex.cpp.cp.ap.utils.ToastHelper;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.Arrays;

/**
 * Settings screen with about, cache clearing, version check, feedback and a share popup. Most rows
 * route through clickListener; the popup's share icons use listener.
 */
public class MySettingsActivity extends BaseActivity{
	private ImageView imageView_top;
	private ImageView imageView_my_return;
	private LinearLayout linearlayout_setting;
	private Intent intent;
	private RelativeLayout relativelayout_about_us;
	
	private RelativeLayout relativelayout_clear;
	private RelativeLayout relativeelayout_jiancha;
	private RelativeLayout relativeelayout_yijian;
	
	private RelativeLayout relativeelayout_fengxiang;
	private View view_xian;
	private ImageView imageView_fengxiang_go;
	
	private PopupWindow popupWindow;
	
	private ImageView imageView_titletop;
	private ImageView imageView_weixin;
	private ImageView imageView_weibo;
	private ImageView imageView_pengyou;
	
	private App app;
	
	/**
	 * MSG_WEIBO, MSG_WEIXIN and MSG_WEIXINFRIENDS pick the share target in share. MSG_GETIMAGE is
	 * read only by MyHandler.
	 */
	private final int MSG_WEIBO = 1;
	private final int MSG_WEIXIN = 2;
	private final int MSG_WEIXINFRIENDS = 3;
	private final int MSG_GETIMAGE = 4;
	/**
	 * downLoadApk posts to this handler from its worker thread. Because the handler is constructed
	 * on the main thread, handleMessage runs there and can show toasts.
	 */
	private MyHandler handler;
	
	private String url;
	/**
	 * Passed to ColorDrawable as a packed ARGB int to colour the popup background.
	 */
	private static final int color = 265870568;
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mysettings);
		// Created before any listener is wired, so a later download failure always finds a handler
		// to post to.
		handler = new MyHandler();
		setView();
		setBack();
	}
	
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("Mysettings");
		MobclickAgent.onPause(this);
	}
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("Mysettings"); 
		MobclickAgent.onResume(this);
	}

	/**
	 * 设置View相关
	 * */
	private void setView(){
		setTitle("设置");
		imageView_top = (ImageView) findViewById(R.id.imageView_top);
		// The top image becomes the back arrow and is routed through clickListener to back(). The
		// separate return image is hidden.
		imageView_top.setImageResource(R.drawable.left_arrow2);
		imageView_top.setOnClickListener(clickListener);
		imageView_my_return = (ImageView) findViewById(R.id.imageView_my_return);
		imageView_my_return.setVisibility(View.GONE);
		linearlayout_setting = (LinearLayout) findViewById(R.id.linearlayout_setting);
		
		relativelayout_about_us = (RelativeLayout) findViewById(R.id.relativelayout_about_us);
		relativelayout_clear = (RelativeLayout) findViewById(R.id.relativelayout_clear);
		relativeelayout_jiancha = (RelativeLayout) findViewById(R.id.relativeelayout_jiancha);
		relativeelayout_yijian = (RelativeLayout) findViewById(R.id.relativeelayout_yijian);
		
		relativeelayout_fengxiang = (RelativeLayout)findViewById(R.id.relativeelayout_fengxiang);
		view_xian = findViewById(R.id.view_xian);
		imageView_fengxiang_go = (ImageView)findViewById(R.id.imageView_fengxiang_go);
		
		// All five rows share clickListener, which switches on the clicked view's id.
		relativelayout_about_us.setOnClickListener(clickListener);
		relativelayout_clear.setOnClickListener(clickListener);
		relativeelayout_jiancha.setOnClickListener(clickListener);
		relativeelayout_yijian.setOnClickListener(clickListener);
		relativeelayout_fengxiang.setOnClickListener(clickListener);
	}
	
	/**
	 * Shows the failure toast for what -1 and a share toast for MSG_GETIMAGE, and ignores any
	 * other code. Exceptions are caught and printed inside the handler.
	 */
	class MyHandler extends Handler{
		@Override
		public void handleMessage(Message msg) {
			try {
	            if(msg.what == MSG_GETIMAGE)
	            	ToastHelper.showToast("分享", 200);
	            else if(msg.what == -1){
	            	Toast.makeText(MySettingsActivity.this, "操作失败", Toast.LENGTH_SHORT).show();
	            }
	        } catch (Exception e) {
	            e.printStackTrace();
	        }
		}
	}
	
	
	
	/**
	 * Returns after a toast when the application reports the network as Disable. Otherwise it
	 * decodes the logo resource on every call and dispatches on msg: MSG_WEIXIN uses
	 * Weixin.SHARETOHAOYOU, MSG_WEIXINFRIENDS uses Weixin.SHARETOFRIENDS, and MSG_WEIBO goes to
	 * Weibo with a fixed title. Any other value builds the content but shares nothing.
	 */
	private void share(int msg){
		if(CrazyPosterApplication.getNetStatus() == Enums.NetStatus.Disable){
			ToastHelper.showToast("网络不可用",Toast.LENGTH_SHORT);
		}else{
		String text = "疯狂电影App是中国唯一电影手游互动聚合平台，动动手指玩游戏，看电影免费成为现实";
		String textTitle = "下载疯狂电影App，玩游戏赢免费电影票!";
		// Configuration.resolve receives the fixed share page address, and its result is the link
		// that every share target gets.
		url = Configuration.resolve("http://www.share-host.example:8082/html/2015/moviespread_0423/19.html?from=singlemessage&isappinstalled=0&_t=1430903462405");
		Bitmap bitmap =BitmapFactory.decodeResource(getResources(), R.drawable.logo2);
		if(MSG_WEIXIN == msg)
			new Weixin(this).shareToFriends(textTitle, text, bitmap,url, Enums.ShareType.Webpage, 
					Weixin.SHARETOHAOYOU);
		else if(MSG_WEIXINFRIENDS == msg)
			new Weixin(this).shareToFriends(textTitle, text, bitmap,url, Enums.ShareType.Webpage, 
					Weixin.SHARETOFRIENDS);
		else if(MSG_WEIBO == msg)
			new Weibo(this).shareToFriends("疯狂电影", text, bitmap, url);
		}
	}
	
	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.relativelayout_about_us:
				intent = new Intent(MySettingsActivity.this,AboutUsActivity.class);
				startActivity(intent);
				break;
			case R.id.relativelayout_clear:
				try {
					// If either delete throws, the success toast is skipped and the exception
					// message is shown instead. When the first call throws, the second folder is
					// not touched.
					FileUtils.deleteFile(FileUtils.SDPath+"GamePics/");
					FileUtils.deleteFile(FileUtils.SDPath+".BaseDatas/");
					Toast.makeText(MySettingsActivity.this, "清除缓存成功！", Toast.LENGTH_SHORT).show();
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(MySettingsActivity.this, "清除缓存失败："+e.getMessage(), Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.relativeelayout_jiancha:
				// Both the first entry of getAppVersionName and getAppLatestVersion are parsed as
				// integers. For example, "12" against "13" opens the update dialog, while an equal
				// or higher installed value, or a null app, shows the already-latest toast.
				String currVersion = DeviceInfoHelper.getAppVersionName(MySettingsActivity.this)[0];
				// Stored in the field because showUpdateDialog and downLoadApk read app later.
				app = CrazyPosterApplication.app;
				if(app != null && (Integer.parseInt(currVersion) < Integer.parseInt(app.getAppLatestVersion()))){
					showUpdateDialog();
				} else {
					Toast.makeText(MySettingsActivity.this, "此应用已是当前最高版本", Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.relativeelayout_yijian:
				intent = new Intent(MySettingsActivity.this,FeedBackActivity.class);
				startActivity(intent);
				break;
			case R.id.relativeelayout_fengxiang:
				// The arrow points down while the popup is open. It goes back to the right arrow
				// only when this row is tapped again to dismiss the popup.
				imageView_fengxiang_go.setImageResource(R.drawable.bottom_arrow2);
				//弹出popupwindow
				if(popupWindow == null){
					View view_popupwindow = getLayoutInflater().inflate(R.layout.popupwindow_game, null);
					imageView_titletop = (ImageView) view_popupwindow.findViewById(R.id.imageView_titletop);
					imageView_titletop.setVisibility(View.GONE);
					imageView_weixin = (ImageView) view_popupwindow.findViewById(R.id.imageView_weixin_share);
					imageView_weixin.setOnClickListener(listener);
					imageView_weibo = (ImageView) view_popupwindow.findViewById(R.id.imageView_weibo_share);
					imageView_weibo.setOnClickListener(listener);
					imageView_pengyou = (ImageView) view_popupwindow.findViewById(R.id.imageView_pengyou_share);
					imageView_pengyou.setOnClickListener(listener);
					popupWindow = new PopupWindow(view_popupwindow, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
					popupWindow.setBackgroundDrawable(new ColorDrawable(color));
					// Not focusable, so the popup does not take key focus away from the activity.
					popupWindow.setFocusable(false);
				}
				//显示popupwindow
				if(popupWindow.isShowing()){
					imageView_fengxiang_go.setImageResource(R.drawable.right_arrow);
					popupWindow.dismiss();
				}else{
					// Anchored below the divider view_xian. The popup stays open after a share
					// icon is tapped.
					popupWindow.showAsDropDown(view_xian);
				}
				break;
			case R.id.imageView_top:
				back();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Set only on the three popup icons. Each icon id maps to one MSG code passed to share.
	 */
	private View.OnClickListener listener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.imageView_weixin_share:
				share(MSG_WEIXIN);
				break;
			case R.id.imageView_weibo_share:
				share(MSG_WEIBO);
				break;
			case R.id.imageView_pengyou_share:
				share(MSG_WEIXINFRIENDS);
				break;
			default:
				break;
				
			}
		}
	};
	
	 /**
	  * Reads the app set by the version check. The message joins getColumnVersion and
	  * getDictionaryVersion on two lines, the positive button starts downLoadApk, and the negative
	  * button only dismisses the dialog.
	  */
	 protected void showUpdateDialog() {
		 	AlertDialog.Builder builder = new AlertDialog.Builder(this);
		 	builder.setTitle("升级提示");
		 	builder.setMessage("发现新版本："+app.getColumnVersion()+"\n"+app.getDictionaryVersion());
		 	builder.setPositiveButton("立即升级", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					downLoadApk();
				}
			});
		 	builder.setNegativeButton("下次再说", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int arg1) {
					dialog.dismiss();
				}
			});
		 	final AlertDialog dialog = builder.create();
		 	
		 	dialog.show();
	}
	
	 	/**
	 	 * The download runs off the main thread, and pd is handed to the helper for progress. Any
	 	 * exception, including a signature mismatch, closes pd and ends in handler message -1.
	 	 */
	 	protected void downLoadApk() {
		 	final ProgressDialog pd;   
		 	pd = new ProgressDialog(this);    
		 	pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);    
		 	pd.setMessage("正在下载更新");    
		 	pd.show();    
		 	new Thread(){        
				@Override        
				public void run() {           
					try {	           
						// The helper receives pd so it can report download progress on the dialog.
						File file = FileDownoladHelper.getAPKFromServer(app.getUpdateUrl(), pd);   	                
						// A fixed three-second pause runs after the download and before the
						// signature check.
						sleep(3000);
						// The check runs before installApk, so an APK that fails isSignedAsThisApp
						// never reaches the installer and ends in the catch block.
						if (!isSignedAsThisApp(file)) {
							throw new SecurityException("APK signature does not match the installed application");
						}
						installApk(file);
						pd.dismiss(); //结束掉进度条对话框
					} catch (Exception e) {
						Logger.e(e);
						Log.e(CrazyPosterApplication.TAG, String.valueOf(e.getMessage()));
						pd.dismiss();
						handler.sendEmptyMessage(-1);
					}
				}		
			}.start();
		}    
	
		/**
		 * Returns true only when the archive parses, lists at least one signature, declares this
		 * app's package name, and has a signature array equal, element by element and in order, to
		 * the installed package's. A null file, an unparsable archive or a missing installed
		 * package gives false.
		 */
		private boolean isSignedAsThisApp(File file) {
			if (file == null) {
				return false;
			}
			PackageManager pm = getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(file.getAbsolutePath(), PackageManager.GET_SIGNATURES);
			if (archive == null || archive.signatures == null || archive.signatures.length == 0
					|| !getPackageName().equals(archive.packageName)) {
				return false;
			}
			try {
				PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
				return installed.signatures != null && Arrays.equals(installed.signatures, archive.signatures);
			} catch (PackageManager.NameNotFoundException e) {
				return false;
			}
		}
	
		/**
		 * Hands the file to the system installer through a VIEW intent with the APK MIME type and
		 * a file Uri. It is called from the worker thread in downLoadApk.
		 */
		protected void installApk(File file) {
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.fromFile(file),"application/vnd.android.package-archive");
			startActivity(intent);
		}
}
