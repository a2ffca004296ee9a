// Stand-in for the WeChat open SDK's BaseResp: WeChat's answer to a request, carried in an intent's extras.
package com.tencent.mm.sdk.modelbase;

import android.os.Bundle;

public abstract class BaseResp {

	public static final String KEY_TYPE = "wx_type";

	public interface ErrCode {
		int ERR_OK = 0;
		int ERR_COMM = -1;
		int ERR_USER_CANCEL = -2;
		int ERR_AUTH_DENIED = -4;
	}

	public int errCode;
	public String errStr;
	public String transaction;

	public abstract int getType();

	public void toBundle(Bundle bundle) {
		bundle.putInt(KEY_TYPE, getType());
		bundle.putInt("wx_errCode", errCode);
		bundle.putString("wx_errStr", errStr);
		bundle.putString("wx_transaction", transaction);
	}

	public void fromBundle(Bundle bundle) {
		errCode = bundle.getInt("wx_errCode");
		errStr = bundle.getString("wx_errStr");
		transaction = bundle.getString("wx_transaction");
	}
}
