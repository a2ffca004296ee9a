/*
 * Tests the parts of AreaChooseActivity's city index without starting the screen. CharacterParser
 * gives each name its pinyin, PinyinComparator orders rows by letter, and SortAdapter finds the
 * first row of a letter and shows a header only there. The test runs on a plain Application in
 * place of the app's own.
 */
package com.rensanex.cpp.cp.ap.seatonline;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.rensanex.cpp.cp.ap.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The A–Z city list of AreaChooseActivity: pinyin letters, their order, and the section lookup. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CityListTest {

	/** Builds the rows as AreaChooseActivity does from the names (Mopon's pinyin comes from CharacterParser). */
	private static List<SortModel> sortedCities(String... names) {
		// The row's letter is the first pinyin letter in upper case. Anything outside A–Z, such as
		// the digit that starts 3D影城, becomes "#".
		List<SortModel> list = new ArrayList<SortModel>();
		for (String name : names) {
			SortModel model = new SortModel();
			model.setName(name);
			String letter = CharacterParser.getInstance().getSpelling(name).substring(0, 1).toUpperCase();
			model.setSortLetters(letter.matches("[A-Z]") ? letter : "#");
			list.add(model);
		}
		Collections.sort(list, new PinyinComparator());
		return list;
	}

	private static String names(List<SortModel> list) {
		StringBuilder sb = new StringBuilder();
		for (SortModel model : list) {
			sb.append(model.getName()).append(' ');
		}
		return sb.toString().trim();
	}

	@Test
	public void citiesSortByPinyinLetterWithOthersLast() {
		assertEquals("chongqing", CharacterParser.getInstance().getSpelling("重庆"));
		assertEquals("xiamen", CharacterParser.getInstance().getSpelling("厦门"));
		List<SortModel> list = sortedCities("上海", "3D影城", "重庆", "北京", "厦门", "长沙", "广州");
		// 厦门 must read as xiamen, not sha, so it sorts under X. The letters run B, C, C, G, S, X
		// and then "#" last.
		assertEquals("北京 重庆 长沙 广州 上海 厦门 3D影城", names(list));
	}

	@Test
	public void sortAdapterFindsFirstRowOfALetterAndShowsItsHeaderThere() {
		List<SortModel> list = sortedCities("上海", "3D影城", "重庆", "北京", "长沙");
		SortAdapter adapter = new SortAdapter(RuntimeEnvironment.getApplication(), list);
		// Sorted, the rows are B, C, C, S, #. So C starts at row 1, "#" at row 4, and a letter
		// with no rows gives -1.
		assertEquals(1, adapter.getPositionForSection('C'));
		assertEquals(4, adapter.getPositionForSection('#'));
		assertEquals(-1, adapter.getPositionForSection('K'));

		FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
		// Row 1 is the first C row, so its header shows "C"; row 2 has the same letter and hides
		// its header.
		TextView first = (TextView) adapter.getView(1, null, parent).findViewById(R.id.catalog);
		TextView second = (TextView) adapter.getView(2, null, parent).findViewById(R.id.catalog);
		assertEquals(View.VISIBLE, first.getVisibility());
		assertEquals("C", first.getText().toString());
		assertEquals(View.GONE, second.getVisibility());
	}
}
