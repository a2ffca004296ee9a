/*
 * Mutable bean pairing a user id with feedback text; userId starts at 0 and feedback at null.
 */
package com.rensanex.cpp.cp.ap.domain;

/**
 * 意见反馈。
 */
public class Feedback {
	private int userId;
	private String feedback;

	public int getUserId() {
		return userId;
	}
	public void setUserId(int userId) {
		this.userId = userId;
	}
	public String getFeedback() {
		return feedback;
	}
	public void setFeedback(String feedback) {
		this.feedback = feedback;
	}
}
