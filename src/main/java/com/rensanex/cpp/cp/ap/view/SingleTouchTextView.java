package com.rensanex.cpp.cp.ap.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * A speech bubble (or tag) image with text written inside it, placed on a picture. While it is
 * editable, one finger drags it about its parent and a dashed frame marks it; once fixed it
 * ignores touches. It starts editable, in the middle of the parent.
 */
public class SingleTouchTextView extends View {

	private final RelativeLayout parentLayout;
	private Bitmap bitmap;
	private String text = "";
	private boolean editable = true;
	private boolean placed;
	private float lastX, lastY;
	private final TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
	private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public SingleTouchTextView(Context context, RelativeLayout parent) {
		super(context);
		parentLayout = parent;
		textPaint.setColor(Color.BLACK);
		textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14,
				getResources().getDisplayMetrics()));
		framePaint.setColor(Color.WHITE);
		framePaint.setStyle(Paint.Style.STROKE);
		framePaint.setStrokeWidth(2f);
		framePaint.setPathEffect(new DashPathEffect(new float[] { 8f, 6f }, 0f));
	}

	public boolean isEditable() {
		return editable;
	}

	public void setEditable(boolean editable) {
		this.editable = editable;
		invalidate();
	}

	public void setImageBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
		requestLayout();
		invalidate();
	}

	public void setImageResource(int resId) {
		setImageBitmap(BitmapFactory.decodeResource(getResources(), resId));
	}

	public void setText(String text) {
		this.text = text == null ? "" : text;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(bitmap == null ? 0 : bitmap.getWidth(), bitmap == null ? 0 : bitmap.getHeight());
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		if (!placed && parentLayout.getWidth() > 0 && getWidth() > 0) {
			placed = true;
			setTranslationX((parentLayout.getWidth() - getWidth()) / 2f);
			setTranslationY((parentLayout.getHeight() - getHeight()) / 2f);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (bitmap == null) {
			return;
		}
		canvas.drawBitmap(bitmap, 0, 0, null);
		// The text goes in the inner part of the bubble, clear of its outline and tail.
		int insetX = bitmap.getWidth() / 6;
		int insetY = bitmap.getHeight() / 6;
		int width = bitmap.getWidth() - 2 * insetX;
		if (text.length() > 0 && width > 0) {
			StaticLayout layout = new StaticLayout(text, textPaint, width, Layout.Alignment.ALIGN_CENTER,
					1f, 0f, false);
			canvas.save();
			canvas.translate(insetX, insetY);
			canvas.clipRect(0, 0, width, bitmap.getHeight() - 2 * insetY);
			layout.draw(canvas);
			canvas.restore();
		}
		if (editable) {
			canvas.drawRect(1, 1, getWidth() - 1, getHeight() - 1, framePaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!editable) {
			return false;
		}
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			lastX = event.getRawX();
			lastY = event.getRawY();
			return true;
		case MotionEvent.ACTION_MOVE:
			// Kept inside the parent so the bubble can't be dragged out of the picture.
			float x = getTranslationX() + event.getRawX() - lastX;
			float y = getTranslationY() + event.getRawY() - lastY;
			setTranslationX(Math.max(0, Math.min(x, parentLayout.getWidth() - getWidth())));
			setTranslationY(Math.max(0, Math.min(y, parentLayout.getHeight() - getHeight())));
			lastX = event.getRawX();
			lastY = event.getRawY();
			return true;
		default:
			return true;
		}
	}
}
