/*
 * Read-only record of one award; none of its eight fields has a setter or constructor, so each
 * keeps 0 or null unless set reflectively.
 */
package com.rensanex.cpp.cp.ap.domain;

/**
 * 奖品。
 */
public class Award {
	private int id;
	private int topsId;
	private String awardName;
	private int awardPass;
	private String awardType;
	private int status;
	private String validtime;
	private String updateTime;

	public int getId() {
		return id;
	}
	public int getTopsId() {
		return topsId;
	}
	public String getAwardName() {
		return awardName;
	}
	public int getAwardPass() {
		return awardPass;
	}
	public String getAwardType() {
		return awardType;
	}
	public int getStatus() {
		return status;
	}
	public String getValidtime() {
		return validtime;
	}
	public String getUpdateTime() {
		return updateTime;
	}
}
