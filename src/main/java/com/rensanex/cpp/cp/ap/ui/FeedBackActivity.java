/*
 * Feedback form. setBack wires the back controls, setupViews wires the text box and confirm
 * button, and the top icon's listener is then replaced with one that simply finishes. The confirm
 * tap reaches feedback() through the overridden onClick. feedback() rejects empty text, then on a
 * worker thread sends a Feedback carrying the current user id and session id through
 * RemoteCaller.AddFeedback. The thread always posts MSG_RESULT with a success or failure text, and
 * MyHandler shows it, opens MyScreenActivity and finishes, whatever the outcome.
 */
package com.rensanex.cpp.cp.ap.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.rensanex.cpp.cp.ap.R;
import com.rensanex.cpp.cp.ap.ap.CrazyPosterApplication;
import com.rensanex.cpp.cp.ap.domain.Feedback;
import com.rensanex.cpp.cp.ap.http.RemoteCaller;
import com.rensanex.cpp.cp.ap.utils.ToastHelper;
import com.umeng.analytics.MobclickAgent;

public class FeedBackActivity extends BaseActivity {

    private EditText feedback_body_textview;
	private ImageView imageView_top;
    /**
     * Written on the main thread before the worker starts and only read by that worker.
     */
    private String feedback;

	private final int MSG_RESULT = 1;
	private MyHandler handler;
	private TextView feedback_footer_confirm_button;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
        // Created on the main thread in onCreate, before any worker thread can post to it.
        handler = new MyHandler();
		setBack();// 加载返回按钮
		
		setupViews();


		// A view holds one click listener, so this replaces the one setBack put on imageView_top;
		// the icon now finishes without the exit-dialog check, while relativlayout_back still
		// calls back().
		imageView_top = (ImageView) findViewById(R.id.imageView_top);
		imageView_top.setImageResource(R.drawable.left_arrow2);
		imageView_top.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("Feedback");
		MobclickAgent.onPause(this);
	}
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("Feedback");
		MobclickAgent.onResume(this);
	}

	private void setupViews() {
		setTitle("意见反馈");
        feedback_body_textview = (EditText) findViewById(R.id.feedback_body_textview);
		feedback_footer_confirm_button = (TextView) findViewById(R.id.feedback_footer_confirm_button);
		feedback_footer_confirm_button.setOnClickListener(this);
	}
	/**
	 * The confirm button sends the text through feedback(). super.onClick still runs afterwards,
	 * so the tab ids keep working.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.feedback_footer_confirm_button:
				feedback();
				break;

			default:
				break;
		}
		super.onClick(v);
	}

	private void feedback() {
		feedback = feedback_body_textview.getText().toString();

        // isEmpty rejects only a zero-length string, so text made only of spaces is sent.
        if (TextUtils.isEmpty(feedback)) {
			ToastHelper.showToast("请将反馈信息填写完整", Toast.LENGTH_SHORT);
        } else {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Message msg = new Message();
                    msg.what = MSG_RESULT;
                    String result;
                    try {
                        Feedback fb = new Feedback();
                        fb.setFeedback(feedback);
                        fb.setUserId(CrazyPosterApplication.getInstance().currentUser.getUserId());
                        result = RemoteCaller.AddFeedback(CrazyPosterApplication.getInstance().getSessionId(), fb);
                        // Any non-null reply counts as success; its content is not inspected.
                        if(result!=null){
                            msg.obj = "反馈成功";
                        }else{
							msg.obj = "反馈失败";
						}
                    } catch (Exception e) {
                        msg.obj = "反馈失败";
                        e.printStackTrace();
                    }
                    handler.sendMessage(msg);
                }
            }).start();
        }
	}

    class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // The toast text differs, but success and failure both navigate to MyScreenActivity
            // and close this form.
            if (msg.what == MSG_RESULT) {
                ToastHelper.showToast((String) msg.obj, Toast.LENGTH_SHORT);
                Intent intent=new Intent(FeedBackActivity.this, MyScreenActivity.class);
                startActivity(intent);
                finish();
            }
        }
    }
}
