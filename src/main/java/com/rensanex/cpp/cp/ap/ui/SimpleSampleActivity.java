/*
 * Shows a zoomable image whose URL arrives in the "image" extra, taken from ImageDownloader's
 * cache or downloaded asynchronously, with PhotoViewAttacher handling zoom. A TimeHandler message
 * hides imageView_show_time after one second. The add-picture button opens BitMapActivity with the
 * same image string, and a touch that reaches the activity itself finishes it.
 */
package com.rensanex.cpp.cp.ap.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.rensanex.cpp.cp.ap.R;
import com.rensanex.cpp.cp.ap.utils.ImageDownloader;

import net.tsz.afinal.FinalBitmap;

import uk.co.senab.photoview.PhotoViewAttacher;

public class SimpleSampleActivity extends Activity {

	private PhotoViewAttacher mAttacher;
	private ImageView imageView_addpic;
	private String image;
	private ImageDownloader imageDownloader;
	private final int MSG_HIDE_TIME = 1;
	private TimeHandler mtimeHandler;
	FinalBitmap finalBitmap;
	private ImageView imageView_show_time;

	static final String PHOTO_TAP_TOAST_STRING = "Photo Tap! X: %.2f %% Y:%.2f %%";
	static final String SCALE_TOAST_STRING = "Scaled to: %.2ff";

	Bitmap bitmap;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_simple);
		imageDownloader = new ImageDownloader();
		finalBitmap = FinalBitmap.create(this);// 初始化FinalBitmap模块
		finalBitmap.configLoadingImage(R.drawable.isloading);
		mtimeHandler = new TimeHandler();
		Message msg = mtimeHandler.obtainMessage(MSG_HIDE_TIME);
		// After one second, MSG_HIDE_TIME hides imageView_show_time.
		mtimeHandler.sendMessageDelayed(msg, 1000);
		// Looking the view up after the delayed message is queued works because handleMessage runs
		// on this main thread only after onCreate returns.
		imageView_show_time = (ImageView) findViewById(R.id.imageView_show_time);

		ImageView mImageView = (ImageView) findViewById(R.id.iv_photo);
		Intent intent = getIntent();
		if (null != intent) {
			image = intent.getStringExtra("image");
			// The URL tag lets the download callback find this view. findViewWithTag also matches
			// the view it is called on, so the callback gets mImageView back while its tag still
			// equals imageUrl.
			mImageView.setTag(image);
			if (null != image) {
				if (null != imageDownloader) {

					Bitmap cache_bitmap = imageDownloader.imageDownload(
							image, ".UserDatas/",
							new ImageDownloader.ImageCallback() {
								@Override
								public void imageLoaded(Bitmap imageBitmap,
										String imageUrl) {

									ImageView imageViewByTag = (ImageView) mImageView
											.findViewWithTag(imageUrl);

									if (null != imageViewByTag) {
										imageViewByTag
												.setImageBitmap(imageBitmap);
										// Relies on mAttacher, which is created at the end of
										// onCreate, and refreshes its zoom state for the newly set
										// bitmap.
										mAttacher.update();
										// Clearing the tag stops a later callback for the same URL
										// from matching this view again.
										imageViewByTag.setTag("");
									}

								}

							});

					// A non-null return means the image was already cached; otherwise the
					// placeholder stays until imageLoaded replaces it.
					if (null != cache_bitmap) {
						mImageView.setImageBitmap(cache_bitmap);
					} else {
						mImageView.setImageResource(R.drawable.isloading);
					}
				}
			} else {
				mImageView.setImageResource(R.drawable.isloading);
			}
		} else {
			Toast.makeText(this, "图片加载失败", Toast.LENGTH_SHORT).show();
		}

		imageView_addpic = (ImageView) findViewById(R.id.imageView_addpic);
		imageView_addpic.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SimpleSampleActivity.this,
						BitMapActivity.class);
				intent.putExtra("from", 3);
				intent.putExtra("path", image);
				startActivity(intent);
			}
		});

		mAttacher = new PhotoViewAttacher(mImageView);
		mAttacher.setOnPhotoTapListener(new PhotoTapListener());
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Releases the attacher created in onCreate.
		mAttacher.cleanup();
	}

	private class PhotoTapListener implements PhotoViewAttacher.OnPhotoTapListener {

		@Override
		public void onPhotoTap(View view, float x, float y) {
		}

		public void onOutsidePhotoTap() {
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only touches not consumed by child views reach here, and each one closes the screen.
		this.finish();
		return true;
	}

	private class TimeHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_HIDE_TIME:
				imageView_show_time.setVisibility(View.GONE);
				break;

			default:
				break;
			}
		}

	}
}
