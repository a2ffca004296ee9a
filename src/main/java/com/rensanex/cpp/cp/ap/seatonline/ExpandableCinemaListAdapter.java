/*
 * Fills a two-level expandable list. Each group is a text key of the given map, and each child is
 * a Cinema row showing name, lowest price, address and distance. Group positions index a key array
 * built once in the constructor from the map's key iteration order, and child lookups go through
 * that key back into the map. As the scroll listener of a PinnedHeaderExpListView, the adapter
 * passes it the first visible position, and that view calls back configurePinnedHeader to paint
 * the pinned header with the matching group name.
 */
package com.rensanex.cpp.cp.ap.seatonline;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.rensanex.cpp.cp.ap.R;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class ExpandableCinemaListAdapter extends BaseExpandableListAdapter
        implements PinnedHeaderExpListView.PinnedHeaderAdapter, AbsListView.OnScrollListener {

    private Context mContext = null;
    /**
     * Group names in the order the map's key set yields them; position i in the list is groups[i].
     */
    private String[] groups;
    /**
     * Maps each group name to its cinemas; getChild and getChildrenCount both look up by group
     * name.
     */
    private HashMap<String, List<Cinema>> map;

    public ExpandableCinemaListAdapter(Context ctx, HashMap<String, List<Cinema>> map) {
        super();
        this.mContext = ctx;
        if (map != null) {
            this.map = map;
            // The array is sized to the key count, so a map with three keys gives group positions
            // 0 to 2.
            groups = new String[map.size()];
            int i = 0;
            for (Iterator<String> iter = map.keySet()
                    .iterator(); iter.hasNext(); ) {
                groups[i] = iter.next().toString();
                i += 1;
            }
        } else {
            map = new HashMap<String, List<Cinema>>();
            groups = new String[0];
        }
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return map.get(groups[groupPosition]).get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are positions within the group, so the first child of every group has id 0.
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
                             View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A null convertView means no recycled row: inflate one, find its four TextViews once and
        // keep them as the tag; a recycled row reuses the holder from its tag.
        if (convertView == null) {
            holder = new ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(mContext);
            convertView = inflater.inflate(R.layout.item_cinema, null);
            //影院名称
            holder.nameTextView = (TextView) convertView.findViewById(R.id.item_cinema_name);
            //电影最低价
            holder.priceTextView = (TextView) convertView.findViewById(R.id.item_cinema_price);
            //影院地址
            holder.addressTextView = (TextView) convertView.findViewById(R.id.item_cinema_address);
            //影院距离
            holder.distanceTextView = (TextView) convertView.findViewById(R.id.item_cinema_distance);
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Cinema cinema = (Cinema) getChild(groupPosition, childPosition);
        holder.nameTextView.setText(cinema.getCinemaName());
        // A non-zero lowest price is shown, e.g. 35.5 as "￥35.50起"; 0 clears the text.
        if (cinema.getLowestPrice() != 0.0) {
            holder.priceTextView.setText("￥" + new DecimalFormat("0.00").format(cinema.getLowestPrice()) + "起");
        } else {
            holder.priceTextView.setText("");
        }
        holder.addressTextView.setText(cinema.getAddress());

        double distance = cinema.getDistance();
        // Distance branches: 0 shows a no-data text; above 1000 and below 100000 shows kilometres
        // to one decimal, e.g. 2560 gives 2.6公里; up to 1000 drops the fraction, e.g. 850.7 gives
        // 850米; 100000 and above shows the fixed over-100-km text.
        if (distance == 0.0) {
            holder.distanceTextView.setText("暂无距离信息");
        } else if (distance > 1000 && 100 * 1000 > distance) {
            DecimalFormat df = new DecimalFormat("######0.0");
            holder.distanceTextView.setText(df.format(distance / 1000) + "公里");
        }else if(distance <=1000){
            holder.distanceTextView.setText((int)distance + "米");
        } else {
            holder.distanceTextView.setText(">100公里");
        }

        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return map.get(groups[groupPosition]).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groups[groupPosition];
    }

    @Override
    public int getGroupCount() {
        return groups.length;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
                             ViewGroup parent) {
        // A new header view is inflated on each call; inflating against parent with attach set to
        // false keeps the layout parameters without adding the view.
        TextView textView = (TextView) LayoutInflater.from(mContext).inflate(
                R.layout.header, parent, false);
        textView.setText(getGroup(groupPosition).toString());
        textView.setTextColor(mContext.getResources().getColor(R.color.font_gray));
        return textView;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public void configurePinnedHeader(View header, int position, int alpha) {
        // The header must be a TextView, as the cast requires; it gets the group name at that
        // position plus fixed background and text colours.
        TextView textView = (TextView) header;
        String cat = (String) getGroup(position);
        textView.setText(cat);
        textView.setBackgroundColor(mContext.getResources().getColor(R.color.bg_gray));
        textView.setTextColor(mContext.getResources().getColor(R.color.font_gray));
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                         int totalItemCount) {
        // Only a PinnedHeaderExpListView is told to move its header; other list views are ignored.
        if (view instanceof PinnedHeaderExpListView) {
            ((PinnedHeaderExpListView) view).configureHeaderView(firstVisibleItem);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    /**
     * Holds the four child-row TextViews so a recycled row skips the findViewById calls.
     */
    static final class ViewHolder {
        TextView nameTextView;//影院名称
        TextView priceTextView;//电影票价格
        TextView addressTextView;//影院地址
        TextView distanceTextView;//影院距离
    }
}
