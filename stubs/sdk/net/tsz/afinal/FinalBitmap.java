// Stand-in for afinal's FinalBitmap (an image loader no registry serves): display() shows the loading image, then
// the picture from an http(s) address (fetched on a worker thread, set on the main thread) or from a local file,
// scaled down to the screen, with a memory cache. A view that was given another picture meanwhile keeps that one.
package net.tsz.afinal;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FinalBitmap {

	private static final LruCache<String, Bitmap> CACHE = new LruCache<String, Bitmap>(16 * 1024 * 1024) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getByteCount();
		}
	};
	private static final ExecutorService WORKERS = Executors.newFixedThreadPool(2, r -> {
		Thread t = new Thread(r, "FinalBitmap");
		t.setDaemon(true);
		return t;
	});
	/** The picture each view is to show now (touched on the main thread only). */
	private static final Map<ImageView, String> WANTED = new WeakHashMap<>();

	private final int maxWidth;
	private final int maxHeight;
	private final Handler main = new Handler(Looper.getMainLooper());
	private int loadingImage;

	private FinalBitmap(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		maxWidth = Math.max(dm.widthPixels, 1);
		maxHeight = Math.max(dm.heightPixels, 1);
	}

	public static FinalBitmap create(Context context) {
		return new FinalBitmap(context);
	}

	public FinalBitmap configLoadingImage(int resId) {
		loadingImage = resId;
		return this;
	}

	public void display(final ImageView view, final String uri) {
		if (view == null || uri == null || uri.length() == 0) {
			return;
		}
		WANTED.put(view, uri);
		Bitmap cached = CACHE.get(uri);
		if (cached != null) {
			view.setImageBitmap(cached);
			return;
		}
		if (loadingImage != 0) {
			view.setImageResource(loadingImage);
		}
		WORKERS.execute(() -> {
			final Bitmap bitmap = load(uri);
			if (bitmap == null) {
				return;
			}
			CACHE.put(uri, bitmap);
			main.post(() -> {
				if (uri.equals(WANTED.get(view))) {
					view.setImageBitmap(bitmap);
				}
			});
		});
	}

	private Bitmap load(String uri) {
		try {
			byte[] data;
			if (uri.startsWith("http://") || uri.startsWith("https://")) {
				HttpURLConnection conn = (HttpURLConnection) new URL(uri).openConnection();
				conn.setConnectTimeout(10000);
				conn.setReadTimeout(20000);
				try (InputStream in = conn.getInputStream()) {
					if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
						return null;
					}
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					byte[] buf = new byte[8192];
					for (int n; (n = in.read(buf)) > 0; ) {
						out.write(buf, 0, n);
					}
					data = out.toByteArray();
				} finally {
					conn.disconnect();
				}
			} else {
				data = java.nio.file.Files.readAllBytes(new java.io.File(uri.startsWith("file://") ? uri.substring(7) : uri).toPath());
			}
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeByteArray(data, 0, data.length, opts);
			int sample = 1;
			while (opts.outWidth / (sample * 2) >= maxWidth || opts.outHeight / (sample * 2) >= maxHeight) {
				sample *= 2;
			}
			opts = new BitmapFactory.Options();
			opts.inSampleSize = sample;
			return BitmapFactory.decodeByteArray(data, 0, data.length, opts);
		} catch (Exception e) {
			return null;
		}
	}
}
