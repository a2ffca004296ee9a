/*
 * Shows the voucher and details for one order, whose number arrives in the orderNo intent extra.
 * getVoucher queries the provider on a background thread, stores the results in fields and posts a
 * code to the handler, which updates views on the main thread. For Mopon it displays the voucher
 * number, the SMS text and a Base64 barcode image decoded to a Bitmap. For KouTicket the query
 * result's text fills the detail view. Failures and exceptions end in a toast showing the message
 * or a fallback text.
 */
package com.rensanex.cpp.cp.ap.seatonline;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.rensanex.cpp.cp.ap.R;
import com.rensanex.cpp.cp.ap.ap.CrazyPosterApplication;
import com.rensanex.cpp.cp.ap.domain.Enums;
import com.rensanex.cpp.cp.ap.http.MoponCaller;
import com.rensanex.cpp.cp.ap.ui.BaseActivity;

public class OrderDetailActivity extends BaseActivity {

    private ImageView voucherImageView;
    private TextView voucherTextView;
    private TextView orderDetailTextView;

    /**
     * Codes posted to the handler. HANDLER_ERROR equals 0, the default what of a new Message, so a
     * run matching neither provider type also lands in the error branch with a null obj and shows
     * the fallback text.
     */
    private static final int HANDLER_ORDER_SUCCESS = 2;
    private static final int HANDLER_ERROR = 0;
    private static final int HANDLER_EXCEPTION = -1;

    /**
     * Order number from the intent; the fields below are filled by the worker thread before it
     * posts HANDLER_ORDER_SUCCESS and are read by the handler only after that.
     */
    String orderNo;
    String voucherNo;
    String smsContent;
    String barcodeImage;
    private Bitmap voucherBitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_seatorder);
        setTitle("订单信息");
        voucherTextView = (TextView) findViewById(R.id.seatpay_voucher);
        orderDetailTextView = (TextView) findViewById(R.id.seatpay_orderDetail);
        voucherImageView = (ImageView) findViewById(R.id.seatpay_voucher_img);
        orderNo = getIntent().getStringExtra("orderNo");
        // Without an order number no query runs, and the screen shows only the toast.
        if(orderNo!=null){
            getVoucher();
        }else {
            Toast.makeText(OrderDetailActivity.this, "订单编号不正确", Toast.LENGTH_SHORT).show();
        }
    }


    private void getVoucher() {
        new Thread(new Runnable() {

            @Override
            public void run() {
                Message message = new Message();
                try {
                    if(CrazyPosterApplication.seatonline_type== Enums.SeatOnLineType.Mopon) {
                        // The voucher number, barcode image and SMS text are read from positions
                        // 2, 3 and 4 of the returned array.
                        String[] rets = MoponCaller.queryVoucherSMS(orderNo);
                        // Any non-empty array passes this check; an index read past its end throws
                        // and goes to the catch below as HANDLER_EXCEPTION.
                        if(rets!=null&&rets.length>0) {
                            voucherNo = rets[2];
                            smsContent = rets[4];
                            barcodeImage = rets[3];
                            // Decoding runs here on the worker thread, so the handler only sets
                            // the ready Bitmap, which may be null.
                            voucherBitmap = base64ToBitmap(barcodeImage);

                            message.what = HANDLER_ORDER_SUCCESS;
                        }else {
                            message.obj = "未能获取订单信息";
                            message.what = HANDLER_ERROR;

                        }
                    }else if(CrazyPosterApplication.seatonline_type== Enums.SeatOnLineType.KouTicket){
                        // The KouTicket result object travels as obj and is shown through
                        // toString, or as the fallback text when null.
                        message.obj = CrazyPosterApplication._api.queryOrder(null,orderNo);
                        message.what = HANDLER_ORDER_SUCCESS;
                    }

                } catch (Exception e) {

                    // Any exception, including a failed Base64 decode, becomes HANDLER_EXCEPTION
                    // with its message as obj.
                    message.obj = e.getMessage();
                    message.what = HANDLER_EXCEPTION;
                }

                handler.sendMessage(message);
            }
        }).start();

    }

    /**
     * Constructed with the activity on the main thread, so handleMessage may touch views.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == HANDLER_ORDER_SUCCESS) {
                if(CrazyPosterApplication.seatonline_type==Enums.SeatOnLineType.Mopon) {
                    // The voucher number fills the format argument of the seat_voucher string
                    // resource.
                    voucherTextView.setText(String.format(getString(R.string.seat_voucher), voucherNo));
                    orderDetailTextView.setText("" + smsContent);
                    // A null Bitmap, from an empty or undecodable barcode, leaves the image view
                    // unchanged.
                    if (voucherBitmap != null) {
                        voucherImageView.setImageBitmap(voucherBitmap);
                    }
                }else if(CrazyPosterApplication.seatonline_type==Enums.SeatOnLineType.KouTicket){
                    orderDetailTextView.setText(msg.obj==null?"暂无订单详情":msg.obj.toString());
                }
            } else if (msg.what == HANDLER_ERROR) {
                Toast.makeText(OrderDetailActivity.this, (msg.obj == null?"暂无订单详情":msg.obj.toString()), Toast.LENGTH_SHORT).show();
            } else if (msg.what == HANDLER_EXCEPTION) {
                Toast.makeText(OrderDetailActivity.this, (msg.obj == null?"暂无订单详情":msg.obj.toString()), Toast.LENGTH_SHORT).show();
            }
        }

    };


    // 将Base64编码的图片解码为Bitmap
    public static Bitmap base64ToBitmap(String base64Data) {

        // Null or empty input returns null without decoding. Other input is Base64-decoded with
        // default flags and the bytes go to BitmapFactory, which returns null when they are not a
        // supported image.
        if (base64Data == null || base64Data.isEmpty()) {
            return null;
        } else {
            byte[] bytes = Base64.decode(base64Data, Base64.DEFAULT);
            //将byte数组转换成Bitmap
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        }
    }

}
