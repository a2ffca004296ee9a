/*
 * Shows one news announcement and lets the user share it. The News comes from the intent extras,
 * or from the application's current news when there are no extras. The title bar and read count
 * are filled in before the views that need news are set up. A worker thread downloads the middle
 * logo, fetches the HTML body and records a page view, then posts to MyHandler, which sizes the
 * logo, loads the body into the WebView and reveals the share bar. Share icons set shareTarget and
 * fetch the small logo bitmap on another thread, and the handler passes it to share().
 */
package com.rensanex.cpp.cp.ap.ui;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.rensanex.cpp.cp.ap.R;
import com.rensanex.cpp.cp.ap.ap.CrazyPosterApplication;
import com.rensanex.cpp.cp.ap.domain.Enums;
import com.rensanex.cpp.cp.ap.domain.News;
import com.rensanex.cpp.cp.ap.domain.XmcException;
import com.rensanex.cpp.cp.ap.http.Configuration;
import com.rensanex.cpp.cp.ap.http.RemoteCaller;
import com.rensanex.cpp.cp.ap.share.Weibo;
import com.rensanex.cpp.cp.ap.share.Weixin;
import com.rensanex.cpp.cp.ap.utils.DeviceInfoHelper;
import com.rensanex.cpp.cp.ap.utils.FileDownoladHelper;
import com.rensanex.cpp.cp.ap.utils.ImageDispose;
import com.rensanex.cpp.cp.ap.utils.MediaHelper;
import com.rensanex.cpp.cp.ap.utils.TimeFormatHelper;
import com.rensanex.cpp.cp.ap.utils.ToastHelper;
import com.rensanex.cpp.cp.ap.view.ScrollAnnouncementView;
import com.umeng.analytics.MobclickAgent;

public class AnnouncementDetailsActivity extends BaseActivity {
    
    /**
     * Created in onCreate on the main thread, so handleMessage runs on the UI thread. The worker
     * threads in getImage and getShareBitmap post their results here instead of touching views
     * themselves. Any exception is only printed.
     */
    class MyHandler extends Handler {// 处理后台线程发回的结果
        
        /**
         * A MSG_GETIMAGE message runs setImage and then setContent again; a GET_BITMAP message
         * shares with the shareTarget field as it stands when the message arrives, so a later tap
         * before delivery changes the target. A null bitmap means nothing is shared.
         */
        @Override
        public void handleMessage(Message msg) {
            try {
                if (msg.what == MSG_GETIMAGE) {
                    setImage();
                    setContent();
                } else if (msg.what == GET_BITMAP) {
                    if (msg.obj != null) {
                        Bitmap bitmap = (Bitmap) msg.obj;
                        share(shareTarget, bitmap);
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }
    
    /**
     * The two message codes must stay distinct, because handleMessage tells results apart only by
     * what.
     */
    private final int GET_BITMAP                = 5;
    private final int MSG_GETIMAGE        = 4;
    /**
     * Static, so every instance shares it, and each onCreate overwrites it with its own panel.
     */
    public static ScrollAnnouncementView  ScrollAnnouncementView;
    private ProgressBar                      announcementdetails_progressBar;
    private TextView                              announcementdetails_title_textview, announcementdetails_time_textview,
            textView_read;
    private LinearLayout                         announcementdetails_share_linearlayout;
    private ImageView                             announcementdetails_imageview;
    private ImageView                             imageView_announcement_share, announcement_fenxiang,
            announcementdetails_shareweibo_imageview,
            announcementdetails_shareweixin_imageview, announcementdetails_shareweixinfriends_imageview;
    private WebView                               announcementdetails_webview;
    private News                                  news;
    MyHandler                          handler;
    /**
     * content is written by the getImage worker thread and read in setImage after the message
     * arrives; downPath is recomputed on every click.
     */
    private String                                  content, pvResult, downPath;
    /**
     * 1 selects Weibo, 2 and 3 select the two Weixin calls in share().
     */
    private int                                         shareTarget;
    private String                                  url;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_announcementdetails);
        setBack();
        // Created before initialize starts the worker thread, which posts to it.
        handler = new MyHandler();
        // Must run before setupViews, which reads the title and read count from news.
        initNews();
        setupViews();
        initialize();
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        // The page name includes the title, so onPageEnd matches the onPageStart key from
        // onResume.
        MobclickAgent.onPageEnd("Announcementdetails" + news.getTitle());
        MobclickAgent.onPause(this);
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("Announcementdetails" + news.getTitle());
        MobclickAgent.onResume(this);
    }
    
    private void setupViews() {
        announcementdetails_imageview = (ImageView) findViewById(R.id.announcementdetails_imageview);
        textView_top = (TextView) findViewById(R.id.textView_top);
        textView_top.setVisibility(View.VISIBLE);
        textView_top.setText(news.getTitle());
        textView_top.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                setResult(RESULT_OK);
                back();
            }
        });
        textView_read = (TextView) findViewById(R.id.textView_read);
        // Adds one to the stored count to include this view, e.g. 41 shows as 阅读(42).
        textView_read.setText("阅读(" + (news.getGameCount() + 1) + ")");
        announcementdetails_time_textview = (TextView) findViewById(R.id.announcementdetails_time_textview);
        announcementdetails_title_textview = (TextView) findViewById(R.id.announcementdetails_title_textview);
        announcementdetails_webview = (WebView) findViewById(R.id.announcementdetails_webview);
        announcementdetails_progressBar = (ProgressBar) findViewById(R.id.announcementdetails_progressBar);
        announcementdetails_share_linearlayout = (LinearLayout) findViewById(R.id.announcementdetails_share_linearlayout);
        imageView_announcement_share = (ImageView) findViewById(R.id.imageView_announcement_share);
        ScrollAnnouncementView = (ScrollAnnouncementView) findViewById(R.id.ScrollAnnouncementView);
        announcement_fenxiang = (ImageView) ScrollAnnouncementView.findViewById(R.id.announcement_fenxiang);
        announcementdetails_shareweibo_imageview = (ImageView) ScrollAnnouncementView
                .findViewById(R.id.announcementdetails_shareweibo_imageview);
        announcementdetails_shareweixin_imageview = (ImageView) ScrollAnnouncementView
                .findViewById(R.id.announcementdetails_shareweixin_imageview);
        announcementdetails_shareweixinfriends_imageview = (ImageView) ScrollAnnouncementView
                .findViewById(R.id.announcementdetails_shareweixinfriends_imageview);
        imageView_announcement_share.setOnClickListener(this);
        announcement_fenxiang.setOnClickListener(this);
        announcementdetails_shareweibo_imageview.setOnClickListener(this);
        announcementdetails_shareweixin_imageview.setOnClickListener(this);
        announcementdetails_shareweixinfriends_imageview.setOnClickListener(this);
    }
    
    private void initNews() {
        Bundle bundle = this.getIntent().getExtras();
        // If extras exist but hold no News entry, news keeps its prior value and currentNews is
        // not used.
        if (bundle != null) {
            News tmp = (News) bundle.getSerializable("News");
            if (tmp != null) news = tmp;
        } else {
            news = CrazyPosterApplication.currentNews;
        }
        // Fire-and-forget play count; a failure is only printed and nothing waits for it.
        new Thread(new Runnable() {
            
            @Override
            public void run() {
                try {
                    RemoteCaller.AddPlays(news.getNewsId());
                } catch (XmcException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }
    
    protected void initialize() {
        getImage();
        // Called immediately so the title and date appear before the network work finishes; the
        // handler calls it again afterwards.
        setContent();
    }
    
    private void getImage() {
        announcementdetails_progressBar.setVisibility(View.VISIBLE);
        new Thread(new Runnable() {
            
            public void run() {
                // With news null, no message is sent, so the progress bar stays visible.
                if (news != null) {
                    try {
                        // Saves the logo locally so setImage can read it through getFilePath.
                        if (!news.getMiddleLogo().equals("")) FileDownoladHelper.DownloadBaseData(news.getMiddleLogo());
                        // If GetContent throws, AddPv is skipped and content stays null, but the
                        // message is still sent so the UI finishes loading.
                        content = RemoteCaller.GetContent(news.getNewsId()).getContent();
                        pvResult = RemoteCaller.AddPv(news.getNewsId());
                        
                    } catch (XmcException e) {
                        e.printStackTrace();
                    }
                    Message msg = new Message();
                    msg.what = MSG_GETIMAGE;
                    handler.sendMessage(msg);
                }
            }
        }).start();
    }
    
    private void setContent() {
        String releasetime = "";
        String date[] = TimeFormatHelper.DateFromString(news.getReleaseTime());
        // date[0] is used as the month and date[1] as the day, e.g. "03" and "15" give 03月15日;
        // fewer than three parts leave the date blank.
        if (date != null && date.length >= 3) {
            releasetime = date[0] + "月" + date[1] + "日";
        }
        announcementdetails_title_textview.setText(news.getTitle());
        announcementdetails_time_textview.setText(releasetime);
    }
    
    private void setImage() {
        // No middle logo means the image view is hidden rather than left empty.
        if (news.getMiddleLogo().equals("")) {
            announcementdetails_imageview.setVisibility(View.GONE);
        } else {
            announcementdetails_imageview.setVisibility(View.VISIBLE);
            ViewGroup.LayoutParams lp = MediaHelper.getLayoutParams(announcementdetails_imageview);
            
            String filePath = FileDownoladHelper.getFilePath(news.getMiddleLogo());
            int[] size = MediaHelper.getImageSize(filePath);
            DeviceInfoHelper deviceInfoHelper = new DeviceInfoHelper();
            lp.width = deviceInfoHelper.getWindowWidth();
            // Keeps the aspect ratio at full window width, e.g. a 600x300 image on a 1080-wide
            // window gets height 0.5 * 1080 = 540.
            lp.height = (int) ((size[1] / (float) size[0]) * lp.width);
            announcementdetails_imageview.setLayoutParams(lp);
            
            Drawable bd = Drawable.createFromPath(filePath);
            announcementdetails_imageview.setImageDrawable(bd);
            
        }
        // A null content, after a failed fetch, leaves the WebView blank.
        if (content != null) {
            WebSettings ws = announcementdetails_webview.getSettings();
            
            ws.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
            ws.setBlockNetworkImage(false);
            ws.setDefaultFixedFontSize(16);
            String html_format = "<HTML>%1$s</HTML>";
            try {
                // The fetched body is wrapped in HTML tags through the %1$s placeholder.
                html_format = String.format(html_format, new Object[] { content });
                announcementdetails_webview.loadData(html_format, "text/html; charset=UTF-8", null);
                ws.setDefaultTextEncodingName("UTF-8");
                ws.setBlockNetworkImage(false);
                // 设置WebView属性，能够执行Javascript脚本
                ws.setJavaScriptEnabled(true);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        // Runs whether or not the download succeeded, so the spinner always ends and the share bar
        // appears.
        announcementdetails_progressBar.setVisibility(View.GONE);
        announcementdetails_share_linearlayout.setVisibility(View.VISIBLE);
    }
    
    @Override
    public void onClick(View v) {
        // An absolute http URL is used as is; any other value is treated as a path under
        // DEFAULT_CDN. This runs on every click, including show and dismiss.
        if (news.getSmallLogo().startsWith("http://"))
            downPath = news.getSmallLogo();
        else
            downPath = Configuration.DEFAULT_CDN + news.getSmallLogo();
        switch (v.getId()) {
            case R.id.imageView_announcement_share:
                // The share icon opens the panel and the announcement_fenxiang icon closes it.
                ScrollAnnouncementView.show();
                break;
            case R.id.announcement_fenxiang:
                ScrollAnnouncementView.dismiss();
                break;
            case R.id.announcementdetails_shareweibo_imageview:
                shareTarget = 1;
                getShareBitmap(downPath);
                break;
            case R.id.announcementdetails_shareweixin_imageview:
                shareTarget = 2;
                getShareBitmap(downPath);
                break;
            case R.id.announcementdetails_shareweixinfriends_imageview:
                shareTarget = 3;
                getShareBitmap(downPath);
                break;
        }
        // Passes every click on to BaseActivity as well, after the cases above.
        super.onClick(v);
    }
    
    /**
     * The Message is created with the Runnable and filled on the worker thread; a null bitmap from
     * getBitmap is sent anyway and ignored by the handler.
     */
    private void getShareBitmap(final String path) {
        new Thread(new Runnable() {
            Message msg = new Message();
            
            @Override
            public void run() {
                Bitmap bitmap = ImageDispose.getBitmap(path);
                msg.obj = bitmap;
                msg.what = GET_BITMAP;
                handler.sendMessage(msg);
            }
        }).start();
    }
    
    /**
     * Does nothing but show a toast when the network is marked Disable. The shared link is the
     * base URL plus the showRedirect action with this newsId.
     */
    private void share(int shareTarget, Bitmap bitmap) {
        if (CrazyPosterApplication.getNetStatus() == Enums.NetStatus.Disable)
            ToastHelper.showToast("网络不可用", Toast.LENGTH_SHORT);
        else {
            String title = news.getTitle();
            url = Configuration.getBaseUrl() + "cgicontent!showRedirect.action?newsId=" + news.getNewsId();
            // Both Weixin calls share as a web page; target 2 sends the summary as the
            // description, target 3 sends the title twice, and the two also differ in their final
            // integer argument.
            if (this.shareTarget == 2) {
                new Weixin(this).shareToFriends(news.getTitle(), news.getSummary(), bitmap, url,
                        Enums.ShareType.Webpage, 0x000000DE);
            } else if (this.shareTarget == 3) {
                new Weixin(this).shareToFriends(news.getTitle(), title, bitmap, url, Enums.ShareType.Webpage,
                        0x000000DF);
            } else if (this.shareTarget == 1) {
                // Weibo gets a fixed title string, the summary, the bitmap and the link.
                new Weibo(this).shareToFriends("疯狂电影", news.getSummary(), bitmap, url);
            }
        }
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
        case KeyEvent.KEYCODE_BACK:
            // The result is set here; super.onKeyDown (BaseActivity) then calls back().
            setResult(RESULT_OK);
            break;
        }
        // Returning the superclass result keeps default key handling for all keys, including back.
        return super.onKeyDown(keyCode, event);
    }
}
