/*
 * Plain data holder with a getter and a setter for each field and no logic of its own.
 */
package com.rensanex.cpp.cp.ap.wxapi;

/**
 * 微信网页授权的 access_token；字段名与微信回复的 JSON 键相同，last_time 是取得它的时间（毫秒）。
 */
public class WeChatAccessToken {
	private String access_token;
	/**
	 * Lifetime in seconds: with 7200 and last_time t, the token's age reaches its lifetime at t +
	 * 7,200,000 ms.
	 */
	private int expires_in;
	/**
	 * OAuth refresh token, which can be exchanged for a new access token.
	 */
	private String refresh_token;
	/**
	 * The user's id as given in the token reply.
	 */
	private String openid;
	/**
	 * Permission scope granted with this token.
	 */
	private String scope;
	private long last_time;

	public String getAccess_token() {
		return access_token;
	}

	public void setAccess_token(String access_token) {
		this.access_token = access_token;
	}

	public int getExpires_in() {
		return expires_in;
	}

	public void setExpires_in(int expires_in) {
		this.expires_in = expires_in;
	}

	public String getRefresh_token() {
		return refresh_token;
	}

	public void setRefresh_token(String refresh_token) {
		this.refresh_token = refresh_token;
	}

	public String getOpenid() {
		return openid;
	}

	public void setOpenid(String openid) {
		this.openid = openid;
	}

	public String getScope() {
		return scope;
	}

	public void setScope(String scope) {
		this.scope = scope;
	}

	public long getLast_time() {
		return last_time;
	}

	public void setLast_time(long last_time) {
		this.last_time = last_time;
	}
}
