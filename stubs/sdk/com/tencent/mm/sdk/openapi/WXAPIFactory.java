// Stand-in for the WeChat open SDK's WXAPIFactory and, behind it, the WeChat app itself (a sign-in, share and
// pay service that can't be had here). Requests are answered at once, the way WeChat answers them: the response
// goes in the extras of an intent that starts <package>.wxapi.WXEntryActivity (WXPayEntryActivity for payments),
// whose handleIntent reads it back. Sign-in answers cancelled unless signInAs(account) was called; a share is
// reported sent; a payment answers unpaid unless a test called markPaid(true).
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelpay.PayResp;

public class WXAPIFactory {

	/** The API level this stand-in reports: high enough for sharing to the timeline. */
	public static final int SUPPORT_API = 0x21020001;

	private static String account;
	private static boolean paid;

	/** Test hook: the WeChat account that the next sign-ins authorise; null makes them cancelled. */
	public static void signInAs(String wechatAccount) {
		account = wechatAccount;
	}

	/** Test hook: whether payment requests answer paid (false, the default, answers unpaid). */
	public static void markPaid(boolean isPaid) {
		paid = isPaid;
	}

	public static IWXAPI createWXAPI(Context context, String appId) {
		return createWXAPI(context, appId, false);
	}

	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new Api(context.getApplicationContext() != null ? context.getApplicationContext() : context, appId);
	}

	private static class Api implements IWXAPI {
		private final Context context;
		private String appId;

		Api(Context context, String appId) {
			this.context = context;
			this.appId = appId;
		}

		@Override
		public boolean registerApp(String id) {
			appId = id;
			return true;
		}

		@Override
		public int getWXAppSupportAPI() {
			return SUPPORT_API;
		}

		@Override
		public boolean sendReq(BaseReq req) {
			BaseResp resp;
			String entry = ".wxapi.WXEntryActivity";
			if (req instanceof SendAuth.Req) {
				SendAuth.Resp auth = new SendAuth.Resp();
				auth.state = ((SendAuth.Req) req).state;
				if (account == null) {
					auth.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
				} else {
					auth.code = "wx-" + account;
				}
				resp = auth;
			} else if (req instanceof SendMessageToWX.Req) {
				if (((SendMessageToWX.Req) req).message == null) {
					return false;
				}
				resp = new SendMessageToWX.Resp();
			} else if (req.getType() == PayResp.TYPE) {
				resp = new PayResp();
				resp.errCode = paid ? BaseResp.ErrCode.ERR_OK : BaseResp.ErrCode.ERR_COMM;
				entry = ".wxapi.WXPayEntryActivity";
			} else {
				return false;
			}
			resp.transaction = req.transaction;
			Bundle bundle = new Bundle();
			resp.toBundle(bundle);
			Intent intent = new Intent();
			intent.setClassName(context.getPackageName(), context.getPackageName() + entry);
			intent.putExtras(bundle);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
			return true;
		}

		@Override
		public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
			Bundle bundle = intent == null ? null : intent.getExtras();
			if (bundle == null || !bundle.containsKey(BaseResp.KEY_TYPE)) {
				return false;
			}
			int type = bundle.getInt(BaseResp.KEY_TYPE);
			BaseResp resp;
			if (type == SendAuth.TYPE) {
				resp = new SendAuth.Resp(bundle);
			} else if (type == SendMessageToWX.TYPE) {
				resp = new SendMessageToWX.Resp(bundle);
			} else if (type == PayResp.TYPE) {
				resp = new PayResp(bundle);
			} else {
				return false;
			}
			handler.onResp(resp);
			return true;
		}
	}
}
