/*
 * Shows the app's version name under the title and reports the page to the analytics SDK while it
 * is visible.
 */
package com.rensanex.cpp.cp.ap.ui;

import android.os.Bundle;
import android.widget.TextView;

import com.rensanex.cpp.cp.ap.R;
import com.rensanex.cpp.cp.ap.utils.DeviceInfoHelper;
import com.umeng.analytics.MobclickAgent;

/**
 * 关于我们：当前版本
 */
public class AboutUsActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_aboutus);
		setTitle("关于我们");
		setBack();
		((TextView) findViewById(R.id.textView_version)).setText(DeviceInfoHelper.getAppVersionName(this)[1]);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Page end and pause mirror the start and resume calls in onResume, so the analytics SDK
		// sees matched pairs.
		MobclickAgent.onPageEnd("AboutUs");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("AboutUs");
		MobclickAgent.onResume(this);
	}
}
