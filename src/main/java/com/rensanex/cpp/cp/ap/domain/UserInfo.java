/*
 * Read-only user id and coin count, both 0 unless set reflectively.
 */
package com.rensanex.cpp.cp.ap.domain;

/**
 * 用户账户信息（金币）。
 */
public class UserInfo {
	private int userId;
	private int coins;

	public int getUserId() {
		return userId;
	}
	public int getCoins() {
		return coins;
	}
}
