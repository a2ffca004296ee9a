/*
 * Shows the result of a finished game round. The score is read from the launching intent's
 * "score_data" JSON, and the screen shows the user's nickname, a round avatar and the news item's
 * background image. A worker thread then compares the score with the server's stored best for this
 * user and news item, submits it when it is higher, and reads back the rank. The thread posts one
 * Message to the handler, which updates the rank, score label and buttons on the UI thread, or
 * shows an error toast. A record-breaking result swaps the "again" button for a share button that
 * opens a popup with two Weixin targets and Weibo. User, news and user info come from static
 * fields of CrazyPosterApplication, so they must be set before this screen starts.
 */
package com.rensanex.cpp.cp.ap.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rensanex.cpp.cp.ap.R;
import com.rensanex.cpp.cp.ap.ap.CrazyPosterApplication;
import com.rensanex.cpp.cp.ap.domain.Enums;
import com.rensanex.cpp.cp.ap.domain.News;
import com.rensanex.cpp.cp.ap.domain.Tops;
import com.rensanex.cpp.cp.ap.domain.User;
import com.rensanex.cpp.cp.ap.domain.UserInfo;
import com.rensanex.cpp.cp.ap.gifview.GifView;
import com.rensanex.cpp.cp.ap.http.Configuration;
import com.rensanex.cpp.cp.ap.http.DoRemoteResult;
import com.rensanex.cpp.cp.ap.http.RemoteCaller;
import com.rensanex.cpp.cp.ap.share.Weibo;
import com.rensanex.cpp.cp.ap.share.Weixin;
import com.rensanex.cpp.cp.ap.utils.DeviceInfoHelper;
import com.rensanex.cpp.cp.ap.utils.Encrypt;
import com.rensanex.cpp.cp.ap.utils.Format;
import com.rensanex.cpp.cp.ap.utils.ImageDispose;
import com.rensanex.cpp.cp.ap.utils.ImageDownloader;
import com.rensanex.cpp.cp.ap.utils.Music;
import com.rensanex.cpp.cp.ap.utils.StandardizationDataHelper;
import com.rensanex.cpp.cp.ap.utils.ToRoundBitmap;
import com.rensanex.cpp.cp.ap.utils.ToastHelper;
import com.umeng.analytics.MobclickAgent;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

/**
 * 功能：显示游戏成绩
 */
public class GameScoreActivity extends BaseActivity implements View.OnClickListener {

    TextView gameScoreTextView;
    ImageView userIconImage;
    TextView usernameTextView;
    ImageView bgView;
    TextView rankTextView;
    User user;
    News news;
    UserInfo userInfo;
    Button backButton;
    Button againButton;
    Button showButton;
    LinearLayout wdzgnyLayout;
    /**
     * Last avatar bitmap produced by the asynchronous download callback: rounded, then scaled to
     * 150x150.
     */
    Bitmap setBitmap;

    PopupWindow popupWindow;
    ImageView imageView_titletop;
    ImageView imageView_weibo_share;
    ImageView imageView_weixin_share;
    ImageView imageView_pengyou_share;
    GifView gf1, gf2;
    /**
     * Share-target codes passed to share(); they are never sent to the handler.
     */
    private final int MSG_WEIBO = 1, MSG_WEIXIN = 2, MSG_WEIXINFRIENDS = 3;
    /**
     * Best score held by the server for this user and news item; stays 0 when the server returns
     * no record.
     */
    int highestScore = 0;

    /**
     * 上个页面传递过来的数据
     */
    int gameScore = 0;

    GameScoreActivity gameScoreActivity;

    /**
     * Handler codes: RECORDBREAKING means the score was stored as a new best; SCORE means nothing
     * was submitted.
     */
    public static final int MSG_WHAT_RECORDBREAKING = 201;
    public static final int MSG_WHAT_SCORE = 202;
    /**
     * Rank read back from the server by the worker thread; 0 means no rank is known, and the
     * handler then leaves the rank text untouched.
     */
    int rankToday = 0;

    /**
     * Error code; the message obj carries the text to toast, or null.
     */
    public static final int HANDLER_SCORE_ERROR = -203;


    private String url;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_gamescore_1);
        this.user = CrazyPosterApplication.currentUser;
        setBack();
        gameScoreActivity = this;
        Music.play(this, R.raw.game, false);
        // Without a "score_data" extra, initView and submitScore never run, so no listeners are
        // set and the screen keeps its bare layout.
        String gameScoreData = getIntent().getStringExtra("score_data");
        if (gameScoreData != null) {
            gameScore = this.getGameScore(gameScoreData);
            this.news = CrazyPosterApplication.currentNews;
            this.user = CrazyPosterApplication.currentUser;
            this.userInfo = CrazyPosterApplication.currentUserInfo;

            // initView must run first, because the handler reached through submitScore writes into
            // the views it looks up.
            this.initView();
            this.submitScore();
        }
    }

    private void initView() {
        this.setTitle(this.news.getTitle());
        wdzgnyLayout = (LinearLayout) findViewById(R.id.gamescore_wdzgny_layout);
        DeviceInfoHelper device = new DeviceInfoHelper();
        // The panel is 60 px narrower than the window, with a fixed aspect ratio; for example, a
        // 720 px window gives 660 x 338 (0.5125 * 660 = 338.25, truncated).
        int width = device.getWindowWidth() - 60;
        int height = (int) (0.5125F * width);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
        params.addRule(RelativeLayout.BELOW, R.id.gamescore_title_include);
        params.setMargins(0, 20, 0, 0);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        wdzgnyLayout.setLayoutParams(params);
        bgView = (ImageView) findViewById(R.id.imageView_wdzgny_image);
        userIconImage = (ImageView) findViewById(R.id.imageView_user_icon);
        gameScoreTextView = (TextView) findViewById(R.id.imageView_gamescore_df);
        gameScoreTextView.getPaint().setFakeBoldText(true);

        usernameTextView = (TextView) findViewById(R.id.textView_user_name);
        rankTextView = (TextView) findViewById(R.id.textView_gamescore_ranks);
        backButton = (Button) findViewById(R.id.gamescore_back);
        againButton = (Button) findViewById(R.id.gamescore_again);
        showButton = (Button) findViewById(R.id.gamescore_show);
        backButton.setOnClickListener(this);
        againButton.setOnClickListener(this);
        showButton.setOnClickListener(this);
        usernameTextView.setText(this.user.getNickName());

        //加载用户头像
        if (!StringUtils.isEmpty(this.user.getLogo())) {
            String logoUrl;
            if (this.user.getLogo().startsWith("http://")) {
                logoUrl = this.user.getLogo();
            } else {
                logoUrl = Configuration.DEFAULT_CDN + this.user.getLogo();
            }
            // The tag ties the view to this URL, so the callback below only paints when
            // findViewWithTag still matches the URL it loaded.
            this.userIconImage.setTag(logoUrl);
            Bitmap cache_bitmap = CrazyPosterApplication.imageDownloader.imageDownload(logoUrl, ".UserDatas/", new ImageDownloader.ImageCallback() {
                @Override
                public void imageLoaded(Bitmap imageBitmap, String imageUrl) {
                    ImageView imageViewByTag = (ImageView) userIconImage.findViewWithTag(imageUrl);
                    if (imageBitmap != null && imageViewByTag != null) {
                        Bitmap circle_bitmap = ToRoundBitmap.toRoundBitmap(imageBitmap);
                        // The callback rounds first and then scales to 150x150, while the cached
                        // path below zooms first and then rounds.
                        setBitmap = Bitmap.createScaledBitmap(circle_bitmap, 150, 150, true);
                        imageViewByTag.setImageBitmap(setBitmap);
                    }
                }
            });
            // A non-null return is a bitmap available right away, so it is shown now instead of
            // waiting for the callback.
            if (cache_bitmap != null) {
                cache_bitmap = ImageDispose.zoomBitmap(cache_bitmap, 150, 150);
                Bitmap circle_bitmap = ToRoundBitmap.toRoundBitmap(cache_bitmap);
                userIconImage.setImageBitmap(circle_bitmap);
            }
        }
        // The background image comes from the default server, not the CDN, and its path is always
        // used as a suffix.
        String url = Configuration.getDefaultServer() + this.news.getMiddleLogo();
        bgView.setTag(url);
        Bitmap cache_bitmap = CrazyPosterApplication.imageDownloader.imageDownload(url, ".BaseDatas/", new ImageDownloader.ImageCallback() {
            @Override
            public void imageLoaded(Bitmap imageBitmap, String imageUrl) {
                ImageView imageViewByTag = (ImageView) bgView.findViewWithTag(imageUrl);
                if (imageViewByTag != null)
                    imageViewByTag.setImageBitmap(imageBitmap);
            }
        });
        if (cache_bitmap != null) {
            bgView.setImageBitmap(cache_bitmap);
        }
    }

    /**
     * Falls back to 0 on malformed JSON, a missing "score" key or a value getInt cannot convert;
     * for example, {"score":35} gives 35 and {"points":35} gives 0.
     */
    private int getGameScore(String jsonStr) {
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            if (jsonObject.has("score")) {
                return jsonObject.getInt("score");
            }
        } catch (Exception e) {
        }
        return 0;
    }

    //提交记录
    private void submitScore() {

        // A user id of -1 skips the whole exchange, and no message is ever sent, so the score and
        // rank texts keep their layout values.
        if (user.getUserId() != -1) {
            new Thread() {
                public void run() {
                    // Starts as MSG_WHAT_SCORE; the branches below overwrite what and obj for a
                    // record or an error.
                    Message message = new Message();
                    message.what = MSG_WHAT_SCORE;
                    try {
                        Tops top = RemoteCaller.GetScore(user.getUserId(), news.getNewsId());
                        if (top != null) {
                            highestScore = top.getScore();
                        }

                        // The comparison is strict, so an equal score is not submitted; for
                        // example, a best of 80 with a score of 80 stays MSG_WHAT_SCORE. With no
                        // record, any score above 0 is submitted.
                        if (gameScore > highestScore) {
                            //本次游戏得分超过历史最高分 插入该场次记录
                            String gameUUID = UUID.randomUUID().toString();
                            // The token is the MD5 of user id, score, column id, news id and
                            // gameUUID concatenated as strings, and the same gameUUID is sent with
                            // it.
                            String token = Encrypt.toMD5(String.valueOf(user.getUserId()) + String.valueOf(gameScore) + String.valueOf(news.getColId()) + String.valueOf(news.getNewsId()) + gameUUID);

                            DateFormat format1 = new SimpleDateFormat(
                                    "yyyy-MM-dd HH:mm:ss");
                            String timeStr = format1.format(new Date());

                            String resultStr = RemoteCaller.AddScore(-1, user.getUserId(), user.getNickName(), gameScore, 0, timeStr,
                                    news.getColId(), news.getNewsId(),
                                    news.getTitle(), token, gameUUID);
                            // The first element "0" is handled as success; "1" is handled as
                            // failure, with the text to show in res[1].
                            String[] res = DoRemoteResult.doResult(resultStr);
                            if (res != null && res[0].equalsIgnoreCase("0")) {
                                message.what = MSG_WHAT_RECORDBREAKING;
                                //重新获取该场次排名信息
                                top = RemoteCaller.GetScore(user.getUserId(), news.getNewsId());
                            } else if (res != null && res[0].equalsIgnoreCase("1")) {
                                message.what = HANDLER_SCORE_ERROR;
                                message.obj = res[1];
                            } else {
                                message.what = HANDLER_SCORE_ERROR;
                                message.obj = "提交分数失败，请稍候重试";
                            }
                        }

                        // A null result here replaces any earlier code, including RECORDBREAKING,
                        // with an error.
                        if (top != null) {
                            highestScore = top.getScore();
                            rankToday = top.getRank();
                        } else {
                            message.what = HANDLER_SCORE_ERROR;
                            message.obj = "未获取到排名，请稍候重试";
                        }
                    } catch (Exception e) {
                        // getMessage may be null; the handler turns a null obj into an empty toast
                        // text.
                        message.what = HANDLER_SCORE_ERROR;
                        message.obj = e.getMessage();
                    }
                    // The handler was created on the thread that built the activity, so the UI
                    // updates run there rather than on this worker thread.
                    handler.sendMessage(message);

                }
            }.start();
        }
    }


    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Ranks ending in 2 (2, 12, 22, ...) get the "hold on" wording, matching the share
            // text that says ranks ending in 2 win a prize.
            if (rankToday > 0 && rankToday % 10 == 2) {
                rankTextView.setText("你目前排名第" + rankToday + "，要hold住哇~~~");
            } else if (rankToday > 0) {
                rankTextView.setText("你目前排名第" + rankToday + "，要加油哦~~~");
            }

            if (msg.what == MSG_WHAT_SCORE) {
                gameScoreTextView.setText("本局得分：" + gameScore);
            } else if (msg.what == MSG_WHAT_RECORDBREAKING) {
                gameScoreTextView.setText("破记录：" + gameScore);
                // Looks the views up again; they are the same ones initView already stored.
                showButton = (Button) findViewById(R.id.gamescore_show);
                showButton.setVisibility(View.VISIBLE);
                againButton = (Button) findViewById(R.id.gamescore_again);
                againButton.setVisibility(View.GONE);
            } else if (msg.what == HANDLER_SCORE_ERROR) {
                String str = msg.obj == null ? "" : msg.obj.toString();
                Toast.makeText(GameScoreActivity.this, str, Toast.LENGTH_SHORT).show();
            }
        }
    };

    @Override
    protected void onPause() {
        super.onPause();
        // Ends the analytics page "GameScore" that onResume starts, keeping the calls paired.
        MobclickAgent.onPageEnd("GameScore");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("GameScore");
        MobclickAgent.onResume(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.gamescore_back) {
            // Returns to the details screen, tagged with "main" = "game", and closes this one.
            Intent intent = new Intent(this, DetailsActivity.class);
            intent.putExtra("main", "game");
            startActivity(intent);
            finish();
        } else if (v.getId() == R.id.gamescore_again) {
            // Starts the web view screen with no extras and closes this one.
            Intent intent = new Intent(this, WebViewActivity.class);
            startActivity(intent);
            finish();
        } else if (v.getId() == R.id.gamescore_show) {
            // The popup is built once, on first use, and reused; later presses toggle it between
            // shown and dismissed.
            if (popupWindow == null) {
                //初始化分享的弹窗
                View view = getLayoutInflater().inflate(R.layout.popupwindow_game, null);
                imageView_titletop = (ImageView) view.findViewById(R.id.imageView_titletop);
                imageView_weibo_share = (ImageView) view.findViewById(R.id.imageView_weibo_share);
                imageView_weixin_share = (ImageView) view.findViewById(R.id.imageView_weixin_share);
                imageView_pengyou_share = (ImageView) view.findViewById(R.id.imageView_pengyou_share);

                imageView_titletop.setOnClickListener(shareClickListener);
                imageView_weibo_share.setOnClickListener(shareClickListener);
                imageView_weixin_share.setOnClickListener(shareClickListener);
                imageView_pengyou_share.setOnClickListener(shareClickListener);

                popupWindow = new PopupWindow(view, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
                // A background drawable together with focus lets the popup close on a back press
                // or an outside touch.
                popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                popupWindow.setFocusable(true);
            }
            if (popupWindow.isShowing()) {
                popupWindow.dismiss();
            } else {
                popupWindow.showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            }

        }
    }

    private void share(int msg) {
        // With the network disabled, only a toast is shown and nothing is shared.
        if(CrazyPosterApplication.getNetStatus() == Enums.NetStatus.Disable){
            ToastHelper.showToast("网络不可用",Toast.LENGTH_SHORT);
        }else {
            String text = "排名尾数为2获奖，我现在排名第" + rankToday + "，奖品离我一步之遥";
            // Stored in a field, but only this method reads it, right after assigning it.
            url = Configuration.getBaseUrl() + "cgicontent!showRedirect.action?newsId=" + news.getNewsId();// 信息内容对应的分享链接
            String downPath = StandardizationDataHelper.GetBaseDataFileStorePath();
            // The image comes from the locally stored copy of the news item's small logo;
            // decodeFile yields null when the file is absent, and that null is passed on to the
            // share call.
            Bitmap bitmap = BitmapFactory.decodeFile(downPath + "/" + Format.replaceBlank(Format.getFileName(news.getSmallLogo())));
            if (MSG_WEIXIN == msg) {
                new Weixin(this).shareToFriends("玩“" + news.getTitle() + "”赢免费电影票", text, bitmap, url, Enums.ShareType.Webpage, Weixin.SHARETOHAOYOU);
            } else if (MSG_WEIXINFRIENDS == msg) {
                new Weixin(this).shareToFriends("玩“" + news.getTitle() + "”赢免费电影票", text, bitmap, url, Enums.ShareType.Webpage, Weixin.SHARETOFRIENDS);
            }else if(MSG_WEIBO == msg){
                new Weibo(this).shareToFriends("疯狂电影", text, bitmap, url);
            }
        }
    }

    /**
     * Maps each popup icon to a share code. The title icon only closes the popup, and the popup
     * stays open after a share.
     */
    private View.OnClickListener shareClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.imageView_titletop:
                    popupWindow.dismiss();
                    break;
                case R.id.imageView_weixin_share:
                    share(MSG_WEIXIN);
                    break;
                case R.id.imageView_weibo_share:
                    share(MSG_WEIBO);
                    break;
                case R.id.imageView_pengyou_share:
                    share(MSG_WEIXINFRIENDS);
                    break;
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the music started in onCreate.
        Music.stop();
    }
}
