/*
 * Shows article labels in a RecyclerView, with each name cut to five characters. Tapping a row's
 * title or either icon opens NewsListActivity filtered by that label. The raw list holds
 * AudioArticleBean.labelsBean items, which are cast when a row is bound. One Column object passed
 * in by the caller is reused for every tap: its label id and name are overwritten before it is
 * sent as a serializable extra.
 */
package com.galvovex.pingxiang.subscribe.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.galvovex.pingxiang.R;
import com.galvovex.pingxiang.ReaderApplication;
import com.galvovex.pingxiang.audio.bean.AudioArticleBean;
import com.galvovex.pingxiang.bean.Column;
import com.galvovex.pingxiang.home.ui.NewsListActivity;

import java.util.List;

public class ArticleLabelsApter extends RecyclerView.Adapter {
    Context context;
    /**
     * Raw list; every element must be an AudioArticleBean.labelsBean, or the cast in bindItem
     * throws ClassCastException.
     */
    List labels;
    /**
     * Shared by all rows and changed in place each time a label is opened, so the caller's Column
     * also ends up holding the last label tapped.
     */
    private Column column;

    public ArticleLabelsApter(Context context, List labels, Column column) {
        this.context = context;
        this.labels = labels;
        this.column=column;

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with a null parent, so layout params from the item's root XML are not applied.
        View view = LayoutInflater.from(context).inflate(R.layout.item_article_labs_layout, null);
        return new ViewHolder(view);
    }


    /**
     * The annotated fields are filled through the generated ViewBinding when ButterKnife.bind runs
     * in the constructor.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.title)
        TextView title;
        @BindView(R.id.labIcon)
        ImageView labIcon;
        @BindView(R.id.rightIcon)
        ImageView rightIcon;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    private void openNewsList(AudioArticleBean.labelsBean label) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        // The labelID and columnName are written into the shared column before it goes into the
        // bundle, so this label's values are the ones sent.
        column.labelID = label.labelID;
        column.columnName = label.labelName;
        bundle.putSerializable("column", column);
        bundle.putBoolean("fromLabelList", true);
        intent.putExtras(bundle);
        intent.setClass(context, NewsListActivity.class);
        context.startActivity(intent);
    }

    public void bindItem(ViewHolder holder, int position) {
        AudioArticleBean.labelsBean label = (AudioArticleBean.labelsBean) labels.get(position);
        String labelName = label.labelName;
        // Names longer than five characters are cut: "ABCDEFG" shows as "ABCDE", while a name of
        // five or fewer is shown whole.
        holder.title.setText(labelName.length() > 5 ? labelName.substring(0, 5) : labelName);

        // In grey mode only the label icon gets the grey filter; the title and right icon are left
        // unchanged.
        if (ReaderApplication.getInstace().isOneKeyGray) {
            holder.labIcon.setColorFilter(context.getResources().getColor(R.color.one_key_grey));
        }

        // All three views open the same label, so the whole row acts as one target.
        holder.labIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openNewsList(label);
            }
        });
        holder.title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openNewsList(label);
            }
        });
        holder.rightIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openNewsList(label);
            }
        });
    }

    @Override
    public int getItemCount() {
        // One row per list element, so the list must not be null.
        return labels.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever creates this ViewHolder type.
        bindItem((ViewHolder) holder, position);
    }
}
