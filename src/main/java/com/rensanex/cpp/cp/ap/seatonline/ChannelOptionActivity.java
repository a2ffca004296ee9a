/*
 * Shows three seat-booking channels as a fixed list and, when one is tapped, records it in the
 * static CrazyPosterApplication.seatonline_type before opening ExpandableCinemaListActivity. That
 * static type is what AreaChooseActivity and AsyncTaskLoad later branch on to choose a data
 * source.
 */
package com.rensanex.cpp.cp.ap.seatonline;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.rensanex.cpp.cp.ap.R;
import com.rensanex.cpp.cp.ap.ap.CrazyPosterApplication;
import com.rensanex.cpp.cp.ap.domain.Enums;

import java.util.ArrayList;
import java.util.HashMap;

public class ChannelOptionActivity extends Activity{
	ListView channelListView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_channeloption);
		channelListView = (ListView)findViewById(R.id.channel_listview);
		// Row order here must match the switch below: row 0 is MaiZuo, row 1 KouTicket and row 2
		// Mopon. Adding or reordering rows without changing the switch would select the wrong
		// provider.
		ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String,Object>>();
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("ItemImage", R.drawable.mz);
		map.put("ItemTitle", getResources().getString(R.string.seat_mz));
		map.put("ItemDesc", getResources().getString(R.string.seat_desc));
		listItem.add(map);
		
		HashMap<String, Object> map1 = new HashMap<String, Object>();
		map1.put("ItemImage", R.drawable.ko);
		map1.put("ItemTitle", getResources().getString(R.string.seat_ko));
		map1.put("ItemDesc", getResources().getString(R.string.seat_desc));
		listItem.add(map1);
		
		HashMap<String, Object> map2 = new HashMap<String, Object>();
		map2.put("ItemImage", R.drawable.ying);
		map2.put("ItemTitle", getResources().getString(R.string.seat_ying));
		map2.put("ItemDesc", getResources().getString(R.string.seat_desc));
		listItem.add(map2);
		
		// SimpleAdapter pairs keys with view ids by position, so ItemImage fills item_cop_img,
		// ItemTitle fills item_cop_title and ItemDesc fills item_cop_desc.
		SimpleAdapter adapter = new SimpleAdapter(this,listItem,R.layout.item_channeloption,
				new String[]{"ItemImage","ItemTitle","ItemDesc"},
				new int[]{R.id.item_cop_img,R.id.item_cop_title,R.id.item_cop_desc});
		channelListView.setAdapter(adapter);
		channelListView.setOnItemClickListener(new ListView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// A position outside 0–2 leaves the previous type in place.
				switch (position) {
				case 0:
					CrazyPosterApplication.seatonline_type = Enums.SeatOnLineType.MaiZuo;
					break;
				case 1:
					CrazyPosterApplication.seatonline_type = Enums.SeatOnLineType.KouTicket;
					break;
				case 2:
					CrazyPosterApplication.seatonline_type = Enums.SeatOnLineType.Mopon;
					break;
				}
				Intent mIntent = new Intent(ChannelOptionActivity.this,ExpandableCinemaListActivity.class);
				mIntent.putExtra("title", "title");
				// newsId is forwarded from this activity's own intent, with -1 when it was absent.
				mIntent.putExtra("newsId", getIntent().getIntExtra("newsId", -1));
				ChannelOptionActivity.this.startActivity(mIntent);
			}
		});
	}
	
}
