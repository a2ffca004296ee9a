/*
 * Shows the seat map for one screening and lets the user pick seats and place an order. getSeat
 * fetches seats on a worker thread from one of two providers and works out the grid size; the
 * handler then builds a row-by-column SeatMo grid, hands it to SeatTableView and attaches touch
 * handling. onTouch combines single-cell taps, which toggle selection, price and chips in the
 * FlowLayout, with pinch-zoom and drag, which update the pan and scale the view draws with.
 * Submitting checks the login state, creates the order on a worker thread, stores it locally and
 * opens SeatPayActivity.
 */
package com.rensanex.cpp.cp.ap.seatonline;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AlphaAnimation;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.rensanex.cpp.cp.ap.R;
import com.rensanex.cpp.cp.ap.ap.CrazyPosterApplication;
import com.rensanex.cpp.cp.ap.dao.OrderInfoDao;
import com.rensanex.cpp.cp.ap.domain.Enums.PreferenceKeys;
import com.rensanex.cpp.cp.ap.domain.Enums.SeatOnLineType;
import com.rensanex.cpp.cp.ap.domain.User;
import com.rensanex.cpp.cp.ap.http.MoponCaller;
import com.rensanex.cpp.cp.ap.ui.BaseActivity;
import com.rensanex.cpp.cp.ap.ui.LoginActivity;
import com.rensanex.cpp.cp.ap.utils.PreferencesKeeper;
import com.rensanex.cpp.cp.ap.utils.TimeFormatHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;

import org.apache.commons.lang3.StringUtils;

public class SelectMovieSeatActivity extends BaseActivity implements
	OnTouchListener {

	private TextView filmNameTextView;
	private TextView timeTextView;
	private TextView submitTextView;
	private TextView priceTextView;
	private FlowLayout selectedLayout;
	private ProgressBar pb;

	/**
	 * Both detectors are created only once seats have loaded, in the same handler call that
	 * attaches this activity as the touch listener, so they exist before any touch reaches
	 * onTouch.
	 */
	private ScaleGestureDetector mScaleDetector;
	private MoveGestureDetector mMoveDetector;
	private Matrix mMatrix = new Matrix();
	/**
	 * Zoom shared with SeatTableView and onChanged; ScaleListener keeps it between 0.1 and 6.
	 */
	private float mScaleFactor = 1.f;
	/**
	 * Current pan offset in pixels, clamped in onTouch so the grid cannot be dragged past its
	 * edges.
	 */
	private float mFocusX = 0.f;
	private float mFocusY = 0.f;

	SeatTableView seatTableView;
	LinearLayout rowView;

	/**
	 * Indexed [row][column] from zero. Null means no seat; otherwise status 0 is sold, 1 and 3 are
	 * free, 2 is selected, and -1 is kept but cannot be tapped.
	 */
	private SeatMo[][] seatTable;
	public List<SeatMo> selectedSeats;

	/**
	 * Grows and shrinks by salePrice for each seat selected or released, so it always equals
	 * salePrice times the number of seats currently selected.
	 */
	private float totalPrice = 0;
	private float salePrice = 0;
	private String SeqNo = null;
	private List<SeatInfo> seatInfos;
	private OrderInfo orderInfo;
	/**
	 * Set on the worker thread in getSeat before the success message is sent, then read on the
	 * main thread when building the grid.
	 */
	private int maxGraphRow = 0;
	private int maxGraphColumn = 0;
	private ShowInfo showInfo = null;
	private String hallName = null;
	private CrazyPosterApplication application;
	private User user;
	private ProgressDialog progressDialog;
	private AlphaAnimation alpha;
	private int screenWidth;
	private int defWidth;
	/**
	 * Largest distance the grid may move left or up, derived from the scaled grid size minus the
	 * visible size.
	 */
	private int minLeft;
	private int minTop;

	/**
	 * Message codes the worker threads send to the handler; both error codes show msg.obj as a
	 * toast.
	 */
	private static final int HANDLER_GETSEATS_SUCCESS = 1;
	private static final int HANDLER_GETORDER_SUCCESS = 2;
	private static final int HANDLER_EXCEPTION = -1;
	private static final int HANDLER_ERROR = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pickseat);
		setBack();
		application = CrazyPosterApplication.getInstance();
		user = CrazyPosterApplication.currentUser;
		Resources resources = this.getResources(); 
        DisplayMetrics dm = resources.getDisplayMetrics();  
        screenWidth = dm.widthPixels;
        defWidth = resources.getDimensionPixelSize(R.dimen.padding_20dp);  
		filmNameTextView = (TextView) findViewById(R.id.pickseat_filmname);
		timeTextView = (TextView) findViewById(R.id.pickseat_time);
		submitTextView = (TextView) findViewById(R.id.pickseat_btn);
		priceTextView = (TextView) findViewById(R.id.pickseat_price);
		selectedLayout = (FlowLayout) findViewById(R.id.pickseat_selected_layout);
		pb = (ProgressBar) findViewById(R.id.pickseat_progressBar);

		// Expects a ShowInfo under "Seq" in the extras; SeqNo and HallNo are also copied to the
		// application for the order request.
		showInfo = (ShowInfo) getIntent().getExtras().get("Seq");
		filmNameTextView.setText(application.filmName);
		setTitle(application.filmName);
		timeTextView.setText(showInfo.getShowDate() + " "
				+ showInfo.getShowTime());
		SeqNo = showInfo.getSeqNo();
		salePrice = showInfo.getSalePrice();
		application.SeqNo = SeqNo;
		application.HallNo = showInfo.getHallNo();

		selectedSeats = new ArrayList<SeatMo>();
		seatTableView = (SeatTableView) findViewById(R.id.seatviewcont);
		rowView = (LinearLayout) findViewById(R.id.seatraw);
		seatTableView.setDefWidth(defWidth);
		// Submitting needs at least one selected seat and a positive total; otherwise a toast asks
		// the user to pick seats.
		submitTextView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (totalPrice > 0 && selectedSeats.size() > 0) {
					submitOrder();
				} else {
					Toast.makeText(SelectMovieSeatActivity.this, "请选择座位",
							Toast.LENGTH_SHORT).show();
				}
			}
		});

		getSeat();
	}

	/**
	 * Rebuilds the row-label column after each change. Each row takes its label from its first
	 * non-null cell; a row with no seats still gets an empty label, so labels stay level with grid
	 * rows. Each label is defWidth * mScaleFactor tall, and the top padding follows mFocusY so
	 * labels scroll vertically with the grid.
	 */
	public void onChanged() {
		TextView textView;
		rowView.removeAllViews();
		rowView.setPadding(getResources().getDimensionPixelSize(R.dimen.padding_1dp), (int)(mFocusY), 0, 0);
		for (int i = 0; i < seatTableView.getRowSize(); i++) {
			textView = new TextView(this);
			for (int j = 0; j < seatTableView.getColumnSize(); j++) {
				if (seatTable[i][j] == null) {
					continue;
				} else {
					textView.setText("" + seatTable[i][j].rowName);
					break;
				}
			}
			textView.setTextSize(8.f * mScaleFactor);
			textView.setTextColor(Color.LTGRAY);
			textView.setGravity(Gravity.CENTER);
			textView.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,
					(int) (defWidth * mScaleFactor)));
			textView.setPadding(getResources().getDimensionPixelSize(R.dimen.padding_2dp), 0, getResources().getDimensionPixelSize(R.dimen.padding_2dp), 0);
			rowView.addView(textView);
		}
	}

	/**
	 * While true, a finger lift does not toggle a seat. It is cleared on the first finger down and
	 * set again by extra fingers, cancel or a drag.
	 */
	boolean eatClick = true;
	/**
	 * Cell under the first finger down; a tap counts only if the finger lifts over this same cell.
	 */
	int[] oldClick = new int[2];
	int[] newClick = new int[2];
	int[] noSeat = new int[] { -1, -1 };

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		// The first finger down records the cell and arms the tap.
		case MotionEvent.ACTION_DOWN:
			oldClick = getClickPoint(event);
			this.eatClick = false;
			break;
		// These cases set eatClick and then fall through into the ACTION_UP code, which runs but
		// cannot toggle a seat.
		case MotionEvent.ACTION_POINTER_DOWN:
		case MotionEvent.ACTION_POINTER_UP:
		case MotionEvent.ACTION_CANCEL:
			this.eatClick = true;
		case MotionEvent.ACTION_UP:
			
			newClick = getClickPoint(event);
			int indexRow = newClick[0];
			int indexColumn = newClick[1];
			if (!this.eatClick && indexRow != -1 && indexColumn != -1 && indexRow == oldClick[0] && indexColumn == oldClick[1]) {
				// Seats with status 1 or 3 are free and become selected (2); tapping a selected
				// seat gives it back the status it had. Sold seats (0) and empty cells never reach here, because
				// getClickPoint only returns non-null cells with status 1 or more.
				if (seatTable[indexRow][indexColumn].status == 1 || seatTable[indexRow][indexColumn].status == 3) {//选中
					// freeStatus keeps 1 or 3 so that releasing the seat restores its original
					// kind.
					seatTable[indexRow][indexColumn].freeStatus = seatTable[indexRow][indexColumn].status;
					seatTable[indexRow][indexColumn].status = 2;
					selectedSeats.add(seatTable[indexRow][indexColumn]);
					totalPrice += salePrice;
					priceTextView.setText("￥" + totalPrice);
					TextView selectTextView = new TextView(this);
					selectTextView.setText(seatTable[indexRow][indexColumn].seatName);
					selectTextView.setBackgroundResource(R.drawable.layout_red_border);
					selectTextView.setTextColor(getResources().getColor(R.color.font_orange));
					selectTextView.setTextSize(12);
					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
							ViewGroup.LayoutParams.WRAP_CONTENT,
							ViewGroup.LayoutParams.WRAP_CONTENT);
					selectTextView.setPadding(20, 10, 20, 10);
					lp.setMargins(5, 0, 5, 0);
					selectTextView.setLayoutParams(lp);
					// The seat name is used as the tag so that release can find and remove this
					// exact chip.
					selectTextView.setTag(seatTable[indexRow][indexColumn].seatName);
					selectedLayout.addView(selectTextView);
				} else {//取消选中
					seatTable[indexRow][indexColumn].status = seatTable[indexRow][indexColumn].freeStatus;
					selectedSeats.remove(seatTable[indexRow][indexColumn]);
					totalPrice -= salePrice;
					priceTextView.setText("￥" + totalPrice);

					selectedLayout.removeView(selectedLayout.findViewWithTag(seatTable[indexRow][indexColumn].seatName));
				}

			}
			break;
		}
		// Let the ScaleGestureDetector inspect all events.
		mScaleDetector.onTouchEvent(event);
		mMoveDetector.onTouchEvent(event);
		// The matrix is rebuilt from scratch with the current scale on every event.
		mMatrix.reset();
		mMatrix.postScale(mScaleFactor, mScaleFactor);
		// Example: defWidth 40, scale 1.5 and 20 columns give a grid 1200 wide; on a 1080-pixel
		// screen minLeft is 120, so mFocusX is held between -120 and 60. If the grid fits, it is
		// held between 0 and 60.
		minLeft = (int) ((defWidth * mScaleFactor* maxGraphColumn) - screenWidth);
		mFocusX = (minLeft > 0) ? Math.max(-minLeft,
				Math.min(mFocusX, defWidth * mScaleFactor)) : Math.max(0,
				Math.min(mFocusX, defWidth * mScaleFactor));
		minTop = (int) ((defWidth * mScaleFactor* maxGraphRow) - seatTableView.getMeasuredHeight());
		// Vertical pan only moves upward, between -minTop and 0; a grid shorter than the view is
		// pinned at 0.
		mFocusY = (minTop > 0) ? Math.max(-minTop, Math.min(mFocusY, 0 )) : 0;
		// Pushes the scale and pan to the view before redrawing it and the row labels.
		seatTableView.mScaleFactor = mScaleFactor;
		seatTableView.mPosX = mFocusX;
		seatTableView.mPosY = mFocusY;
		seatTableView.invalidate();
		onChanged();
		return true;
	}

	private class ScaleListener extends
			ScaleGestureDetector.SimpleOnScaleGestureListener {
		@Override
		public boolean onScale(ScaleGestureDetector detector) {
			// Multiplies in the step since the last scale event, so zoom accumulates over the
			// whole pinch.
			mScaleFactor *= detector.getScaleFactor();
			mScaleFactor = Math.max(0.1f, Math.min(mScaleFactor, 6.0f));
			return true;
		}
	}

	private class MoveListener extends
			MoveGestureDetector.SimpleOnMoveGestureListener {
		@Override
		public boolean onMove(MoveGestureDetector detector) {
			PointF d = detector.getFocusDelta();
			// A focus step over one pixel either way marks the gesture as a drag, which stops the
			// pending tap until the next finger down.
			eatClick = eatClick || Math.abs(d.x) > 1.0f || Math.abs(d.y) > 1.0f;
			mFocusX += d.x;
			mFocusY += d.y;
			return true;
		}
	}

	/**
	 * Created on the main thread as the activity is built, so every message is handled there and
	 * may touch views. The progress bar is hidden whatever the result.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			pb.setVisibility(View.GONE);
			if (msg.what == HANDLER_GETSEATS_SUCCESS) {
				initSeatTable();
				alpha = new AlphaAnimation(0.6f, 0.6f);
				alpha.setDuration(0);
				alpha.setFillAfter(true);
				Paint paint = new Paint();
				paint.setAntiAlias(true);
				paint.setStrokeWidth(2.0f);
				paint.setColor(Color.LTGRAY);
				paint.setStyle(Paint.Style.STROKE);
				paint.setStrokeJoin(Paint.Join.ROUND);
				seatTableView.setSeatTable(seatTable);
				seatTableView.setRowSize(maxGraphRow);
				seatTableView.setColumnSize(maxGraphColumn);
				seatTableView.setOnTouchListener(SelectMovieSeatActivity.this);
				seatTableView.setLinePaint(paint);
				seatTableView.invalidate();
				onChanged();
				mScaleDetector = new ScaleGestureDetector(SelectMovieSeatActivity.this, new ScaleListener());
				mMoveDetector = new MoveGestureDetector(SelectMovieSeatActivity.this, new MoveListener());
			} else if (msg.what == HANDLER_GETORDER_SUCCESS) {
				OrderInfoDao orderDao = new OrderInfoDao(SelectMovieSeatActivity.this, CrazyPosterApplication.db);
				// db_order is the same object as orderInfo, so the cinema, film, status 4 and time
				// set here also travel in the extras to SeatPayActivity.
				OrderInfo db_order = orderInfo;
				db_order.setCinemaNo(application.cinemaName);
				db_order.setFilmNo(application.filmName);
				db_order.setOrderStatus(4);
				db_order.setOrderTime(TimeFormatHelper.getTimestampFormat(new Date()));
				orderDao.addOrderInfo(db_order,	CrazyPosterApplication.seatonline_type.toString());

				Intent intent = new Intent(SelectMovieSeatActivity.this,
						SeatPayActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("Seq", showInfo);
				bundle.putSerializable("Order", orderInfo);
				intent.putExtras(bundle);
				startActivity(intent);
				// Closing this screen means going back from payment does not return to seat
				// picking.
				finish();
			} else if (msg.what == HANDLER_ERROR || msg.what == HANDLER_EXCEPTION) {
				Toast.makeText(SelectMovieSeatActivity.this,
						msg.obj == null ? "" : msg.obj.toString(),
								Toast.LENGTH_SHORT).show();
			}
		};
	};

	private void initSeatTable() {
		// Mopon data has one SeatInfo per row, with comma-separated per-column lists of types,
		// statuses and column numbers.
		if (CrazyPosterApplication.seatonline_type == SeatOnLineType.Mopon) {
			int[] seatTableSize = { maxGraphRow, maxGraphColumn };
			seatTable = new SeatMo[seatTableSize[0]][seatTableSize[1]];

			for (SeatInfo s : seatInfos) {
				// Rows are 1-based in the data, so seatImgRow "3" fills grid row 2.
				int row = Integer.valueOf(s.getSeatImgRow()) - 1;
				String rowName = s.getSeatImgRow();
				String[] SeatTypes = s.getSeatType().split(",");
				String[] SeatStatus = s.getSeatStatus().split(",");
				String[] columns = s.getColumnNo().split(",");
				for (int i = 0; i < maxGraphColumn; i++) {
					SeatMo seatMo = new SeatMo();
					// Checks run in this order: type 3 means no seat, a status of 1 or 2 means
					// sold, and only then does type 1 or 2 make the seat free. For example, type
					// "1" with status "2" gives a sold seat.
					if (i < SeatTypes.length && "3".equals(SeatTypes[i])) {
						seatMo.status = -2;
					} else if (i < SeatStatus.length	&& ("1".equals(SeatStatus[i]) || "2".equals(SeatStatus[i]))) {
						seatMo.status = 0;
					} else if (i < SeatTypes.length && "1".equals(SeatTypes[i])) {
						seatMo.status = 1;
					} else if (i < SeatTypes.length	&& "2".equals(SeatTypes[i])) {
						seatMo.status = 3;
					} else {
						seatMo.status = -1;
					}

					// Only real seats get a cell; gaps and unknown types leave it null, so they
					// are not drawn or tappable.
					if (seatMo.status != -2 && seatMo.status != -1) {
						seatMo.locNo = s.getLocNo();
						seatMo.column = i;
						seatMo.row = row;
						seatMo.rowName = rowName;
						seatMo.seatName = s.getRowNo() + "排" + columns[i] + "座";
						seatTable[row][i] = seatMo;
					} else {
						seatTable[row][i] = null;
					}
				}
			}
		}else if (CrazyPosterApplication.seatonline_type == SeatOnLineType.KouTicket) {
			int[] seatTableSize = { maxGraphRow, maxGraphColumn };
			seatTable = new SeatMo[seatTableSize[0]][seatTableSize[1]];

			for (SeatInfo s : seatInfos) {
				SeatMo seatMo = new SeatMo();
				int row = Integer.valueOf(s.getGraphRowNo()) - 1;
				int column = Integer.valueOf(s.getGraphColumnNo()) - 1;
				// Status "1" is sold, "0" is free, and anything else becomes -1, which
				// getClickPoint ignores.
				if ("1".equals(s.getSeatStatus())) {
					seatMo.status = 0;//已购
				} else if ("0".equals(s.getSeatStatus())) {
					seatMo.status = 1;//空闲
				} else {
					seatMo.status = -1;
				}
				seatMo.locNo = s.getLocNo();
				seatMo.column = column;
				seatMo.row = row;
				seatMo.rowName = s.getRowNo();
				seatMo.seatName = s.getRowNo() + "排" + s.getColumnNo() + "座";
				seatMo.seatNo = s.getSeatNo();
				// Status is never -2 on this path, so every listed seat gets a cell, including -1
				// ones.
				seatTable[row][column] = seatMo.status != -2 ? seatMo : null;
			}
		}
	}

	/**
	 * Only a stored user status of "formal" may order; anyone else is sent to LoginActivity and
	 * this screen closes.
	 */
	private void submitOrder() {
		String userStatus = PreferencesKeeper.getString(
				SelectMovieSeatActivity.this,
				PreferenceKeys.User_status.toString(), null);
		if ("formal".equals(userStatus)) {
			submit();
		} else {
			Intent intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
			finish();
		}
	}

	private void submit() {
		// The dialog cannot be cancelled, so it stays up until the worker thread dismisses it.
		progressDialog = ProgressDialog.show(this, "提交订单",
				"正在提交，请稍候...", true, false);
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message message = new Message();
				try {
					String Seats = "";
					// Mopon seats are joined as "locNo_row_column|" using the numbers in the seat
					// name; KouTicket seats are joined as "seatNo,". The trailing separator is cut
					// off afterwards.
					for (SeatMo s : selectedSeats) {
						if (CrazyPosterApplication.seatonline_type == SeatOnLineType.Mopon) {
							List<String> rc = getNumFromStr(s.seatName);
							// Seats whose name does not give exactly two numbers are left out of
							// the Mopon string.
							if (rc.size() == 2) {
								Seats = Seats + s.locNo + "_" + rc.get(0) + "_"
										+ rc.get(1) + "|";
							}
						}else if(CrazyPosterApplication.seatonline_type == SeatOnLineType.KouTicket){
							Seats = Seats + s.seatNo + ",";
						}
					}
					Seats = Seats.substring(0, Seats.length() - 1);

					String mobile = user.getContact();
					if (StringUtils.isEmpty(mobile)) {
						message.obj = "请移步账户中修改手机号码";
						message.what = HANDLER_ERROR;
					}else {
						// Contacts longer than 11 characters lose their first three characters; a
						// 14-character value keeps its last 11.
						if (mobile.length() > 11) {
							mobile = mobile.substring(3, mobile.length());
						}
						if (CrazyPosterApplication.seatonline_type == SeatOnLineType.Mopon) {
							orderInfo = MoponCaller.createSeatTicketOrder(mobile,
									application.CinemaNo,
									application.FilmNo, application.SeqNo,
									application.HallNo, salePrice, Seats,
									CrazyPosterApplication.cityId);
						}else if(CrazyPosterApplication.seatonline_type == SeatOnLineType.KouTicket){
							orderInfo = CrazyPosterApplication._api.addTicketOrder(null, SeqNo, Seats, mobile, 0);
						}
						// A returned order number means success; otherwise the provider's error
						// text is shown if it has one, else a generic message.
						if (orderInfo != null) {
							if (orderInfo.getOrderNo() != null) {
								application.OrderNo = orderInfo.getOrderNo();
								orderInfo.setPrice(salePrice);
								message.what = HANDLER_GETORDER_SUCCESS;
							} else if (orderInfo.getErrorCode() != 0
									&& orderInfo.getError() != null) {
								message.obj = orderInfo.getError();
								message.what = HANDLER_ERROR;
							} else {
								message.obj = "未知错误";
								message.what = HANDLER_ERROR;
							}
						} else {
							message.obj = "未知错误";
							message.what = HANDLER_ERROR;
						}
					}
				} catch (Exception e) {
					message.what = HANDLER_EXCEPTION;
					message.obj = e.getMessage();
					e.printStackTrace();
				}
				progressDialog.dismiss();
				// Exactly one message is sent on every path, so the handler always runs and hides
				// the progress bar.
				handler.sendMessage(message);
			}
		}).start();
	}

	/**
	 * Loads seats off the main thread and sizes the grid before telling the handler to build it.
	 */
	private void getSeat() {
		pb.setVisibility(View.VISIBLE);
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message message = new Message();
				try {
					if (CrazyPosterApplication.seatonline_type == SeatOnLineType.Mopon) {
						seatInfos = MoponCaller.getSeat(SeqNo);
					}else if(CrazyPosterApplication.seatonline_type == SeatOnLineType.KouTicket){
						seatInfos = CrazyPosterApplication._api.getSeats(Integer.valueOf(SeqNo));
					}
					if (seatInfos != null && seatInfos.size() > 0) {
						if (CrazyPosterApplication.seatonline_type == SeatOnLineType.Mopon) {
							// For Mopon, the row count is the number of entries and the column
							// count is the length of the first row's column list.
							maxGraphRow = seatInfos.size();
							String[] s = seatInfos.get(0).getColumnNo().split(",");
							maxGraphColumn = s.length;
						} else if (CrazyPosterApplication.seatonline_type == SeatOnLineType.KouTicket){
							// For KouTicket the grid is as large as the largest 1-based
							// coordinates; a seat at graph row 10, column 24 needs at least a
							// 10-by-24 grid.
							for (SeatInfo s : seatInfos) {
								maxGraphRow = Math.max(maxGraphRow,
										Integer.valueOf(s.getGraphRowNo()));
								maxGraphColumn = Math.max(maxGraphColumn,
										Integer.valueOf(s.getGraphColumnNo()));
							}
						}
						message.what = HANDLER_GETSEATS_SUCCESS;
					} else {
						message.obj = "没有数据";
						message.what = HANDLER_ERROR;
					}

				} catch (Exception e) {
					message.what = HANDLER_EXCEPTION;
					message.obj = e.getMessage();
					e.printStackTrace();
				}
				handler.sendMessage(message);
			}
		}).start();
	}

	 /**
	  * Returns a value from min to max, both included: min 1 and max 6 give nextInt(6) + 1, so 1
	  * to 6.
	  */
	 public int randInt(int min, int max) {

	    Random rand = new Random();

	    int randomNum = rand.nextInt((max - min) + 1) + min;

	    return randomNum;
	}

	 /**
	  * Splits out the runs of digits: "5排12座" becomes "5,,12,", splits into "5", "" and "12", and
	  * keeps ["5", "12"].
	  */
	 private List<String> getNumFromStr(String str) {
		 List<String> ss = new ArrayList<String>();
		 String [] rc = str.replaceAll("[^0-9]", ",").split(",");
		 for(String s : rc){
			if(s.length()>0){
				ss.add(s);
			}
		 }
		 return ss;
	}
	/**
	 * Maps a touch to a grid cell. The pan offset is removed first, then each cell is tested as a
	 * square seatWidth on a side.
	 */
	public  int[] getClickPoint(MotionEvent event) {
		float currentXPosition = event.getX() - mFocusX;
		float currentYPosition = event.getY() - mFocusY;
		float seatWidth = seatTableView.getSeatWidth();
		for (int i = 0; i < seatTableView.getRowSize(); i++) {
			for (int j = 0; j < seatTableView.getColumnSize(); j++) {
				// The bounds are strict, so a touch exactly on a cell border matches no cell.
				if (j * seatWidth < currentXPosition
						&& currentXPosition < j * seatWidth + seatWidth
						&& i * seatWidth < currentYPosition
						&& currentYPosition < i * seatWidth + seatWidth) {
					
					// Only non-null cells with status 1 or more count, so sold seats and -1 cells
					// cannot be tapped.
					if (seatTable[i][j] != null
							&& seatTable[i][j].status >= 1) {
						return new int[] { i, j };
					}
					
				}
			}
		}
		// Every miss returns this one shared {-1, -1} array.
		return noSeat;
	}

}
