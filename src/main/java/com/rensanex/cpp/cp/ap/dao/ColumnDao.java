package com.rensanex.cpp.cp.ap.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.rensanex.cpp.cp.ap.domain.Column;

/**
 * Reads and writes rows of the Columns table through DatabaseHelper, on the database handle
 * passed to the constructor.
 */
public class ColumnDao {

	private SQLiteDatabase db;
	private DatabaseHelper databaseHelper;

	public ColumnDao(Context context, SQLiteDatabase db) {
		this.db = db;
		databaseHelper = new DatabaseHelper(context);
	}

	/**
	 * Returns the helper's insert result, or 0 when col is null.
	 */
	public int addColumn(Column col) {
		if (col == null) {
			return 0;
		}
		String columns = "colId,cnname,enname,cnlogo,enlogo,parentId,coltype,sortFlag,colImage";
		ContentValues values = new ContentValues();
		values.put("colId", col.getColId());
		values.put("cnname", col.getCnname());
		values.put("enname", col.getEnname());
		values.put("cnlogo", col.getCnlogo());
		values.put("enlogo", col.getEnlogo());
		values.put("parentId", col.getParentId());
		values.put("coltype", col.getColtype());
		values.put("sortFlag", col.getSortFlag());
		values.put("colImage", col.getColImage());
		return databaseHelper.insert(db, "Columns", columns, values);
	}

	/**
	 * Deletes every column and returns how many rows went.
	 */
	public int deleteAllColumns() {
		return databaseHelper.delete(db, "delete from Columns", null);
	}

	/**
	 * The first column whose Chinese name is cnname (an Enums.ColumnType value), or null.
	 */
	public Column getColumn(String cnname) {
		Cursor cursor = databaseHelper.findQuery(db, "select * from Columns where cnname=?", new String[] { cnname });
		Column col = null;
		if (cursor.moveToFirst()) {
			col = new Column();
			col.setColId(cursor.getInt(cursor.getColumnIndex("colId")));
			col.setCnname(cursor.getString(cursor.getColumnIndex("cnname")));
			col.setEnname(cursor.getString(cursor.getColumnIndex("enname")));
			col.setCnlogo(cursor.getString(cursor.getColumnIndex("cnlogo")));
			col.setEnlogo(cursor.getString(cursor.getColumnIndex("enlogo")));
			col.setParentId(cursor.getInt(cursor.getColumnIndex("parentId")));
			col.setColtype(cursor.getString(cursor.getColumnIndex("coltype")));
			col.setSortFlag(cursor.getInt(cursor.getColumnIndex("sortFlag")));
			col.setColImage(cursor.getString(cursor.getColumnIndex("colImage")));
		}
		cursor.close();
		return col;
	}
}
