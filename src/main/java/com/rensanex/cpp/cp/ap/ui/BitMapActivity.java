/*
 * Lets the user place speech-bubble and tag overlays on an image, set their text, and publish a
 * snapshot of the result. The "from" intent extra picks the image source: a pager of a news item's
 * attachments, or a single image from a path. Bubble and tag taps add or replace an editable
 * SingleTouchTextView in popLayout. A tap on that overlay opens TranslateActivity, whose result
 * becomes the overlay's text. Confirm, cancel and publish then act on that overlay, and publishing
 * renders bitmapLayout to a PNG file whose path goes to PublishNewsActivity.
 */
package com.rensanex.cpp.cp.ap.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rensanex.cpp.cp.ap.R;
import com.rensanex.cpp.cp.ap.ap.CrazyPosterApplication;
import com.rensanex.cpp.cp.ap.domain.Attachment;
import com.rensanex.cpp.cp.ap.domain.Enums;
import com.rensanex.cpp.cp.ap.domain.News;
import com.rensanex.cpp.cp.ap.domain.User;
import com.rensanex.cpp.cp.ap.http.Configuration;
import com.rensanex.cpp.cp.ap.http.RemoteCaller;
import com.rensanex.cpp.cp.ap.utils.FileUtils;
import com.rensanex.cpp.cp.ap.utils.ImageDispose;
import com.rensanex.cpp.cp.ap.utils.ImageDownloader;
import com.rensanex.cpp.cp.ap.utils.ImageDownloader.ImageCallback;
import com.rensanex.cpp.cp.ap.utils.PreferencesKeeper;
import com.rensanex.cpp.cp.ap.utils.StringUtils;
import com.rensanex.cpp.cp.ap.utils.ToRoundBitmap;
import com.rensanex.cpp.cp.ap.view.MyViewPager;
import com.rensanex.cpp.cp.ap.view.SingleTouchTextView;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

public class BitMapActivity extends BaseActivity {

	private final int GET_IMAGE = 4;
	private static final int HANDLER_ERROR = 0;
	private static final int HANDLER_GETID_SUCCESS = 200;
	private static final int HANDLER_EXCEPTION = -1;

	/**
	 * Raw screen coordinates recorded on ACTION_DOWN by the overlay touch listener and compared on
	 * ACTION_UP to tell a tap from a drag.
	 */
	private int downX;
	private int downY;
	/**
	 * Tap threshold in pixels: a press at (100,200) released at (108,195) differs by 8 and 5, both
	 * under 10, so it counts as a tap, while a release at (112,200) differs by 12 and counts as a
	 * drag.
	 */
	private int mDistance = 10;

	public static final String KEY_FOR_BIGPIC = "key_for_bigpic";
	private ImageView fromother_imageView,imageView_crazymovies;
	private FinalBitmap finalBitmap;
	private ImageDownloader imageDownloader;
	private Intent intent;
	/**
	 * Snapshot of bitmapLayout made by getSharedImg and written to disk; its pixels are freed in
	 * onStop.
	 */
	private Bitmap sharedBitmap;
	private MyViewPager viewPager;
	private RelativeLayout bitmapLayout, relativelayout_my_return;
	/**
	 * Every child is cast to SingleTouchTextView, and each handler scans from the last child down
	 * and acts only on the first editable one it finds.
	 */
	private RelativeLayout popLayout;
	private HorizontalScrollView bubbleScrollView;
	private HorizontalScrollView tagScrollView;
	private LinearLayout bubbleBtn;
	private LinearLayout tagBtn;
	private LinearLayout bubbleLayout;
	private LinearLayout tagLayout;
	private SingleTouchTextView currView;
	private ViewPagerAdapter adapter;
	private LayoutInflater inflater;
	private ArrayList<View> list;
	private ArrayList<String> urls;
	PopupWindow popupWindow;
	private ArrayList<LinearLayout> layouts;
	/**
	 * The tag doubles as state: "active" while an overlay is being placed and the confirm and
	 * cancel buttons show live backgrounds, and null again after either button is pressed.
	 */
	private ImageButton quedingButton;
	private ImageButton quxiaoButton;
	private TextView finishTextView;
	private ImageView popFinalImageView,imageView_titletop,imageView_weixin_share,imageView_pengyou_share,imageView_weibo_share;
	private Bitmap popBitmap;
	private static final int REQUESTCODE_FOR_CODE_RECHARGE = 102;
	private static final int REQUESTCODE_FOR_CODE_TRANSLATE = 103;
	private String editString;
	/**
	 * Path of the PNG written by getSharedImg, passed to PublishNewsActivity as the "bitmap"
	 * extra.
	 */
	private String sharedImgSDPath;

	private News news;
	private int newsid;

	/**
	 * viewpager中item的图片地址
	 */
	private String url;
	private View item;

	private User user;

	/**
	 * initWidgets must run before the branches below, because they use viewPager and
	 * fromother_imageView. A "from" value of 1 loads the attachments of newsid and opens page
	 * "post". A value of 2 shows "path" through FinalBitmap. A value of 3 downloads "path" into
	 * ".UserDatas/". Any other value leaves both image views as the layout sets them.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bigmap);
		this.news = CrazyPosterApplication.currentNews;
		setTitle("编辑神对白");
		setBack();
		imageDownloader = new ImageDownloader();
		finalBitmap = FinalBitmap.create(this);
		finalBitmap.configLoadingImage(R.drawable.isloading);
		list = new ArrayList<View>();
		urls = new ArrayList<String>();
		inflater = LayoutInflater.from(this);

		user = CrazyPosterApplication.currentUser;

		initWidgets();

		intent = getIntent();
		if (intent.getIntExtra("from", 0) == 1) {
			Bundle bundle = getIntent().getExtras();
			newsid = bundle.getInt("newsid");
			position = bundle.getInt("post");

			viewPager.setVisibility(View.VISIBLE);
			// Attachments load on a worker thread and the handler fills the pager later, which is
			// why position is read first.
			getImage(newsid);

		} else if (intent.getIntExtra("from", 0) == 2) {

			fromother_imageView.setVisibility(View.VISIBLE);

			String path = intent.getStringExtra("path");
			if (path != null) {
				fromother_imageView.setVisibility(View.VISIBLE);
				finalBitmap.display(fromother_imageView, path);

			}

		} else if (intent.getIntExtra("from", 0) == 3) {

			String path = intent.getStringExtra("path");

			fromother_imageView.setVisibility(View.VISIBLE);
			imageView_crazymovies = (ImageView) findViewById(R.id.imageView_crazymovies);
			imageView_crazymovies.setVisibility(View.GONE);

			if (imageDownloader != null) {
				// The download callback finds the view by this tag.
				fromother_imageView.setTag(path);
				Bitmap cache_bitmap = imageDownloader.imageDownload(path,
						".UserDatas/", new ImageCallback() {

							@Override
							public void imageLoaded(Bitmap imageBitmap,
									String imageUrl) {
								ImageView imageViewByTag = (ImageView) fromother_imageView
										.findViewWithTag(imageUrl);
								// Clearing the tag after the image is set means a later callback
								// for the same URL no longer matches this view.
								if (imageViewByTag != null) {
									imageViewByTag.setImageBitmap(imageBitmap);
									imageViewByTag.setTag("");
								}
							}
						});
				// A cached bitmap shows at once; otherwise the loading drawable stays until the
				// callback fires.
				if (cache_bitmap != null) {
					fromother_imageView.setImageBitmap(cache_bitmap);
				} else {
					fromother_imageView.setImageResource(R.drawable.isloading);
				}
			}

		}

	}

	/**
	 * The snapshot is only needed to write the PNG, so its memory is released when the activity
	 * stops.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		if (sharedBitmap != null) {
			sharedBitmap.recycle();
		}
	}

	/**
	 * Finds the views and wires their listeners; the avatar bubble is set up and shown only when
	 * the stored user status is "formal".
	 */
	private void initWidgets() {
		imageView_crazymovies = (ImageView) findViewById(R.id.imageView_crazymovies);
		imageView_crazymovies.setImageResource(R.drawable.fkdy2x);
		relativelayout_my_return = (RelativeLayout) findViewById(R.id.relativelayout_my_return);
		relativelayout_my_return.setOnClickListener(clickListener);
		viewPager = (MyViewPager) findViewById(R.id.v4_bitmap_viewpager);
		bitmapLayout = (RelativeLayout) findViewById(R.id.bigmap_layout);
		fromother_imageView = (ImageView) findViewById(R.id.fromother_imageView);
		bubbleBtn = (LinearLayout) findViewById(R.id.bitmap_bubble_btn);
		bubbleBtn.setOnClickListener(clickListener);
		tagBtn = (LinearLayout) findViewById(R.id.bitmap_tag_btn);
		tagBtn.setOnClickListener(clickListener);
		quxiaoButton = (ImageButton) findViewById(R.id.bitmap_quxiao);
		quedingButton = (ImageButton) findViewById(R.id.bitmap_queding);
		quxiaoButton.setOnClickListener(clickListener);
		quedingButton.setOnClickListener(clickListener);
		finishTextView = (TextView) findViewById(R.id.bitmap_title);
		finishTextView.setOnClickListener(clickListener);
		popFinalImageView = (ImageView) findViewById(R.id.pop_finalimage);
		popFinalImageView.setVisibility(View.GONE);

		String userStatus = PreferencesKeeper.getString(this,
				Enums.PreferenceKeys.User_status.toString(), null);
		if ("formal".equals(userStatus)) {
			setUserIcon();
			popFinalImageView.setVisibility(View.VISIBLE);
		}

		popLayout = (RelativeLayout) findViewById(R.id.bigmap_bubble_pop_layout);
		bubbleScrollView = (HorizontalScrollView) findViewById(R.id.bitmap_bubble_layout);
		tagScrollView = (HorizontalScrollView) findViewById(R.id.bitmap_tag_layout);
		bubbleLayout = (LinearLayout) findViewById(R.id.bitmap_bubble_child_layout);
		tagLayout = (LinearLayout) findViewById(R.id.bitmap_tag_child_layout);

		// Each bubble child's tag is pp_0's resource id plus its index, so the third child (i = 2)
		// shows the drawable whose id is pp_0 + 2; the children's order must follow the drawable
		// ids.
		int resId = R.drawable.pp_0;
		for (int i = 0; i < bubbleLayout.getChildCount(); i++) {
			bubbleLayout.getChildAt(i).setTag(resId + i);
			bubbleLayout.getChildAt(i).setOnClickListener(
					new OnClickListener() {

						@Override
						public void onClick(View view) {
							// Paging is switched off while an overlay is placed, so drags move the
							// overlay and not the page; cancel turns it back on once no overlays
							// remain.
							if (viewPager.isScrollable()) {
								viewPager.setScrollable(false);
							}
							// The first pick after a confirm or cancel lights up both buttons.
							if (quedingButton.getTag() == null) {
								quedingButton
										.setBackgroundResource(R.drawable.bitmap_queding);
								quxiaoButton
										.setBackgroundResource(R.drawable.bitmap_quxiao);
								quedingButton.setTag("active");
							}
							boolean flag = false;
							// If an overlay is still editable, the new pick replaces its image
							// instead of stacking a second overlay.
							for (int i = popLayout.getChildCount() - 1; i > -1; i--) {
								if (((SingleTouchTextView) popLayout
										.getChildAt(i)).isEditable()) {
									// The avatar child is composited: its bubble drawable from the
									// tag, with the avatar view drawn on top; measure and layout
									// at natural size come first so the drawing cache matches the
									// view's own size.
									if (view.getId() == R.id.pop_finalimage) {
										Bitmap bmp = BitmapFactory
												.decodeResource(getResources(),
														(Integer) view.getTag());
										view.measure(
												MeasureSpec.makeMeasureSpec(0,
														MeasureSpec.UNSPECIFIED),
												MeasureSpec.makeMeasureSpec(0,
														MeasureSpec.UNSPECIFIED));
										view.layout(0, 0,
												view.getMeasuredWidth(),
												view.getMeasuredHeight());
										view.buildDrawingCache();
										((SingleTouchTextView) popLayout
												.getChildAt(i))
												.setImageBitmap(combineBitmap(
														bmp,
														view.getDrawingCache()));
										((SingleTouchTextView) popLayout
												.getChildAt(i))
												.setTag(view.getTag());
										// The decoded bubble has already been drawn into the new
										// bitmap by combineBitmap, so the source can be recycled.
										bmp.recycle();
									} else {
										((SingleTouchTextView) popLayout
												.getChildAt(i)).setImageResource((Integer) view
												.getTag());
									}
									flag = true;
									break;
								}
							}
							// With no editable overlay, a new one goes on top and
							// resetClickListener attaches the tap handler to it.
							if (!flag) {
								SingleTouchTextView newView = new SingleTouchTextView(
										BitMapActivity.this, popLayout);
								if (view.getId() == R.id.pop_finalimage) {
									Bitmap bmp = BitmapFactory
											.decodeResource(getResources(),
													(Integer) view.getTag());
									newView.setTag(view.getTag());
									view.measure(
											MeasureSpec.makeMeasureSpec(0,
													MeasureSpec.UNSPECIFIED),
											MeasureSpec.makeMeasureSpec(0,
													MeasureSpec.UNSPECIFIED));
									view.layout(0, 0, view.getMeasuredWidth(),
											view.getMeasuredHeight());
									view.buildDrawingCache();
									newView.setImageBitmap(combineBitmap(bmp,
											view.getDrawingCache()));
									bmp.recycle();
								} else {
									newView.setImageResource((Integer) view
											.getTag());
								}
								popLayout.addView(newView);
								resetClickListener();
							}

						}
					});
		}

		// Tags use the same scheme, starting at pf01's resource id, and never composite the
		// avatar.
		int tagResId = R.drawable.pf01;
		for (int i = 0; i < tagLayout.getChildCount(); i++) {
			tagLayout.getChildAt(i).setTag(tagResId + i);
			tagLayout.getChildAt(i).setOnClickListener(
					new OnClickListener() {

						@Override
						public void onClick(View view) {
							if (viewPager.isScrollable()) {
								viewPager.setScrollable(false);
							}
							if (quedingButton.getTag() == null) {
								quedingButton
										.setBackgroundResource(R.drawable.bitmap_queding);
								quxiaoButton
										.setBackgroundResource(R.drawable.bitmap_quxiao);
								quedingButton.setTag("active");
							}
							boolean flag = false;
							for (int i = popLayout.getChildCount() - 1; i > -1; i--) {
								if (((SingleTouchTextView) popLayout
										.getChildAt(i)).isEditable()) {
									((SingleTouchTextView) popLayout
											.getChildAt(i)).setImageResource((Integer) view
											.getTag());
									flag = true;
									break;
								}
							}
							if (!flag) {
								SingleTouchTextView newView = new SingleTouchTextView(
										BitMapActivity.this, popLayout);

								newView.setImageResource((Integer) view
										.getTag());
								popLayout.addView(newView);
								resetClickListener();
							}

						}
					});
		}

	}

	/**
	 * Loads the user's logo into the avatar bubble as an 80x80 round image.
	 */
	private void setUserIcon() {
		if (popFinalImageView != null && user != null && !org.apache.commons.lang3.StringUtils.isEmpty(user.getLogo())) {
			String logoUrl = "";
			if (user.getLogo().startsWith("http://")) {
				logoUrl = user.getLogo();
			} else {
				logoUrl = Configuration.DEFAULT_CDN + user.getLogo();
			}
			popFinalImageView.setTag(logoUrl);

			Bitmap cache_bitmap = CrazyPosterApplication.imageDownloader
					.imageDownload(logoUrl, ".UserDatas/", new ImageCallback() {

						@Override
						public void imageLoaded(Bitmap imageBitmap,
								String imageUrl) {

							// initWidgets retags the view with its bubble drawable id, so it is not found by URL
							if (popFinalImageView != null) {
								Bitmap bitmap = Bitmap.createScaledBitmap(
										ToRoundBitmap.toRoundBitmap(imageBitmap),
										80, 80, true);
								popFinalImageView.setImageBitmap(bitmap);
							}

						}

					});
			// On a cache hit the image is zoomed and then rounded; the callback rounds first and
			// then scales, and either way the result is 80x80.
			if (cache_bitmap != null) {
				Bitmap bitmap = ImageDispose
						.zoomBitmap(cache_bitmap, 80, 80);
				Bitmap circle_bitmap = ToRoundBitmap.toRoundBitmap(bitmap);
				popFinalImageView.setImageBitmap(circle_bitmap);
			}
		}
	}

	/**
	 * Only the topmost editable overlay gets a listener, because the scan stops at the first match
	 * from the end. Returning false leaves the event unconsumed, so the overlay's own touch
	 * handling still runs.
	 */
	private void resetClickListener() {
		for (int i = popLayout.getChildCount() - 1; i > -1; i--) {
			if (((SingleTouchTextView) popLayout.getChildAt(i)).isEditable()) {
				popLayout.getChildAt(i).setOnTouchListener(
						new OnTouchListener() {

							@Override
							public boolean onTouch(View arg0, MotionEvent event) {
								switch (event.getAction()) {
								case MotionEvent.ACTION_DOWN:
									downX = (int) event.getRawX();
									downY = (int) event.getRawY();
									break;
								case MotionEvent.ACTION_UP:
									// Only a release within mDistance of the press on both axes
									// opens TranslateActivity; larger moves are left as drags.
									if (Math.abs((int) event.getRawX() - downX) < mDistance
											&& Math.abs((int) event.getRawY()
													- downY) < mDistance) {
										Intent intent = new Intent(
												BitMapActivity.this,
												TranslateActivity.class);
										BitMapActivity.this.startActivityForResult(
												intent, REQUESTCODE_FOR_CODE_TRANSLATE);
									}
									break;
								default:
									break;
								}
								return false;
							}
						});
				break;
			}
		}
	}

	/**
	 * The remote call runs on a worker thread. Each attachment adds one inflated page to list and
	 * its url to urls, and the result goes to the handler; three attachments give three views,
	 * three urls and what GET_DATAS.
	 */
	private void getImage(final int newsid) {

		new Thread(new Runnable() {

			// One Message per run, sent once at the end.
			Message msg = new Message();

			@Override
			public void run() {
				try {
					List<Attachment> attachments = RemoteCaller
							.getAttachment(newsid);

					// A null or empty result reports HANDLER_ERROR with a text for the toast.
					if (attachments != null && attachments.size() >= 1) {
						for (int i = 0; i < attachments.size(); i++) {
							url = attachments.get(i).getUrl();
							item = inflater.inflate(
									R.layout.item_viewpager_dialogue, null);
							urls.add(url);
							list.add(item);

							msg.obj = urls;
							// Only list survives as obj. The handler reads the fields list and
							// urls directly and uses obj only as a non-null check.
							msg.obj = list;
						}
						msg.what = GET_DATAS;

					} else {
						msg.what = HANDLER_ERROR;
						msg.obj = "没有数据";
					}
				} catch (Exception e) {
					// If the call throws, msg.what is still 0, which equals HANDLER_ERROR, so the
					// handler takes the error branch; that branch toasts only when obj is
					// non-null.
					e.printStackTrace();
				}
				// The message is sent on every path so the handler always learns the outcome.
				handler.sendMessage(msg);
			}
		}).start();

	}

	/**
	 * Starting page index from the "post" extra, applied once the adapter is set.
	 */
	private int position;

	private static final int GET_DATAS = 5;

	/**
	 * 保证加载图片回调的在主线程完成
	 */
	Handler handler = new Handler() {
		// The handler is created with the activity, so it runs on the UI thread, where the pager
		// may be touched. GET_DATAS builds the adapter from the list and urls fields and moves to
		// position.
		public void handleMessage(android.os.Message msg) {
			/*-------------------进行UI操作----------------------------*/
			if (msg.what == GET_DATAS) {
				if (msg.obj != null) {

					adapter = new ViewPagerAdapter(list, urls);
					viewPager.setAdapter(adapter);
					viewPager.setCurrentItem(position);
				} else {
					Toast.makeText(BitMapActivity.this, msg.obj.toString(),
							Toast.LENGTH_SHORT).show();
				}

				/*-------------------进行UI操作----------------------------*/
			} else if (msg.what == HANDLER_GETID_SUCCESS) {
			} else if (msg.what == HANDLER_ERROR) {
				if (msg.obj != null) {
					Toast.makeText(BitMapActivity.this, msg.obj.toString(),
							Toast.LENGTH_SHORT).show();
				}
			} else if (msg.what == HANDLER_EXCEPTION) {
				if (msg.obj != null) {
				}
			}
		};

	};

	/**
	 * Pages are inflated up front in getImage; a page's image is only requested when the pager
	 * instantiates it.
	 */
	class ViewPagerAdapter extends PagerAdapter {

		private ArrayList<View> mList;
		private ArrayList<String> urls;

		public ViewPagerAdapter(ArrayList<View> list, ArrayList<String> urls) {
			mList = list;
			this.urls = urls;

		}

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// Pages are their own keys, because instantiateItem returns the page view itself.
			return arg0 == arg1;
		}

		/**
		 * The view leaves the container but stays in mList, so it can be instantiated again later.
		 */
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(mList.get(position));
		}

		/**
		 * The image URL is DEFAULT_CDN plus the stored attachment url. The view is removed before
		 * it is added, because a view may have only one parent and addView throws
		 * IllegalStateException if it is still attached. When urls is null the view is returned
		 * without being added.
		 */
		public Object instantiateItem(ViewGroup container, int position) {
			if (urls != null) {

				String url = Configuration.DEFAULT_CDN + urls.get(position);

				// 获取当前的image
				ImageView image = (ImageView) mList.get(position).findViewById(
						R.id.item_dialogue_image);
				finalBitmap.display(image, url);

				container.removeView(mList.get(position));
				container.addView(mList.get(position));
			}
			return mList.get(position);

		}

	}

	/**
	 * 获取编辑分享的图片
	 */
	private void getSharedImg() {
		// Renders the whole bitmapLayout, image plus overlays, and saves it under ".BaseDatas/" as
		// shared_, then the current millis, an underscore, four random characters and ".png".
		if (bitmapLayout != null) {
			sharedBitmap = saveViewBitmap(bitmapLayout);
			sharedImgSDPath = FileUtils.setBitmapToFile(
					".BaseDatas/",
					"shared_" + String.valueOf(System.currentTimeMillis()) + "_"
							+ StringUtils.getRandomString(4) + ".png",
					sharedBitmap);
		}
	}

	/**
	 * 将view绘制为bitmap
	 */
	private Bitmap saveViewBitmap(View view) {
		// The drawing cache belongs to the view and is recycled here, so the caller gets an
		// independent copy made by duplicateBitmap.
		view.setDrawingCacheEnabled(true);
		view.buildDrawingCache(true);
		Bitmap bitmap = view.getDrawingCache(true);
		Bitmap bmp = duplicateBitmap(bitmap);
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
		view.setDrawingCacheEnabled(false);
		return bmp;
	}

	/**
	 * 复制一份传入的bitmap,解决回收后再次使用的问题
	 */
	public static Bitmap duplicateBitmap(Bitmap bmpSrc) {
		// Null in gives null out; otherwise the copy is ARGB_8888 with the source's width and
		// height, drawn full-size via a canvas.
		if (null == bmpSrc) {
			return null;
		}
		int bmpSrcWidth = bmpSrc.getWidth();
		int bmpSrcHeight = bmpSrc.getHeight();
		Bitmap bmpDest = Bitmap.createBitmap(bmpSrcWidth, bmpSrcHeight,
				Config.ARGB_8888);
		if (null != bmpDest) {
			Canvas canvas = new Canvas(bmpDest);
			Rect rect = new Rect(0, 0, bmpSrcWidth, bmpSrcHeight);
			canvas.drawBitmap(bmpSrc, rect, rect, null);
		}
		return bmpDest;
	}

	/**
	 * 两张图片合成一张图片,默认背景图尺寸为依据图片
	 * 
	 * @param background
	 *            背景图
	 * @param foreground
	 *            前景图
	 */
	public static Bitmap combineBitmap(Bitmap background, Bitmap foreground) {
		// The result takes the background's size, and the foreground is drawn at offset (20,35).
		// With a 200x150 background, an 80x80 foreground covers x 20–100 and y 35–115; any part
		// beyond the edges is cut off.
		if (background == null || foreground == null) {
			return null;
		}
		int bgWidth = background.getWidth();
		int bgHeight = background.getHeight();
		Bitmap newmap = Bitmap.createBitmap(bgWidth, bgHeight, Config.ARGB_8888);
		Canvas canvas = new Canvas(newmap);
		canvas.drawBitmap(background, 0, 0, null);
		canvas.drawBitmap(foreground, 20, 35, null);
		canvas.save(Canvas.ALL_SAVE_FLAG);
		canvas.restore();
		return newmap;
	}

	/**
	 * Only a RESULT_OK reply to the translate request is handled. Its trimmed "editString" becomes
	 * the text of the editable overlay; if none is editable, the text is kept only in editString.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUESTCODE_FOR_CODE_TRANSLATE && resultCode == RESULT_OK) {
			editString = data.getStringExtra("editString").trim();
			for (int i = popLayout.getChildCount() - 1; i > -1; i--) {
				if (((SingleTouchTextView) popLayout.getChildAt(i))
						.isEditable()) {
					((SingleTouchTextView) popLayout.getChildAt(i))
							.setText(editString);

					break;
				}
			}

		}

	}

	/**
	 * Handles publish, confirm, cancel and the two panel toggle buttons.
	 */
	private OnClickListener clickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.bitmap_title:
				// Publishing needs at least one overlay; otherwise a toast is shown and the screen
				// stays.
				if (popLayout.getChildCount() == 0) {
					Toast.makeText(BitMapActivity.this, "您还没吐槽呢。", Toast.LENGTH_SHORT)
							.show();
				} else {
					// An overlay still being edited is dropped so that only confirmed overlays
					// appear in the snapshot.
					for (int i = popLayout.getChildCount() - 1; i > -1; i--) {
						if (((SingleTouchTextView) popLayout.getChildAt(i))
								.isEditable()) {
							popLayout.removeViewAt(i);

							break;
						}
					}
					
					// getSharedImg must run before the intent is built, because it sets
					// sharedImgSDPath; finish then closes the editor.
					getSharedImg();
					intent = new Intent(BitMapActivity.this,
							PublishNewsActivity.class);
					intent.putExtra("bitmap", sharedImgSDPath);
					startActivity(intent);
					finish();
				}
				break;
			case R.id.bitmap_quxiao:
				// Cancel removes only the overlay being edited; confirmed overlays stay.
				for (int i = popLayout.getChildCount() - 1; i > -1; i--) {
					if (((SingleTouchTextView) popLayout.getChildAt(i))
							.isEditable()) {
						popLayout.removeViewAt(i);

						break;
					}
				}
				// Paging comes back only when no overlays are left on the image.
				if (popLayout.getChildCount() == 0) {
					viewPager.setScrollable(true);
				}
				quedingButton.setBackgroundResource(R.drawable.queding_gray);
				quxiaoButton.setBackgroundResource(R.drawable.quxiao_gray);
				quedingButton.setTag(null);
				break;
			case R.id.bitmap_queding:
				// Confirming fixes the editable overlay in place by making it non-editable, so the
				// next pick creates a new overlay.
				for (int i = popLayout.getChildCount() - 1; i > -1; i--) {
					if (((SingleTouchTextView) popLayout.getChildAt(i))
							.isEditable()) {
						((SingleTouchTextView) popLayout.getChildAt(i))
								.setEditable(false);
						break;
					}
				}
				quedingButton.setBackgroundResource(R.drawable.queding_gray);
				quxiaoButton.setBackgroundResource(R.drawable.quxiao_gray);
				quedingButton.setTag(null);
				break;
			case R.id.bitmap_bubble_btn:
				// The tag "visible" records whether a panel is open; opening one panel closes the
				// other, and pressing its own button again closes it.
				if (bubbleScrollView.getTag() == null) {
					bubbleScrollView.setVisibility(View.VISIBLE);
					bubbleScrollView.setTag("visible");
					tagScrollView.setVisibility(View.GONE);
					tagScrollView.setTag(null);
				} else {
					bubbleScrollView.setTag(null);
					bubbleScrollView.setVisibility(View.GONE);
				}
				break;
			case R.id.bitmap_tag_btn:
				if (tagScrollView.getTag() == null) {
					tagScrollView.setVisibility(View.VISIBLE);
					tagScrollView.setTag("visible");
					bubbleScrollView.setVisibility(View.GONE);
					bubbleScrollView.setTag(null);
				} else {
					tagScrollView.setTag(null);
					tagScrollView.setVisibility(View.GONE);
				}
				break;
			default:
				break;
			}
		}
	};

}
