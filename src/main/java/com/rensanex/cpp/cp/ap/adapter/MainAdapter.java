/*
 * Backs a ranking ListView of News items. Each row shows the title, cast, director and release
 * date with runtime and game count, plus a rank suffix when one is set. It also shows a thumbnail
 * loaded through ImageDownloader, with a placeholder until the image arrives, and a buy button.
 * Rows are recycled through a ViewHolder kept in the view's tag. An image that loads later is
 * matched back to its row by searching the ListView for a view tagged with the same URL. setNews
 * only swaps the backing list and does not notify the view itself.
 */
package com.rensanex.cpp.cp.ap.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.rensanex.cpp.cp.ap.R;
import com.rensanex.cpp.cp.ap.ap.CrazyPosterApplication;
import com.rensanex.cpp.cp.ap.domain.Enums;
import com.rensanex.cpp.cp.ap.domain.News;
import com.rensanex.cpp.cp.ap.domain.NewsScore;
import com.rensanex.cpp.cp.ap.http.Configuration;
import com.rensanex.cpp.cp.ap.ui.LoginActivity;
import com.rensanex.cpp.cp.ap.ui.SDUtils;
import com.rensanex.cpp.cp.ap.ui.WebViewActivity;
import com.rensanex.cpp.cp.ap.utils.DeviceInfoHelper;
import com.rensanex.cpp.cp.ap.utils.FileUtils;
import com.rensanex.cpp.cp.ap.utils.ImageDownloader;
import com.rensanex.cpp.cp.ap.utils.MediaHelper;
import com.rensanex.cpp.cp.ap.utils.PreferencesKeeper;
import com.rensanex.cpp.cp.ap.utils.TimeFormatHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 排行榜
 */
public class MainAdapter extends BaseAdapter {

    /**
     * Never null, because both the constructor and setNews replace null with an empty list, so
     * getCount returns 0 instead of throwing.
     */
    private List<News> news;
    private Context context;
    /**
     * Searched by tag in the image callback to find the row that still shows a given URL.
     */
    private ListView listView;
    private ImageDownloader imageDownloader;

    NewsScore rank;

    public MainAdapter(Context context, List<News> news, ListView listView) {
        this.context = context;
        this.listView = listView;
        if (news == null) {
            this.news = new ArrayList<News>();
        } else {
            this.news = news;
        }
        this.imageDownloader = new ImageDownloader();
    }

    @Override
    public int getCount() {
        return news.size();
    }

    @Override
    public News getItem(int position) {
        return news.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is the news id, not the position.
        return news.get(position).getNewsId();
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.item_rank, null);
            viewHolder = new ViewHolder();
            viewHolder.picture = (ImageView) convertView.findViewById(R.id.item_rank_imageview);
            viewHolder.director = (TextView) convertView.findViewById(R.id.item_rank_director_textview);
            viewHolder.name = (TextView) convertView.findViewById(R.id.item_rank_title_textview);
            viewHolder.actor = (TextView) convertView.findViewById(R.id.item_rank_starring_textview);
            viewHolder.date = (TextView) convertView.findViewById(R.id.item_rank_releasedate_textview);
            viewHolder.buyTextView = (Button) convertView.findViewById(R.id.item_rank_buy_textview);
            // The holder is kept in the tag so that recycled rows skip the findViewById lookups.
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // This shadows the field, and the final local is what the buy-button listener captures for
        // this row.
        final News news = getItem(position);
        if (news != null) {
            viewHolder.name.setText(news.getTitle());
            viewHolder.actor.setText(String.format(context.getString(R.string.rank_actors), news.getLeadingRole()));
            viewHolder.director.setText(news.getDirector() + "导演-");
            // Only used when at least three parts come back, with part 0 shown before "月" and part
            // 1 before "日".
            String[] date = TimeFormatHelper.DateFromString(news.getReleaseTime());
            if (date != null && date.length >= 3) {
                // A rank of 0 gives the plain date text, while any other rank appends a suffix, so
                // rank 3 adds "-第3名".
                if (news.getRank() == 0) {
                    String releaseDate = date[0] + "月" + date[1] + "日";
                    viewHolder.date.setText(String.format(context.getString(R.string.rank_date),
                            releaseDate, news.getMinutes() + ""
                            , news.getGameCount()));
                } else {
                    String releaseDate = date[0] + "月" + date[1] + "日";
                    viewHolder.date.setText(String.format(context.getString(R.string.rank_date),
                            releaseDate, news.getMinutes() + ""
                            , news.getGameCount()) + "-第" + news.getRank() + "名");
                }
            }
            // Shown only for a film with a game; a recycled row hides it again.
            if (news.getGameUrl() != null) {
                viewHolder.buyTextView.setVisibility(View.VISIBLE);
            } else {
                viewHolder.buyTextView.setVisibility(View.GONE);
            }
            if (news.getSmallLogo() != null) {
                // The same string serves as the view tag, the download key and the source of the
                // cached file name read below.
                String url = Configuration.DEFAULT_CDN + news.getSmallLogo();
                // If this row is recycled for another URL before the download finishes, the tag
                // changes, findViewWithTag no longer matches, and the late bitmap is not applied
                // here.
                viewHolder.picture.setTag(url);
                viewHolder.picture.setDrawingCacheEnabled(true);
                Bitmap cache_bitmap = null;
                if (imageDownloader != null) {
                    // A non-null result is shown at once; otherwise the loading placeholder stays
                    // until the callback delivers the bitmap for this URL.
                    cache_bitmap = imageDownloader.imageDownload(url, ".BaseDatas/",
                            new ImageDownloader.ImageCallback() {

                                @Override
                                public void imageLoaded(Bitmap imageBitmap, String imageUrl) {
                                    ImageView imageViewByTag = (ImageView) listView.findViewWithTag(imageUrl);
                                    if (imageViewByTag != null) {
                                        imageViewByTag.setImageBitmap(imageBitmap);
                                        // Clearing the tag after setting the bitmap means later
                                        // lookups for this URL no longer match this view.
                                        imageViewByTag.setTag("");
                                    }
                                }
                            });
                }
                if (cache_bitmap != null) {
                    viewHolder.picture.setImageBitmap(cache_bitmap);
                } else {
                    viewHolder.picture.setImageResource(R.drawable.isloading);
                }
                // Dimensions are read from the file stored under ".BaseDatas/" with a name derived
                // from the URL, where size[0] is the width and size[1] the height.
                int[] size = MediaHelper.getImageSize(SDUtils.getPackagePath(".BaseDatas/") + FileUtils.getImageName(url));
                ViewGroup.LayoutParams params = MediaHelper.getLayoutParams(viewHolder.picture);
                params.width = new DeviceInfoHelper().dip2px(60);
                // Height keeps the image's aspect ratio at a fixed 60dp width, so a 120×180 image
                // gives a ratio of 1.5 and a height of 1.5 times the pixel width.
                params.height = (int) (((float) size[1] / size[0]) * params.width);
                viewHolder.picture.setLayoutParams(params);
            }
            //购票点击事件监听器
            viewHolder.buyTextView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (news != null) {
                        // Only the exact status "cancelled" leads to the login screen; null or any
                        // other value opens the web view.
                        String userStatus = PreferencesKeeper.getString(context, Enums.PreferenceKeys.User_status.toString(), null);
                        if ("cancelled".equals(userStatus)) {
                            Intent mIntent = new Intent(context, LoginActivity.class);
                            context.startActivity(mIntent);
                        } else {
                            // The chosen item is handed over through this application-wide static
                            // field, so it has to be set before the activity starts.
                            CrazyPosterApplication.currentNews = news;
                            Intent mIntent = new Intent(context, WebViewActivity.class);
                            context.startActivity(mIntent);
                        }
                    }
                }
            });
        }
        return convertView;
    }

    public List<News> getNews() {
        return news;
    }

    /**
     * Swaps the backing list without calling notifyDataSetChanged, and null becomes an empty list.
     */
    public void setNews(List<News> news) {
        if (news != null) {
            this.news = news;
        } else {
            this.news = new ArrayList<News>();
        }
    }

    class ViewHolder {
        ImageView picture;
        TextView name;
        TextView actor;
        TextView director;
        TextView date;
        Button buyTextView;
    }

}
