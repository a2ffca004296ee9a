/*
 * Read-only plays and comments counts keyed by newsId, with no setters.
 */
package com.rensanex.cpp.cp.ap.domain;

/**
 * 影片的游戏次数与评论数。
 */
public class NewsScore {
	private int newsId;
	private int plays;
	private int comments;

	public int getNewsId() {
		return newsId;
	}
	public int getPlays() {
		return plays;
	}
	public int getComments() {
		return comments;
	}
}
