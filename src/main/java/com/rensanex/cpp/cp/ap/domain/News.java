/*
 * Serializable bean for one film or news item, with a getter and setter for every field and no
 * logic of its own. Most fields match a column of the News table that DatabaseHelper creates, by
 * name and kind of value. rank, gameCount and gameUrl have no column there.
 */
package com.rensanex.cpp.cp.ap.domain;

import java.io.Serializable;

/**
 * 影片/资讯信息；字段名即服务器 JSON 的键名。
 */
public class News implements Serializable {
	/**
	 * Java serialization compares this value when reading, so a stream written under a different
	 * value fails with InvalidClassException.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * The News table puts no key on this column, so rows are stored as given, duplicates included.
	 */
	private int newsId;
	private int colId;
	private int colParentId;
	private String area;
	private String author;
	private String director;
	private String leadingRole;
	private String newsType;
	/**
	 * releaseTime and updateTime are plain strings; nothing here parses them or checks their
	 * format.
	 */
	private String releaseTime;
	private String smallLogo;
	private String middleLogo;
	private String largeLogo;
	private String source;
	private String summary;
	private String title;
	private String updateTime;
	/**
	 * years and minutes are ints that default to 0, matching the DEFAULT 0 of their table columns.
	 */
	private int years;
	private int minutes;
	private String type;
	/**
	 * Text, like the table's boxoffice column, so no number is parsed here.
	 */
	private String boxoffice;
	/**
	 * rank, gameCount and gameUrl exist only in memory and in serialized copies; a row in the News
	 * table cannot hold them.
	 */
	private int rank;
	private int gameCount;
	private String gameUrl;

	public int getNewsId() {
		return newsId;
	}
	public void setNewsId(int newsId) {
		this.newsId = newsId;
	}
	public int getColId() {
		return colId;
	}
	public void setColId(int colId) {
		this.colId = colId;
	}
	public int getColParentId() {
		return colParentId;
	}
	public void setColParentId(int colParentId) {
		this.colParentId = colParentId;
	}
	public String getArea() {
		return area;
	}
	public void setArea(String area) {
		this.area = area;
	}
	public String getAuthor() {
		return author;
	}
	public void setAuthor(String author) {
		this.author = author;
	}
	public String getDirector() {
		return director;
	}
	public void setDirector(String director) {
		this.director = director;
	}
	public String getLeadingRole() {
		return leadingRole;
	}
	public void setLeadingRole(String leadingRole) {
		this.leadingRole = leadingRole;
	}
	public String getNewsType() {
		return newsType;
	}
	public void setNewsType(String newsType) {
		this.newsType = newsType;
	}
	public String getReleaseTime() {
		return releaseTime;
	}
	public void setReleaseTime(String releaseTime) {
		this.releaseTime = releaseTime;
	}
	public String getSmallLogo() {
		return smallLogo;
	}
	public void setSmallLogo(String smallLogo) {
		this.smallLogo = smallLogo;
	}
	public String getMiddleLogo() {
		return middleLogo;
	}
	public void setMiddleLogo(String middleLogo) {
		this.middleLogo = middleLogo;
	}
	public String getLargeLogo() {
		return largeLogo;
	}
	public void setLargeLogo(String largeLogo) {
		this.largeLogo = largeLogo;
	}
	public String getSource() {
		return source;
	}
	public void setSource(String source) {
		this.source = source;
	}
	public String getSummary() {
		return summary;
	}
	public void setSummary(String summary) {
		this.summary = summary;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getUpdateTime() {
		return updateTime;
	}
	public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}
	public int getYears() {
		return years;
	}
	public void setYears(int years) {
		this.years = years;
	}
	public int getMinutes() {
		return minutes;
	}
	public void setMinutes(int minutes) {
		this.minutes = minutes;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getBoxoffice() {
		return boxoffice;
	}
	public void setBoxoffice(String boxoffice) {
		this.boxoffice = boxoffice;
	}
	public int getRank() {
		return rank;
	}
	public void setRank(int rank) {
		this.rank = rank;
	}
	public int getGameCount() {
		return gameCount;
	}
	public void setGameCount(int gameCount) {
		this.gameCount = gameCount;
	}
	public String getGameUrl() {
		return gameUrl;
	}
	public void setGameUrl(String gameUrl) {
		this.gameUrl = gameUrl;
	}
}
