/*
 * Plays the video whose address arrives in the URL_CONTENT extra, full-screen and without a title
 * bar. onCreate parses the address into a Uri, attaches a MediaController for the playback
 * controls and starts playing at once.
 */
package com.rensanex.cpp.cp.ap.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.VideoView;

import com.rensanex.cpp.cp.ap.R;

/**
 * 播放视频界面
 */
public class VideoPlayer extends Activity {

	public static final String TAG = "VideoPlayer";

	/**
	 * 播放器
	 */
	private VideoView videoView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 去掉标题
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 去掉Activity上面的状态栏
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// Content is set only after the window feature and flags, because Android rejects
		// requestWindowFeature once content has been added.
		setContentView(R.layout.activity_videoplayer);

		Intent intent = getIntent();
		String url = intent.getStringExtra("URL_CONTENT");

		videoView = (VideoView) findViewById(R.id.details_center_playforlarge_videoview);

		mediaControllerRef = new MediaController(this);

		videoView.setMediaController(mediaControllerRef);
		videoView.setVideoURI(Uri.parse(url));
		// 开始播放
		videoView.start();

	}

	private MediaController mediaControllerRef;

}
