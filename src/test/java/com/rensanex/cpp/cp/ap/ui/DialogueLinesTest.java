/*
 * Tests the caption dialogue-line screens: TranslateActivity's paged, pull-to-refresh list; its
 * tab to MoresubtitlesActivity for lines by category; and the favourites in MyCollectActivity.
 * Lines are read from the adapter, not from views, so they count data items only. offline is
 * shared with other tests. It points the app.server system property at an unreachable address for
 * the length of one action, then sets it back to LocalServer's URL.
 */
package com.rensanex.cpp.cp.ap.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.rensanex.cpp.cp.ap.AppTestRunner;
import com.rensanex.cpp.cp.ap.R;
import com.rensanex.cpp.cp.ap.TestSupport;
import com.rensanex.cpp.cp.ap.domain.News;
import com.rensanex.cpp.cp.ap.server.LocalServer;
import com.rensanex.cpp.cp.ap.view.DynamicListView;
import com.rensanex.cpp.cp.ap.view.DynamicListViewTest;
import com.rensanex.cpp.cp.ap.view.HorizontalListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/** Dialogue lines for a caption (from the caption editor): the list, the "more" tab and the favourites. */
@RunWith(AppTestRunner.class)
public class DialogueLinesTest {

	@Before
	public void setUp() {
		TestSupport.device();
	}

	/** The lines the list holds, in order. */
	private static List<String> lines(ListView list) {
		List<String> out = new ArrayList<String>();
		ListAdapter adapter = list.getAdapter();
		// A list with header views wraps its adapter, so it is unwrapped; otherwise the header row
		// would shift every index by one.
		if (adapter instanceof HeaderViewListAdapter) {
			adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
		}
		// A null adapter gives an empty list rather than failing.
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			out.add(((News) adapter.getItem(i)).getTitle());
		}
		return out;
	}

	private static void pullDown(DynamicListView list) {
		// Settles after the pull so the refresh's reply has been applied before the lines are
		// read.
		DynamicListViewTest.pull(list);
		TestSupport.settle();
	}

	private static void more(DynamicListView list) {
		ListAdapter adapter = list.getAdapter();
		// The last adapter position is the load-more row; clicking its view asks for the next
		// page.
		adapter.getView(adapter.getCount() - 1, null, list).performClick();
		TestSupport.settle();
	}

	/** The server out of reach while the action runs. */
	static void offline(Runnable action) {
		// Port 1 on the loopback address is used so every request during the action fails.
		System.setProperty("app.server", "http://127.0.0.1:1");
		try {
			action.run();
		} finally {
			// Done in finally, so later steps and tests get a working server even if the action
			// throws.
			System.setProperty("app.server", LocalServer.start().url());
		}
	}

	@Test
	public void linesPageInAndRefreshWithoutRepeatsATapFillsTheTextAndSaveReturnsIt() {
		TranslateActivity screen = TestSupport.start(TranslateActivity.class, new Intent());
		DynamicListView list = screen.findViewById(R.id.translate_listview);
		// The first page holds 20 lines.
		assertEquals(20, lines(list).size());

		// Row 1 is the first line (row 0 is the pull-to-refresh header).
		list.performItemClick(list.getChildAt(1), 1, 0);
		// Tapping a line copies it into the editable body text.
		EditText text = screen.findViewById(R.id.translate_body_textview);
		assertEquals(lines(list).get(0), text.getText().toString());

		// Refresh loads page 1 again in place of the rows; load-more brings page 2.
		pullDown(list);
		// The refresh replaced the rows rather than adding to them, so there are still 20.
		assertEquals(20, lines(list).size());
		more(list);
		// After load-more there are 21 distinct titles, so page 2 added a line without repeating
		// page 1. Index 20 is that new line.
		assertEquals(21, new HashSet<String>(lines(list)).size());
		assertEquals("导演说了，这条过了就收工。", lines(list).get(20));

		// Tapping the title ends the screen with RESULT_OK and returns the edited text under
		// "editString".
		screen.findViewById(R.id.translate_title).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		assertEquals(text.getText().toString(), shadowOf(screen).getResultIntent().getStringExtra("editString"));
	}

	@Test
	public void aFailedFirstLoadLeavesTheScreenUpRefreshFillsItAndAFailedRefreshKeepsTheRows() {
		TranslateActivity[] screen = new TranslateActivity[1];
		// Started offline, the list is empty but the screen stays up. An online refresh then fills
		// 20 lines, and an offline refresh leaves those 20 in place.
		offline(() -> screen[0] = TestSupport.start(TranslateActivity.class, new Intent()));
		DynamicListView list = screen[0].findViewById(R.id.translate_listview);
		assertEquals(0, lines(list).size());
		pullDown(list);
		assertEquals(20, lines(list).size());
		offline(() -> pullDown(list));
		assertEquals(20, lines(list).size());
	}

	@Test
	public void starredLineIsInTheFavourites() throws Exception {
		TranslateActivity screen = TestSupport.start(TranslateActivity.class, new Intent());
		DynamicListView list = screen.findViewById(R.id.translate_listview);
		String first = lines(list).get(0);
		// The star on row 1, the first line, adds that line to the favourites.
		list.getChildAt(1).findViewById(R.id.item_translate_collected).performClick();

		// The second tab starts MyCollectActivity, which is then launched from the recorded
		// intent.
		screen.findViewById(R.id.translate_tab2).performClick();
		Activity favourites = TestSupport.start(TestSupport.next());
		assertTrue(favourites instanceof MyCollectActivity);
		ListView starred = favourites.findViewById(R.id.mycollect_listview);
		assertEquals(1, starred.getChildCount());
		assertEquals(first, ((TextView) starred.getChildAt(0).findViewById(R.id.item_moresubtitles_content)).getText());
		// In the favourites list, each row's own star control is hidden.
		assertEquals(View.GONE, starred.getChildAt(0).findViewById(R.id.item_moresubtitles_collected).getVisibility());

		// A second tap takes it out again.
		list.getChildAt(1).findViewById(R.id.item_translate_collected).performClick();
		// The same star tapped again removed the line, so a newly started favourites screen shows
		// no rows.
		favourites = TestSupport.start(MyCollectActivity.class, new Intent());
		assertEquals(0, ((ListView) favourites.findViewById(R.id.mycollect_listview)).getChildCount());
	}

	@Test
	public void moreTabBrowsesByCategoryAndATappedLineGoesIntoTheText() {
		TranslateActivity translate = TestSupport.start(TranslateActivity.class, new Intent());
		translate.findViewById(R.id.translate_tab1).performClick();
		// The tab starts MoresubtitlesActivity for a result. The intent is kept so the result can
		// later be delivered back to that same request.
		Intent open = shadowOf(translate).getNextStartedActivityForResult().intent;
		MoresubtitlesActivity screen = TestSupport.start(MoresubtitlesActivity.class, open);

		HorizontalListView strip = screen.findViewById(R.id.horuzontallistview);
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < strip.getChildCount(); i++) {
			names.add(((TextView) strip.getChildAt(i).findViewById(R.id.horizintallist_title)).getText().toString());
		}
		// The category strip's titles, in order.
		assertEquals("[经典, 爱情, 动漫, 喜剧, 纪录]", names.toString());
		ListView list = screen.findViewById(R.id.moresubtit_listview);
		assertTrue(lines(list).contains("竹子可以等，快递不能等！"));

		strip.performItemClick(strip.getChildAt(1), 1, 1);
		TestSupport.settle();
		// Category 1 holds five lines, and they replace the lines shown at the start.
		assertEquals(5, lines(list).size());
		assertEquals("十年后的今天，我们还在这片海边见。", lines(list).get(0));

		// A category with no lines yet leaves the shown lines, and a tap takes the line shown.
		strip.performItemClick(strip.getChildAt(4), 4, 4);
		// Category 4 has no lines yet, so the list keeps category 1's lines.
		TestSupport.settle();
		// Tapping row 1 returns that line under the "position" extra and finishes the screen.
		list.performItemClick(list.getChildAt(1), 1, 1);
		assertTrue(screen.isFinishing());
		Intent line = shadowOf(screen).getResultIntent();
		assertEquals(lines(list).get(1), line.getStringExtra("position"));

		// Delivering that result to the translate screen puts the line into its text field.
		shadowOf(translate).receiveResult(open, shadowOf(screen).getResultCode(), line);
		assertEquals(lines(list).get(1), ((EditText) translate.findViewById(R.id.translate_body_textview)).getText().toString());
	}
}
