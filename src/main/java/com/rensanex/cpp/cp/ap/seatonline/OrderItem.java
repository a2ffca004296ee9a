package com.rensanex.cpp.cp.ap.seatonline;

/**
 * 中影的历史订单一行。
 */
public class OrderItem {
	private String OrderNo;
	private String OrderTime;
	private int Count;
	private float Total;
	private int PayStatus;
	private int Status;
	private int BusinessType;
	private int OrderType;

	public void setOrderNo(String OrderNo) {
		this.OrderNo = OrderNo;
	}
	public void setOrderTime(String OrderTime) {
		this.OrderTime = OrderTime;
	}
	public void setCount(int Count) {
		this.Count = Count;
	}
	public void setTotal(float Total) {
		this.Total = Total;
	}
	public void setPayStatus(int PayStatus) {
		this.PayStatus = PayStatus;
	}
	public void setStatus(int Status) {
		this.Status = Status;
	}
	public void setBusinessType(int BusinessType) {
		this.BusinessType = BusinessType;
	}
	public void setOrderType(int OrderType) {
		this.OrderType = OrderType;
	}
}
