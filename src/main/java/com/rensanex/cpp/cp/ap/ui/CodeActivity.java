/*
 * Screen that recharges an account with a redeem code. onCreate reads the application's current
 * user; a user id of -1 redirects to LoginActivity and closes this screen. A non-blank code starts
 * a worker thread that calls RemoteCaller.rechargeByCode and parses the reply with DoRemoteResult.
 * On status "0" the thread refreshes the global currentUserInfo before posting RQF_CODE_PAY.
 * mHandler then runs on the main thread and closes the screen with RESULT_OK, or shows the error
 * text and closes. The analytics page "Code" is started in onResume and ended in onPause.
 */
package com.rensanex.cpp.cp.ap.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.rensanex.cpp.cp.ap.R;
import com.rensanex.cpp.cp.ap.ap.CrazyPosterApplication;
import com.rensanex.cpp.cp.ap.domain.User;
import com.rensanex.cpp.cp.ap.domain.UserInfo;
import com.rensanex.cpp.cp.ap.domain.XmcException;
import com.rensanex.cpp.cp.ap.http.DoRemoteResult;
import com.rensanex.cpp.cp.ap.http.RemoteCaller;
import com.rensanex.cpp.cp.ap.utils.ToastHelper;
import com.umeng.analytics.MobclickAgent;

public class CodeActivity extends BaseActivity {

	private EditText editText_code;
	private Button button_sure;
	private User user;
	private UserInfo userInfo;
	private static final int RQF_CODE_PAY = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_code);

		setTitle("兑换码充值");
		setBack();

		// 获取用户信息
		user = CrazyPosterApplication.currentUser;
		userInfo = CrazyPosterApplication.currentUserInfo;

		// -1 marks "no logged-in user"; setView is then skipped, so no listeners are wired before
		// the screen finishes.
		if (user.getUserId() == -1) {
			Intent intent = new Intent(this,LoginActivity.class);
			startActivity(intent);
			this.finish();
		}else {
			setView();
		}
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("Code");
		MobclickAgent.onPause(this);
	}
	@Override
	protected void onResume() {

		super.onResume();
		MobclickAgent.onPageStart("Code");
		MobclickAgent.onResume(this);
	}
	private void setView() {
		editText_code = (EditText) findViewById(R.id.editText_code);
		button_sure = (Button) findViewById(R.id.button_sure);

		button_sure.setOnClickListener(clickListener);
	}
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.button_sure:
					String code = editText_code.getText().toString();
					// trim is only used for the blank check; the code is sent exactly as typed,
					// surrounding spaces included.
					if(code == null || code.trim().equals("")){
						ToastHelper.showToast("不能为空", Toast.LENGTH_SHORT);
						break;
					}
					rechargeByCode(code);
					break;
			}
		}
	};

	/**
	 * A Handler built with no arguments binds to the thread creating it, the main thread during
	 * field initialisation, so UI calls in handleMessage are allowed.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
				case RQF_CODE_PAY:
					// Only success sets RESULT_OK; the failure path finishes with the default
					// RESULT_CANCELED.
					setResult(Activity.RESULT_OK);
					finish();
					break;
				case -1:
					Toast.makeText(CodeActivity.this, msg.obj == null ? "null" : msg.obj.toString(), Toast.LENGTH_SHORT).show();
					finish();
					break;
			}
		}
	};

	private void rechargeByCode(final String code){
		new Thread(new Runnable() {
			public void run() {
				Message msg = new Message();
				Log.i("recharge", "before:"+CrazyPosterApplication.currentUserInfo.getCoins()+","+CrazyPosterApplication.currentUserInfo.getUserId());
				try {
					String ret = RemoteCaller.rechargeByCode(user.getUserId(),code);
					if(ret == null){
						msg.what = -1;
						msg.obj = "充值失败";
					}else {
						String[] results = DoRemoteResult.doResult(ret);
						// A first field of "0" means success; for any other status, results[1]
						// becomes the toast text, and a null parse falls back to a generic failure
						// text.
						if (results != null && results[0].equalsIgnoreCase("0")) {
							// Replacing the global currentUserInfo lets other screens see the new
							// coin balance; this activity's userInfo field keeps the old object.
							CrazyPosterApplication.currentUserInfo = RemoteCaller.GetUserInfo(CrazyPosterApplication.getInstance().getSessionId(), user.getUserId());
							Log.i("recharge", "after:"+ CrazyPosterApplication.currentUserInfo.getCoins()+","+CrazyPosterApplication.currentUserInfo.getUserId());
							msg.what = RQF_CODE_PAY;
						}else{
							msg.what = -1;
							msg.obj = results == null ? "充值失败" : results[1];
						}
					}
					mHandler.sendMessage(msg);
				} catch (XmcException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
}
