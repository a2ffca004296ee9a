/*
 * Writes and reads cinema order records in OrderInfo and region rows in the Area table through the
 * application-wide SQLiteHelper. Areas form a hierarchy through areaLevel and pAreaNo and are
 * listed by level. Orders are written once with show and voucher details, then read back by order
 * number as a fixed-position string array. An insert counts as successful when the helper returns
 * 1.
 */
package com.rensanex.cpp.cp.ap.dao;

import android.content.Context;
import android.database.Cursor;

import com.rensanex.cpp.cp.ap.ap.CrazyPosterApplication;
import com.rensanex.cpp.cp.ap.seatonline.Area;
import com.rensanex.cpp.cp.ap.seatonline.OrderInfo;
import com.rensanex.cpp.cp.ap.seatonline.ShowInfo;

import java.util.ArrayList;
import java.util.List;

public class AreaDao {

	SQLiteHelper sqlHelper = CrazyPosterApplication.sqLiteHelper;
	public AreaDao(Context context) {
		super();
	}

	public boolean addVoucher(){
		
		return false;
	}
	
	public boolean addOrder(OrderInfo orderInfo,ShowInfo showInfo,String cinemaName, String movieName,String voucherId,String barCodeImageUrl){
		boolean result = false;
		int opcount = 0;

		String sql = "insert into OrderInfo(OrderNo,ShowDate,ShowTime,CinemaName,FilmName,Seats,VoucherId,BarCodeImageUrl) values(?,?,?,?,?,?,?,?)";
		// Values are bound in the same order as the eight columns above; orderInfo and showInfo
		// must be non-null or this line throws.
		Object[] args = new Object[]{orderInfo.getOrderNo(),showInfo.getShowDate(),showInfo.getShowTime(),cinemaName,movieName,orderInfo.getSeats(),voucherId,barCodeImageUrl};
		opcount = sqlHelper.insert(sql, args);

		if(opcount==1){
			result = true;
		}
		return result;
	}

	/**
	 * Returns null when no row matches or when the query throws. Otherwise the array slots follow
	 * the column list of addOrder, e.g. slot 5 holds Seats and slot 7 BarCodeImageUrl.
	 */
	public String[] getOrder(String orderNo){
		String sql = "select * from OrderInfo where OrderNo=?";
		String[] args = new String[]{orderNo};
		String[] orderObj = null;

		try {
			Cursor cursor = sqlHelper.findQuery(sql,args);
			if (cursor != null && cursor.getCount() > 0)
			{
				orderObj = new String[8];
				orderObj[0] = cursor.getString(cursor.getColumnIndex("OrderNo"));
				orderObj[1] = cursor.getString(cursor.getColumnIndex("ShowDate"));
				orderObj[2] = cursor.getString(cursor.getColumnIndex("ShowTime"));
				orderObj[3] = cursor.getString(cursor.getColumnIndex("CinemaName"));
				orderObj[4] = cursor.getString(cursor.getColumnIndex("FilmName"));
				orderObj[5] = cursor.getString(cursor.getColumnIndex("Seats"));
				orderObj[6] = cursor.getString(cursor.getColumnIndex("VoucherId"));
				orderObj[7] = cursor.getString(cursor.getColumnIndex("BarCodeImageUrl"));
			}
		} catch (Exception e) {

			e.printStackTrace();
		}
		return orderObj;
	}

	public boolean addArea(Area area){
		int insertID = 0;
		boolean flag = true;
		if(area != null){
			String sql = "insert into Area(areaNo,areaName,areaLevel,pAreaNo) values(?,?,?,?)";
			Object[] args = new Object[]{area.getAreaNo(),area.getAreaName(),area.getAreaLevel(),area.getpAreaNo()};
			insertID = sqlHelper.insert(sql, args);
		}
		if(insertID == 1)
			flag = true;
		else
			flag = false;
		return flag;
	}
	
	/**
	 * Inserts each area as its own statement and sums the helper's return values, so three areas
	 * that each return 1 give 3; a null or empty list returns 0 without touching the database.
	 */
	public int addAreaList(List<Area> areaList){
		int result = 0;
		if(areaList != null && areaList.size() > 0){
			String sql = "insert into Area(areaNo,areaName,areaLevel,pAreaNo) values(?,?,?,?)";
			
			for(Area area : areaList){
			Object[] args = new Object[]{area.getAreaNo(),area.getAreaName(),area.getAreaLevel(),area.getpAreaNo()};
			result +=sqlHelper.insert(sql, args);
			}
		}
		
		return result;
	}
	
	public int getDataCount(){
		
		String sql = "select * from Area";	
		// Counts every row of Area by handing the unfiltered query to rowCount.
		int rowCount = sqlHelper.rowCount(sql);
		return rowCount;
	}
	public List<Area> getAreas(int areaLevel){
		List<Area> list = null;
		String sql = "select * from Area where areaLevel=?";	
		// The level is bound as text, e.g. level 2 becomes "2", since findQuery takes string
		// arguments.
		String[] args = new String[] { String.valueOf(areaLevel)};
		Cursor cursor = sqlHelper.findQuery(sql,args);
		// When no rows match, list stays null rather than empty, so callers must check for null.
		if (cursor != null && cursor.getCount() > 0)
		{
			list = new ArrayList<Area>();
			cursor.moveToFirst();
			 // Walks from the first row until past the last, adding one Area per row in the
			 // cursor's order.
			 while (!cursor.isAfterLast()) {
				Area node = new Area();
				
				node.setAreaNo(cursor.getString(cursor.getColumnIndex("areaNo")));
				node.setAreaName(cursor.getString(cursor.getColumnIndex("areaName")));
				node.setAreaLevel(cursor.getInt(cursor.getColumnIndex("areaLevel")));
				node.setpAreaNo(cursor.getString(cursor.getColumnIndex("pAreaNo")));
				list.add(node);
				cursor.moveToNext();
			 }
		}

		cursor.close();
		return list;
	}
	
	/**
	 * Same as getAreas, but takes the level already as text and passes it to the query unchanged.
	 */
	public List<Area> getAllAreas(String level){
		List<Area> list = null;
		String sql = "select * from Area where areaLevel=?";	
		String[] args = new String[] { level};
		Cursor cursor = sqlHelper.findQuery(sql,args);
		if (cursor != null && cursor.getCount() > 0)
		{
			list = new ArrayList<Area>();
			cursor.moveToFirst();
			 while (!cursor.isAfterLast()) {
				Area node = new Area();
				node.setAreaNo(cursor.getString(cursor.getColumnIndex("areaNo")));
				node.setAreaName(cursor.getString(cursor.getColumnIndex("areaName")));
				node.setAreaLevel(cursor.getInt(cursor.getColumnIndex("areaLevel")));
				node.setpAreaNo(cursor.getString(cursor.getColumnIndex("pAreaNo")));
				list.add(node);
				cursor.moveToNext();
			 }
		}
		cursor.close();
		return list;
	}
}
