/*
 * Mutable bean for one comment, with a getter and setter per field and no checks; ints start at 0
 * and strings at null.
 */
package com.rensanex.cpp.cp.ap.domain;

/**
 * 评论。
 */
public class Comment {
	private int id;
	/**
	 * A plain int, so an unset id cannot be told apart from 0.
	 */
	private int userId;
	private String nickName;
	private String headIcon;
	private String comments;
	/**
	 * Kept as text; nothing here parses it into a date.
	 */
	private String updatetime;

	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public int getUserId() {
		return userId;
	}
	public void setUserId(int userId) {
		this.userId = userId;
	}
	public String getNickName() {
		return nickName;
	}
	public void setNickName(String nickName) {
		this.nickName = nickName;
	}
	public String getHeadIcon() {
		return headIcon;
	}
	public void setHeadIcon(String headIcon) {
		this.headIcon = headIcon;
	}
	public String getComments() {
		return comments;
	}
	public void setComments(String comments) {
		this.comments = comments;
	}
	public String getUpdatetime() {
		return updatetime;
	}
	public void setUpdatetime(String updatetime) {
		this.updatetime = updatetime;
	}
}
