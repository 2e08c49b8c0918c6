/*
 * Draws two kinds of rows, chosen by articleType. "109" gives a recommended row that lists the
 * names in columnItems, and everything else is an article row with a tag, a title and an optional
 * video box. At most one video plays at a time: playVideo stops any earlier one before setting
 * playerView, playingItemView and currentVideoItem together, and stopVideo clears all three
 * together. Rebinding the row that hosts the player to another item stops the video. The fragment
 * drives pause and resume through onFragmentInvisible and onFragmentVisible, and restorePlayerView
 * puts the player back into its row after full screen.
 */
package com.galvovex.pingxiang.subscribe.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.aliplayer.model.widget.AliyunVodPlayerView;
import com.galvovex.pingxiang.R;
import com.galvovex.pingxiang.bean.Column;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The subscription list rows: the recommended-columns row (articleType 109, drawn from columnItems),
 * top articles (112/113) and the subscribed columns' articles; an article with a video plays it in
 * its row.
 */
public class SubAdapter extends BaseAdapter {
    private static final int TYPE_ARTICLE = 0;
    private static final int TYPE_RECOMMEND = 1;

    private final Context context;
    private final ArrayList<HashMap<String, String>> dataList;
    private final ArrayList<HashMap<String, String>> columnItems;
    /**
     * 0 lays the recommended names out horizontally, and any other value lays them out vertically.
     */
    private int subShowStyle;
    /**
     * Non-null exactly while a video is loaded in a row. isPlaying reads only this field.
     */
    private AliyunVodPlayerView playerView;
    /**
     * The row view that holds the player. getView compares it by identity to the views it
     * recycles.
     */
    private View playingItemView;
    /**
     * The data map being played. It is compared by identity, not by content.
     */
    private HashMap<String, String> currentVideoItem;

    public SubAdapter(boolean showSubName, Context context, Fragment fragment,
                      ArrayList<HashMap<String, String>> dataList, int start, String sourceName,
                      ArrayList<HashMap<String, String>> columnItems, int viewMode, Column column) {
        this.context = context;
        this.dataList = dataList;
        this.columnItems = columnItems;
    }

    /** 0 lists the recommended columns in one row, otherwise in a column. */
    public void setSubShowStyle(int subShowStyle) {
        this.subShowStyle = subShowStyle;
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public Object getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // With two types, the list view hands each layout only to rows of its own kind when it
        // recycles views.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // A missing articleType makes the row an article row.
        return "109".equals(dataList.get(position).get("articleType")) ? TYPE_RECOMMEND : TYPE_ARTICLE;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        HashMap<String, String> item = dataList.get(position);
        if (getItemViewType(position) == TYPE_RECOMMEND) {
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.sub_item_recommend, parent, false);
            }
            ((TextView) convertView.findViewById(R.id.sub_rec_name)).setText(item.get("recName"));
            LinearLayout columns = convertView.findViewById(R.id.sub_rec_columns);
            columns.setOrientation(subShowStyle == 0 ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
            // A recycled row still holds the names from its last bind, so they are removed before
            // the names are added again.
            columns.removeAllViews();
            for (HashMap<String, String> columnItem : columnItems) {
                TextView name = new TextView(context);
                // setPadding takes pixels, not density-independent units.
                name.setPadding(0, 8, 24, 8);
                name.setText(columnItem.get("columnName"));
                columns.addView(name);
            }
            return convertView;
        }
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.sub_item_article, parent, false);
        } else if (convertView == playingItemView && item != currentVideoItem) {
            stopVideo();
        }
        String type = item.get("articleType");
        // Types "112" and "113" show the top label in place of the column's subname.
        boolean top = "112".equals(type) || "113".equals(type);
        ((TextView) convertView.findViewById(R.id.sub_item_tag)).setText(top ? context.getString(R.string.sub_top) : item.get("subname"));
        ((TextView) convertView.findViewById(R.id.sub_item_title)).setText(item.get("title"));
        String videoUrl = item.get("videoUrl");
        View videoBox = convertView.findViewById(R.id.sub_item_video_box);
        // A missing or empty videoUrl hides the box.
        videoBox.setVisibility(TextUtils.isEmpty(videoUrl) ? View.GONE : View.VISIBLE);
        final View row = convertView;
        // The handler captures this row and this item, so tapping play starts the video of the
        // article that is shown now.
        convertView.findViewById(R.id.sub_item_play).setOnClickListener(v -> playVideo(row, item));
        return convertView;
    }

    private void playVideo(View row, HashMap<String, String> item) {
        // Stopping first removes any earlier player from its row, so only one player exists.
        stopVideo();
        playerView = new AliyunVodPlayerView(context);
        playerView.setSource(item.get("videoUrl"));
        playingItemView = row;
        currentVideoItem = item;
        ((ViewGroup) row.findViewById(R.id.sub_item_video)).addView(playerView,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        playerView.start();
    }

    /** Puts the player back into the row it plays in (after full screen). */
    public void restorePlayerView(AliyunVodPlayerView view) {
        // The view is re-added only while a row is still playing and only if the view has no
        // parent. Adding a view that still has a parent throws IllegalStateException.
        if (view != null && playingItemView != null && view.getParent() == null) {
            ((ViewGroup) playingItemView.findViewById(R.id.sub_item_video)).addView(view,
                    new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    /**
     * A paused player still counts as playing, because only stopVideo clears the field.
     */
    public boolean isPlaying() {
        return playerView != null;
    }

    public View getPlayingItemView() {
        return playingItemView;
    }

    public Object getCurrentVideoItem() {
        return currentVideoItem;
    }

    public AliyunVodPlayerView getPlayerView() {
        return playerView;
    }

    public void stopVideo() {
        if (playerView != null) {
            // The player is stopped before it is detached from its row.
            playerView.onStop();
            if (playerView.getParent() != null) {
                ((ViewGroup) playerView.getParent()).removeView(playerView);
            }
        }
        // The fields are cleared even when no player exists, so a call with no video only resets
        // them.
        playerView = null;
        playingItemView = null;
        currentVideoItem = null;
    }

    public void onFragmentInvisible() {
        if (playerView != null) {
            // Pausing keeps the player and all three fields, so onFragmentVisible can resume the
            // same video in the same row.
            playerView.pause();
        }
    }

    public void onFragmentVisible() {
        if (playerView != null) {
            playerView.resume();
        }
    }
}
