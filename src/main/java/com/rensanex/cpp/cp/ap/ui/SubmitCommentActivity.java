/*
 * Shows the comments of one news item, identified by the newsId extra, and lets the current user
 * post new comments or delete their own. Each network call runs on its own worker thread. Each
 * worker reports to MyHandler with a Message whose what code is GET_SUBMMENT, SUBMMENT,
 * DEL_COMMENT, -1 or the default 0, and the handler updates the views on the main thread. After a
 * successful post, a failed post or a successful delete, the handler calls getContent again, so
 * the list shown is rebuilt from a fresh fetch. The comments field is written both by the fetch
 * worker and by the handler.
 */
package com.rensanex.cpp.cp.ap.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.rensanex.cpp.cp.ap.R;
import com.rensanex.cpp.cp.ap.adapter.SubmmentAdapter;
import com.rensanex.cpp.cp.ap.ap.CrazyPosterApplication;
import com.rensanex.cpp.cp.ap.domain.Comment;
import com.rensanex.cpp.cp.ap.domain.Enums;
import com.rensanex.cpp.cp.ap.domain.Pager;
import com.rensanex.cpp.cp.ap.domain.User;
import com.rensanex.cpp.cp.ap.domain.XmcException;
import com.rensanex.cpp.cp.ap.http.DoRemoteResult;
import com.rensanex.cpp.cp.ap.http.RemoteCaller;
import com.rensanex.cpp.cp.ap.utils.PreferencesKeeper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 评论界面
 */
public class SubmitCommentActivity extends BaseActivity {

	/**
	 * 获取评论
	 */
	private static int GET_SUBMMENT = 1;
	/**
	 * 添加评论
	 */
	private static int SUBMMENT = 2;
	/**
	 * 删除评论
	 */
	private static int DEL_COMMENT = 3;

	/**
	 * 获得评论列表
	 */
	List<Comment> comments;
	/**
	 * 新闻ID
	 */
	int newsId;
	/**
	 * 新闻position
	 */
	int position;
	/**
	 * 用户对象
	 */
	private User user;
	/**
	 * listView的适配器
	 */
	SubmmentAdapter adapter;
	/**
	 * 异步加载进度条
	 */
	private ProgressBar subcomment_progressBar;
	/**
	 * handler对象
	 */
	MyHandler handler;
	/**
	 * 进度条
	 */
	ProgressDialog progressDialog;
	/**
	 * EditText对象
	 */
	private EditText editText;
	/**
	 * button对象
	 */
	private Button submment_button;
	/**
	 * 列表中没有评论时提示的文字
	 */
	private TextView textView_subment_content;
	/**
	 * 输入法控制对象
	 */
	InputMethodManager manager;
	/**
	 * 评论对象
	 */
	Comment comment;
	/**
	 * listView对象
	 */
	private ListView submment_listView;

	/**
	 * Reads newsId and position from the launching intent. getExtras() must not be null, so the
	 * intent has to carry extras. It then finds the views and starts the first fetch.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 全屏显示
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_subcomment);

		// Created here on the main thread, so each worker's sendMessage is handled on this thread,
		// where the views may be touched.
		handler = new MyHandler();
		comments = new ArrayList<Comment>();
		// The shared current user. Its id goes with each new comment and decides which rows can be
		// deleted.
		user = CrazyPosterApplication.currentUser;

		intent = getIntent();
		// 得到新闻ID和新闻列表的position
		newsId = intent.getExtras().getInt("newsId");
		position = intent.getExtras().getInt("position");

		// 得到输入法控制对象
		manager = (InputMethodManager) this
				.getSystemService(this.INPUT_METHOD_SERVICE);

		setTitle("发布评论");

		initView();
		setBack();
		// Must follow initView, because the fetch result is shown through the views found there.
		getContent();
	}

	/**
	 * 初始化控件
	 */
	private void initView() {

		textView_subment_content = (TextView) findViewById(R.id.textView_subment_content);

		subcomment_progressBar = (ProgressBar) findViewById(R.id.subcomment_progressBar);

		editText = (EditText) findViewById(R.id.submment_body_edittext);

		submment_listView = (ListView) findViewById(R.id.submment_listView);

		submment_button = (Button) findViewById(R.id.submment_button);
		// The button and the text field share one listener, and onClick tells them apart by view
		// id.
		submment_button.setOnClickListener(listener);

		editText.setOnClickListener(listener);

	}

	/**
	 * 获得评论列表的方法
	 */
	private void getContent() {

		// A Message left untouched keeps what = 0. A null list, an empty list and an XmcException
		// all reach the handler as 0, which hides the list and progress bar and shows the
		// no-comment text.
		new Thread(new Runnable() {
			Message msg = new Message();

			@Override
			public void run() {
				// A single request for Pager(60, 1). No further pages are fetched.
				Pager page = new Pager(60, 1);
				try {
					// Writes the shared comments field from this worker thread. The handler writes
					// it again from msg.obj on the main thread.
					comments = RemoteCaller.getComment(newsId, page);
					if (comments != null && comments.size() > 0) {
						msg.obj = comments;
						msg.what = GET_SUBMMENT;
					}
				} catch (XmcException e) {
					e.printStackTrace();
				}
				handler.sendMessage(msg);
			}
		}).start();

	}

	/**
	 * 删除评论
	 * 
	 * @param id
	 * @param userId
	 */
	private void deleteComment(final int id, final int userId) {
		// DoRemoteResult.doResult splits the reply, and a first element of "0" counts as success.
		// For example, a reply whose first field is "1" gives the 删除失败 toast and sends no message.
		// A null reply or an XmcException ends the thread with neither a toast nor a message.
		new Thread(new Runnable() {
			Message msg = new Message();

			@Override
			public void run() {
				try {
					String result = RemoteCaller.delComment(userId, id);
					if (result != null) {
						String[] results = DoRemoteResult.doResult(result);
						if ("0".equalsIgnoreCase(results[0])) {
							msg.what = DEL_COMMENT;
						} else {
							// Toast只能在主线程显示
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									Toast.makeText(SubmitCommentActivity.this, "删除失败",
											Toast.LENGTH_SHORT).show();
								}
							});
						}
					}
				} catch (XmcException e) {
					e.printStackTrace();
				}
				// Only a deletion the server confirmed goes to the handler; code 0 there would hide
				// the list and show the empty hint.
				if (msg.what == DEL_COMMENT) {
					handler.sendMessage(msg);
				}
			}
		}).start();

	}

	/**
	 * 点击屏幕时关闭输入键盘
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only the press hides the keyboard, not the move or the release. The focus checks skip
		// the call when no view holds focus or the focused view has no window token.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (getCurrentFocus() != null
					&& getCurrentFocus().getWindowToken() != null) {
				manager.hideSoftInputFromWindow(getCurrentFocus()
						.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
		return super.onTouchEvent(event);
	}

	/**
	 * 新闻评论按钮点击事件
	 */
		private View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Read on every click. A missing key yields null, which passes the status check below.
			String userStatus = PreferencesKeeper.getString(
					SubmitCommentActivity.this,
					Enums.PreferenceKeys.User_status.toString(), null);
			switch (v.getId()) {
			// 退出全屏
			case R.id.submment_body_edittext:
				// Tapping the text field leaves the full-screen mode set in onCreate. Nothing in
				// this class sets it again.
				getWindow().clearFlags(
						WindowManager.LayoutParams.FLAG_FULLSCREEN);
				break;
			// 提交评论
			case R.id.submment_button:
				// The text is trimmed, so a body of only spaces counts as empty and gets the
				// reminder toast.
				final String values = editText.getText().toString().trim();
				// 封号，暂时账号
				if ("cancelled".equals(userStatus)|| "temp".equals(userStatus)) {
					// A cancelled or temporary account is sent to LoginActivity, and this screen
					// closes instead of posting.
					Intent intent = new Intent(SubmitCommentActivity.this,
							LoginActivity.class);
					startActivity(intent);
					finish();
				} else {
					if (values.equals("")) {
						Toast.makeText(SubmitCommentActivity.this, "你还写评论呢",
								Toast.LENGTH_SHORT).show();
					} else {
						submment(values);
					}
				}
				break;
			}
		}

		/**
		 * 提交评论
		 * 
		 * @param values
		 */
		private void submment(final String values) {
			// The box is cleared before the request, so the text survives only in values. A failed
			// post does not put it back.
			editText.setText("");
			// 隐藏键盘
			if (getCurrentFocus() != null)
				((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
						.hideSoftInputFromWindow(SubmitCommentActivity.this
								.getCurrentFocus().getWindowToken(),
								InputMethodManager.HIDE_NOT_ALWAYS);

			// Indeterminate and not cancelable. The handler dismisses it on SUBMMENT or on -1
			// (failure).
			progressDialog = ProgressDialog.show(SubmitCommentActivity.this,
					"正在提交评论", "请稍候....", true, false);

			new Thread(new Runnable() {
				@Override
				public void run() {
					Message msg = new Message();

					// Only the day goes with the comment, in year-month-day form, with no time of
					// day.
					SimpleDateFormat dFormat = new SimpleDateFormat("yyyy-MM-dd");

					String date = dFormat.format(new Date());

					try {
						// Any non-null reply counts as success; its content is not inspected.
						String result = RemoteCaller.AddComments(newsId,
								user.getUserId(), values, date);
						if (result != null) {
							msg.what = SUBMMENT;
							msg.obj = result;
						} else {
							// -1 closes the progress dialog and shows the failure.
							msg.what = -1;
							msg.obj = "提交失败";
						}
					} catch (XmcException e) {
						e.printStackTrace();
						msg.what = -1;
						msg.obj = "提交失败";
					}
					handler.sendMessage(msg);
				}

			}).start();

		}

	};

	class MyHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Each GET_SUBMMENT that carries a list builds a new adapter and item listener, so
			// every reload starts over from the fetched list.
			if (msg.what == GET_SUBMMENT) {
				if (msg.obj != null) {
					subcomment_progressBar.setVisibility(View.GONE);
					submment_listView.setVisibility(View.VISIBLE);

					comments = (List<Comment>) msg.obj;

					// 进行适配器的创建
					adapter = new SubmmentAdapter(SubmitCommentActivity.this,
							comments, submment_listView);
					submment_listView.setAdapter(adapter);
					submment_listView.setCacheColorHint(Color.TRANSPARENT);

					// 点击删除对话框
					submment_listView
							.setOnItemClickListener(new AdapterView.OnItemClickListener() {

								@Override
								public void onItemClick(AdapterView<?> parent,
										View view, int itemPosition, long id) {
									// Only rows whose userId equals the current user's id open the
									// confirm dialog. Taps on other users' comments do nothing.
									if (user.getUserId() == comments.get(itemPosition)
											.getUserId()) {
										final int commentid = comments.get(itemPosition)
												.getId();
										new AlertDialog.Builder(
												SubmitCommentActivity.this)
												.setTitle("提示")
												.setMessage("确定要删除评论吗?")
												.setPositiveButton(
														"确定",
														new DialogInterface.OnClickListener() {

															@Override
															public void onClick(
																	DialogInterface dialog,
																	int which) {
																// The comment id was read when the row was tapped,
																// so the delete targets that comment even if the
																// list reloads meanwhile.
																deleteComment(
																		commentid,
																		user.getUserId());

															}
														})
												.setNegativeButton(
														"返回",
														new DialogInterface.OnClickListener() {

															// Does nothing. The dialog closes on the button
															// press.
															@Override
															public void onClick(
																	DialogInterface dialog,
																	int which) {

															}
														}).show();

									}

								}
							});

				}
			} else {
				// Every code other than GET_SUBMMENT passes through here first, including
				// SUBMMENT, DEL_COMMENT and -1. The branches below therefore start from a hidden
				// list and a visible hint.
				submment_listView.setVisibility(View.GONE);
				subcomment_progressBar.setVisibility(View.GONE);
				textView_subment_content.setVisibility(View.VISIBLE);
			}

			// 提交评论
			if (msg.what == SUBMMENT) {
				textView_subment_content.setVisibility(View.GONE);
				// The dialog was shown in submment. Dismissing it here and under -1 covers both
				// outcomes of the post.
				progressDialog.dismiss();
				getContent();
				Toast.makeText(SubmitCommentActivity.this, "评论成功",
						Toast.LENGTH_SHORT).show();
			}
			// 删除评论
			else if (msg.what == DEL_COMMENT) {
				// getContent only starts the reload, so the size check below reads comments as
				// they stand now. The later GET_SUBMMENT shows the list again.
				getContent();
				if (comments != null && comments.size() > 0) {
					textView_subment_content.setVisibility(View.GONE);
				} else {
					textView_subment_content.setVisibility(View.VISIBLE);
				}
				adapter.notifyDataSetChanged();
				Toast.makeText(SubmitCommentActivity.this, "删除成功",
						Toast.LENGTH_SHORT).show();
			}
			// 提交失败: the list hidden above is loaded again
			else if (msg.what == -1) {
				textView_subment_content.setVisibility(View.GONE);
				progressDialog.dismiss();
				getContent();
				Toast.makeText(SubmitCommentActivity.this, (String) msg.obj,
						Toast.LENGTH_SHORT).show();
			}

		}

	}
}
