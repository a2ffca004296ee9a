/*
 * Shows the image at the "path" extra and, on OK, saves its centred square as a PNG and returns
 * that file's path in "crop_image". Callers start it through startActivity so the result comes
 * back with their request code. Cancelling, or an image that failed to load, finishes without
 * setting a result.
 */
package com.rensanex.cpp.cp.ap.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.rensanex.cpp.cp.ap.R;
import com.rensanex.cpp.cp.ap.utils.FileUtils;
import com.umeng.analytics.MobclickAgent;

/**
 * 裁剪图片：取图片中间的正方形，存到 .BaseDatas/，以 "crop_image" 返回文件路径
 */
public class ClipImageActivity extends Activity {

	private Bitmap bitmap;

	/**
	 * Uses startActivityForResult, so the caller's onActivityResult receives the cropped path
	 * under requestCode.
	 */
	public static void startActivity(Activity activity, String path, int requestCode) {
		Intent intent = new Intent(activity, ClipImageActivity.class);
		intent.putExtra("path", path);
		activity.startActivityForResult(intent, requestCode);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.crop_image_layout);
		// A missing or unreadable file leaves bitmap null, which the OK handler checks before
		// cropping.
		bitmap = FileUtils.getBitmapFromFile(getIntent().getStringExtra("path"));
		((ImageView) findViewById(R.id.clipImageLayout)).setImageBitmap(bitmap);
		findViewById(R.id.cancleBtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.okBtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (bitmap != null) {
					int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
					// The square's side is the shorter edge, offset to the middle: 800 by 600
					// gives side 600 at x 100, y 0.
					Bitmap clip = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - side) / 2, (bitmap.getHeight() - side) / 2, side, side);
					// The millisecond timestamp in the name keeps each crop in its own file.
					String path = FileUtils.setBitmapToFile(".BaseDatas/", "crop_" + System.currentTimeMillis() + ".png", clip);
					// path is null when saving fails, and the result is still RESULT_OK with that
					// null extra.
					setResult(RESULT_OK, new Intent().putExtra("crop_image", path));
				}
				finish();
			}
		});
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("ClipImage");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("ClipImage");
		MobclickAgent.onResume(this);
	}
}
