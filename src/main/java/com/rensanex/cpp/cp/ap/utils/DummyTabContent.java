package com.rensanex.cpp.cp.ap.utils;

import android.content.Context;
import android.view.View;
import android.widget.TabHost;

public class DummyTabContent implements TabHost.TabContentFactory {

	private Context	mContent;

	public DummyTabContent(Context context) {
		mContent = context;
	}

	/**
	 * Returns a new empty View for every tag, so each tab's content area is blank.
	 */
	@Override
	public View createTabContent(String tag) {
		View v = new View(mContent);
		return v;
	}

}
