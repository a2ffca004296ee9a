package com.rensanex.cpp.cp.ap.seatonline;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

/**
 * ExpandableListView that keeps the header of the group at the top of the list pinned while its
 * rows scroll under it; the next group's header pushes it up and out. The adapter fills the pinned
 * header for a group through PinnedHeaderAdapter, and calls configureHeaderView on each scroll.
 */
public class PinnedHeaderExpListView extends ExpandableListView {

	public interface PinnedHeaderAdapter {
		void configurePinnedHeader(View header, int position, int alpha);
	}

	private View mHeaderView;
	private boolean mHeaderVisible;
	private int mHeaderWidth;
	private int mHeaderHeight;

	public PinnedHeaderExpListView(Context context) {
		super(context);
	}

	public PinnedHeaderExpListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setPinnedHeaderView(View view) {
		mHeaderView = view;
		if (mHeaderView != null) {
			if (mHeaderView.getLayoutParams() == null) {
				mHeaderView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			}
			setFadingEdgeLength(0);
		}
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (mHeaderView != null) {
			measureChild(mHeaderView, widthMeasureSpec, heightMeasureSpec);
			mHeaderWidth = mHeaderView.getMeasuredWidth();
			mHeaderHeight = mHeaderView.getMeasuredHeight();
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (mHeaderView != null) {
			mHeaderView.layout(0, 0, mHeaderWidth, mHeaderHeight);
			configureHeaderView(getFirstVisiblePosition());
		}
	}

	/**
	 * Shows the header of the group that holds the flat position firstVisiblePos, moved up as far as
	 * the next group's header has come into its place.
	 */
	public void configureHeaderView(int firstVisiblePos) {
		ExpandableListAdapter adapter = getExpandableListAdapter();
		if (mHeaderView == null || !(adapter instanceof PinnedHeaderAdapter) || adapter.getGroupCount() == 0) {
			mHeaderVisible = false;
			return;
		}
		int group = getPackedPositionGroup(getExpandableListPosition(firstVisiblePos));
		if (group < 0) {
			mHeaderVisible = false;
			return;
		}
		int nextGroupPos = getFlatListPosition(getPackedPositionForGroup(group + 1));
		int y = 0;
		if (group + 1 < adapter.getGroupCount() && nextGroupPos - firstVisiblePos >= 0
				&& nextGroupPos - firstVisiblePos < getChildCount()) {
			View next = getChildAt(nextGroupPos - firstVisiblePos);
			if (next != null && next.getTop() < mHeaderHeight) {
				y = next.getTop() - mHeaderHeight;
			}
		}
		((PinnedHeaderAdapter) adapter).configurePinnedHeader(mHeaderView, group, 255);
		if (mHeaderView.getTop() != y) {
			mHeaderView.layout(0, y, mHeaderWidth, mHeaderHeight + y);
		}
		mHeaderVisible = true;
		invalidate();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mHeaderVisible) {
			drawChild(canvas, mHeaderView, getDrawingTime());
		}
	}
}
