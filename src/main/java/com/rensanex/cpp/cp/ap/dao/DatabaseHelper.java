/*
 * Creates the three tables of cp.db on first open and wraps SQL that runs on a database handle
 * passed in by the caller, not the helper's own. insert compiles a parameterised insert from a
 * comma-separated column list. delete and update share execute, which returns the affected-row
 * count. findQuery returns a raw Cursor.
 */
package com.rensanex.cpp.cp.ap.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

/**
 * 本地数据库 cp.db：News（影片/资讯缓存与收藏）、Columns（栏目）、OrderInfo（选座订单）。
 * 语句都在调用方传入的 db 上执行。
 */
public class DatabaseHelper extends SQLiteOpenHelper {

	private static final String DB_NAME = "cp.db";
	private static final int DB_VERSION = 1;

	public DatabaseHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// newsId 不唯一：同一影片可在几个栏目里各有一行
		db.execSQL("CREATE TABLE News (newsId INTEGER NOT NULL DEFAULT 0, colId INTEGER NOT NULL DEFAULT 0,"
				+ " colParentId INTEGER NOT NULL DEFAULT 0, years INTEGER NOT NULL DEFAULT 0, minutes INTEGER DEFAULT 0,"
				+ " area TEXT, author TEXT, director TEXT, leadingRole TEXT, newsType TEXT, releaseTime TEXT,"
				+ " smallLogo TEXT, source TEXT, summary TEXT, title TEXT, updateTime TEXT, middleLogo TEXT,"
				+ " largeLogo TEXT, type TEXT, boxoffice TEXT)");
		db.execSQL("CREATE TABLE Columns (colId INTEGER NOT NULL DEFAULT 0, cnname TEXT, enname TEXT, cnlogo TEXT,"
				+ " enlogo TEXT, parentId INTEGER DEFAULT 0, coltype TEXT, sortFlag INTEGER DEFAULT 0, colImage TEXT)");
		db.execSQL("CREATE TABLE OrderInfo (OrderNo TEXT, OrderTime TEXT, CinemaName TEXT, FilmName TEXT, Seats TEXT,"
				+ " Price TEXT, Total TEXT, Count INTEGER DEFAULT 0, OrderType TEXT, OrderStatus INTEGER DEFAULT 0)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * 插入一行，列为 columns（逗号分隔）中的各列，值取自 values
	 * @return 成功为 1，否则为 0
	 */
	public int insert(SQLiteDatabase db, String table, String columns, ContentValues values) {
		// One placeholder per name: "a,b,c" gives three names and marks "?,?,?"; the nine names
		// ColumnDao passes give nine.
		String[] names = columns.split(",");
		StringBuilder marks = new StringBuilder();
		for (int i = 0; i < names.length; i++) {
			marks.append(i == 0 ? "?" : ",?");
		}
		SQLiteStatement st = db.compileStatement("insert into " + table + " (" + columns + ") values (" + marks + ")");
		try {
			for (int i = 0; i < names.length; i++) {
				// Binds by position in the column list; names are trimmed for the lookup, and a
				// name missing from values binds null.
				DatabaseUtils.bindObjectToProgram(st, i + 1, values.get(names[i].trim()));
			}
			// executeInsert returns -1 when no row went in, which maps to 0; any row id maps to 1.
			return st.executeInsert() != -1 ? 1 : 0;
		} finally {
			// Closed in finally, so a failed bind or insert still releases the statement.
			st.close();
		}
	}

	/** @return 删除的行数 */
	public int delete(SQLiteDatabase db, String sql, String[] args) {
		return execute(db, sql, args);
	}

	/** @return 更新的行数 */
	public int update(SQLiteDatabase db, String sql, Object[] args) {
		return execute(db, sql, args);
	}

	/**
	 * The cursor stays open after return and the caller must close it, as ColumnDao.getColumn
	 * does.
	 */
	public Cursor findQuery(SQLiteDatabase db, String sql, String[] args) {
		return db.rawQuery(sql, args);
	}

	public Cursor findQuery(SQLiteDatabase db, String sql) {
		return db.rawQuery(sql, null);
	}

	private int execute(SQLiteDatabase db, String sql, Object[] args) {
		SQLiteStatement st = db.compileStatement(sql);
		try {
			for (int i = 0; args != null && i < args.length; i++) {
				DatabaseUtils.bindObjectToProgram(st, i + 1, args[i]);
			}
			// Returns the number of rows the statement changed, which is the count delete and
			// update report; args may be null for SQL without placeholders.
			return st.executeUpdateDelete();
		} finally {
			st.close();
		}
	}
}
