/*
 * Sets a ListView's height to the sum of all its rows plus the dividers between them, measuring a
 * fresh view for every adapter row.
 */
package com.rensanex.cpp.cp.ap.utils;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * 列表放在滚动视图中时，把高度设为全部行的高度。
 */
public class Utility {

	public static void setListViewHeightBaseOnChildren(ListView listView) {
		ListAdapter adapter = listView.getAdapter();
		if (adapter == null) {
			return;
		}
		// AT_MOST with the list's width wraps rows the way the list would. Before layout the width
		// is 0, so rows are then measured unconstrained.
		int width = View.MeasureSpec.makeMeasureSpec(listView.getWidth(),
				listView.getWidth() > 0 ? View.MeasureSpec.AT_MOST : View.MeasureSpec.UNSPECIFIED);
		int height = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			View item = adapter.getView(i, null, listView);
			item.measure(width, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			height += item.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// Dividers sit only between rows: 3 rows of 50 px with a 2 px divider give 150 + 2*2 =
		// 154.
		params.height = height + listView.getDividerHeight() * Math.max(0, adapter.getCount() - 1);
		listView.setLayoutParams(params);
	}
}
