// Stand-in for the WeChat open SDK's PayResp: WeChat Pay's answer (type 5), delivered to WXPayEntryActivity.
package com.tencent.mm.sdk.modelpay;

import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseResp;

public class PayResp extends BaseResp {

	public static final int TYPE = 5;

	public PayResp() {
	}

	public PayResp(Bundle bundle) {
		fromBundle(bundle);
	}

	@Override
	public int getType() {
		return TYPE;
	}
}
