/*
 * Background pass over every cinema in the grouped list that fills in each cinema's lowest film
 * price and, when the device position is known, its distance, then shows the ten nearest in a
 * second adapter. The constructor captures the city id and refreshes the shared coordinates from
 * the last network location. doInBackground publishes progress after each child so the grouped
 * list redraws. onPostExecute sorts by distance on the UI thread.
 */
package com.rensanex.cpp.cp.ap.seatonline;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;

import com.rensanex.cpp.cp.ap.ap.CrazyPosterApplication;
import com.rensanex.cpp.cp.ap.domain.Enums;
import com.rensanex.cpp.cp.ap.http.MoponCaller;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 异步加载
 */
public class AsyncTaskLoad extends AsyncTask<Void, Void, Void> {
	private ExpandableCinemaListAdapter adapter;//带分组的列表适配器
	private CinemaAdapter nAdapter;//电影院列表的适配器
	private String areaNo;
	private Context context;
	/**
	 * Collects every non-null cinema processed so far; an exception stops the loop but keeps what
	 * was already added.
	 */
	List<Cinema> nearList = new ArrayList<Cinema>();
	public AsyncTaskLoad(Context c, ExpandableCinemaListAdapter adapter, CinemaAdapter nAdapter) {
		this.adapter = adapter;
		this.nAdapter = nAdapter;
		this.context = c;
		this.areaNo = CrazyPosterApplication.cityId;
		// 距离从设备最近一次的位置算起；没有定位权限或位置时不算距离
		try {
			Location loc = ((LocationManager) c.getSystemService(Context.LOCATION_SERVICE))
					.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			if (loc != null) {
				CrazyPosterApplication.getInstance().latitude = loc.getLatitude();
				CrazyPosterApplication.getInstance().longitude = loc.getLongitude();
			}
		} catch (SecurityException e) {
		}
	}
	/***获取最低电影价格及距离*/
	@Override
	protected Void doInBackground(Void... arg0) {
			try {
				for (int i = 0; i < adapter.getGroupCount(); i++) {
					for (int j = 0; j < adapter.getChildrenCount(i); j++) {
						Cinema c1 = (Cinema) adapter.getChild(i, j);
						if (c1 != null) {
							List<Film> films = null;
							if(CrazyPosterApplication.seatonline_type == Enums.SeatOnLineType.Mopon){
								films = MoponCaller.getHotFilms(areaNo,c1.getCinemaNo());
							}else if(CrazyPosterApplication.seatonline_type == Enums.SeatOnLineType.KouTicket){
								films = CrazyPosterApplication._api.getMovies(Integer.valueOf(c1.getCinemaNo()));
							}
							
							if (films != null && films.size() > 0) {
								float temp_min;
								// Seeds the minimum with the first price; for example, prices 45,
								// 30.5 and 38 give 30.5. A cinema with no films stores 0, which
								// the cinema list shows as no price.
								temp_min = films.get(0).getSalePrice();
								for (Film f : films ) {
									temp_min = Math.min(f.getSalePrice(),temp_min);
								}
								c1.setLowestPrice(temp_min);
								
							} else {
								c1.setLowestPrice(0);
							}
							
							// LatLng is read as latitude, then longitude, separated by a comma.
							String[] locs = c1.getLatLng().split(",");
							//计算距离
							if (!isEqual(CrazyPosterApplication.getInstance().latitude, 0.0) || !isEqual(CrazyPosterApplication.getInstance().longitude, 0.0)){
							    double distance = gps2m(CrazyPosterApplication.getInstance().latitude, CrazyPosterApplication.getInstance().longitude,
							            Double.parseDouble(locs[0]),Double.parseDouble(locs[1]));
							    c1.setDistance(distance);
							}
							nearList.add(c1);
						}
						this.publishProgress();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		return null;
	}

	@Override
	protected void onProgressUpdate(Void... values) {
		if (!this.isCancelled()) {
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onPostExecute(Void result) {
		// Cinemas that never got a distance stay at 0 and so sort first.
		Collections.sort(nearList, new Comparator<Cinema>(){

			@Override
			public int compare(Cinema lhs, Cinema rhs) {
				return lhs.getDistance().compareTo(rhs.getDistance());
			}
		});
		// At most ten entries are shown; the sublist is a view backed by nearList.
		nAdapter.updateListView(nearList.subList(0, Math.min(10, nearList.size())));
	}
	
	private final double EARTH_RADIUS = 6378137.0;
	
	/**
	 * Haversine great-circle distance using the equatorial earth radius in meters. Math.round
	 * returns a long and the division by 10000 is integer division, so the result is whole meters.
	 * For example, points 0.01° of latitude apart give about 1113.19 m, returned as 1113.
	 */
	private double gps2m(double lat_a, double lng_a, double lat_b, double lng_b) {
		double radLat1 = (Math.PI * lat_a / 180.0);
		double radLat2 = (Math.PI * lat_b / 180.0);
		double a = radLat1 - radLat2;
		double b = (lng_a - lng_b) * Math.PI / 180.0;
        double s = 2 * Math
                .asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2) + Math.cos(radLat1) * Math.cos(radLat2)* Math.pow(Math.sin(b / 2), 2)));
        s = s * EARTH_RADIUS;
		s = Math.round(s * 10000) / 10000;
		return s;
	}

	private boolean isEqual(double num1, double num2){
	    return (num1 - num2 > -1e-6 && num1 - num2 < 1e-6);
	}
	
}
