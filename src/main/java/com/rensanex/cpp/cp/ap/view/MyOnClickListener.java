/*
 * Handles a click that marks a news item as "wanted". If the saved user status is "cancelled", it
 * opens the login screen. Otherwise it calls RemoteCaller.addWanted on a background thread and
 * switches the clicked view to the love drawable. The context, user id and news id are static
 * fields written by getInstance, so every listener sends whatever the latest getInstance call
 * stored.
 */
package com.rensanex.cpp.cp.ap.view;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.rensanex.cpp.cp.ap.R;
import com.rensanex.cpp.cp.ap.domain.Enums;
import com.rensanex.cpp.cp.ap.domain.XmcException;
import com.rensanex.cpp.cp.ap.http.RemoteCaller;
import com.rensanex.cpp.cp.ap.ui.LoginActivity;
import com.rensanex.cpp.cp.ap.utils.PreferencesKeeper;

public class MyOnClickListener implements View.OnClickListener{

    private static MyOnClickListener instance = null;
    private static Context context;
    private static int userId;
    private static int newsId;

    /**
     * Each call replaces the shared context, userId and newsId.
     */
    public static MyOnClickListener getInstance(Context context,int userId,int newsId){
        MyOnClickListener.context = context;
    	MyOnClickListener.userId = userId;
    	MyOnClickListener.newsId = newsId;
        instance = new MyOnClickListener();
        return instance;
    }

    @Override
    public void onClick(View v) {
        // Only MyImageView_1 views may carry this listener; any other view throws
        // ClassCastException here.
        MyImageView_1 m=(MyImageView_1) v;

        m.getIndex();
        String userStatus = PreferencesKeeper.getString(context,
                Enums.PreferenceKeys.User_status.toString(), null);
        if("cancelled".equals(userStatus)){
        	Intent intent = new Intent(context,LoginActivity.class);
        	context.startActivity(intent);
        }else{
	        new Thread(new Runnable(){
				@Override
				public void run() {
					try {
						// An XmcException is only printed, so a failed request gives the user no
						// feedback.
						RemoteCaller.addWanted(userId,newsId);
					} catch (XmcException e) {
						e.printStackTrace();
					}
				}
	        }).start();
	        // Set at once on the UI thread, without waiting for the remote call to finish or
	        // succeed.
	        v.setBackgroundResource(R.drawable.love);
        }
    }
}
