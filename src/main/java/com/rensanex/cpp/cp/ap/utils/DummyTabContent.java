/*
 * Gives every tab a new empty View built from the stored context, so tabs need no real content.
 */
package com.rensanex.cpp.cp.ap.utils;

import android.content.Context;
import android.view.View;
import android.widget.TabHost;

public class DummyTabContent implements TabHost.TabContentFactory {

	private Context	mContext;

	public DummyTabContent(Context context) {
		mContext = context;
	}

	@Override
	public View createTabContent(String tag) {
		return new View(mContext);
	}

}
