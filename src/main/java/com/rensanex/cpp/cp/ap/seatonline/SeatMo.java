package com.rensanex.cpp.cp.ap.seatonline;

/**
 * Seat data held in public mutable fields. Numbers default to 0 and strings to null until they are
 * assigned.
 */
public class SeatMo {

	//行名
	public String rowName;
	//座位名
	public String seatName;
	//座位状态
	public int status;
	//选中前的状态，取消选中时恢复
	public int freeStatus;
	//行
	public int row;
	//列
	public int column;

	public String seatNo;
	//位置编号
	public String locNo;
}
