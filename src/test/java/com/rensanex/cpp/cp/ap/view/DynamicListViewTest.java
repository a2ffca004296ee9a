/*
 * Builds a DynamicListView on a bare Activity with a three-item adapter and counts its callbacks
 * in calls, at index 0 for refresh and 1 for more. Two pulls and two footer taps in a row must
 * each count once. After doneRefresh and doneMore, one more pull and one more tap must each count
 * again.
 */
package com.rensanex.cpp.cp.ap.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** TranslateActivity's list: one header row, pull to refresh, tap the footer for more. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DynamicListViewTest {

	/**
	 * Callback counts: index 0 for refresh, index 1 for more.
	 */
	private final int[] calls = new int[2];

	/**
	 * Simulates a pull: touch down near the top, drag 395 pixels down in two moves, then release.
	 */
	public static void pull(DynamicListView list) {
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 5, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 50, 200, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 50, 400, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 50, 400, 0));
	}

	@Test
	public void reportsRefreshAndMoreOnceEachUntilDone() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		DynamicListView list = new DynamicListView(activity, null);
		list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1,
				new String[] { "a", "b", "c" }));
		// With doMoreWhenBottom off, the footer tap is the gesture that asks for more.
		list.setDoMoreWhenBottom(false);
		DynamicListView.DynamicListViewListener listener = new DynamicListView.DynamicListViewListener() {
			@Override
			public boolean onRefreshOrMore(DynamicListView v, boolean isRefresh) {
				calls[isRefresh ? 0 : 1]++;
				return false;
			}
		};
		list.setOnRefreshListener(listener);
		list.setOnMoreListener(listener);
		activity.setContentView(list);
		// Idling the main looper lets layout and posted work finish before the gestures start.
		shadowOf(Looper.getMainLooper()).idle();

		// TranslateActivity reads row position - 1: exactly one header row.
		assertEquals("a", list.getItemAtPosition(1));
		ListAdapter adapter = list.getAdapter();
		// The footer is the adapter's last row, so it is fetched from there and clicked directly.
		android.view.View footer = adapter.getView(adapter.getCount() - 1, null, list);

		pull(list);
		pull(list);
		footer.performClick();
		footer.performClick();
		assertEquals(1, calls[0]);
		assertEquals(1, calls[1]);

		list.doneRefresh();
		list.doneMore();
		pull(list);
		footer.performClick();
		assertEquals(2, calls[0]);
		assertEquals(2, calls[1]);
	}
}
