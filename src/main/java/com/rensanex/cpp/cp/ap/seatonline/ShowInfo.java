/*
 * Holds one screening as plain fields with getters and setters, and is Serializable so a whole
 * screening can travel between screens, for example in an Intent extra; there is no logic beyond
 * storing values.
 */
package com.rensanex.cpp.cp.ap.seatonline;

import java.io.Serializable;

/**
 * 一个放映场次。
 */
public class ShowInfo implements Serializable {
	/**
	 * A fixed serialVersionUID keeps objects written by one build readable by another as long as
	 * the fields stay compatible.
	 */
	private static final long serialVersionUID = 1L;
	private String SeqNo;
	private String FilmNo;
	/**
	 * Date and time values are kept as the strings received and are never parsed here, so any
	 * formatting or comparison is up to the caller.
	 */
	private String ShowDate;
	private String ShowTime;
	private String EndTime;
	private String ShowType;
	private String Language;
	private String HallNo;
	private String HallName;
	/**
	 * SeatNum and CinemaPrice can be set but have no getter here; only SalePrice is readable among
	 * the prices.
	 */
	private int SeatNum;
	private float CinemaPrice;
	private float SalePrice;

	public String getSeqNo() {
		return SeqNo;
	}
	public void setSeqNo(String SeqNo) {
		this.SeqNo = SeqNo;
	}
	public String getFilmNo() {
		return FilmNo;
	}
	public void setFilmNo(String FilmNo) {
		this.FilmNo = FilmNo;
	}
	public String getShowDate() {
		return ShowDate;
	}
	public void setShowDate(String ShowDate) {
		this.ShowDate = ShowDate;
	}
	public String getShowTime() {
		return ShowTime;
	}
	public void setShowTime(String ShowTime) {
		this.ShowTime = ShowTime;
	}
	public String getEndTime() {
		return EndTime;
	}
	public void setEndTime(String EndTime) {
		this.EndTime = EndTime;
	}
	public String getShowType() {
		return ShowType;
	}
	public void setShowType(String ShowType) {
		this.ShowType = ShowType;
	}
	public String getLanguage() {
		return Language;
	}
	public void setLanguage(String Language) {
		this.Language = Language;
	}
	public String getHallNo() {
		return HallNo;
	}
	public void setHallNo(String HallNo) {
		this.HallNo = HallNo;
	}
	public String getHallName() {
		return HallName;
	}
	public void setHallName(String HallName) {
		this.HallName = HallName;
	}
	public void setSeatNum(int SeatNum) {
		this.SeatNum = SeatNum;
	}
	public void setCinemaPrice(float CinemaPrice) {
		this.CinemaPrice = CinemaPrice;
	}
	public float getSalePrice() {
		return SalePrice;
	}
	public void setSalePrice(float SalePrice) {
		this.SalePrice = SalePrice;
	}
}
