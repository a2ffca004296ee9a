/*
 * Lets the user publish a picture, given as a file path in the "bitmap" intent extra, together
 * with typed text and the current location, and optionally share it to Weibo or WeChat as well.
 * Taps on the three share icons set shareTarget and the nextTapSelects flag. A tap on
 * publish_title passes shareTarget to shareTemp, which calls either share (a third-party share
 * followed by submitToCDN) or submitToCDN directly. submitToCDN fetches an upload token and
 * uploads the file on a worker thread; on success, submitSharedToServer posts the resulting CDN
 * URL on another thread. Both threads report to MyHandler, which dismisses the progress dialog and
 * then opens ShaDowActivity or shows a toast.
 */
package com.rensanex.cpp.cp.ap.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.rensanex.cpp.cp.ap.R;
import com.rensanex.cpp.cp.ap.ap.CrazyPosterApplication;
import com.rensanex.cpp.cp.ap.domain.Enums;
import com.rensanex.cpp.cp.ap.domain.News;
import com.rensanex.cpp.cp.ap.http.Configuration;
import com.rensanex.cpp.cp.ap.http.DoRemoteResult;
import com.rensanex.cpp.cp.ap.http.HttpUtil;
import com.rensanex.cpp.cp.ap.http.RemoteCaller;
import com.rensanex.cpp.cp.ap.share.Weibo;
import com.rensanex.cpp.cp.ap.share.Weixin;
import com.rensanex.cpp.cp.ap.utils.FileUtils;
import com.rensanex.cpp.cp.ap.utils.StringUtils;
import com.rensanex.cpp.cp.ap.utils.ToastHelper;

import org.json.JSONObject;

public class PublishNewsActivity extends BaseActivity {

	private ProgressDialog progressDialog;
	/**
	 * These are the what codes sent to MyHandler; MyHandler treats any value other than
	 * HANDLER_GETID_SUCCESS as a failure.
	 */
	private static final int HANDLER_GETID_SUCCESS = 200;
	private static final int HANDLER_EXCEPTION = -1;
	private Intent intent;
	private ImageView imageView_publishnews_title;
	private EditText publishnews_body_edittext;
	private ImageView imageView_publishnews_weibo;// 微博
	private ImageView imageView_publishnews_wx;// 微信
	private ImageView imageView_publishnew_pengyou;// 微信朋友圈
	private TextView textView_location;
	private News news;
	private TextView publish_title;

	/**
	 * These are the values the icons give shareTarget; the value 4, which has no constant, means
	 * posting without a third-party share.
	 */
	private final int SHARE_PENGYOU = 1;
	private final int SHARE_WEIBO = 2;
	private final int SHARE_WEIXIN = 3;
	/**
	 * The target chosen on this screen. Its default of 0 (the moments icon the layout shows
	 * selected) falls to the else branch of shareTemp, which shares through share(3).
	 */
	private int shareTarget;
	/**
	 * One flag is shared by all three icons, so true sends the next tap on any icon to its select
	 * branch. For example, tapping weibo and then weixin selects weibo (flag false), then greys
	 * weixin and sets shareTarget to 4.
	 */
	boolean nextTapSelects = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_publishnews);
		// When addrLoc is null, location keeps its initial empty string, which is then shown and
		// posted.
		if(CrazyPosterApplication.addrLoc!=null){
		// Keeps at most the first six characters of the address.
		location = CrazyPosterApplication.addrLoc.substring(0, Math.min(6, CrazyPosterApplication.addrLoc.length()));}
		handler = new MyHandler();
		// This may be null; submitSharedToServer then posts with id -1 and a fixed title instead
		// of this item's id and title.
		news = CrazyPosterApplication.currentNews;
		initView();	
		setBack();
		setTitle("发布影友圈");
	}

	private void initView() {
		imageView_publishnews_title = (ImageView) findViewById(R.id.imageView_publishnews_title);
		Intent intent = getIntent();
		if(null != intent){
			// The extra holds a file path rather than image data; the same path is later uploaded
			// and passed to the WeChat share.
			sharedImgSDPath = intent.getStringExtra("bitmap");
			bitmap = FileUtils.getBitmapFromFile(sharedImgSDPath);
			imageView_publishnews_title.setImageBitmap(bitmap);
		}else{
			imageView_publishnews_title.setImageResource(R.drawable.isloading);
		}
		publishnews_body_edittext = (EditText) findViewById(R.id.publishnews_body_edittext);
		imageView_publishnew_pengyou = (ImageView) findViewById(R.id.imageView_publishnew_pengyou);
		imageView_publishnews_weibo = (ImageView) findViewById(R.id.imageView_publishnews_weibo);
		imageView_publishnews_wx = (ImageView) findViewById(R.id.imageView_publishnews_wx);
		textView_location = (TextView) findViewById(R.id.textView_location);
		textView_location.setText(location);
		publish_title = (TextView) findViewById(R.id.publish_title);

		publish_title.setOnClickListener(clickListener);
		imageView_publishnew_pengyou.setOnClickListener(clickListener);
		imageView_publishnews_weibo.setOnClickListener(clickListener);
		imageView_publishnews_wx.setOnClickListener(clickListener);
	}

	String Editcontent;

	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.publish_title:
				// The text is read only at the publish tap and stored in the field, which the
				// upload callback in submitToCDN reads later.
				Editcontent = publishnews_body_edittext.getText().toString();
				shareTemp(shareTarget,Editcontent);
				break;
			case R.id.imageView_publishnew_pengyou:
				// With the flag still true, this branch greys the moments icon and sets 4, so the
				// first tap on the initially selected moments icon turns it off.
				if(nextTapSelects){
					imageView_publishnew_pengyou.setImageResource(R.drawable.pengyouhui);
					shareTarget = 4;
					nextTapSelects = false;
				}
				else
				{
					imageView_publishnew_pengyou.setImageResource(R.drawable.pyq);
					imageView_publishnews_weibo.setImageResource(R.drawable.sinahui);
					imageView_publishnews_wx.setImageResource(R.drawable.weixinhui);
					shareTarget = SHARE_PENGYOU;
					nextTapSelects  = true;
				}
				break;
			case R.id.imageView_publishnews_weibo:
				// A weibo tap greys the other two icons before it toggles its own icon.
				imageView_publishnew_pengyou.setImageResource(R.drawable.pengyouhui);
				imageView_publishnews_wx.setImageResource(R.drawable.weixinhui);
				if(nextTapSelects){
					imageView_publishnews_weibo.setImageResource(R.drawable.wb);
					shareTarget = SHARE_WEIBO;
					nextTapSelects = false;
				}
				else
				{
					imageView_publishnews_weibo.setImageResource(R.drawable.sinahui);
					nextTapSelects = true;
					shareTarget =4;
				}
				break;
			case R.id.imageView_publishnews_wx:
				imageView_publishnews_weibo.setImageResource(R.drawable.sinahui);
				imageView_publishnew_pengyou.setImageResource(R.drawable.pengyouhui);
				if(nextTapSelects){
					imageView_publishnews_wx.setImageResource(R.drawable.wx);
					shareTarget = SHARE_WEIXIN;
					nextTapSelects = false;
				}
				else
				{
					imageView_publishnews_wx.setImageResource(R.drawable.weixinhui);
					shareTarget = 4;
					nextTapSelects = true;
				}
				break;
			default:
				break;
			}
		}
	};

	String sharedImgSDPath;// SD卡指定目录
	Bitmap bitmap;
	MyHandler handler;
	String location = "";
	

	/**
	 * 分享
	 * 
	 * @param Editcontent
	 * @param msg
	 */
	
	private void shareTemp(int msg, String Editcontent) { 
		 // The code maps shareTarget values as follows: 1 -> share(3), 2 -> share(1), 3 -> share(2), 4
		 // -> upload and post only, with no third-party share. Any other value -> share(3).
		 if(msg==SHARE_PENGYOU){
            share(3,Editcontent);            
        }else if(msg==SHARE_WEIBO){
        	share(1,Editcontent);
        }else if(msg==SHARE_WEIXIN){
        	share(2,Editcontent);
        }else if(msg == 4)
        {
        	Toast.makeText(this, "发布至影友圈", Toast.LENGTH_SHORT).show();
        	submitToCDN();
        }
        else{
        	share(3,Editcontent);
        }
	}

	/**
	 * 分享至朋友圈，朋友以及微博
	 * 
	 * @param icon
	 * @param Editcontent
	 */
	private void share(int icon, String Editcontent) {
		// Returning here also skips submitToCDN, so nothing is uploaded or posted while the
		// network is disabled.
		if (CrazyPosterApplication.getNetStatus() == Enums.NetStatus.Disable) {
			ToastHelper.showToast("网络不可用", Toast.LENGTH_SHORT);
			return;
		}
		
		// Icons 2 and 3 both go through Weixin and differ only in the title and the last argument
		// (SHARETOHAOYOU vs SHARETOFRIENDS). Icon 1 goes through Weibo.
		if (2 == icon) {
			Weixin weixin = new Weixin(PublishNewsActivity.this);
			weixin.shareToFriends("神对白", Editcontent, bitmap, sharedImgSDPath,
					Enums.ShareType.Image, Weixin.SHARETOHAOYOU);
		} else if (3 == icon) {
			Weixin weixin = new Weixin(PublishNewsActivity.this);
			weixin.shareToFriends("神对白" + Editcontent, Editcontent, bitmap, sharedImgSDPath,
					Enums.ShareType.Image, Weixin.SHARETOFRIENDS);
		} else if (1 == icon) {
			Weibo weibo = new Weibo(PublishNewsActivity.this);
			weibo.shareToFriends("疯狂电影", Editcontent, bitmap, Editcontent);
		}
		// Posting follows the third-party share call, so the item is uploaded and posted whichever
		// of the three icons was used.
		submitToCDN();
	}

	private void submitToCDN() {
		// Dismissed by MyHandler when the post succeeds or the upload or post fails.
		progressDialog = ProgressDialog.show(this, "正在发布", "请稍后...");
		new Thread(
				new Runnable() {
					@Override
					public void run() {
						Message message = new Message();

						// Keys have the form upload/android/shared_<millis>_<4 random chars>.jpg;
						// the timestamp plus the random suffix keeps uploads from sharing a key.
						String key = "upload/android/shared_"
								+ System.currentTimeMillis() + "_"
								+ StringUtils.getRandomString(4) + ".jpg";
						String url = Configuration.resolve("https://api.sample-host.example/mp/cgiapp!getUpToken0.action");
						// This is a blocking GET, so it must stay on this worker thread; the
						// response string is used unchanged as the upload token.
						String token = HttpUtil.queryStringForGet(url);
						final UploadManager uploadManager = new UploadManager();
						// Uploads the file at sharedImgSDPath under key; the completion handler
						// decides whether the server post follows.
						uploadManager.put(sharedImgSDPath, key, token,
								new UpCompletionHandler() {
									public void complete(String key,
											ResponseInfo info, JSONObject response) {
										// Only a successful upload leads to the server post. A
										// failure reaches the handler as HANDLER_EXCEPTION.
										if (info.isOK()) {
											// Editcontent here is the activity field set on the
											// publish tap, because submitToCDN takes no text
											// parameter.
											submitSharedToServer(key,Editcontent);
										} else {
											message.what = HANDLER_EXCEPTION;
											message.obj = "图片上传失败";
											handler.sendMessage(message);
										}
									}
								}, null);

					}

				}).start();
	}

	private void submitSharedToServer(final String key,
			String Editcontent) {
		// Both branches post Configuration.DEFAULT_CDN + key as the image URL, along with location
		// and the text. They differ only in the news id and title sent.
		if (news == null) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					Message message = new Message();
					try {
						String result = RemoteCaller.shareGif(
								CrazyPosterApplication.getInstance()
										.getSessionId(),
								CrazyPosterApplication.currentUser.getUserId(),
								-1,
								"外部图片",
								Configuration.DEFAULT_CDN + key,location,Editcontent);
						String[] rets = DoRemoteResult.doResult(result);
						// Only a first result field of "0" counts as success. Other results leave
						// what at 0, which MyHandler shows as a failure.
						if (rets != null && rets[0].equalsIgnoreCase("0")) {
							message.what = HANDLER_GETID_SUCCESS;
						}
					} catch (Exception e) {
						e.printStackTrace();
						message.what = HANDLER_EXCEPTION;
						message.obj = e.getMessage();
					}
					// Sent after success, failure or an exception, so MyHandler gets to dismiss
					// the progress dialog in each case.
					handler.sendMessage(message);
				}
			}).start();
		} else {
			new Thread(
					new Runnable() {
						@Override
						public void run() {
							Message message = new Message();
							try {
								String result = RemoteCaller.shareGif(
										CrazyPosterApplication.getInstance()
												.getSessionId(),
										CrazyPosterApplication.currentUser
												.getUserId(), news.getNewsId(),
										news.getTitle(), Configuration.DEFAULT_CDN
												+ key,location,Editcontent);
								String[] rets = DoRemoteResult.doResult(result);
								if (rets != null && rets[0].equalsIgnoreCase("0")) {
									message.what = HANDLER_GETID_SUCCESS;
								}
							} catch (Exception e) {
								e.printStackTrace();
								message.what = HANDLER_EXCEPTION;
								message.obj = e.getMessage();
							}
							handler.sendMessage(message);
						}
					}).start();
		}

	}

	/**
	 * Runs on the main thread. Success opens ShaDowActivity; a failure closes the progress dialog
	 * and shows its message, or "发布失败" when it has none.
	 */
	class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == HANDLER_GETID_SUCCESS) {
				// progressDialog was set by submitToCDN before the upload thread that leads to
				// this message started.
				progressDialog.dismiss();
				Intent intent = new Intent(PublishNewsActivity.this,
						ShaDowActivity.class);
				startActivity(intent);
			} else {
				progressDialog.dismiss();
				Toast.makeText(PublishNewsActivity.this, msg.obj != null ? msg.obj.toString() : "发布失败",
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Decodes the picture again from its path and shows it, replacing the bitmap field that
		// share passes to Weixin and Weibo.
		bitmap = FileUtils.getBitmapFromFile(sharedImgSDPath);
		imageView_publishnews_title.setImageBitmap(bitmap);
	}
	@Override
	protected void onStop() {
		super.onStop();
		// Same reload as in onDestroy: bitmap is decoded again from sharedImgSDPath whenever the
		// screen stops.
		bitmap = FileUtils.getBitmapFromFile(sharedImgSDPath);
		imageView_publishnews_title.setImageBitmap(bitmap);
	}
	@Override
	protected void onRestart() {
		super.onRestart();
		if (bitmap.isRecycled()) {
			bitmap.recycle();
		}
	}
}
