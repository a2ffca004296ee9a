/*
 * A RelativeLayout that inflates choose_fare and slides its ll_announcement panel vertically by
 * scrolling the whole layout. It starts with the content pushed down by the panel's height. show()
 * animates the scroll back to 0, dismiss() animates it to minus that height, and a drag on the
 * panel follows the finger and snaps open or shut on release. isShowing and isMoving are shared by
 * the touch listener, computeScroll and the public calls. A ScrollLoginCallback, if set, hears
 * about show() and dismiss().
 */
package com.rensanex.cpp.cp.ap.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.RelativeLayout;
import android.widget.Scroller;

import com.rensanex.cpp.cp.ap.R;

public class ScrollAnnouncementView extends RelativeLayout{

	private Scroller mScroller;
	private View view_loginall;
	private View view_login;
	/**
	 * Panel height in pixels. It stays 0 until the posted runnable in init runs after layout, so a
	 * dismiss() before then animates by 0.
	 */
	private int loginViewHeight;
	private int downy,movey;
	private boolean isShowing = false;
	private boolean isMoving = false;
	private ScrollLoginCallback scrollLoginCallback;

	public ScrollAnnouncementView(Context context) {
		super(context);
		init(context);
	}

	public ScrollAnnouncementView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	private void init(Context context){
		mScroller = new Scroller(context, new DecelerateInterpolator());
		view_loginall = inflate(context, R.layout.choose_fare, this);
		view_loginall.setBackgroundColor(Color.TRANSPARENT);
		view_login = view_loginall.findViewById(R.id.ll_announcement);
		view_login.setOnTouchListener(loginTouchListener);
		// Posted so the height is read after the first layout pass. A scroll of -height pushes the
		// content down by that much, so the panel starts hidden.
		view_loginall.post(new Runnable() {
			
			@Override
			public void run() {
				loginViewHeight = view_login.getHeight();
				ScrollAnnouncementView.this.scrollTo(0, -loginViewHeight);
			}
		});
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// While hidden, the layout takes every touch away from its children. Once shown, normal
		// RelativeLayout dispatch applies.
		if(!isShowing){
			return true;
		}else{
			return super.onInterceptTouchEvent(ev);
		}
	}
	
	@Override
	public void computeScroll() {
		super.computeScroll();
		if(isShowing){
			// Half-transparent white backdrop (alpha 0x77), repainted on each scroll computation
			// while the panel is open.
			view_loginall.setBackgroundColor( 0x77FFFFFF);
		}
		// This runs on each frame while the Scroller animates. isMoving stays true until the
		// animation ends, and show() and dismiss() ignore calls until then.
		if (mScroller.computeScrollOffset()) {
			scrollTo(0, mScroller.getCurrY());
			postInvalidate();
			isMoving = true;
		} else {
			isMoving = false;
		}
	}
	
	private void startMoveAnim(int startY, int dy, int duration) {
		mScroller.startScroll(0, startY, 0, dy, duration);
		invalidate();
		isMoving = true;
	}
	
	public void show() {
		// Acts as a toggle: calling show() while the panel is open and at rest closes it through
		// dismiss().
		if(isShowing&&!isMoving){
			dismiss();
			view_loginall.setBackgroundColor( Color.TRANSPARENT);
			isShowing =false;
		}else if(!isShowing&&!isMoving){
			// Animates from the current offset to 0. For example, from -400 it scrolls by +400
			// over 600 ms.
			startMoveAnim(getScrollY(), -getScrollY(), 600);
			postInvalidate();
			isShowing = true;
			if(scrollLoginCallback!=null){
				scrollLoginCallback.openLogin();
			}
		}
	}

	public void dismiss() {
		if(isShowing&&!isMoving){
			// Starts from offset 0 whatever the current scroll is, so it assumes the panel is
			// fully open and slides it to -loginViewHeight over 800 ms.
			startMoveAnim(0, -loginViewHeight, 800);
			postInvalidate();
			isShowing = false;
			view_loginall.setBackgroundColor( Color.TRANSPARENT);
			if(scrollLoginCallback!=null){
				scrollLoginCallback.closeLogin();
			}
		}
	}

	public void setScrollLoginCallback(
			ScrollLoginCallback scrollLoginCallback) {
		this.scrollLoginCallback = scrollLoginCallback;
	}

	public boolean isShowing() {
		return isShowing;
	}

	public boolean isMoving() {
		return isMoving;
	}


	private OnTouchListener loginTouchListener = new OnTouchListener() {
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch(event.getAction()){
			case MotionEvent.ACTION_DOWN:
				downy = (int) event.getY();
				// Consuming DOWN while shown is what lets this listener receive the following MOVE
				// and UP events.
				if(isShowing){
					return true;
				}
				break;
			case MotionEvent.ACTION_MOVE:
				movey = (int) event.getY();
				if(isShowing){
					// Dragging the finger down makes dy negative, so scrollBy lowers the content
					// with it.
					int dy = (downy - movey);
					ScrollAnnouncementView.this.scrollBy(0, dy);
					}
				break;
			case MotionEvent.ACTION_UP:
				if(isShowing){
					// A release at or beyond half the height closes the panel. With height 400 and
					// scroll -250, dy = -(400 + -250) = -150, ending at -400. Otherwise it springs
					// back to 0. Neither branch calls the callback.
					if(getScrollY()<=-loginViewHeight/2){
						startMoveAnim(getScrollY(), -(loginViewHeight + getScrollY()), 1600);
						view_loginall.setBackgroundColor( Color.TRANSPARENT);
						isShowing = false;
					}else{
						startMoveAnim(getScrollY(), -getScrollY(), 600);
						isShowing = true;
					}
				}
				break;
			}
			return false;
		}
	};

	/**
	 * openLogin fires only from show() and closeLogin only from dismiss().
	 */
	public interface ScrollLoginCallback{
		public void openLogin();
		public void closeLogin();
	}
}
