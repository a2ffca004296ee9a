/*
 * Mutable bean for an account, with one getter and setter per field and no checks on any value.
 * CrazyPosterApplication.currentUser starts as a new User, so its id reads -1 until setUserId
 * runs; every string field starts null.
 */
package com.rensanex.cpp.cp.ap.domain;

/**
 * 用户信息；新建的用户 userId 为 -1（没有用户）。
 */
public class User {
	private int userId = -1;
	private String name;
	private String enname;
	private String password;
	private String email;
	private String nickName;
	private String contact;
	private String logo;
	/**
	 * Set and read like the other fields; nothing here derives it from the device.
	 */
	private String phoneId;
	/**
	 * A free string, so it holds whatever text the caller sets; nothing here limits its values.
	 */
	private String status;

	public int getUserId() {
		return userId;
	}
	public void setUserId(int userId) {
		this.userId = userId;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getEnname() {
		return enname;
	}
	public void setEnname(String enname) {
		this.enname = enname;
	}
	public String getPassword() {
		return password;
	}
	public void setPassword(String password) {
		this.password = password;
	}
	public String getEmail() {
		return email;
	}
	public void setEmail(String email) {
		this.email = email;
	}
	public String getNickName() {
		return nickName;
	}
	public void setNickName(String nickName) {
		this.nickName = nickName;
	}
	public String getContact() {
		return contact;
	}
	public void setContact(String contact) {
		this.contact = contact;
	}
	public String getLogo() {
		return logo;
	}
	public void setLogo(String logo) {
		this.logo = logo;
	}
	public String getPhoneId() {
		return phoneId;
	}
	public void setPhoneId(String phoneId) {
		this.phoneId = phoneId;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
}
