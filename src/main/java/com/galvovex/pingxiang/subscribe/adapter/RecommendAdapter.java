/*
 * Binds a list of column maps to grid cells. Each cell shows the column name and a subscribe or
 * subscribed label, and its button reports the cell's position to the listener. Cells are reused
 * through convertView.
 */
package com.galvovex.pingxiang.subscribe.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galvovex.pingxiang.R;

import java.util.ArrayList;
import java.util.HashMap;

/** The grid of recommended columns; each cell's button selects the column for subscribing. */
public class RecommendAdapter extends BaseAdapter {
    /**
     * The listener receives the position in items, not the column itself.
     */
    public interface RecommendItemListener {
        void onSubscribeClick(int position);
    }

    /**
     * Each map is read for the keys "columnName" and "isSubscribed".
     */
    private final ArrayList<HashMap<String, String>> items;
    private final Context context;
    private final RecommendItemListener listener;

    public RecommendAdapter(ArrayList<HashMap<String, String>> items, Context context, Activity activity,
                            RecommendItemListener listener) {
        this.items = items;
        this.context = context;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.sub_item_rec_column, parent, false);
        }
        HashMap<String, String> item = items.get(position);
        ((TextView) convertView.findViewById(R.id.sub_rec_col_name)).setText(item.get("columnName"));
        TextView button = convertView.findViewById(R.id.sub_rec_col_btn);
        // Only the exact text "true" shows the subscribed label. A missing value or any other text
        // shows the subscribe label.
        button.setText("true".equals(item.get("isSubscribed")) ? R.string.sub_subscribed : R.string.sub_subscribe);
        // The click handler is set again on every bind, so a recycled cell reports its current
        // position and not the one it first had. The listener must not be null.
        button.setOnClickListener(v -> listener.onSubscribeClick(position));
        return convertView;
    }
}
