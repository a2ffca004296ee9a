package com.rensanex.cpp.cp.ap.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.rensanex.cpp.cp.ap.domain.News;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads and writes rows of the News table through DatabaseHelper, always on the database handle
 * passed to the constructor.
 */
public class NewsDao {

	private SQLiteDatabase db;
	private DatabaseHelper databaseHelper;
	private Context context;
	
	/**
	 * The helper is built from context, but every call hands it db, so all statements run on this
	 * caller-supplied handle.
	 */
	public NewsDao(Context context,SQLiteDatabase db) {
		this.context = context;
		this.db = db;
		databaseHelper = new DatabaseHelper(context);		
	}
	
	/**
	 * Returns the helper's insert result, or 0 without touching the table when new1 is null.
	 */
	public int addNews(News new1) {
		int result = 0;
		if(new1 != null){
			// These names must match the ContentValues keys below. A new field must also go into
			// the update SQL and into the three reader methods.
			String columns = "newsId,colId,area,author,director,leadingRole,"
					+ "newsType,releaseTime,smallLogo,source,summary,title,"
					+ "updateTime,colParentId,years,middleLogo,largeLogo,minutes,type,boxoffice";
			ContentValues values = new ContentValues();
			values.put("newsId", new1.getNewsId());
			values.put("colId", new1.getColId());
			values.put("area", new1.getArea());
			values.put("author", new1.getAuthor());
			values.put("director", new1.getDirector());
			values.put("leadingRole", new1.getLeadingRole());
			values.put("newsType", new1.getNewsType());
			values.put("releaseTime", new1.getReleaseTime());
			values.put("smallLogo", new1.getSmallLogo());
			values.put("source", new1.getSource());
			values.put("summary", new1.getSummary());
			values.put("title", new1.getTitle());
			values.put("updateTime", new1.getUpdateTime());	
			values.put("colParentId", new1.getColParentId());	
			values.put("years", new1.getYears());	
			values.put("middleLogo", new1.getMiddleLogo());		
			values.put("largeLogo", new1.getLargeLogo());	
			values.put("minutes", new1.getMinutes());
			values.put("type", new1.getType());	
			values.put("boxoffice", new1.getBoxoffice());			
			result = databaseHelper.insert(db, "News", columns, values);
		}
		return result;
	}
	/**
	 * Deletes every row with this colId, but returns true only when the helper reports exactly 1.
	 * Two rows removed gives false, as does none.
	 */
	public boolean deleteNewsByColId(int colId) {
		boolean flag = false;
		String sql = "delete from News where colId=?";
		String[] Param = {String.valueOf(colId)};
		int result = databaseHelper.delete(db,sql,Param);
		if(result == 1){
			flag = true;
		}
		return flag;
	}
	
	/**
	 * True only when the helper result is exactly 1; an absent newsId gives false.
	 */
	public boolean deleteNewsByNewsId(int newsId) {
		boolean flag = false;
		String sql = "delete from News where newsId=?";
		String[] Param = {String.valueOf(newsId)};
		int result = databaseHelper.delete(db,sql,Param);
		if(result == 1){
			flag = true;
		}
		return flag;
	}
	
	/**
	 * Returns null, not an empty list, when no row matches both colId and type, so callers must
	 * check for null.
	 */
	public List<News> getCollectNewsList(int colId, String type) {
		String sql = "select * from News where colId=? and type=?";
		String[] colIds = { String.valueOf(colId), type };
		Cursor cursor = databaseHelper.findQuery(db, sql, colIds);
		List<News> newsList = null;
		News new1;
		if (cursor != null && cursor.getCount() > 0) {
			newsList = new ArrayList<News>();		
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				new1 = new News();
				// colId, colParentId, newsId and years are read as strings and parsed, so a null
				// or non-numeric value throws NumberFormatException. minutes uses getInt instead.
				new1.setColId(Integer.parseInt(cursor.getString(cursor
						.getColumnIndex("colId"))));
				new1.setArea(cursor.getString(cursor.getColumnIndex("area")));
				new1.setAuthor(cursor.getString(cursor.getColumnIndex("author")));
				new1.setColParentId(Integer.parseInt(cursor.getString(cursor
						.getColumnIndex("colParentId"))));
				new1.setDirector(cursor.getString(cursor.getColumnIndex("director")));
				new1.setLeadingRole(cursor.getString(cursor.getColumnIndex("leadingRole")));
				new1.setNewsId(Integer.parseInt(cursor.getString(cursor
						.getColumnIndex("newsId"))));
				new1.setNewsType(cursor.getString(cursor.getColumnIndex("newsType")));
				new1.setReleaseTime(cursor.getString(cursor.getColumnIndex("releaseTime")));
				new1.setSmallLogo(cursor.getString(cursor.getColumnIndex("smallLogo")));	
				new1.setSource(cursor.getString(cursor.getColumnIndex("source")));	
				new1.setSummary(cursor.getString(cursor.getColumnIndex("summary")));	
				new1.setTitle(cursor.getString(cursor.getColumnIndex("title")));
				new1.setUpdateTime(cursor.getString(cursor.getColumnIndex("updateTime")));	
				new1.setYears(Integer.parseInt(cursor.getString(cursor
						.getColumnIndex("years"))));
				new1.setMiddleLogo(cursor.getString(cursor.getColumnIndex("middleLogo")));	
				new1.setLargeLogo(cursor.getString(cursor.getColumnIndex("largeLogo")));	
				new1.setMinutes(cursor.getInt(cursor
						.getColumnIndex("minutes")));
				new1.setType(cursor.getString(cursor.getColumnIndex("type")));	
				new1.setBoxoffice(cursor.getString(cursor.getColumnIndex("boxoffice")));
				newsList.add(new1);
				cursor.moveToNext();
			}
		}
		cursor.close();
		return newsList;
	}
	
	/**
	 * Same row mapping as getCollectNewsList, filtered by colId only. Returns null when nothing
	 * matches.
	 */
	public List<News> getNewsList(int colId) {
		String sql = "select * from News where colId=?";
		String[] colIds = { String.valueOf(colId) };
		Cursor cursor = databaseHelper.findQuery(db, sql, colIds);
		List<News> newsList = null;
		News new1;
		if (cursor != null && cursor.getCount() > 0) {
			newsList = new ArrayList<News>();			
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				new1 = new News();
				new1.setColId(Integer.parseInt(cursor.getString(cursor
						.getColumnIndex("colId"))));
				new1.setArea(cursor.getString(cursor.getColumnIndex("area")));
				new1.setAuthor(cursor.getString(cursor.getColumnIndex("author")));
				new1.setColParentId(Integer.parseInt(cursor.getString(cursor
						.getColumnIndex("colParentId"))));
				new1.setDirector(cursor.getString(cursor.getColumnIndex("director")));
				new1.setLeadingRole(cursor.getString(cursor.getColumnIndex("leadingRole")));
				new1.setNewsId(Integer.parseInt(cursor.getString(cursor
						.getColumnIndex("newsId"))));
				new1.setNewsType(cursor.getString(cursor.getColumnIndex("newsType")));
				new1.setReleaseTime(cursor.getString(cursor.getColumnIndex("releaseTime")));
				new1.setSmallLogo(cursor.getString(cursor.getColumnIndex("smallLogo")));	
				new1.setSource(cursor.getString(cursor.getColumnIndex("source")));	
				new1.setSummary(cursor.getString(cursor.getColumnIndex("summary")));	
				new1.setTitle(cursor.getString(cursor.getColumnIndex("title")));
				new1.setUpdateTime(cursor.getString(cursor.getColumnIndex("updateTime")));	
				new1.setYears(Integer.parseInt(cursor.getString(cursor
						.getColumnIndex("years"))));
				new1.setMiddleLogo(cursor.getString(cursor.getColumnIndex("middleLogo")));	
				new1.setLargeLogo(cursor.getString(cursor.getColumnIndex("largeLogo")));	
				new1.setMinutes(cursor.getInt(cursor
						.getColumnIndex("minutes")));
				new1.setType(cursor.getString(cursor.getColumnIndex("type")));	
				new1.setBoxoffice(cursor.getString(cursor.getColumnIndex("boxoffice")));
				newsList.add(new1);
				cursor.moveToNext();
			}
		}
		cursor.close();
		return newsList;
	}
	
	/**
	 * Builds the full row through getNews just to test whether it exists. A row whose numeric
	 * columns fail to parse therefore throws instead of returning false.
	 */
	public boolean existNews(int newId) {
		boolean flag = false;
		News new1 = this.getNews(newId);	
		if(new1 != null){
			flag = true;
		}
		return flag;
	}
	
	/**
	 * Maps only the first row; further rows with the same newsId are ignored. Returns null when
	 * none match.
	 */
	public News getNews(int newId) {
		String sql = "select * from News where newsId=?";
		String[] colIds = { String.valueOf(newId) };
		Cursor cursor = databaseHelper.findQuery(db, sql, colIds);
		News new1 = null;
		if (cursor != null && cursor.getCount() > 0) {
			new1 = new News();					
			cursor.moveToFirst();
			new1.setColId(Integer.parseInt(cursor.getString(cursor
					.getColumnIndex("colId"))));
			new1.setArea(cursor.getString(cursor.getColumnIndex("area")));
			new1.setAuthor(cursor.getString(cursor.getColumnIndex("author")));
			new1.setColParentId(Integer.parseInt(cursor.getString(cursor
					.getColumnIndex("colParentId"))));
			new1.setDirector(cursor.getString(cursor.getColumnIndex("director")));
			new1.setLeadingRole(cursor.getString(cursor.getColumnIndex("leadingRole")));
			new1.setNewsId(Integer.parseInt(cursor.getString(cursor
					.getColumnIndex("newsId"))));
			new1.setNewsType(cursor.getString(cursor.getColumnIndex("newsType")));
			new1.setReleaseTime(cursor.getString(cursor.getColumnIndex("releaseTime")));
			new1.setSmallLogo(cursor.getString(cursor.getColumnIndex("smallLogo")));	
			new1.setSource(cursor.getString(cursor.getColumnIndex("source")));	
			new1.setSummary(cursor.getString(cursor.getColumnIndex("summary")));	
			new1.setTitle(cursor.getString(cursor.getColumnIndex("title")));
			new1.setUpdateTime(cursor.getString(cursor.getColumnIndex("updateTime")));	
			new1.setYears(Integer.parseInt(cursor.getString(cursor
					.getColumnIndex("years"))));
			new1.setMiddleLogo(cursor.getString(cursor.getColumnIndex("middleLogo")));	
			new1.setLargeLogo(cursor.getString(cursor.getColumnIndex("largeLogo")));	
			new1.setMinutes(cursor.getInt(cursor
					.getColumnIndex("minutes")));
			new1.setType(cursor.getString(cursor.getColumnIndex("type")));	
			new1.setBoxoffice(cursor.getString(cursor.getColumnIndex("boxoffice")));
		}
		cursor.close();
		return new1;
	}

	/**
	 * Writes every column except newsId, which only selects the row. True only when the helper
	 * reports exactly 1.
	 */
	public boolean updateNews(News news) {
			boolean flag = false;
			int result = 0;
			if(news != null){
				String sql = "update News set colId=?,colParentId=?,area=?,author=?,director=?,leadingRole=?,"
						+ "newsType=?,releaseTime=?,smallLogo=?,source=?,summary=?,title=?,"
						+ "updateTime=?,years=?,middleLogo=?,largeLogo=?,minutes=?,type=?,boxoffice=?  where newsId=?";
				// The order must follow the placeholders in sql, with newsId last for the where
				// clause. Int getters are boxed into this Object array.
				Object[] Param = {news.getColId(), news.getColParentId(), news.getArea(),news.getAuthor(),
						news.getDirector(),news.getLeadingRole(),news.getNewsType(),news.getReleaseTime(),
						news.getSmallLogo(),news.getSource(),news.getSummary(),news.getTitle(),
						news.getUpdateTime(),news.getYears(),news.getMiddleLogo(),news.getLargeLogo(),
						news.getMinutes(),news.getType(),news.getBoxoffice(),news.getNewsId()};
				result = databaseHelper.update(db,sql,Param);
			}
			// A null news leaves result at 0, so the method returns false.
			if(result == 1){
				flag = true;
			}
			return flag;
	}

}
