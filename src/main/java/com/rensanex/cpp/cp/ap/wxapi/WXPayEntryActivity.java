/*
 * Receives WeChat payment results. onCreate and onNewIntent pass the intent to api.handleIntent,
 * which calls onResp. Only responses of type 5 are acted on: success opens PayActivity, while a
 * user cancel or ERR_COMM opens RechargeActivity, and each of those finishes this activity.
 */
package com.rensanex.cpp.cp.ap.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.rensanex.cpp.cp.ap.ap.CrazyPosterApplication;
import com.rensanex.cpp.cp.ap.domain.UserInfo;
import com.rensanex.cpp.cp.ap.ui.PayActivity;
import com.rensanex.cpp.cp.ap.ui.RechargeActivity;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
	
	private static final String TAG = "MicroMsg.SDKSample.WXPayEntryActivity";
    
    private IWXAPI api;
    private UserInfo userInfo;
    private final static int MSG_SUCCESS=1;
    private Intent intent;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
       
        
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        api.handleIntent(getIntent(), this);
        userInfo = CrazyPosterApplication.currentUserInfo;
    }

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
//		有新的数据交换时调用
		setIntent(intent);
        // Each new intent also goes to the SDK, so a later result reaches onResp on this same
        // instance.
        api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq arg0) {
		
	}

	@Override
	public void onResp(BaseResp resp) {
		Log.d(TAG, "onPayFinish, errCode = " + resp.errCode);
		
		
		// 5：微信支付的响应类型
		if (resp.getType() == 5){
			switch(resp.errCode){
			case BaseResp.ErrCode.ERR_OK:
				intent = new Intent(WXPayEntryActivity.this, PayActivity.class);
				startActivity(intent);
				finish();
				break;
			case BaseResp.ErrCode.ERR_USER_CANCEL:
				intent = new Intent(WXPayEntryActivity.this,RechargeActivity.class);
				startActivity(intent);
				finish();
				break;
			case BaseResp.ErrCode.ERR_COMM:
				intent = new Intent(WXPayEntryActivity.this,RechargeActivity.class);
				startActivity(intent);
				finish();
				break;
			// Other error codes, and responses of any other type, neither navigate nor finish, so
			// this activity stays open.
			default:
			}
		}
		
	}
}
