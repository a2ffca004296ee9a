/*
 * Shows the user's coin balance and offers two recharge paths. The balance starts from
 * CrazyPosterApplication.currentUserInfo. getUserInfo fetches fresh info on a worker thread at
 * creation and on every onRestart, and MyHandler on the main thread writes the coins into
 * textView_coinnumber when the message carries a UserInfo. Direct recharge opens RechargeActivity
 * without waiting for a result, while code recharge waits for CodeActivity and on success reads
 * the cached user info again.
 */
package com.rensanex.cpp.cp.ap.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.rensanex.cpp.cp.ap.R;
import com.rensanex.cpp.cp.ap.ap.CrazyPosterApplication;
import com.rensanex.cpp.cp.ap.domain.UserInfo;
import com.rensanex.cpp.cp.ap.http.RemoteCaller;
import com.umeng.analytics.MobclickAgent;

public class PayActivity extends BaseActivity {

	// 用于handler
	private static final int GET_USERINFO = 1;
	private static final int HANDLER_UPDATE = 200;

	private static final int REQUESTCODE_FOR_RECHARGE = 101;
	/**
	 * Matched in onActivityResult to recognise the return from CodeActivity.
	 */
	private static final int REQUESTCODE_FOR_CODE_RECHARGE = 102;

	private ImageView imageView_top;
	private ImageView imageView_my_return;
	private TextView textView_top;
	private TextView textView_coinnumber;
	private Button button_direct;
	private Button button_code;
	private Intent intent;

	private UserInfo userInfo;
	MyHandler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay);
		setTitle("金币充值");
		setBack();
		handler = new MyHandler();
		// The cached user info is used until the background fetch in getUserInfo replaces it.
		userInfo = CrazyPosterApplication.currentUserInfo;
		getUserInfo();
		initWidgets();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("Pay");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("Pay");
		MobclickAgent.onResume(this);
	}

	// 加载控件
	private void initWidgets() {
		imageView_top = (ImageView) findViewById(R.id.imageView_top);
		imageView_top.setImageResource(R.drawable.left_return);
		imageView_top.setOnClickListener(clickListener);
		imageView_my_return = (ImageView) findViewById(R.id.imageView_my_return);
		imageView_my_return.setVisibility(View.GONE);
		textView_coinnumber = (TextView) findViewById(R.id.textView_coinnumber);
		button_direct = (Button) findViewById(R.id.button_direct);
		button_code = (Button) findViewById(R.id.button_code);
		button_direct.setOnClickListener(clickListener);
		button_code.setOnClickListener(clickListener);

	}

	private void getUserInfo() {
		new Thread(new Runnable() {
			// One Message per fetch. If the remote call throws, msg is still sent with what 0 and
			// no obj, and MyHandler ignores it.
			Message msg = new Message();

			@Override
			public void run() {
				try {
					String sessionId = CrazyPosterApplication.getInstance()
							.getSessionId();
					// The request uses the application's session id and the current user's id.
					UserInfo userInfo = RemoteCaller.GetUserInfo(sessionId,
							CrazyPosterApplication.getInstance().currentUser
									.getUserId());
					msg.obj = userInfo;
					msg.what = GET_USERINFO;

				} catch (Exception e) {

				}
				handler.sendMessage(msg);
			}
		}).start();
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.button_direct: {
				Intent intent = new Intent(PayActivity.this, RechargeActivity.class);

				startActivity(intent);
				break;
			}
			case R.id.button_code: {
				Intent intent = new Intent(PayActivity.this, CodeActivity.class);
				startActivityForResult(intent, REQUESTCODE_FOR_CODE_RECHARGE);
				break;
			}
			case R.id.imageView_top:
				back();
				break;
			default:
				break;

			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUESTCODE_FOR_CODE_RECHARGE) {
			// RESULT_OK is set for any return from CodeActivity, whatever its resultCode, so the
			// caller of PayActivity always sees OK after a code recharge attempt.
			setResult(RESULT_OK);
			if (resultCode == RESULT_OK) {
				Log.i("recharge", "onActivityResult");
				// Reads the application's cached user info instead of fetching it, and shows the
				// coins with the "元" suffix.
				userInfo = CrazyPosterApplication.currentUserInfo;
				textView_coinnumber.setText(userInfo.getCoins() + "元");
				Log.i("recharge", "," + userInfo.getUserId() + ","
						+ userInfo.getCoins());
				textView_coinnumber.setText(userInfo.getCoins() + "元");
			}
		}

	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Refetches each time the activity comes back from the stopped state, for example after
		// RechargeActivity closes.
		getUserInfo();
	}

	private class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// A failed fetch leaves the shown balance unchanged. A successful one also replaces
			// the userInfo field.
			if (msg.what == GET_USERINFO && null != msg.obj) {
				userInfo = (UserInfo) msg.obj;
				textView_coinnumber.setText(userInfo.getCoins() + "元");
			}
		}
	}

}
