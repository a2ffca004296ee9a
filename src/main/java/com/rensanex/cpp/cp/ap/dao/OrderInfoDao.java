/*
 * Stores and reads ticket orders in the OrderInfo table of a SQLite database, converting between
 * OrderInfo objects and rows. Every method goes through the DatabaseHelper built in the
 * constructor and passes it the database handle the caller supplied, so that handle must stay open
 * while the DAO is in use. Prices are written as text and parsed back to floats on reading, and
 * order lists come back newest first by OrderTime.
 */
package com.rensanex.cpp.cp.ap.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.rensanex.cpp.cp.ap.seatonline.OrderInfo;

import java.util.ArrayList;
import java.util.List;

public class OrderInfoDao {

	private SQLiteDatabase db;

	private Context context;

	private DatabaseHelper databaseHelper;

	/**
	 * The caller owns the database handle; each DAO builds its own DatabaseHelper from the
	 * context.
	 */
	public OrderInfoDao(Context context, SQLiteDatabase db) {
		super();
		this.context = context;
		this.db = db;
		databaseHelper = new DatabaseHelper(this.context);
	}

	/**
	 * 添加订单
	 * 
	 * @param orderInfo
	 * @return
	 */
	public int addOrderInfo(OrderInfo orderInfo, String orderType) {
		// A null order inserts nothing and returns 0; otherwise the result is whatever the
		// helper's insert returns.
		if (orderInfo != null) {

			String columns = "OrderNo,OrderTime,CinemaName,FilmName,Seats,Price,Total,Count,OrderType,OrderStatus";
			ContentValues cValues = new ContentValues();
			cValues.put("OrderNo", orderInfo.getOrderNo());
			cValues.put("OrderTime", orderInfo.getOrderTime());
			// The order's cinema and film numbers go into the CinemaName and FilmName columns, and
			// both readers below put them back through setCinemaNo and setFilmNo, so writer and
			// readers must change together.
			cValues.put("CinemaName", orderInfo.getCinemaNo());
			cValues.put("FilmName", orderInfo.getFilmNo());
			cValues.put("Seats", orderInfo.getSeats());
			// Price and Total are saved as strings, for example 35.5f becomes "35.5", and are
			// parsed back with Float.valueOf when read.
			cValues.put("Price", String.valueOf(orderInfo.getPrice()));
			cValues.put("Total", String.valueOf(orderInfo.getOrderPrice()));
			cValues.put("Count", orderInfo.getCount());
			// The type comes from the argument rather than the order object, and it is the column
			// getOrderInfoList filters on.
			cValues.put("OrderType", orderType);
			cValues.put("OrderStatus", orderInfo.getOrderStatus());
			return databaseHelper.insert(db, "OrderInfo", columns, cValues);
		}
		return 0;
	}

	/**
	 * 查询所有订单或特定类型订单
	 * 
	 * @param orderType
	 *            可选
	 * @return
	 */
	public List<OrderInfo> getOrderInfoList(String orderType) {
		String sql = "SELECT * FROM OrderInfo";
		String[] params = null;
		// A null type lists every order; otherwise a bound parameter limits rows to that
		// OrderType, giving "SELECT * FROM OrderInfo WHERE OrderType=? ORDER BY OrderTime DESC".
		if (orderType != null) {
			sql += " WHERE OrderType=?";
			params = new String[] { orderType };
		}
		sql += " ORDER BY OrderTime DESC";
		// The overload without parameters is used when there is nothing to bind.
		Cursor cursor = params == null ? databaseHelper.findQuery(db, sql)
				: databaseHelper.findQuery(db, sql, params);
		// When no rows match, the method returns null rather than an empty list, so callers must
		// check for null.
		if (cursor != null && cursor.getCount() > 0) {
			List<OrderInfo> orderInfos = new ArrayList<OrderInfo>();
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				OrderInfo orderInfo = new OrderInfo();
				orderInfo.setOrderNo(cursor.getString(cursor
						.getColumnIndex("OrderNo")));
				orderInfo.setFilmNo(cursor.getString(cursor
						.getColumnIndex("FilmName")));
				orderInfo.setCinemaNo(cursor.getString(cursor
						.getColumnIndex("CinemaName")));
				orderInfo.setCount(cursor.getInt(cursor
						.getColumnIndex("Count")));
				orderInfo
						.setOrderPrice(Float.valueOf(cursor.getString(cursor
								.getColumnIndex("Total"))));
				orderInfo.setOrderTime(cursor.getString(cursor
						.getColumnIndex("OrderTime")));
				orderInfo
						.setPrice(Float.valueOf(cursor.getString(cursor
								.getColumnIndex("Price"))));
				orderInfo.setSeats(cursor.getString(cursor
						.getColumnIndex("Seats")));
				orderInfo.setOrderStatus(cursor.getInt(cursor
						.getColumnIndex("OrderStatus")));
				orderInfos.add(orderInfo);
				cursor.moveToNext();
			}
			cursor.close();
			return orderInfos;
		}
		return null;
	}

	/**
	 * 根据订单号获取订单信息
	 * 
	 * @param orderNo
	 * @return 订单对象
	 */
	public OrderInfo getOrderInfoByNo(String orderNo) {
		String sql = "select * from OrderInfo where OrderNo=?";
		String[] params = { orderNo };
		Cursor cursor = databaseHelper.findQuery(db, sql, params);
		OrderInfo orderInfo = null;
		// Only the first matching row is read; if no order has this number, null is returned.
		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();
			orderInfo = new OrderInfo();
			orderInfo.setOrderNo(cursor.getString(cursor
					.getColumnIndex("OrderNo")));
			orderInfo.setFilmNo(cursor.getString(cursor
					.getColumnIndex("FilmName")));
			orderInfo.setCinemaNo(cursor.getString(cursor
					.getColumnIndex("CinemaName")));
			orderInfo.setCount(cursor.getInt(cursor.getColumnIndex("Count")));
			orderInfo.setOrderPrice(Float.valueOf(cursor.getString(cursor
					.getColumnIndex("Total"))));
			orderInfo.setOrderTime(cursor.getString(cursor
					.getColumnIndex("OrderTime")));
			orderInfo.setPrice(Float.valueOf(cursor.getString(cursor
					.getColumnIndex("Price"))));
			orderInfo.setSeats(cursor.getString(cursor
					.getColumnIndex("Seats")));
			orderInfo.setOrderStatus(cursor.getInt(cursor
					.getColumnIndex("OrderStatus")));
			cursor.close();
		}
		return orderInfo;
	}

	/**
	 * 更新特定订单状态
	 * 
	 * @param orderNo
	 *            订单号
	 * @param orderStatus
	 *            订单状态
	 * @return 更新是否成功
	 */
	public boolean updateOrderStatus(String orderNo, int orderStatus) {
		Object[] params = { orderStatus, orderNo };
		String sql = "update OrderInfo set OrderStatus=? where OrderNo=?";
		// Returns true only when the helper reports exactly 1, so a result of 0 or of more than 1
		// both yield false.
		return databaseHelper.update(db, sql, params) == 1 ? true : false;
	}
}
