/*
 * Shared base for the app's screens. onCreate records the instance in currentActivity, hides the
 * title bar, registers the activity with the application object and stores the screen size in
 * static fields. After setContentView, subclasses call initWidget to wire the bottom tab bar and
 * then setNavigation to highlight one tab. onClick sends tab taps to MainActivity, ShaDowActivity
 * or MyScreenActivity. setBack and the hardware back key both go through back(), which shows an
 * exit dialog when the application's activity list has one entry and finishes otherwise.
 */
package com.rensanex.cpp.cp.ap.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rensanex.cpp.cp.ap.R;
import com.rensanex.cpp.cp.ap.ap.CrazyPosterApplication;

public class BaseActivity extends Activity implements OnClickListener{
	protected RelativeLayout relativelayout_dianying,relativelayout_my,relativelayout_information;
	protected ImageView imageView_film_main,imageView_myseting_main,imageView_information_main;
	protected TextView textView_film_main,textView_tv,textView_my,textView_jijiang,textView_information;
	protected RelativeLayout relativlayout_back;
	protected RelativeLayout public_aboutus_relativelayout;
	protected RelativeLayout public_feedback_relativelayout;
	protected LinearLayout public_titles_choices_linearlayout;
	private ImageView imageView_top;
	protected TextView textView_top;
	/**
	 * Only NAV_MAIN, NAV_INFORMATION and NAV_MY change anything in setNavigation; the other
	 * values fall through to the no-op default.
	 */
	protected final int NAV_MAIN = 1;
	protected final int NAV_INTEGRATION = 2;
	protected final int NAV_RANK = 3;
	protected final int NAV_INFORMATION = 4;
	protected final int NAV_MY = 5;
	protected final int NAV_SHADOW = 6;
	/**
	 * Text colour that setNavigation gives the highlighted tab label.
	 */
	private static final int RED = 0xffff6633;
	Intent intent;
	/**
	 * Pixel size of the default display, overwritten by every BaseActivity onCreate and readable
	 * from any class without an instance.
	 */
	public static int screenW,screenH;
	public static Activity currentActivity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature below must run before any content is set, so subclasses call
		// setContentView only after super.onCreate returns.
		currentActivity = this;

		//除去上方标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		CrazyPosterApplication.getInstance().addActivity(this);//增加activity
		//获取手机屏幕宽高
		screenW = this.getWindowManager().getDefaultDisplay().getWidth();
		screenH = this.getWindowManager().getDefaultDisplay().getHeight();

	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onStop() {
		super.onStop();

	}

	/**
	 * Needs a layout that holds all nine ids; a missing one leaves its field null, and the
	 * setOnClickListener calls below then throw NullPointerException.
	 */
	protected void initWidget() {
		//底部导航的每个按钮
		relativelayout_dianying = (RelativeLayout) findViewById(R.id.relativelayout_dianying);
		relativelayout_information=(RelativeLayout) findViewById(R.id.relativelayout_information_base);
		relativelayout_my = (RelativeLayout) findViewById(R.id.relativelayout_my);
		//每个图标
		imageView_film_main = (ImageView) findViewById(R.id.imageView_film_main);
		imageView_myseting_main = (ImageView) findViewById(R.id.imageView_myseting_main);
		imageView_information_main = (ImageView) findViewById(R.id.imageView_information_main);
		//每个Text
		textView_film_main = (TextView)findViewById(R.id.textView_film_main);
		textView_information = (TextView)findViewById(R.id.textView_information);
		textView_my = (TextView)findViewById(R.id.textView_my);
		// Both the tab container and its icon register this activity, so a tap on either reaches
		// onClick with a different id but the same target.
		relativelayout_dianying.setOnClickListener(this);
		relativelayout_information.setOnClickListener(this);
		relativelayout_my.setOnClickListener(this);
		imageView_film_main.setOnClickListener(this);
		imageView_myseting_main.setOnClickListener(this);
		imageView_information_main.setOnClickListener(this);
	}

	/**
	 * Call after initWidget.
	 */
	protected void setNavigation(int nav) {
		// Sets only the active look of one tab and never resets the others, so it relies on the
		// layout's defaults for unselected tabs.
		switch (nav) {
			case NAV_MAIN:
				imageView_film_main.setImageResource(R.drawable.film2);
				textView_film_main.setTextColor(RED);
				break;
			case NAV_INFORMATION:
				imageView_information_main.setImageResource(R.drawable.yiha2);
				textView_information.setTextColor(RED);
				break;
			case NAV_MY:
				imageView_myseting_main.setImageResource(R.drawable.set2);
				textView_my.setTextColor(RED);
				break;
			default:
				break;
		}
	}

	@Override
	public void onClick(View v) {
		// Each tab starts a new activity even when it is the current screen. Ids not listed fall
		// through silently, which lets subclasses pass their own clicks on to super.onClick.
		switch (v.getId()) {
			case R.id.relativelayout_dianying:
				intent = new Intent(BaseActivity.this, MainActivity.class);
				startActivity(intent);
				break;
			case R.id.imageView_film_main:
				intent = new Intent(BaseActivity.this, MainActivity.class);
				startActivity(intent);
				break;
			case R.id.relativelayout_information_base:
				intent = new Intent(BaseActivity.this, ShaDowActivity.class);
				startActivity(intent);
				break;
			case R.id.imageView_information_main://影像资讯
				intent = new Intent(BaseActivity.this, ShaDowActivity.class);
				startActivity(intent);
				break;
			case R.id.relativelayout_my:
				intent = new Intent(BaseActivity.this, MyScreenActivity.class);
				startActivity(intent);
				break;
			case R.id.imageView_myseting_main:
				intent = new Intent(BaseActivity.this, MyScreenActivity.class);
				startActivity(intent);
				break;
		}
	}

	/**
	 * 设置Title
	 * @param text
	 */
	protected void setTitle(String text) {
		// Overloads rather than overrides Activity.setTitle(CharSequence); a String argument picks
		// this version. Tapping the title finishes the screen directly and skips the
		// single-activity check in back().
		textView_top = (TextView) findViewById(R.id.textView_top);
		textView_top.setText(text);
		// setTextSize(float) takes scaled pixels, so 17 follows the user's font scale.
		textView_top.setTextSize(17);
		textView_top.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * 设置返回按钮
	 */
	protected void setBack() {
		// The back container and the top icon both route to back(); a later setOnClickListener on
		// either view replaces this handler.
		relativlayout_back = (RelativeLayout) findViewById(R.id.relativlayout_back);
		relativlayout_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				back();
			}
		});
		imageView_top = (ImageView) findViewById(R.id.imageView_top);
		imageView_top.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				back();
			}
		});
	}

	/**
	 * 返回
	 */
	protected void back() {
		// With one registered activity, closing would leave the app, so the user is asked first;
		// otherwise only this screen closes.
		if(CrazyPosterApplication.getInstance().getActivities().size() == 1)
			showExitDialog();
		else this.finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is handled by back() and the method then returns false; other keys get the
		// default Activity handling.
		boolean flag=false;
		if(keyCode==KeyEvent.KEYCODE_BACK){
			back();
		}else{
			flag=super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	/**
	 * 显示Exit Dialog
	 */
	protected void showExitDialog() {
		// The positive button dismisses the dialog and then calls the application's exit(); the
		// negative button only dismisses it. The title and message come from resources, while the
		// button labels are literals.
		new AlertDialog.Builder(this)
				.setTitle(R.string.app_name)
				.setMessage(R.string.exit_title)
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
												int which) {
								dialog.dismiss();
								CrazyPosterApplication.getInstance().exit();
							}
						})
				.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
												int which) {
								dialog.dismiss();
							}
						}).show();
	}


}
