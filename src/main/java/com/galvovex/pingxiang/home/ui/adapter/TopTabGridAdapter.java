/*
 * A BaseAdapter for one grid page over a shared tab list. getCount, getItem and getItemId shift
 * positions by the page offset. getView draws the icon, the name and a round badge in the theme
 * colour. setInteraction stores the source of the unread count and redraws the page.
 */
package com.galvovex.pingxiang.home.ui.adapter;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvovex.pingxiang.R;
import com.galvovex.pingxiang.home.ui.HomeTabBean;
import com.galvovex.pingxiang.memberCenter.beans.AccountBaseInfo;

import java.util.List;

/** One page of the user center's top-tab grid: tabs [page * 10, page * 10 + 10) of the list; the messages tab shows the unread count. */
public class TopTabGridAdapter extends BaseAdapter {
    private static final int PAGE_SIZE = 10;

    private final Context context;
    private final List<HomeTabBean> tabs;
    private final int pageIndex;
    private final int themeColor;
    private AccountBaseInfo.InteractionEntity interaction;

    public TopTabGridAdapter(Context context, List<HomeTabBean> tabs, int pageIndex, int themeColor) {
        this.context = context;
        this.tabs = tabs;
        this.pageIndex = pageIndex;
        this.themeColor = themeColor;
    }

    public void setInteraction(AccountBaseInfo.InteractionEntity interaction) {
        this.interaction = interaction;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Example with 23 tabs: pages 0 and 1 show 10 tabs each and page 2 shows 3. Page 3 gives
        // min(10, -7) = -7, which is clamped to 0.
        return Math.max(0, Math.min(PAGE_SIZE, tabs.size() - pageIndex * PAGE_SIZE));
    }

    @Override
    public HomeTabBean getItem(int position) {
        return tabs.get(pageIndex * PAGE_SIZE + position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the index in the full list, so ids stay unique across pages.
        return pageIndex * PAGE_SIZE + position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.item_user_top_tab, parent, false);
        HomeTabBean tab = getItem(position);
        ((ImageView) view.findViewById(R.id.uc_top_tab_icon)).setImageResource(tab.getIconId());
        ((TextView) view.findViewById(R.id.uc_top_tab_name)).setText(tab.getName());
        TextView count = view.findViewById(R.id.uc_top_tab_count);
        // Only the tab whose icon name is icon_tab_msg shows a count, and only after
        // setInteraction has given a non-null value. A count of zero or less hides the badge.
        int unread = "icon_tab_msg".equals(tab.getIconName()) && interaction != null ? interaction.msgCount : 0;
        count.setVisibility(unread > 0 ? View.VISIBLE : View.GONE);
        count.setText(String.valueOf(unread));
        // A new oval is built on each bind, and its colour follows themeColor.
        GradientDrawable badge = new GradientDrawable();
        badge.setShape(GradientDrawable.OVAL);
        badge.setColor(themeColor);
        count.setBackground(badge);
        return view;
    }
}
