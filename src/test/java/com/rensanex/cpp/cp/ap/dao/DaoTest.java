/*
 * Writes rows with NewsDao and ColumnDao and reads them back through the same DAOs, on the
 * application's shared database. It covers replacing one column's news, reading by column and
 * type, updating by news id, and finding a column by its name.
 */
package com.rensanex.cpp.cp.ap.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.database.sqlite.SQLiteDatabase;

import com.rensanex.cpp.cp.ap.ap.CrazyPosterApplication;
import com.rensanex.cpp.cp.ap.domain.Column;
import com.rensanex.cpp.cp.ap.domain.News;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import com.rensanex.cpp.cp.ap.AppTestRunner;

/** NewsDao and ColumnDao on the database the application opens through DatabaseHelper. */
@RunWith(AppTestRunner.class)
public class DaoTest {

	private final SQLiteDatabase db = CrazyPosterApplication.db;
	private final NewsDao newsDao = new NewsDao(CrazyPosterApplication.getInstance(), db);

	/**
	 * The title comes from the id, so news 3 reads "film 3", and the length is always 90, so reads
	 * can be checked against both.
	 */
	private static News news(int newsId, int colId, String type) {
		News n = new News();
		n.setNewsId(newsId);
		n.setColId(colId);
		n.setTitle("film " + newsId);
		n.setMinutes(90);
		n.setType(type);
		return n;
	}

	@Test
	public void refreshReplacesOnlyThatColumnsRows() {
		newsDao.addNews(news(1, 5, null));
		newsDao.addNews(news(2, 5, null));
		newsDao.addNews(news(1, 6, null)); // the same film in another column
		// Column 6 also holds news 1, and it must survive this delete, so rows are told apart by
		// column as well as by news id.
		newsDao.deleteNewsByColId(5);
		assertEquals(1, newsDao.addNews(news(3, 5, null)));

		List<News> col5 = newsDao.getNewsList(5);
		assertEquals(1, col5.size());
		assertEquals(3, col5.get(0).getNewsId());
		assertEquals("film 3", col5.get(0).getTitle());
		assertEquals(90, col5.get(0).getMinutes());
		assertEquals(1, newsDao.getNewsList(6).get(0).getNewsId());
		// A column with no rows gives null, not an empty list.
		assertNull(newsDao.getNewsList(7));
	}

	@Test
	public void collectedRowsAreReadByColumnAndType() {
		newsDao.addNews(news(4, 17, "collected"));
		newsDao.addNews(news(5, 17, null));
		// The filter uses column and type together: of news 4 ("collected") and news 5 (no type)
		// in column 17, only 4 comes back, and column 18 gives null.
		List<News> collected = newsDao.getCollectNewsList(17, "collected");
		assertEquals(1, collected.size());
		assertEquals(4, collected.get(0).getNewsId());
		assertNull(newsDao.getCollectNewsList(18, "collected"));

		News changed = news(4, 17, "collected");
		changed.setTitle("renamed");
		assertEquals(true, newsDao.updateNews(changed));
		assertEquals("renamed", newsDao.getNews(4).getTitle());
	}

	@Test
	public void columnsAreReplacedAndFoundByName() {
		ColumnDao dao = new ColumnDao(CrazyPosterApplication.getInstance(), db);
		dao.addColumn(column(1, "正在上映"));
		// After deleteAllColumns the same name is stored again with id 11, so the lookup must find
		// 11, not the old 1; a name never stored gives null.
		dao.deleteAllColumns();
		dao.addColumn(column(11, "正在上映"));
		dao.addColumn(column(12, "强力推荐"));

		assertEquals(11, dao.getColumn("正在上映").getColId());
		assertEquals(12, dao.getColumn("强力推荐").getColId());
		assertNull(dao.getColumn("精选"));
	}

	private static Column column(int colId, String cnname) {
		Column c = new Column();
		c.setColId(colId);
		c.setCnname(cnname);
		return c;
	}
}
