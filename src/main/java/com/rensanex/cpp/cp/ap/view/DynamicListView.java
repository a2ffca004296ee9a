/*
 * Drives a pull-to-refresh header through a four-state machine fed by raw touch events, and a
 * load-more footer fed by taps and scroll-idle events, passing both requests to listeners set by
 * the caller. The header is hidden by a negative top padding equal to its measured height, and a
 * drag shrinks that padding by half the finger's travel. The state and moreLoading fields are
 * shared by touch, scroll and done* calls. When a listener returns false they stay set until
 * doneRefresh or doneMore resets them.
 */
package com.rensanex.cpp.cp.ap.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.rensanex.cpp.cp.ap.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * ListView with a pull-to-refresh header (its one header row, so item positions start at 1) and a
 * load-more footer. A pull past the header's height and release asks the refresh listener, a tap
 * on the footer (or reaching the bottom, when set) asks the more listener; each is asked once until
 * the caller reports doneRefresh / doneMore, or the listener returns true (done at once).
 */
public class DynamicListView extends ListView implements AbsListView.OnScrollListener {

	/**
	 * One listener type serves both roles, and isRefresh tells which one is being asked.
	 */
	public interface DynamicListViewListener {
		/**
		 * @return true when the work is already done, false when done* will be called later.
		 */
		boolean onRefreshOrMore(DynamicListView dynamicListView, boolean isRefresh);
	}

	/**
	 * Header states: DONE means hidden, PULL means shown less than its full height, RELEASE means
	 * pulled far enough to refresh, and REFRESHING means pinned fully open while the listener
	 * works.
	 */
	private static final int DONE = 0;
	private static final int PULL = 1;
	private static final int RELEASE = 2;
	private static final int REFRESHING = 3;
	/** Finger travel per pixel of header shown. */
	private static final float RATIO = 2f;

	private View header;
	private ProgressBar progressBar;
	private ImageView pullDownImage;
	private ImageView releaseUpImage;
	private TextView headerText;
	private TextView lastUpdateText;
	private TextView footer;
	/**
	 * Measured once in init, and used both as the hidden offset and as the release threshold.
	 */
	private int headerHeight;
	private int state = DONE;
	/**
	 * True while the current gesture began at, or has reached, the top of the list, so a drag may
	 * move the header.
	 */
	private boolean tracking;
	/**
	 * Y position where tracking began, from which the pull distance is measured.
	 */
	private float startY;
	/**
	 * Set by a more request and cleared by doneMore, so taps and bottom hits in between don't
	 * repeat the request.
	 */
	private boolean moreLoading;
	private boolean doMoreWhenBottom = true;
	private DynamicListViewListener onRefreshListener;
	private DynamicListViewListener onMoreListener;

	public DynamicListView(Context context) {
		super(context);
		init(context);
	}

	public DynamicListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		header = LayoutInflater.from(context).inflate(R.layout.refresh_list_header, this, false);
		progressBar = (ProgressBar) header.findViewById(R.id.refresh_list_header_progressbar);
		pullDownImage = (ImageView) header.findViewById(R.id.refresh_list_header_pull_down);
		releaseUpImage = (ImageView) header.findViewById(R.id.refresh_list_header_release_up);
		headerText = (TextView) header.findViewById(R.id.refresh_list_header_text);
		lastUpdateText = (TextView) header.findViewById(R.id.refresh_list_header_last_update);
		// Measuring unconstrained gives the header's natural height before it is attached, and
		// that height is needed to hide it.
		header.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		headerHeight = header.getMeasuredHeight();
		// Slides the header out of view above the list with a negative top padding of its full
		// height.
		setHeaderTop(-headerHeight);
		updateHeader();
		// Passing isSelectable as false keeps the header row from being selected or clicked as an
		// item.
		addHeaderView(header, null, false);

		footer = new TextView(context);
		footer.setGravity(Gravity.CENTER);
		// 12 dp converted to pixels for this screen's density.
		int pad = (int) (12 * getResources().getDisplayMetrics().density);
		footer.setPadding(pad, pad, pad, pad);
		footer.setText("点击加载更多");
		footer.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startMore();
			}
		});
		addFooterView(footer, null, false);
		setOnScrollListener(this);
	}

	public void setOnRefreshListener(DynamicListViewListener listener) {
		onRefreshListener = listener;
	}

	public void setOnMoreListener(DynamicListViewListener listener) {
		onMoreListener = listener;
	}

	/** true: reaching the last row loads more by itself; false: only a tap on the footer does. */
	public void setDoMoreWhenBottom(boolean doMoreWhenBottom) {
		this.doMoreWhenBottom = doMoreWhenBottom;
	}

	public void doneRefresh() {
		state = DONE;
		setHeaderTop(-headerHeight);
		// Stamps the time of this refresh into the header as MM-dd HH:mm.
		lastUpdateText.setText("最近更新：" + new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(new Date()));
		updateHeader();
	}

	public void doneMore() {
		moreLoading = false;
		footer.setText("点击加载更多");
	}

	private void startMore() {
		// Ignores the request while one is already pending or when no listener is set.
		if (moreLoading || onMoreListener == null) {
			return;
		}
		moreLoading = true;
		footer.setText("正在加载…");
		// A listener that finishes at once returns true and the footer resets now. Otherwise
		// doneMore must be called later.
		if (onMoreListener.onRefreshOrMore(this, false)) {
			doneMore();
		}
	}

	private void setHeaderTop(int top) {
		// Only the top padding changes; negative values slide the header up out of view.
		header.setPadding(header.getPaddingLeft(), top, header.getPaddingRight(), header.getPaddingBottom());
	}

	private void updateHeader() {
		progressBar.setVisibility(state == REFRESHING ? View.VISIBLE : View.GONE);
		// DONE also shows the pull arrow, so it is already in place when the next pull reveals the
		// header.
		pullDownImage.setVisibility(state == PULL || state == DONE ? View.VISIBLE : View.GONE);
		releaseUpImage.setVisibility(state == RELEASE ? View.VISIBLE : View.GONE);
		headerText.setText(state == REFRESHING ? "正在刷新…" : state == RELEASE ? "松开刷新" : "下拉刷新");
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			// Tracking starts only when the header row is the first visible row.
			tracking = getFirstVisiblePosition() == 0;
			startY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			// A drag that scrolls the list back to the top starts tracking partway through the
			// gesture and measures from that point.
			if (!tracking && getFirstVisiblePosition() == 0) {
				tracking = true;
				startY = ev.getY();
			}
			// While refreshing, the header stays pinned at top 0 and drags don't move it.
			if (tracking && state != REFRESHING) {
				// With RATIO 2 and a 100 px header, a 150 px drag gives shown = 75 and top = -25,
				// which is PULL. A drag of 200 px or more gives RELEASE.
				int shown = (int) ((ev.getY() - startY) / RATIO);
				if (shown > 0) {
					setHeaderTop(shown - headerHeight);
					state = shown >= headerHeight ? RELEASE : PULL;
					updateHeader();
				} else if (state != DONE) {
					state = DONE;
					setHeaderTop(-headerHeight);
					updateHeader();
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			tracking = false;
			// Releasing past the threshold pins the header fully open and asks the refresh
			// listener. A listener that is already done returns true, and the header closes
			// straight away.
			if (state == RELEASE && onRefreshListener != null) {
				state = REFRESHING;
				setHeaderTop(0);
				updateHeader();
				if (onRefreshListener.onRefreshOrMore(this, true)) {
					doneRefresh();
				}
			} else if (state == PULL || state == RELEASE) {
				state = DONE;
				setHeaderTop(-headerHeight);
				updateHeader();
			}
			break;
		}
		// The event is always passed on, so the list itself still scrolls.
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Acts only when scrolling is idle, the list has data rows besides the header and footer,
		// and the last position (the footer) is visible.
		if (doMoreWhenBottom && scrollState == SCROLL_STATE_IDLE
				&& getCount() > getHeaderViewsCount() + getFooterViewsCount()
				&& getLastVisiblePosition() == getCount() - 1) {
			startMore();
		}
	}

	/**
	 * Required by OnScrollListener; scrolling itself needs no handling here.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}
}
