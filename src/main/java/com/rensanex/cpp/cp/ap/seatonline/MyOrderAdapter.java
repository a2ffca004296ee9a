/*
 * Turns a list of OrderInfo into rows showing the film number, a status label, order number,
 * ticket count, order time and total. Each getView call inflates a fresh row and fills it
 * directly; the holder is only a local grouping and is not kept as the row's tag. The status code
 * maps to one of five labels. The order time is shown raw or reformatted, depending on the
 * application's current seat-online type.
 */
package com.rensanex.cpp.cp.ap.seatonline;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.rensanex.cpp.cp.ap.R;
import com.rensanex.cpp.cp.ap.ap.CrazyPosterApplication;
import com.rensanex.cpp.cp.ap.domain.Enums;
import com.rensanex.cpp.cp.ap.utils.TimeFormatHelper;

import java.util.ArrayList;
import java.util.List;

public class MyOrderAdapter extends BaseAdapter {

    private Context context;
    private List<OrderInfo> order;

    /**
     * A null list becomes an empty one, so getCount returns 0 instead of failing; a non-null list
     * is kept by reference, not copied.
     */
    public MyOrderAdapter(Context context, List<OrderInfo> order) {
        this.context = context;
        if (order == null) {
            this.order = new ArrayList<OrderInfo>();
        } else {
            this.order = order;
        }

    }

    @Override
    public int getCount() {
        return order.size();
    }

    @Override
    public Object getItem(int position) {
        return order.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, matching MyOrderActivity's use of getItem(position).
        return position;
    }

    @SuppressLint("ViewHolder")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        // A new row is inflated on every call without reusing convertView, which is why the
        // ViewHolder lint warning is suppressed.
        convertView = ((LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.item_myorder, null);
        holder = new ViewHolder();
        //电影编号
        holder.order_type = (TextView) convertView.findViewById(R.id.order_type);
        //订单状态：1，成功；2，失败；3，订单已过期；4，未支付；5，订单退款成功
        holder.order_status = (TextView) convertView.findViewById(R.id.order_status);
        holder.order_no = (TextView) convertView.findViewById(R.id.order_no);
        holder.order_count = (TextView) convertView.findViewById(R.id.order_count);
        holder.order_time = (TextView) convertView.findViewById(R.id.order_time);
        // Count and total below get unit suffixes by string concatenation, e.g. a count of 2 shows
        // 2张.
        holder.order_total = (TextView) convertView.findViewById(R.id.order_total);

        //设置电影编号
        holder.order_type.setText(order.get(position).getFilmNo());
        //设置订单状态
        int status = order.get(position).getOrderStatus();
        // Codes 1 to 5 map to paid, failed, expired, unpaid and refunded; any other code leaves
        // the status text as the layout defines it.
        switch (status) {
            case 1:
                holder.order_status.setText("支付成功");
                break;
            case 2:
                holder.order_status.setText("失败");
                break;
            case 3:
                holder.order_status.setText("已过期");
                break;
            case 4:
                holder.order_status.setText("未支付");
                break;
            case 5:
                holder.order_status.setText("退款成功");
                break;
        }

        //设置订单号
        holder.order_no.setText(order.get(position).getOrderNo());
        //设置电影数量
        holder.order_count.setText("" + order.get(position).getCount() + "张");
        //设置订单创建时间
        String timeStr = order.get(position).getOrderTime();
        // KouTicket times are shown as stored and Mopon times go through formatMoponDate; any
        // other type leaves the time text as inflated.
        if(CrazyPosterApplication.seatonline_type== Enums.SeatOnLineType.KouTicket) {
            holder.order_time.setText(timeStr);
        }else if(CrazyPosterApplication.seatonline_type == Enums.SeatOnLineType.Mopon){
            holder.order_time.setText(TimeFormatHelper.formatMoponDate(timeStr));
        }
        //设置金额
        holder.order_total.setText("" + order.get(position).getOrderPrice() + "元");
        return convertView;
    }

    /**
     * Groups the six row TextViews for a single getView call.
     */
    class ViewHolder {
        TextView order_type;
        TextView order_status;
        TextView order_no;
        TextView order_count;
        TextView order_time;
        TextView order_total;
    }
}
