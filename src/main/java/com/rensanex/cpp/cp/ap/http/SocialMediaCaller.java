package com.rensanex.cpp.cp.ap.http;

import com.google.gson.Gson;
import com.rensanex.cpp.cp.ap.wxapi.WeChatAccessToken;

import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * 微信开放平台的网页授权：用登录得到的 code 换 access_token，再用它取用户信息。
 * 请求失败或微信回复错误（errcode）时返回 null。
 */
public class SocialMediaCaller {
	private static final String WECHAT_APP_ID = "YOUR_WECHAT_APP_ID";
	private static final String WECHAT_APP_SECRET = "YOUR_WECHAT_APP_SECRET";

	public static WeChatAccessToken getWeChatToken(String code) {
		String json = get(Configuration.resolve("https://api.weixin.qq.com/sns/oauth2/access_token") + "?appid=" + WECHAT_APP_ID
				+ "&secret=" + WECHAT_APP_SECRET + "&code=" + encode(code) + "&grant_type=authorization_code");
		return json == null ? null : new Gson().fromJson(json, WeChatAccessToken.class);
	}

	/** @return 用户信息 JSON（openid、nickname、headimgurl 等） */
	public static String getWechatUser(String accessToken, String openid) {
		return get(Configuration.resolve("https://api.weixin.qq.com/sns/userinfo") + "?access_token=" + encode(accessToken)
				+ "&openid=" + encode(openid));
	}

	private static String get(String url) {
		String json = HttpUtil.queryStringForGet(url);
		try {
			return json == null || new JSONObject(json).has("errcode") ? null : json;
		} catch (Exception e) {
			return null;
		}
	}

	private static String encode(String value) {
		try {
			return URLEncoder.encode(value == null ? "" : value, "UTF-8");
		} catch (Exception e) {
			return "";
		}
	}
}
