// Stand-in for the WeChat open SDK's PayReq: a WeChat Pay order the app hands to WeChat.
package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class PayReq extends BaseReq {

	public String appId;
	public String nonceStr;
	public String timeStamp;
	public String packageValue;

	@Override
	public int getType() {
		return PayResp.TYPE;
	}
}
