package com.rensanex.cpp.cp.ap.seatonline;

import java.io.Serializable;

/**
 * 选座订单。
 */
public class OrderInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	private String OrderNo;
	private String OrderTime;
	private String CinemaNo;
	private String FilmNo;
	private String SeqNo;
	private String Seats;
	private int Count;
	private float Price;
	private float OrderPrice;
	private int OrderStatus;
	private String Sign;
	private int ErrorCode;
	private String Error;

	public String getOrderNo() {
		return OrderNo;
	}
	public void setOrderNo(String OrderNo) {
		this.OrderNo = OrderNo;
	}
	public String getOrderTime() {
		return OrderTime;
	}
	public void setOrderTime(String OrderTime) {
		this.OrderTime = OrderTime;
	}
	public String getCinemaNo() {
		return CinemaNo;
	}
	public void setCinemaNo(String CinemaNo) {
		this.CinemaNo = CinemaNo;
	}
	public String getFilmNo() {
		return FilmNo;
	}
	public void setFilmNo(String FilmNo) {
		this.FilmNo = FilmNo;
	}
	public void setSeqNo(String SeqNo) {
		this.SeqNo = SeqNo;
	}
	public String getSeats() {
		return Seats;
	}
	public void setSeats(String Seats) {
		this.Seats = Seats;
	}
	public int getCount() {
		return Count;
	}
	public void setCount(int Count) {
		this.Count = Count;
	}
	public float getPrice() {
		return Price;
	}
	public void setPrice(float Price) {
		this.Price = Price;
	}
	public float getOrderPrice() {
		return OrderPrice;
	}
	public void setOrderPrice(float OrderPrice) {
		this.OrderPrice = OrderPrice;
	}
	public int getOrderStatus() {
		return OrderStatus;
	}
	public void setOrderStatus(int OrderStatus) {
		this.OrderStatus = OrderStatus;
	}
	public void setSign(String Sign) {
		this.Sign = Sign;
	}
	public int getErrorCode() {
		return ErrorCode;
	}
	public void setErrorCode(int ErrorCode) {
		this.ErrorCode = ErrorCode;
	}
	public String getError() {
		return Error;
	}
	public void setError(String Error) {
		this.Error = Error;
	}
}
