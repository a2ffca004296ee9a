package com.rensanex.cpp.cp.ap.gifview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * View that the score screen declares for its animated marks; nothing assigns or drives it.
 */
public class GifView extends View {

	public GifView(Context context) {
		super(context);
	}

	public GifView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
