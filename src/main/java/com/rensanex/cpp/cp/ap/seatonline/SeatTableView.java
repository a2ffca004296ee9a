package com.rensanex.cpp.cp.ap.seatonline;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.rensanex.cpp.cp.ap.R;

/**
 * The seat map of a hall. Seat [i][j] is drawn as a square of getSeatWidth() (the cell width times
 * mScaleFactor) at (mPosX + j * width, mPosY + i * width), so a touch at (x, y) is the seat at row
 * (y - mPosY) / width and column (x - mPosX) / width. Seats are drawn by status: 0 sold, 1 free,
 * 2 selected, 3 free couple seat, anything else as not for sale; a null cell is an aisle.
 * The line paint draws the middle line of the hall.
 */
public class SeatTableView extends View {

	public float mScaleFactor = 1.f;
	public float mPosX = 0.f;
	public float mPosY = 0.f;

	private int defWidth;
	private SeatMo[][] seatTable;
	private int rowSize;
	private int columnSize;
	private Paint linePaint;
	private Bitmap sold, sale, selected, partner;
	private final RectF rect = new RectF();

	public SeatTableView(Context context) {
		super(context);
	}

	public SeatTableView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setDefWidth(int defWidth) {
		this.defWidth = defWidth;
	}

	public void setSeatTable(SeatMo[][] seatTable) {
		this.seatTable = seatTable;
	}

	public void setRowSize(int rowSize) {
		this.rowSize = rowSize;
	}

	public int getRowSize() {
		return rowSize;
	}

	public void setColumnSize(int columnSize) {
		this.columnSize = columnSize;
	}

	public int getColumnSize() {
		return columnSize;
	}

	public void setLinePaint(Paint linePaint) {
		this.linePaint = linePaint;
	}

	/** Width of one seat cell on screen, at the current scale. */
	public float getSeatWidth() {
		return defWidth * mScaleFactor;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (seatTable == null) {
			return;
		}
		if (sold == null) {
			sold = BitmapFactory.decodeResource(getResources(), R.drawable.seat_sold);
			sale = BitmapFactory.decodeResource(getResources(), R.drawable.seat_sale);
			selected = BitmapFactory.decodeResource(getResources(), R.drawable.seat_selected);
			partner = BitmapFactory.decodeResource(getResources(), R.drawable.seat_partner);
		}
		float width = getSeatWidth();
		// A small gap keeps neighbouring seats apart.
		float gap = width / 10;
		for (int i = 0; i < rowSize && i < seatTable.length; i++) {
			for (int j = 0; j < columnSize && j < seatTable[i].length; j++) {
				SeatMo seat = seatTable[i][j];
				if (seat == null) {
					continue;
				}
				Bitmap bitmap;
				switch (seat.status) {
				case 1:
					bitmap = sale;
					break;
				case 2:
					bitmap = selected;
					break;
				case 3:
					bitmap = partner;
					break;
				default:
					bitmap = sold;
					break;
				}
				rect.set(mPosX + j * width + gap, mPosY + i * width + gap,
						mPosX + (j + 1) * width - gap, mPosY + (i + 1) * width - gap);
				canvas.drawBitmap(bitmap, null, rect, null);
			}
		}
		if (linePaint != null && columnSize > 0) {
			float middle = mPosX + columnSize * width / 2;
			canvas.drawLine(middle, mPosY, middle, mPosY + rowSize * width, linePaint);
		}
	}
}
