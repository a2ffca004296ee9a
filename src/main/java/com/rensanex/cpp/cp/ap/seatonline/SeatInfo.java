/*
 * Holds one seat record as plain strings, each field set and read through its own accessor pair,
 * with no checks, parsing or conversion between them.
 */
package com.rensanex.cpp.cp.ap.seatonline;

/**
 * 座位：中影为一排（各列以逗号分隔），抠电影为单个座位。
 */
public class SeatInfo {
	private String HallNo;
	private String HallName;
	private String LocNo;
	/**
	 * Row, column and seat numbers stay as text, so any numeric order is the caller's work:
	 * compared as strings, "10" comes before "9".
	 */
	private String RowNo;
	private String ColumnNo;
	private String SeatNo;
	private String SeatType;
	private String SeatStatus;
	private String SeatImgRow;
	private String GraphRowNo;
	private String GraphColumnNo;

	/**
	 * Each getter returns null until its setter has run, and each setter keeps the value exactly
	 * as given, null or empty included.
	 */
	public String getHallNo() {
		return HallNo;
	}
	public void setHallNo(String HallNo) {
		this.HallNo = HallNo;
	}
	public void setHallName(String HallName) {
		this.HallName = HallName;
	}
	public String getLocNo() {
		return LocNo;
	}
	public void setLocNo(String LocNo) {
		this.LocNo = LocNo;
	}
	public String getRowNo() {
		return RowNo;
	}
	public void setRowNo(String RowNo) {
		this.RowNo = RowNo;
	}
	public String getColumnNo() {
		return ColumnNo;
	}
	public void setColumnNo(String ColumnNo) {
		this.ColumnNo = ColumnNo;
	}
	public String getSeatNo() {
		return SeatNo;
	}
	public void setSeatNo(String SeatNo) {
		this.SeatNo = SeatNo;
	}
	public String getSeatType() {
		return SeatType;
	}
	public void setSeatType(String SeatType) {
		this.SeatType = SeatType;
	}
	public String getSeatStatus() {
		return SeatStatus;
	}
	public void setSeatStatus(String SeatStatus) {
		this.SeatStatus = SeatStatus;
	}
	public String getSeatImgRow() {
		return SeatImgRow;
	}
	public void setSeatImgRow(String SeatImgRow) {
		this.SeatImgRow = SeatImgRow;
	}
	public String getGraphRowNo() {
		return GraphRowNo;
	}
	public void setGraphRowNo(String GraphRowNo) {
		this.GraphRowNo = GraphRowNo;
	}
	public String getGraphColumnNo() {
		return GraphColumnNo;
	}
	public void setGraphColumnNo(String GraphColumnNo) {
		this.GraphColumnNo = GraphColumnNo;
	}
}
