/*
 * The "My" tab screen shows the current user's nickname and round avatar and routes each tapped
 * row by the User_status preference. Taps go to the login screen, the logout screen or a feature
 * screen. onCreate takes the user from CrazyPosterApplication.currentUser, binds views and
 * listeners in initView (which draws the avatar through setLogo), then redraws it in
 * setUserBitmap. onRestart and a successful return from the logout screen refresh the avatar. The
 * shared fields user, setBit and intent are overwritten by whichever path runs last.
 */
package com.rensanex.cpp.cp.ap.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rensanex.cpp.cp.ap.R;
import com.rensanex.cpp.cp.ap.ap.CrazyPosterApplication;
import com.rensanex.cpp.cp.ap.domain.Enums;
import com.rensanex.cpp.cp.ap.domain.User;
import com.rensanex.cpp.cp.ap.http.Configuration;
import com.rensanex.cpp.cp.ap.utils.ImageDispose;
import com.rensanex.cpp.cp.ap.utils.ImageDownloader;
import com.rensanex.cpp.cp.ap.utils.PreferencesKeeper;
import com.rensanex.cpp.cp.ap.utils.ToRoundBitmap;
import com.umeng.analytics.MobclickAgent;

import org.apache.commons.lang3.StringUtils;

public class MyScreenActivity extends BaseActivity {
	public static final int color = 0xffb1b3b6;
	private ImageView imageView_my_return;//返回按钮
	private TextView textView_top;
	private ImageView imageView_top;
	private TextView textView_centerHorizontal;
	private TextView textView_youke;
	private TextView textView_tishi;
	private ImageView imageView_youke;
	private TextView textView_login;
	private RelativeLayout relativelayout_prize;//获奖记录
	private RelativeLayout relativelayout_prop;//购买道具
	private RelativeLayout relativelayout_myrank;//我的排名
	private RelativeLayout relativelayout_dindan;//我的订单
	private RelativeLayout relativlaout_sttings;//系统设置
	private RelativeLayout relativlaout_information;//公告消息
	private RelativeLayout relativeLayout1;//头像那一块
	private RelativeLayout relativelayout_myjingbi;//我的精币
	/**
	 * Reused by every click branch; it only holds the most recently built navigation intent.
	 */
	private Intent intent;
	/**
	 * Must be non-null before initView, setLogo and setUserBitmap run, because each calls getLogo
	 * or getNickName on it without a check.
	 */
	private User user;
	private Bitmap bitmap;
	/**
	 * Holds the last 150x150 avatar bitmap produced by any of the three drawing paths.
	 */
	private Bitmap setBit;
	// 界面操作事件
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The status is read again on every click, so a status changed by another screen
			// applies at once. A missing key yields null, which matches no string. For example,
			// with null a tap on the avatar opens the logout screen and a tap on prizes opens the
			// prize list, but a tap on coins or orders opens login.
			String userStatus = PreferencesKeeper.getString(MyScreenActivity.this, Enums.PreferenceKeys.User_status.toString(), null);
			switch (v.getId()) {
			case R.id.relativeLayout1:
			case R.id.imageView_youke:
				//如果为用户状态为cancelled (未登录状态)或者temp 临时状态, 则跳转到登录界面
				if("cancelled".equals(userStatus) || "temp".equals(userStatus)){
					intent = new Intent(MyScreenActivity.this, LoginActivity.class);
					startActivity(intent);
					// Finishing this screen means that reopening it later goes through onCreate
					// again, which rereads currentUser.
					finish();
				}else {
					//否则跳转到注销界面
					intent = new Intent(MyScreenActivity.this, LogoutActivity.class);
					// Request code 100 is the value onActivityResult checks before refreshing the
					// nickname and avatar.
					startActivityForResult(intent, 100);
				}
				break;
			case R.id.relativelayout_prize://点击获奖纪录按钮
				if("cancelled".equals(userStatus)){
					intent = new Intent(MyScreenActivity.this, LoginActivity.class);
					startActivity(intent);
					finish();
				}else{
					intent = new Intent(MyScreenActivity.this, MyPrizesListActivity.class);
					startActivity(intent);
				}						
				break;
			case R.id.relativelayout_myrank://我的排名
				if("cancelled".equals(userStatus)){
					intent = new Intent(MyScreenActivity.this, LoginActivity.class);
					startActivity(intent);
					finish();
				}else{
					intent = new Intent(MyScreenActivity.this, MyRankActivity.class);
					startActivity(intent);
				}			
				break;
			case R.id.relativelayout_myjingbi://我的精币
				if("formal".equals(userStatus)){
					intent = new Intent(MyScreenActivity.this, PayActivity.class);
					startActivity(intent);
				}else{
					intent = new Intent(MyScreenActivity.this, LoginActivity.class);
					startActivity(intent);
					finish();
				}	
				
				break;
			case R.id.relativelayout_dindan://点击了我的订单按钮
				if("formal".equals(userStatus)){
					intent = new Intent(MyScreenActivity.this, com.rensanex.cpp.cp.ap.seatonline.MyOrderActivity.class);
					startActivity(intent);
				}else{
					intent = new Intent(MyScreenActivity.this, LoginActivity.class);
					startActivity(intent);
					finish();
				}				
				break;
			case R.id.relativlaout_information://公告消息
				intent = new Intent(MyScreenActivity.this, AnnouncementsLatestNewsActivity.class);
				startActivity(intent);
				break;
			case R.id.relativlaout_sttings://点击了我的设置按钮
				intent = new Intent(MyScreenActivity.this, MySettingsActivity.class);
				startActivity(intent);
				break;
			case R.id.imageView_my_return:
				// 返回
				back();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myscreen);
		// 获取当前登录用户
		user = CrazyPosterApplication.currentUser;
		//初始化界面值
		initWidget();
		initView();
		// Runs after initView because the avatar view it draws into is bound there.
		setUserBitmap();
		setNavigation(NAV_MY);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("Myscreen");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("MyScreen");
		MobclickAgent.onResume(this);

	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Returning from another screen redraws the avatar, so a changed or newly downloaded logo
		// appears without recreating the screen.
		setUserBitmap();
	}

	/**
	 * 初始化控件 
	 */
	private void initView() {
		textView_top = (TextView) findViewById(R.id.textView_top);
		// The shared top bar is turned into a plain centred title by hiding its side text and
		// image.
		textView_top.setVisibility(View.GONE);
		textView_centerHorizontal = (TextView) findViewById(R.id.textView_centerHorizontal);
		textView_centerHorizontal.setText("我的");
		textView_centerHorizontal.setVisibility(View.VISIBLE);
		imageView_top = (ImageView) findViewById(R.id.imageView_top);
		imageView_top.setVisibility(View.GONE);
		textView_youke = (TextView) findViewById(R.id.textView_youke);
		textView_login = (TextView) findViewById(R.id.textView_login);
		textView_tishi = (TextView) findViewById(R.id.textView_tishi);
		imageView_youke = (ImageView) findViewById(R.id.imageView_youke);
		imageView_youke.setOnClickListener(clickListener);
		// Called as soon as imageView_youke is bound, since setLogo both sets its bitmap and tags
		// it with the logo URL.
		setLogo();
		
		imageView_my_return = (ImageView) findViewById(R.id.imageView_my_return);
		
		relativelayout_prize = (RelativeLayout) findViewById(R.id.relativelayout_prize);
		relativelayout_prop = (RelativeLayout) findViewById(R.id.relativelayout_prop);
		relativelayout_myrank = (RelativeLayout) findViewById(R.id.relativelayout_myrank);
		relativelayout_dindan = (RelativeLayout) findViewById(R.id.relativelayout_dindan);
		relativlaout_sttings = (RelativeLayout) findViewById(R.id.relativlaout_sttings);
		relativelayout_myjingbi = (RelativeLayout) findViewById(R.id.relativelayout_myjingbi);
		relativlaout_information = (RelativeLayout) findViewById(R.id.relativlaout_information);
		relativeLayout1 = (RelativeLayout) findViewById(R.id.relativeLayout1);
		
		String userStatus = PreferencesKeeper.getString(this, Enums.PreferenceKeys.User_status.toString(), null);
		// 判断是否登录,如果登录,设置昵称为用户昵称
		if("formal".equals(userStatus)){
			textView_youke.setText(user.getNickName());
			textView_login.setText("点击编辑个人信息");
			textView_tishi.setVisibility(View.INVISIBLE);
		}		
		
		// 设置按钮监听器
		imageView_my_return.setOnClickListener(clickListener);
		relativelayout_prize.setOnClickListener(clickListener);
		relativelayout_myrank.setOnClickListener(clickListener);
		relativelayout_myjingbi.setOnClickListener(clickListener);
		relativelayout_dindan.setOnClickListener(clickListener);
		relativlaout_sttings.setOnClickListener(clickListener);
		relativeLayout1.setOnClickListener(clickListener);
		relativlaout_information.setOnClickListener(clickListener);
	}
	
	/**
	 * 为用户设置头像
	 */
	private void setLogo() {
		// StringUtils.isEmpty is true for both null and "". In that case the bundled default
		// drawable is scaled to 150x150 instead of downloading anything.
		if(imageView_youke == null || StringUtils.isEmpty(user.getLogo())){//如果没设置图标
			// 使用默认头像
			setBit = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(),
					R.drawable.my_default), 150, 150, true);
			imageView_youke.setImageBitmap(setBit);		
		} else {//设置了图标,获取图标的bitmap
				String logoUrl;// 当前头像地址
				if (user.getLogo().startsWith("http://")) {
					logoUrl = user.getLogo();
				} else {
					logoUrl = Configuration.DEFAULT_CDN + user.getLogo();
				}

				// The tag ties the view to this URL. A callback finds the view through
				// findViewWithTag only while the tag still equals its URL, so results for an older
				// URL are dropped.
				imageView_youke.setTag(logoUrl);
				// A non-null return is drawn below straight away. Otherwise the callback draws the
				// image when it arrives, rounding it first and then scaling it to 150x150.
				Bitmap cache_bitmap = CrazyPosterApplication.imageDownloader
						.imageDownload(logoUrl, ".UserDatas/",
								new ImageDownloader.ImageCallback() {
									public void imageLoaded(
											Bitmap imageBitmap,
											String imageUrl) {
										ImageView mImageView = (ImageView) imageView_youke
												.findViewWithTag(imageUrl);

										// Both checks are needed: no view means the tag has moved
										// on, and a null bitmap means nothing was loaded.
										if (mImageView != null && imageBitmap != null) {
											Bitmap bitmap = ToRoundBitmap
													.toRoundBitmap(imageBitmap);
											setBit = Bitmap
													.createScaledBitmap(
															bitmap, 150, 150,
															true);
											mImageView
													.setImageBitmap(setBit);
										}

									}
								});
				// Update UI.
				if (cache_bitmap != null) {
					// On this path the image is zoomed to 150x150 before rounding, the reverse of
					// the callback's order, and setBit is left unchanged.
					cache_bitmap = ImageDispose.zoomBitmap(cache_bitmap, 150, 150);
					Bitmap bitmap = ToRoundBitmap.toRoundBitmap(cache_bitmap);
					imageView_youke.setImageBitmap(bitmap);
				}

		}
	}

	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any other request code, or a cancelled logout screen, leaves the displayed user
		// untouched.
		if(requestCode == 100 && resultCode == RESULT_OK){
			// The logout screen may have replaced the global user, so it is fetched again before
			// the nickname and logo are redrawn.
			user = CrazyPosterApplication.currentUser;
			textView_youke.setText(user.getNickName());
			setLogo();
		}
	};
	
	/**
	 * 设置圆头像
	 */
	private void setUserBitmap() {
		// This does not set the view's tag itself. Its callback can only find the view if setLogo
		// already tagged it with the same URL; otherwise the late image is ignored.
		if (!StringUtils.isEmpty(user.getLogo())) {
			Bitmap cache_bitmap = null;
			String logoUrl;
			if (user.getLogo().startsWith("http://")) {
				logoUrl = user.getLogo();
			} else {
				logoUrl = Configuration.DEFAULT_CDN + user.getLogo();
			}

			cache_bitmap = CrazyPosterApplication.imageDownloader
					.imageDownload(logoUrl, ".UserDatas/",
							new ImageDownloader.ImageCallback() {
								public void imageLoaded(Bitmap imageBitmap,
										String imageUrl) {
									ImageView mImageView = (ImageView) imageView_youke
											.findViewWithTag(imageUrl);

									if (mImageView != null) {
										Bitmap bitmap = ToRoundBitmap
												.toRoundBitmap(imageBitmap);
										setBit = Bitmap.createScaledBitmap(
												bitmap, 150, 150, true);
										mImageView.setImageBitmap(setBit);
									}

								}
							});
			// Update UI.
			if (cache_bitmap != null) {
				// The cached bitmap is rounded first and then scaled to 150x150, and the result is
				// kept in setBit as well as shown.
				Bitmap roundBitmap = ToRoundBitmap.toRoundBitmap(cache_bitmap);
				setBit = Bitmap.createScaledBitmap(roundBitmap, 150, 150, true);
				imageView_youke.setImageBitmap(setBit);

			}
		}
	}
	
	
}
