/*
 * Plain holder for one area record; AreaChooseActivity keeps only Mopon areas whose level is 2,
 * and turns AreaNo, AreaName and the first letter of pinYin into a sortable list entry.
 */
package com.rensanex.cpp.cp.ap.seatonline;

/**
 * 地区信息
 */
public class Area {
	private String AreaNo;
	private String AreaName;
	private int AreaLevel;
	private String pAreaNo;
	private String pinYin;

	public String getAreaNo() {
		return AreaNo;
	}

	public void setAreaNo(String areaNo) {
		AreaNo = areaNo;
	}

	public String getAreaName() {
		return AreaName;
	}

	public void setAreaName(String areaName) {
		AreaName = areaName;
	}

	public int getAreaLevel() {
		return AreaLevel;
	}

	public void setAreaLevel(int areaLevel) {
		AreaLevel = areaLevel;
	}

	public String getpAreaNo() {
		return pAreaNo;
	}

	public void setpAreaNo(String pAreaNo) {
		this.pAreaNo = pAreaNo;
	}

	public String getPinYin() {
		return pinYin;
	}

	public void setPinYin(String pinYin) {
		this.pinYin = pinYin;
	}
}
