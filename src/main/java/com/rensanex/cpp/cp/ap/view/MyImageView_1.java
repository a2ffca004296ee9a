package com.rensanex.cpp.cp.ap.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * ImageView that knows its place among its parent's children (the "want to see" mark of a row).
 */
public class MyImageView_1 extends ImageView {

	public MyImageView_1(Context context) {
		super(context);
	}

	public MyImageView_1(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Index of this view in its parent, or -1 while it has none.
	 */
	public int getIndex() {
		return getParent() instanceof ViewGroup ? ((ViewGroup) getParent()).indexOfChild(this) : -1;
	}
}
