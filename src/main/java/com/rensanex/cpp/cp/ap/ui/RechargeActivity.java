/*
 * Offers four fixed top-up amounts; each button builds a WeChat pay request and sends it through
 * the application's shared API object, then closes the page. The amount travels only inside the
 * transaction string, together with the current user's id.
 */
package com.rensanex.cpp.cp.ap.ui;

import android.os.Bundle;
import android.view.View;

import com.rensanex.cpp.cp.ap.R;
import com.rensanex.cpp.cp.ap.ap.CrazyPosterApplication;
import com.rensanex.cpp.cp.ap.utils.StringUtils;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.umeng.analytics.MobclickAgent;

/**
 * 直接充值：选金额后用微信支付，结果由 WXPayEntryActivity 接收（失败或取消时回到本页，成功时到 PayActivity）
 */
public class RechargeActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rechange);
		setTitle("直接充值");
		setBack();
		// All four buttons share one listener, which tells them apart by view id.
		findViewById(R.id.btnPay_1).setOnClickListener(l);
		findViewById(R.id.btnPay_2).setOnClickListener(l);
		findViewById(R.id.btnPay_3).setOnClickListener(l);
		findViewById(R.id.btnPay_5).setOnClickListener(l);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("Recharge");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("Recharge");
		MobclickAgent.onResume(this);
	}

	private View.OnClickListener l = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int yuan;
			switch (v.getId()) {
			case R.id.btnPay_1:
				yuan = 10;
				break;
			case R.id.btnPay_2:
				yuan = 20;
				break;
			case R.id.btnPay_3:
				yuan = 30;
				break;
			// The default branch covers btnPay_5 and any other view given this listener, all
			// meaning 50 yuan.
			default:
				yuan = 50;
				break;
			}
			PayReq req = new PayReq();
			req.appId = "YOUR_WECHAT_APP_ID";
			// Sixteen random characters serve as the request's nonce.
			req.nonceStr = StringUtils.getRandomString(16);
			// The timestamp is in whole seconds, hence the division by 1000.
			req.timeStamp = String.valueOf(System.currentTimeMillis() / 1000);
			req.packageValue = "Sign=WXPay";
			// Encodes user id and amount, e.g. user "123" paying 20 gives "123-20".
			req.transaction = CrazyPosterApplication.currentUser.getUserId() + "-" + yuan;
			CrazyPosterApplication.api.sendReq(req);
			// This page finishes straight after sending, so the payment result is handled
			// elsewhere.
			finish();
		}
	};
}
