package com.rensanex.cpp.cp.ap.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

/**
 * Horizontal strip that lays out every view of an adapter in one row and reports taps on them
 * with their position. The row is the LinearLayout child given in the layout, or one made here.
 */
public class MyHorizontalScrollView extends HorizontalScrollView {

	public interface OnItemClickListener {
		void onClick(View view, int pos);
	}

	private OnItemClickListener mOnItemClickListener;

	public MyHorizontalScrollView(Context context) {
		super(context);
	}

	public MyHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		mOnItemClickListener = listener;
	}

	/**
	 * Replaces the row's views with one view per adapter item, in order.
	 */
	public void initDatas(BaseAdapter adapter) {
		LinearLayout container;
		if (getChildCount() > 0 && getChildAt(0) instanceof LinearLayout) {
			container = (LinearLayout) getChildAt(0);
		} else {
			removeAllViews();
			container = new LinearLayout(getContext());
			container.setOrientation(LinearLayout.HORIZONTAL);
			addView(container, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
		}
		container.removeAllViews();
		for (int i = 0; i < adapter.getCount(); i++) {
			final int pos = i;
			View view = adapter.getView(i, null, container);
			view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mOnItemClickListener != null) {
						mOnItemClickListener.onClick(v, pos);
					}
				}
			});
			container.addView(view);
		}
		scrollTo(0, 0);
	}
}
