/*
 * Creates one child per adapter item and lays them out left to right, shifted left by a scroll
 * offset that drag gestures change. onLayout records the total content width, and scrollByOffset
 * clamps the offset against it, so the scroll range follows the last layout pass. Every touch is
 * intercepted and fed to a GestureDetector, which turns drags into offset changes and taps into
 * item clicks.
 */
package com.rensanex.cpp.cp.ap.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * AdapterView that shows its adapter's views side by side, scrolls them sideways with a drag and
 * reports a tap on one to its OnItemClickListener.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

	private ListAdapter mAdapter;
	/**
	 * How far the row is scrolled left, from 0 to the content width minus the view width.
	 */
	private int mOffset;
	/**
	 * Total width of all children plus the padding, recorded in onLayout.
	 */
	private int mContentWidth;
	private final GestureDetector mGesture;

	/**
	 * Any data change or invalidation rebuilds every child from scratch.
	 */
	private final DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			fillChildren();
		}

		@Override
		public void onInvalidated() {
			fillChildren();
		}
	};

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mGesture = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// Returning true on down lets the detector go on to report the scroll and tap
				// events that follow.
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
				// dx is the previous scroll point minus the current one, so it is positive when
				// the finger moves left, and the row follows the finger.
				scrollByOffset((int) dx);
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				Rect rect = new Rect();
				for (int i = 0; i < getChildCount(); i++) {
					View child = getChildAt(i);
					child.getHitRect(rect);
					if (rect.contains((int) e.getX(), (int) e.getY())) {
						// The child index serves as the item position, because each item has
						// exactly one child, starting at index 0.
						performItemClick(child, i, mAdapter.getItemId(i));
						return true;
					}
				}
				return false;
			}
		});
	}

	@Override
	public ListAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (mAdapter != null) {
			// Unregisters from the old adapter so its changes no longer rebuild this view.
			mAdapter.unregisterDataSetObserver(mObserver);
		}
		mAdapter = adapter;
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mObserver);
		}
		// A new adapter starts scrolled to the beginning.
		mOffset = 0;
		fillChildren();
	}

	/** One child per item: the list holds a short row of categories. */
	private void fillChildren() {
		// Views are built without recycling, so every change recreates all of them.
		removeAllViewsInLayout();
		if (mAdapter != null) {
			for (int i = 0; i < mAdapter.getCount(); i++) {
				View child = mAdapter.getView(i, null, this);
				LayoutParams params = child.getLayoutParams();
				if (params == null) {
					// The default is as wide as the content and as tall as this view.
					params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
				}
				// Passing true skips a layout request for each child, and the single requestLayout
				// after the loop covers them all.
				addViewInLayout(child, -1, params, true);
			}
		}
		requestLayout();
		invalidate();
	}

	private void scrollByOffset(int dx) {
		// For example, content 800 px wide in a 300 px view allows offsets from 0 to 500, while
		// content no wider than the view can't scroll.
		int max = Math.max(0, mContentWidth - getWidth());
		mOffset = Math.max(0, Math.min(max, mOffset + dx));
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Each child gets exactly the inner height. A fixed child width is kept, and any other
		// width is measured unconstrained.
		int height = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int w = child.getLayoutParams().width;
			child.measure(w >= 0 ? MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY)
					: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
					MeasureSpec.makeMeasureSpec(Math.max(0, height), MeasureSpec.EXACTLY));
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		// Starting at the left padding minus the offset shifts the whole row left as it scrolls.
		int x = getPaddingLeft() - mOffset;
		int y = getPaddingTop();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.layout(x, y, x + child.getMeasuredWidth(), y + child.getMeasuredHeight());
			x += child.getMeasuredWidth();
		}
		// Adding the offset back makes the width independent of the scroll: 3 children of 100 px
		// with 10 px padding on each side give 320.
		mContentWidth = x + mOffset + getPaddingRight();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Children never take the touch: drags scroll the row and taps become item clicks.
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The detector consumes the gesture, and super sees only the events the detector doesn't
		// take.
		return mGesture.onTouchEvent(event) || super.onTouchEvent(event);
	}

	@Override
	public View getSelectedView() {
		// There is no selection state, so no selected view is returned.
		return null;
	}

	@Override
	public void setSelection(int position) {
		if (position >= 0 && position < getChildCount()) {
			// Resetting the offset makes the scroll start from 0. The difference between left
			// edges is unaffected by the old offset, so the chosen child is brought to the start,
			// clamped like any other scroll.
			mOffset = 0;
			scrollByOffset(getChildAt(position).getLeft() - getChildAt(0).getLeft());
		}
	}
}
