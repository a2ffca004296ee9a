/*
 * Fills remote details into the News rows of a list adapter on a background thread, choosing the
 * work by the adapter's exact class. For a MainAdapter, each row gets its first "url" attachment
 * as game url, its play count and the current user's rank. For an AnnouncementAdapter, each row
 * gets only its play count. After each row, publishProgress triggers notifyDataSetChanged on the
 * UI thread, so the rows update one by one.
 */
package com.rensanex.cpp.cp.ap.ui;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.BaseAdapter;

import com.rensanex.cpp.cp.ap.adapter.AnnouncementAdapter;
import com.rensanex.cpp.cp.ap.adapter.MainAdapter;
import com.rensanex.cpp.cp.ap.ap.CrazyPosterApplication;
import com.rensanex.cpp.cp.ap.domain.Attachment;
import com.rensanex.cpp.cp.ap.domain.News;
import com.rensanex.cpp.cp.ap.domain.NewsScore;
import com.rensanex.cpp.cp.ap.domain.Tops;
import com.rensanex.cpp.cp.ap.http.RemoteCaller;

import java.util.List;

/**异步获取游戏链接、游戏次数和点赞信息*/
public class AsyncGameUrlLoad extends AsyncTask<Void, Void, Void> {
	
	/**适配器*/
	private MainAdapter adapter;
	
	/**Context*/
	private Context context;
	
	/**adapter*/
	private BaseAdapter baseAdapter;
	
	private AnnouncementAdapter announcementAdapter;
	
	public AsyncGameUrlLoad(Context context,MainAdapter adapter){
		this.baseAdapter = adapter;
		this.context =context;
	}
	
	public AsyncGameUrlLoad(Context context,AnnouncementAdapter adapter){
		this.baseAdapter = adapter;
		this.context =context;
	}

	@Override
	protected Void doInBackground(Void... arg0) {
		try {
			//遍历元素链接
			if(null != baseAdapter && baseAdapter.getClass() == MainAdapter.class){
				// The typed field set here is the one onProgressUpdate refreshes. That method runs
				// only after publishProgress in this same branch, so the field is set by then.
				adapter = (MainAdapter) baseAdapter;
				for(int i=0;i<adapter.getCount();i++){	
					News news = adapter.getItem(i);
					
					if(news != null){
						//get link url
						List<Attachment> atts = RemoteCaller.GetAttachmentWithType(news.getNewsId(), "url");
						if(atts != null && atts.size()>0){
							String game_url = atts.get(0).getUrl();
							news.setGameUrl(game_url);
						}
						
						//获取News的游戏次数
						NewsScore score = RemoteCaller.GetMovieScore(news.getNewsId());
						if(score != null) news.setGameCount(score.getPlays());
						
						//获取点赞信息
						Tops tops = RemoteCaller.GetScore(CrazyPosterApplication.currentUser.getUserId(), news.getNewsId());
						if(tops != null){
							news.setRank(tops.getRank());
						}
					}
					publishProgress();
				}
			}else if(null != baseAdapter && baseAdapter.getClass() == AnnouncementAdapter.class){ //获取公告的游戏次数
				announcementAdapter = (AnnouncementAdapter) baseAdapter;
				for(int i=0;i<announcementAdapter.getCount();i++){	
					News news = announcementAdapter.getItem(i);
					if(news != null){
						//获取News的游戏次数
						NewsScore score = RemoteCaller.GetMovieScore(news.getNewsId());
						if(score != null) news.setGameCount(score.getPlays());
					}
					publishProgress();
				}
			}
		} catch (Exception e) {
			// Any failure stops the loop for the remaining rows, and nothing is reported to the UI
			// beyond the refreshes already made.
			e.printStackTrace();
		}
		return null;

	}

	@Override
	protected void onProgressUpdate(Void... values) {
		if(!isCancelled()){
			if(baseAdapter.getClass() == MainAdapter.class){
				adapter.notifyDataSetChanged();
			}else if(baseAdapter.getClass() == AnnouncementAdapter.class){
				announcementAdapter.notifyDataSetChanged();
			}
		}
		
	}
	@Override
	protected void onPostExecute(Void result) {
		
	}

}
