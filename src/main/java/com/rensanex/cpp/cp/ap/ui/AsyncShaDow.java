/*
 * On a background thread, marks each News in a ShaDowAdapter with rank 1 when the remote wanted
 * check for the current user reads true. It also sets each row's game count to the remote comment
 * count. The adapter is refreshed after each row.
 */
package com.rensanex.cpp.cp.ap.ui;

import android.content.Context;
import android.os.AsyncTask;

import com.rensanex.cpp.cp.ap.adapter.ShaDowAdapter;
import com.rensanex.cpp.cp.ap.ap.CrazyPosterApplication;
import com.rensanex.cpp.cp.ap.domain.News;
import com.rensanex.cpp.cp.ap.domain.NewsScore;
import com.rensanex.cpp.cp.ap.domain.User;
import com.rensanex.cpp.cp.ap.http.RemoteCaller;

/**异步获取想看状态和评论次数*/
public class AsyncShaDow extends AsyncTask<Void, Void, Void> {
	
	/**适配器*/
	private ShaDowAdapter adapter;
	
	/**Context*/
	private Context context;
	
	/**获取当前用户*/
	private User user;
	
	public AsyncShaDow(Context context,ShaDowAdapter adapter){
		this.adapter = adapter;
		this.context =context;
		// The user is taken when the task is built, so a later change of currentUser does not
		// affect this run.
		user = CrazyPosterApplication.currentUser;
	}

	@Override
	protected Void doInBackground(Void... arg0) {
		try {
			if(adapter != null){
			//遍历元素链接
				for(int i=0;i<adapter.getCount();i++){	
					News n = adapter.getItem(i);
					if(n != null){
						// 检查当前用户是否想看
						boolean wanted = RemoteCaller.checkWanted(user.getUserId(),n.getNewsId()).substring(3).equals("true");
						if(wanted){
							n.setRank(1);
						}

						NewsScore score = RemoteCaller.GetMovieScore(n.getNewsId());
						if(score != null)
						n.setGameCount(score.getComments());
					}
					publishProgress();
				}	
			}
			
		} catch (Exception e) {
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
