/*
 * Walks every row of a YesterDayWinnersAdapter on a background thread, calling
 * RemoteCaller.GetScore with each winner's user id and news id. The adapter is refreshed on the UI
 * thread after each row.
 */
package com.rensanex.cpp.cp.ap.ui;

import android.content.Context;
import android.os.AsyncTask;

import com.rensanex.cpp.cp.ap.adapter.YesterDayWinnersAdapter;
import com.rensanex.cpp.cp.ap.domain.Tops;
import com.rensanex.cpp.cp.ap.http.RemoteCaller;

/**异步获取获奖者的得分信息*/
public class AsyncAwardTop extends AsyncTask<Void, Void, Void> {
	
	/**适配器*/
	private YesterDayWinnersAdapter adapter;
	
	/**Context*/
	private Context context;
	
	public AsyncAwardTop(Context context,YesterDayWinnersAdapter adapter){
		this.adapter = adapter;
		this.context =context;
	}
	/**
	 * GetScore
	 * */
	@Override
	protected Void doInBackground(Void... arg0) {
		try {
			//遍历元素链接
			for(int i=0;i<adapter.getCount();i++){	
				Tops top = adapter.getItem(i);
				if(top != null){
				    RemoteCaller.GetScore(top.getUserId(), top.getNewsId());
				    
				}
				// Progress is published for null rows too, so there is one refresh per row. An
				// exception ends the walk for all remaining rows.
				publishProgress();
			}	
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	protected void onProgressUpdate(Void... values) {
		if(!isCancelled()){
			adapter.notifyDataSetChanged();
		}
		
	}
	@Override
	protected void onPostExecute(Void result) {
		
	}

}
