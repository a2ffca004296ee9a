/*
 * One ranking entry. id, userId, name, rank, score and submitTime have setters. newsId, coId and
 * newsName only have getters, so they stay 0 or null unless set reflectively.
 */
package com.rensanex.cpp.cp.ap.domain;

/**
 * 排行榜的一行。
 */
public class Tops {
	private int id;
	private int userId;
	private int newsId;
	private int coId;
	private String newsName;
	private String name;
	/**
	 * rank and score are separate fields; nothing here derives one from the other.
	 */
	private int rank;
	private int score;
	/**
	 * Kept as text; nothing here parses or checks its format.
	 */
	private String submitTime;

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
	public int getNewsId() {
		return newsId;
	}
	public int getCoId() {
		return coId;
	}
	public String getNewsName() {
		return newsName;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public int getRank() {
		return rank;
	}
	public void setRank(int rank) {
		this.rank = rank;
	}
	public int getScore() {
		return score;
	}
	public void setScore(int score) {
		this.score = score;
	}
	public String getSubmitTime() {
		return submitTime;
	}
	public void setSubmitTime(String submitTime) {
		this.submitTime = submitTime;
	}
}
