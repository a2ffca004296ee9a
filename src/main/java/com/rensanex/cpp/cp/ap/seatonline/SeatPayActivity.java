/*
 * Shows a pending seat order's details and pays for it with in-app coins within a fifteen-minute
 * window. onCreate reads the show and order from the intent extras, fills the labels and starts a
 * countdown that disables the pay button when it runs out. Coupon checks and payment run on worker
 * threads and post their outcome to the handler, which updates the UI on the main thread. Payment
 * first buys the ticket through the app's server, with or without the coupon, then confirms the
 * order with the seat provider chosen by seatonline_type, and on success opens the order list.
 * actualPay, useCode and code are shared between the coupon check and payment.
 */
package com.rensanex.cpp.cp.ap.seatonline;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.rensanex.cpp.cp.ap.R;
import com.rensanex.cpp.cp.ap.ap.CrazyPosterApplication;
import com.rensanex.cpp.cp.ap.dao.OrderInfoDao;
import com.rensanex.cpp.cp.ap.domain.Enums;
import com.rensanex.cpp.cp.ap.domain.News;
import com.rensanex.cpp.cp.ap.domain.User;
import com.rensanex.cpp.cp.ap.domain.UserInfo;
import com.rensanex.cpp.cp.ap.domain.XmcException;
import com.rensanex.cpp.cp.ap.http.DoRemoteResult;
import com.rensanex.cpp.cp.ap.http.MoponCaller;
import com.rensanex.cpp.cp.ap.http.RemoteCaller;
import com.rensanex.cpp.cp.ap.ui.BaseActivity;
import com.rensanex.cpp.cp.ap.ui.PayActivity;
import com.rensanex.cpp.cp.ap.utils.ToastHelper;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class SeatPayActivity extends BaseActivity {
	private TextView cinemaNameTextView;
	private TextView hallNameTextView;
	private TextView timeTextView;
	private TextView filmNameTextView;
	private TextView seatsTextView;
	private TextView totalPriceTextView;
	private TextView coinTextView;
	private TextView payCoinTextView;
	private TextView payButton;
	private EditText editText_seat_code;
	private TextView seat_seatpay_use, seatline_pay_btn;
	
	private ShowInfo showInfo;
	private OrderInfo orderInfo;
	private User user;
	private News news;
	private UserInfo userInfo;
	private CrazyPosterApplication application;
	private ProgressDialog progressDialog;
	private TimeCount timeCount;
	
	/**
	 * Order price in yuan minus any coupon reward, never below zero; converted to coins as
	 * (int)(actualPay * coinRate) wherever it is shown or checked.
	 */
	private float actualPay;
	/**
	 * Set only after the server accepts a coupon; payment takes the coupon path only when this is
	 * true and code is non-null.
	 */
	private boolean useCode = false;

	/**
	 * Holds the last code submitted and is set before the check runs, so a rejected code stays
	 * here while useCode stays false.
	 */
	private String code = null;

	private static final int HANDLER_CHECK_CODE = 3;
	private static final int HANDLER_ORDER_SUCCESS = 2;
	private static final int HANDLER_ERROR = 0;
	private static final int HANDLER_EXCEPTION = -1;
	private static final int HANDLER_PAY = 4;

	private static final int REQUESTCODE_FOR_CODE_RECHARGE = 0x65;

	/**
	 * Receives results posted by the worker threads; it is created during field initialisation on
	 * the main thread, so handleMessage runs where views may be touched.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == HANDLER_ORDER_SUCCESS) {
				Intent intent = new Intent(SeatPayActivity.this,
						MyOrderActivity.class);
				startActivity(intent);
				finish();

			} else if (msg.what == HANDLER_ERROR) {
				Toast.makeText(SeatPayActivity.this, msg.obj.toString(),
						Toast.LENGTH_SHORT).show();
			} else if (msg.what == HANDLER_EXCEPTION) {
				Toast.makeText(SeatPayActivity.this, msg.obj == null ? "未知错误" : msg.obj.toString(),
						Toast.LENGTH_SHORT).show();
			} else if (msg.what == HANDLER_CHECK_CODE) {
				useCode = true;
				int reward = (Integer) msg.obj;
				editText_seat_code.setText("已优惠" + reward + "元");
				// The code field is disabled after a success, so the same discount cannot be
				// applied twice from this screen.
				editText_seat_code.setEnabled(false);
				// Example: actualPay 30 and reward 40 give -10, which is clamped to 0, so the coin
				// amount shown becomes 0.
				actualPay = actualPay - reward;
				if (actualPay < 0) {
					actualPay = 0;
				}
				payCoinTextView
						.setText("应付金币:" + (int) (actualPay * CrazyPosterApplication.coinRate));
			} else if (msg.what == HANDLER_PAY) {
			} else if (msg.what == HANDLER_EXCEPTION && msg.obj != null) {
				Toast.makeText(SeatPayActivity.this, msg.obj.toString(),
						Toast.LENGTH_SHORT).show();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_seatpay);
		setTitle("订单信息");
		setBack();
		application = CrazyPosterApplication.getInstance();
		user = CrazyPosterApplication.currentUser;
		news = CrazyPosterApplication.currentNews;

		Bundle bundle = this.getIntent().getExtras();
		// If the intent carries no extras, bundle is null and this line throws before any view is
		// set up.
		showInfo = (ShowInfo) bundle.get("Seq");
		orderInfo = (OrderInfo) bundle.get("Order");

		userInfo = CrazyPosterApplication.currentUserInfo;

		cinemaNameTextView = (TextView) findViewById(R.id.seatpay_cinemaName);
		hallNameTextView = (TextView) findViewById(R.id.seatpay_hallName);
		timeTextView = (TextView) findViewById(R.id.seatpay_time);
		filmNameTextView = (TextView) findViewById(R.id.seatpay_filmName);
		seatsTextView = (TextView) findViewById(R.id.seatpay_seats);
		totalPriceTextView = (TextView) findViewById(R.id.seatpay_totalPrice);
		coinTextView = (TextView) findViewById(R.id.seatpay_coin);
		payCoinTextView = (TextView) findViewById(R.id.seatpay_paycoin);
		payButton = (TextView) findViewById(R.id.seatpay_pay);
		editText_seat_code = (EditText) findViewById(R.id.editText_seat_code);
		seat_seatpay_use = (TextView) findViewById(R.id.seat_seatpay_use);
		seat_seatpay_use.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String values = editText_seat_code.getText().toString();
				// Blank or whitespace-only input is rejected before any network call.
				if (values == null || values.trim().equals("")) {
					ToastHelper.showToast("不能为空", Toast.LENGTH_SHORT);
					return;
				} else {
					code = values;
					useCode(values);
				}
			}
		});
		
		seatline_pay_btn = (TextView)findViewById(R.id.seat_line_pay);
		seatline_pay_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent payIntent = new Intent(SeatPayActivity.this, PayActivity.class);
				// The outcome comes back through onActivityResult under this request code.
				SeatPayActivity.this.startActivityForResult(payIntent, REQUESTCODE_FOR_CODE_RECHARGE);
			}
		});

		cinemaNameTextView.setText(application.cinemaName);
		hallNameTextView.setText(showInfo.getHallName() + "\n"
				+ showInfo.getShowType());
		timeTextView.setText(showInfo.getShowDate() + " "
				+ showInfo.getShowTime());
		filmNameTextView.setText(application.filmName);
		String seats = orderInfo.getSeats();
		seatsTextView.setText(seats);
		totalPriceTextView.setText("￥" + orderInfo.getOrderPrice());
		coinTextView.setText("剩余金币："
				+ CrazyPosterApplication.currentUserInfo.getCoins() + "金币");
		// Starting point for the coupon deduction; example: an order price of 35.5 with a coinRate
		// of 10 shows 355 coins.
		actualPay = orderInfo.getOrderPrice();
		payCoinTextView.setText("应付金币:"
				+ (int) (actualPay * CrazyPosterApplication.coinRate));
		payButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// TimeCount.onFinish makes the button unclickable, so this check tells an expired
				// order apart from a shortage of coins; the balance is compared with the truncated
				// coin cost of actualPay.
				if (payButton.isClickable()
						&& CrazyPosterApplication.currentUserInfo.getCoins() >= (int) (actualPay * CrazyPosterApplication.coinRate))
					confirmOrder();
				else {
					if (!payButton.isClickable()) {
						Toast.makeText(SeatPayActivity.this, "订单超时，请重新提交",
								Toast.LENGTH_SHORT).show();
					} else
						Toast.makeText(SeatPayActivity.this, "金币不足",
								Toast.LENGTH_SHORT).show();
				}
			}
		});

		// Fifteen minutes (900000 ms) with a tick each second; each tick keeps the button
		// clickable and shows the time left.
		timeCount = new TimeCount(900000, 1000);
		timeCount.start();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(requestCode == REQUESTCODE_FOR_CODE_RECHARGE) {
			if(resultCode == Activity.RESULT_OK) {
				// After a successful recharge the shared user info is re-read, sent to the server
				// on a background thread, and the balance label refreshed; any other result only
				// shows a toast.
				userInfo = CrazyPosterApplication.currentUserInfo;
				updateUserInfo(userInfo);
				coinTextView.setText("剩余金币："
						+ CrazyPosterApplication.currentUserInfo.getCoins() + "金币");
			}
			else {
				Toast.makeText(this, R.string.buy_gold_failed, Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	/**
	 * Fire-and-forget upload; a failure is only printed and the screen is not told.
	 */
	private void updateUserInfo(final UserInfo userInfo) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					RemoteCaller.updateUserInfo(CrazyPosterApplication.getInstance().getSessionId(), userInfo);
				} catch (XmcException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	private void confirmOrder() {
		// The dialog cannot be cancelled, so the user waits until the worker thread dismisses it.
		progressDialog = ProgressDialog.show(SeatPayActivity.this, "支付订单",
				"正在支付，请稍候...", true, false);
		new Thread(new Runnable() {
			public void run() {
				String[] rets = null;
				Message message = new Message();
				try 
				{
					String filmby = CrazyPosterApplication.currentUser.getContact();
					if (filmby != null) 
					{
						// Contacts longer than 11 characters lose their first three characters, so
						// a 14-character value becomes its last 11; shorter contacts pass
						// unchanged.
						if (filmby.length() > 11) 
						{
							filmby = filmby.substring(3, filmby.length());
						}

						String jsonValue;
						// Without an accepted coupon the price is sent in coins (price * coinRate,
						// truncated); with one, the coupon code and the price truncated to whole
						// yuan are sent.
						if (useCode == false || code == null) {
							jsonValue = RemoteCaller.buyTicket(
									CrazyPosterApplication.currentUser
											.getUserId(), orderInfo.getCount(),
									(int) (orderInfo.getPrice()
											* CrazyPosterApplication.coinRate),
									orderInfo.getOrderNo());
						} else {
							jsonValue = RemoteCaller.buyTicketwithCoupon(
									application.FilmNo,
									CrazyPosterApplication.currentUser
											.getUserId(), code,
									(int) orderInfo.getPrice(), orderInfo
											.getCount(), orderInfo.getOrderNo());
						}
						rets = DoRemoteResult.doResult(jsonValue);
						// "0" in the first element means the server accepted the purchase;
						// otherwise the second element becomes the error text.
						if (rets == null || !rets[0].equalsIgnoreCase("0")) {
							message.what = HANDLER_ERROR;
							
							if(rets == null)
								message.obj = "支付失败";
							else 
								message.obj = rets[1];
						} else {
							
							// The order is confirmed with the seat provider only after the
							// purchase succeeds; the Mopon call gets the order price for both
							// amounts. If the type matches neither branch, rets keeps the purchase
							// result.
							if(CrazyPosterApplication.seatonline_type == Enums.SeatOnLineType.Mopon)
							{
								rets = MoponCaller
										.confirmOrder(filmby,
												orderInfo.getOrderNo(),
												orderInfo.getOrderPrice(),
												orderInfo.getOrderPrice());
							}
							else if(CrazyPosterApplication.seatonline_type == Enums.SeatOnLineType.KouTicket)
							{
								rets = CrazyPosterApplication._api.confirmOrder(null, orderInfo.getOrderNo(), orderInfo.getOrderPrice());
							}
							
							if ("0".equals(rets[1])) {
								// On confirmation the balance is reloaded from the server and the
								// local order row is set to status 1 before the success message
								// opens the order list.
								userInfo = RemoteCaller.GetUserInfo(
										CrazyPosterApplication.getInstance()
												.getSessionId(), user
												.getUserId());
								CrazyPosterApplication.currentUserInfo = userInfo;
								OrderInfoDao dao = new OrderInfoDao(
										SeatPayActivity.this,
										CrazyPosterApplication.db);
								dao.updateOrderStatus(orderInfo.getOrderNo(),
										1);
								message.what = HANDLER_ORDER_SUCCESS;
							} else {
								message.what = HANDLER_ERROR;
								message.obj = rets == null || rets[0] == null ? "支付失败" : rets[0];
							}
						}
					} 
					else {
						message.obj = "请移步账户中修改手机号码";
						message.what = HANDLER_ERROR;
					}

				} catch (Exception ex) {
					// Any exception, including a failing remote call, ends here with its message;
					// a null message shows as the generic error text in the handler.
					message.what = HANDLER_EXCEPTION;
					message.obj = ex.getMessage();
					ex.printStackTrace();
				}

				// The dialog is closed on every path before the outcome is posted.
				progressDialog.dismiss();
				handler.sendMessage(message);
			}
		}).start();
	}

	/**
	 * Downloads and decodes an image over HTTP, returning null when the URL, connection or
	 * decoding fails; only the connect timeout is set.
	 */
	public static Bitmap getHttpBitmap(String url) {
		URL myFileURL;
		Bitmap bitmap = null;
		try {
			myFileURL = new URL(url);
			// 获得连接
			HttpURLConnection conn = (HttpURLConnection) myFileURL
					.openConnection();
			// 设置超时时间为6000毫秒
			conn.setConnectTimeout(6000);
			// 连接设置获得数据流
			conn.setDoInput(true);
			// 不使用缓存
			conn.setUseCaches(false);
			// 得到数据流
			InputStream is = conn.getInputStream();
			// 解析得到图片
			bitmap = BitmapFactory.decodeStream(is);
			// 关闭数据流
			is.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bitmap;
	}
	
	/**
	 * Asks the server to check the code for this film, user, order price and ticket count; the
	 * response must have exactly two parts, "0" first and a JSON object with an integer "reward"
	 * second. Success posts the reward, and every failure posts HANDLER_EXCEPTION.
	 */
	private void useCode(final String values)
	{
		new Thread(new Runnable() {
			public void run() {
				Message message = new Message();
				try {
					String jsonValue = RemoteCaller.useByCode(application.FilmNo, user.getUserId(), values, (int)orderInfo.getPrice(), orderInfo.getCount());
					String[] rets = DoRemoteResult.doResult(jsonValue);
					if(rets == null || rets.length != 2 || !rets[0].equalsIgnoreCase("0"))
					{
						message.what = HANDLER_EXCEPTION;
						message.obj = rets == null || rets.length < 2 ? "未知错误" : rets[1];
					}
					else 
					{
						JSONObject retJSON = new JSONObject(rets[1]);
						int reward = retJSON.getInt("reward");
						message.obj = reward;
						message.what = HANDLER_CHECK_CODE;
					}
				}catch (Exception e) {
					e.printStackTrace();
					message.what = HANDLER_EXCEPTION;
					message.obj = e.getMessage();
				}
				
				handler.sendMessage(message);
			}
		}).start();
	}
	
	/**
	 * Drives the payment deadline by rewriting the pay button's text on each tick.
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {
			payButton.setText("订单超时");
			payButton.setClickable(false);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			payButton.setClickable(true);
			// nowtime is the whole seconds left and millsecond the seconds within the minute;
			// example: 125000 ms left gives 125, so 2 minutes and 5 seconds, padded to "2分05秒".
			long nowtime = millisUntilFinished / 1000;
			long millsecond = (millisUntilFinished / 1000) % 60;
			String min = String.valueOf(nowtime / 60);
			String second = "";
			if (millsecond >= 10)
				second = String.valueOf(millsecond);
			else
				second = "0" + String.valueOf(millsecond);
			payButton.setText("订单支付(" + min + "分" + second + "秒)");
		}
	}
}
