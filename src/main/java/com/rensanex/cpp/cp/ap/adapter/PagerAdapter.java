package com.rensanex.cpp.cp.ap.adapter;

import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Pages of a ViewPager from a list of ready views: each page is the view at its index.
 */
public class PagerAdapter extends android.support.v4.view.PagerAdapter {

	private List<View> mList;

	public PagerAdapter(List<View> list) {
		mList = list;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		return arg0 == arg1;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// The views stay in mList for reuse; they are only detached here.
		container.removeView(mList.get(position));
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = mList.get(position);
		// A page view still attached from an earlier instantiation is detached first, so
		// addView does not throw.
		container.removeView(view);
		container.addView(view);
		return view;
	}
}
