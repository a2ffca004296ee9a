/*
 * Maps News objects to rows of the News table and back through a DatabaseHelper, running every
 * statement on the SQLiteDatabase passed to the constructor. Writes go through addNews, updateNews
 * and the two delete methods, each of which returns the helper's int result or reduces it to a
 * flag. The three readers run a select, copy each column of the matching rows into new News
 * objects, and close the cursor before returning. When no row matches, they return null rather
 * than an empty list or object. existNews is built on getNews, so it parses a whole row just to
 * answer yes or no.
 */
package com.rensanex.cpp.cp.ap.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.rensanex.cpp.cp.ap.domain.News;

import java.util.ArrayList;
import java.util.List;

public class NewsDao {

	/**
	 * Passed to every helper call. Nothing in this class opens or closes it, so the caller owns
	 * its lifetime.
	 */
	private SQLiteDatabase db;
	/**
	 * Built once in the constructor and reused for each query and write, so it exists before any
	 * method can run.
	 */
	private DatabaseHelper databaseHelper;
	private Context context;
	
	public NewsDao(Context context,SQLiteDatabase db) {
		this.context = context;
		this.db = db;
		databaseHelper = new DatabaseHelper(context);		
	}
	
	/**
	 * Returns the helper's insert result, or 0 without touching the table when news is null.
	 */
	public int addNews(News news) {
		int result = 0;
		if(news != null){
			// Holds the same twenty names as the keys put into values below. A column added to one
			// must also be added to the other.
			String columns = "newsId,colId,area,author,director,leadingRole,"
					+ "newsType,releaseTime,smallLogo,source,summary,title,"
					+ "updateTime,colParentId,years,middleLogo,largeLogo,minutes,type,boxoffice";
			// Each key is a column name, and each value comes straight from the matching getter
			// with no conversion.
			ContentValues values = new ContentValues();
			values.put("newsId", news.getNewsId());
			values.put("colId", news.getColId());
			values.put("area", news.getArea());
			values.put("author", news.getAuthor());
			values.put("director", news.getDirector());
			values.put("leadingRole", news.getLeadingRole());
			values.put("newsType", news.getNewsType());
			values.put("releaseTime", news.getReleaseTime());
			values.put("smallLogo", news.getSmallLogo());
			values.put("source", news.getSource());
			values.put("summary", news.getSummary());
			values.put("title", news.getTitle());
			values.put("updateTime", news.getUpdateTime());	
			values.put("colParentId", news.getColParentId());	
			values.put("years", news.getYears());	
			values.put("middleLogo", news.getMiddleLogo());		
			values.put("largeLogo", news.getLargeLogo());	
			values.put("minutes", news.getMinutes());
			values.put("type", news.getType());	
			values.put("boxoffice", news.getBoxoffice());			
			result = databaseHelper.insert(db, "News", columns, values);
		}
		return result;
	}
	/**
	 * Returns true only when the helper's result is exactly 1. A result of 0 or 3 leaves the flag
	 * false.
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
	 * Follows the same result rule as deleteNewsByColId but matches on newsId, whose int is bound
	 * as its decimal string.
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
	 * Filters on both colId and type, with colId bound as a decimal string. Returns null, not an
	 * empty list, when no row matches.
	 */
	public List<News> getCollectNewsList(int colId, String type) {
		String sql = "select * from News where colId=? and type=?";
		String[] args = { String.valueOf(colId), type };
		Cursor cursor = databaseHelper.findQuery(db, sql, args);
		List<News> newsList = null;
		News news;
		if (cursor != null && cursor.getCount() > 0) {
			newsList = new ArrayList<News>();		
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				news = new News();
				// colId, colParentId, newsId and years are read as text and parsed with
				// Integer.parseInt, so a null or non-numeric cell throws NumberFormatException.
				// minutes is read directly with getInt.
				news.setColId(Integer.parseInt(cursor.getString(cursor
						.getColumnIndex("colId"))));
				news.setArea(cursor.getString(cursor.getColumnIndex("area")));
				news.setAuthor(cursor.getString(cursor.getColumnIndex("author")));
				news.setColParentId(Integer.parseInt(cursor.getString(cursor
						.getColumnIndex("colParentId"))));
				news.setDirector(cursor.getString(cursor.getColumnIndex("director")));
				news.setLeadingRole(cursor.getString(cursor.getColumnIndex("leadingRole")));
				news.setNewsId(Integer.parseInt(cursor.getString(cursor
						.getColumnIndex("newsId"))));
				news.setNewsType(cursor.getString(cursor.getColumnIndex("newsType")));
				news.setReleaseTime(cursor.getString(cursor.getColumnIndex("releaseTime")));
				news.setSmallLogo(cursor.getString(cursor.getColumnIndex("smallLogo")));	
				news.setSource(cursor.getString(cursor.getColumnIndex("source")));	
				news.setSummary(cursor.getString(cursor.getColumnIndex("summary")));	
				news.setTitle(cursor.getString(cursor.getColumnIndex("title")));
				news.setUpdateTime(cursor.getString(cursor.getColumnIndex("updateTime")));	
				news.setYears(Integer.parseInt(cursor.getString(cursor
						.getColumnIndex("years"))));
				news.setMiddleLogo(cursor.getString(cursor.getColumnIndex("middleLogo")));	
				news.setLargeLogo(cursor.getString(cursor.getColumnIndex("largeLogo")));	
				news.setMinutes(cursor.getInt(cursor
						.getColumnIndex("minutes")));
				news.setType(cursor.getString(cursor.getColumnIndex("type")));	
				news.setBoxoffice(cursor.getString(cursor.getColumnIndex("boxoffice")));
				newsList.add(news);
				// Advancing after each add keeps the isAfterLast check moving. Without this line
				// the loop would never leave the first row.
				cursor.moveToNext();
			}
		}
		// The News objects hold copied strings and ints, not cursor references, so they stay
		// usable after the cursor is closed.
		cursor.close();
		return newsList;
	}
	
	/**
	 * Uses the same row-to-News copy as getCollectNewsList but filters on colId only, so rows of
	 * every type in that column are returned. Returns null when none match.
	 */
	public List<News> getNewsList(int colId) {
		String sql = "select * from News where colId=?";
		String[] colIds = { String.valueOf(colId) };
		Cursor cursor = databaseHelper.findQuery(db, sql, colIds);
		List<News> newsList = null;
		News news;
		if (cursor != null && cursor.getCount() > 0) {
			newsList = new ArrayList<News>();			
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				news = new News();
				news.setColId(Integer.parseInt(cursor.getString(cursor
						.getColumnIndex("colId"))));
				news.setArea(cursor.getString(cursor.getColumnIndex("area")));
				news.setAuthor(cursor.getString(cursor.getColumnIndex("author")));
				news.setColParentId(Integer.parseInt(cursor.getString(cursor
						.getColumnIndex("colParentId"))));
				news.setDirector(cursor.getString(cursor.getColumnIndex("director")));
				news.setLeadingRole(cursor.getString(cursor.getColumnIndex("leadingRole")));
				news.setNewsId(Integer.parseInt(cursor.getString(cursor
						.getColumnIndex("newsId"))));
				news.setNewsType(cursor.getString(cursor.getColumnIndex("newsType")));
				news.setReleaseTime(cursor.getString(cursor.getColumnIndex("releaseTime")));
				news.setSmallLogo(cursor.getString(cursor.getColumnIndex("smallLogo")));	
				news.setSource(cursor.getString(cursor.getColumnIndex("source")));	
				news.setSummary(cursor.getString(cursor.getColumnIndex("summary")));	
				news.setTitle(cursor.getString(cursor.getColumnIndex("title")));
				news.setUpdateTime(cursor.getString(cursor.getColumnIndex("updateTime")));	
				news.setYears(Integer.parseInt(cursor.getString(cursor
						.getColumnIndex("years"))));
				news.setMiddleLogo(cursor.getString(cursor.getColumnIndex("middleLogo")));	
				news.setLargeLogo(cursor.getString(cursor.getColumnIndex("largeLogo")));	
				news.setMinutes(cursor.getInt(cursor
						.getColumnIndex("minutes")));
				news.setType(cursor.getString(cursor.getColumnIndex("type")));	
				news.setBoxoffice(cursor.getString(cursor.getColumnIndex("boxoffice")));
				newsList.add(news);
				cursor.moveToNext();
			}
		}
		cursor.close();
		return newsList;
	}
	
	/**
	 * Returns true when getNews finds a row. Because the full row is parsed, a row whose numeric
	 * columns fail to parse throws instead of answering.
	 */
	public boolean existNews(int newsId) {
		boolean flag = false;
		News news = this.getNews(newsId);	
		if(news != null){
			flag = true;
		}
		return flag;
	}
	
	/**
	 * Reads only the first matching row, so if several rows share a newsId the rest are ignored.
	 * Returns null when none match.
	 */
	public News getNews(int newsId) {
		String sql = "select * from News where newsId=?";
		String[] args = { String.valueOf(newsId) };
		Cursor cursor = databaseHelper.findQuery(db, sql, args);
		News news = null;
		if (cursor != null && cursor.getCount() > 0) {
			news = new News();					
			cursor.moveToFirst();
			news.setColId(Integer.parseInt(cursor.getString(cursor
					.getColumnIndex("colId"))));
			news.setArea(cursor.getString(cursor.getColumnIndex("area")));
			news.setAuthor(cursor.getString(cursor.getColumnIndex("author")));
			news.setColParentId(Integer.parseInt(cursor.getString(cursor
					.getColumnIndex("colParentId"))));
			news.setDirector(cursor.getString(cursor.getColumnIndex("director")));
			news.setLeadingRole(cursor.getString(cursor.getColumnIndex("leadingRole")));
			news.setNewsId(Integer.parseInt(cursor.getString(cursor
					.getColumnIndex("newsId"))));
			news.setNewsType(cursor.getString(cursor.getColumnIndex("newsType")));
			news.setReleaseTime(cursor.getString(cursor.getColumnIndex("releaseTime")));
			news.setSmallLogo(cursor.getString(cursor.getColumnIndex("smallLogo")));	
			news.setSource(cursor.getString(cursor.getColumnIndex("source")));	
			news.setSummary(cursor.getString(cursor.getColumnIndex("summary")));	
			news.setTitle(cursor.getString(cursor.getColumnIndex("title")));
			news.setUpdateTime(cursor.getString(cursor.getColumnIndex("updateTime")));	
			news.setYears(Integer.parseInt(cursor.getString(cursor
					.getColumnIndex("years"))));
			news.setMiddleLogo(cursor.getString(cursor.getColumnIndex("middleLogo")));	
			news.setLargeLogo(cursor.getString(cursor.getColumnIndex("largeLogo")));	
			news.setMinutes(cursor.getInt(cursor
					.getColumnIndex("minutes")));
			news.setType(cursor.getString(cursor.getColumnIndex("type")));	
			news.setBoxoffice(cursor.getString(cursor.getColumnIndex("boxoffice")));
		}
		cursor.close();
		return news;
	}

	/**
	 * Rewrites every column except newsId in the row whose newsId equals news.getNewsId(). Returns
	 * false when news is null or when the helper's result is anything other than 1.
	 */
	public boolean updateNews(News news) {
			boolean flag = false;
			int result = 0;
			if(news != null){
				String sql = "update News set colId=?,colParentId=?,area=?,author=?,director=?,leadingRole=?,"
						+ "newsType=?,releaseTime=?,smallLogo=?,source=?,summary=?,title=?,"
						+ "updateTime=?,years=?,middleLogo=?,largeLogo=?,minutes=?,type=?,boxoffice=?  where newsId=?";
				// The order must follow the placeholders in sql: the nineteen set values first,
				// then newsId last for the where clause.
				Object[] Param = {news.getColId(), news.getColParentId(), news.getArea(),news.getAuthor(),
						news.getDirector(),news.getLeadingRole(),news.getNewsType(),news.getReleaseTime(),
						news.getSmallLogo(),news.getSource(),news.getSummary(),news.getTitle(),
						news.getUpdateTime(),news.getYears(),news.getMiddleLogo(),news.getLargeLogo(),
						news.getMinutes(),news.getType(),news.getBoxoffice(),news.getNewsId()};
				result = databaseHelper.update(db,sql,Param);
			}
			// result stays 0 when news is null, so this check also covers that case.
			if(result == 1){
				flag = true;
			}
			return flag;
	}

}
