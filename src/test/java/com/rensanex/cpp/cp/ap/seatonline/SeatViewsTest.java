/*
 * Measures, lays out and draws the seat screen's custom views without an activity. FlowLayout must
 * wrap chips into rows within a fixed width. SeatTableView draws a seat table at a set scale and
 * offset, so pixels can be sampled where a tap would land.
 */
package com.rensanex.cpp.cp.ap.seatonline;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The seat screen's own views: the chosen-seat chips and the seat map. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SeatViewsTest {

	@Test
	public void flowLayoutStartsANewRowWhenAChipDoesNotFit() {
		FlowLayout flow = new FlowLayout(RuntimeEnvironment.getApplication());
		for (int i = 0; i < 3; i++) {
			// Chips come with LinearLayout params and side margins, as SelectMovieSeatActivity adds them.
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(40, 20);
			lp.setMargins(5, 0, 5, 0);
			View chip = new View(RuntimeEnvironment.getApplication());
			chip.setLayoutParams(lp);
			flow.addView(chip);
		}
		// The width is fixed at 120 and the height left open. Each chip takes 5 + 40 + 5 = 50, so
		// two fit in 100 and the third wraps.
		flow.measure(MeasureSpec.makeMeasureSpec(120, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		flow.layout(0, 0, 120, flow.getMeasuredHeight());

		// Two rows of 20 give a height of 40. The second chip starts at 50 + 5 = 55 on the first
		// row; the third starts at its own margin, 5, on the second row at top 20.
		assertEquals(40, flow.getMeasuredHeight());
		assertEquals(55, flow.getChildAt(1).getLeft());
		assertEquals(0, flow.getChildAt(1).getTop());
		assertEquals(5, flow.getChildAt(2).getLeft());
		assertEquals(20, flow.getChildAt(2).getTop());
	}

	@Test
	public void theSeatUnderATapAtAScaleIsTheOneDrawnThere() {
		SeatMo[][] table = new SeatMo[3][4];
		for (int i = 0; i < 3; i++) {
			for (int j = 0; j < 4; j++) {
				table[i][j] = new SeatMo();
				table[i][j].status = 1;
			}
		}
		table[1][2].status = 2;
		// A null cell is drawn as an aisle. Status 2 and status 1 are drawn in the colours checked
		// below for a chosen seat and a free one.
		table[0][0] = null;
		SeatTableView view = new SeatTableView(RuntimeEnvironment.getApplication());
		view.setDefWidth(40);
		view.setSeatTable(table);
		view.setRowSize(3);
		view.setColumnSize(4);
		// Scale and offset are set directly on the fields: 1.5 times the default width of 40 gives
		// seats 60 wide, moved 30 left and 12 down.
		view.mScaleFactor = 1.5f;
		view.mPosX = -30f;
		view.mPosY = 12f;
		view.measure(MeasureSpec.makeMeasureSpec(300, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(300, MeasureSpec.EXACTLY));
		view.layout(0, 0, 300, 300);
		Bitmap bitmap = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));

		// SelectMovieSeatActivity.getClickPoint picks the cell (x - pan) / getSeatWidth() without
		// scaling again, so getSeatWidth must be the scaled width the seats are drawn at.
		float w = view.getSeatWidth();
		assertEquals(60f, w, 0f);
		// The centre of row 1 is at y = 12 + 1.5 × 60 = 102. Column 2's centre is at x = -30 + 2.5
		// × 60 = 120, and column 3's at 180.
		int y = (int) (view.mPosY + 1.5f * w);
		assertEquals(Color.rgb(0xFF, 0x66, 0x33), bitmap.getPixel((int) (view.mPosX + 2.5f * w), y)); // [1][2] selected
		assertEquals(Color.rgb(0x81, 0xC7, 0x84), bitmap.getPixel((int) (view.mPosX + 3.5f * w), y)); // [1][3] free
		assertEquals(0, Color.alpha(bitmap.getPixel((int) (view.mPosX + 0.5f * w), (int) (view.mPosY + 0.5f * w)))); // aisle
	}
}
