/*
 * Builds the three guide pages in code, each a full-screen image, and adds a start button centred
 * at the bottom of the last one. PAGES and DOTS are parallel arrays: the dot at index i marks page
 * i, and onPageSelected redraws all dots whenever the page changes. The start button opens the
 * advertisement screen or the main screen according to the "to" extra and closes the guide.
 */
package com.rensanex.cpp.cp.ap.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.rensanex.cpp.cp.ap.R;
import com.rensanex.cpp.cp.ap.adapter.PagerAdapter;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 首次启动的引导页；最后一页的按钮按 extra "to" 进入广告（1）或首页（2）
 */
public class ViewPageActivity extends Activity {

	/**
	 * Both arrays hold three entries; adding a page needs a matching dot id here and in the
	 * layout.
	 */
	private static final int[] PAGES = { R.drawable.ydy1, R.drawable.ydy2, R.drawable.ydy3 };
	private static final int[] DOTS = { R.id.dot_view_pager0, R.id.dot_view_pager1, R.id.dot_view_pager2 };

	private int to;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_viewpage);
		// Without the extra, "to" is 2 and the start button leads to MainActivity.
		to = getIntent().getIntExtra("to", 2);

		List<View> views = new ArrayList<View>();
		for (int i = 0; i < PAGES.length; i++) {
			FrameLayout page = new FrameLayout(this);
			ImageView image = new ImageView(this);
			image.setScaleType(ImageView.ScaleType.FIT_XY);
			image.setImageResource(PAGES[i]);
			// FIT_XY with a full-size layout stretches each image to fill the page, ignoring its
			// aspect ratio.
			page.addView(image, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			if (i == PAGES.length - 1) {
				Button start = new Button(this);
				start.setText(R.string.text_start_btn);
				start.setBackgroundResource(R.drawable.start_btn);
				start.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Only the value 1 selects the advertisement screen; any other value goes
						// to MainActivity, and finishing keeps Back from returning to the guide.
						startActivity(new Intent(ViewPageActivity.this, to == 1 ? AdvertisementActivity.class : MainActivity.class));
						finish();
					}
				});
				FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
						Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
				// 64 dp converted to pixels, e.g. 128 px at density 2.
				lp.bottomMargin = (int) (64 * getResources().getDisplayMetrics().density);
				page.addView(start, lp);
			}
			views.add(page);
		}

		ViewPager vp = (ViewPager) findViewById(R.id.vp);
		vp.setAdapter(new PagerAdapter(views));
		vp.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				for (int i = 0; i < DOTS.length; i++) {
					((ImageView) findViewById(DOTS[i])).setImageResource(i == position ? R.drawable.guessboxoffice_dot_bg : R.drawable.dot_focused);
				}
			}
		});
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("ViewPage");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("ViewPage");
		MobclickAgent.onResume(this);
	}
}
