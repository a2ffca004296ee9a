/*
 * Shows the user's stored orders in a list and opens a detail screen for paid ones. onCreate calls
 * getOrders, which shows a blocking progress dialog and reads orders on a background thread from
 * OrderInfoDao, filtered by the current seat-online type. The thread leaves the list in the shared
 * orders field and posts a code to the handler. The handler runs on the main thread and either
 * attaches a MyOrderAdapter or shows an empty-orders toast. Tapping a row whose status is 1 starts
 * OrderDetailActivity with that order number.
 */
package com.rensanex.cpp.cp.ap.seatonline;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.rensanex.cpp.cp.ap.R;
import com.rensanex.cpp.cp.ap.ap.CrazyPosterApplication;
import com.rensanex.cpp.cp.ap.dao.OrderInfoDao;
import com.rensanex.cpp.cp.ap.ui.BaseActivity;

import java.util.List;

public class MyOrderActivity extends BaseActivity {
    private ListView orderView;
    private ProgressDialog progressDialog;
    private MyOrderAdapter adapter;
    /**
     * Code sent when loading throws; message.obj then carries the exception's message.
     */
    private static final int HANDLER_EXCEPTION = -1;
    private static final int HANDLER_ERROR = 0;

    /**
     * Message codes sent from the loading thread: MSG_HAS_ORDERS when at least one order was found,
     * MSG_NO_ORDERS when the result is null or empty.
     */
    private final int MSG_HAS_ORDERS = 111;
    private final int MSG_NO_ORDERS = 222;

    /**
     * Written by the loading thread before it sends its message and read by the handler
     * afterwards.
     */
    List<OrderInfo> orders = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myorder);
        orderView = (ListView) findViewById(R.id.myorder_list);
        setTitle("我的订单");
        setBack();
        getOrders();
        orderView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position,
                                    long arg3) {
                OrderInfo orderInfo = (OrderInfo) adapter.getItem(position);
                // Status 1 is the value MyOrderAdapter shows as paid; taps on rows with any other
                // status do nothing.
                if (orderInfo.getOrderStatus() ==1){
                    Intent intent = new Intent(MyOrderActivity.this,OrderDetailActivity.class);
                    // The extra key orderNo must match the key OrderDetailActivity reads.
                    intent.putExtra("orderNo",((OrderInfo)adapter.getItem(position)).getOrderNo());
                    startActivity(intent);
                }

            }
        });
    }


    private void getOrders() {
        // Indeterminate and not cancelable, so the user waits until the loading thread dismisses
        // it.
        progressDialog = ProgressDialog.show(this, "我的订单", "正在加载，请稍候...", true, false);
        new Thread(new Runnable() {

            @Override
            public void run() {
                Message message = new Message();
                try {

                    OrderInfoDao orderInfoDao = new OrderInfoDao(MyOrderActivity.this, CrazyPosterApplication.db);
                    // The type enum's string form selects which provider's orders are read.
                    orders = orderInfoDao.getOrderInfoList(CrazyPosterApplication.seatonline_type.toString());
                    if (orders != null && orders.size() > 0) {
                        message.what = MSG_HAS_ORDERS;

                    } else {
                        message.what = MSG_NO_ORDERS;
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    message.obj = e.getMessage();
                    message.what = HANDLER_EXCEPTION;
                }
                // Runs after the try/catch, so the dialog is dismissed on success, empty result
                // and exception alike, before the message is posted.
                progressDialog.dismiss();
                handler.sendMessage(message);
            }
        }).start();
    }

    /**
     * Created while the activity is built on the main thread, so handleMessage runs there and may
     * touch views.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_HAS_ORDERS) {
                // The adapter exists only after this; before it the list has no rows, so the click
                // listener never reads a null adapter.
                adapter = new MyOrderAdapter(MyOrderActivity.this, orders);
                orderView.setAdapter(adapter);
            } else if (msg.what == MSG_NO_ORDERS) {
                Toast.makeText(MyOrderActivity.this, "亲，您还没有订单，赶紧去下单吧！", Toast.LENGTH_SHORT).show();
            }


        }

    };

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
