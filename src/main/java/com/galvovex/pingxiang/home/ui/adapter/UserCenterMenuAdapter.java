/*
 * A BaseAdapter that shows every tab in the list as one row and reuses convertView. setInteraction
 * gives the unread count and redraws all rows. Only the row whose icon name is icon_tab_zhanneixin
 * uses that count.
 */
package com.galvovex.pingxiang.home.ui.adapter;

import android.content.Context;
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

/** Rows of the user center's left menu: icon, name and, on the in-site messages row, the unread count. */
public class UserCenterMenuAdapter extends BaseAdapter {
    private final List<HomeTabBean> tabs;
    private final Context context;
    /**
     * When this is true, every row hides its icon and keeps only the name and the count.
     */
    private final boolean isSyrb;
    private AccountBaseInfo.InteractionEntity interaction;

    public UserCenterMenuAdapter(List<HomeTabBean> tabs, Context context, boolean isSyrb) {
        this.tabs = tabs;
        this.context = context;
        this.isSyrb = isSyrb;
    }

    public void setInteraction(AccountBaseInfo.InteractionEntity interaction) {
        this.interaction = interaction;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return tabs.size();
    }

    @Override
    public HomeTabBean getItem(int position) {
        return tabs.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are list positions, so they change if the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.item_user_center_menu, parent, false);
        HomeTabBean tab = getItem(position);
        ImageView icon = view.findViewById(R.id.uc_menu_icon);
        icon.setImageResource(tab.getIconId());
        // Visibility is set on every bind because a recycled row keeps the state of the row it
        // showed before.
        icon.setVisibility(isSyrb ? View.GONE : View.VISIBLE);
        ((TextView) view.findViewById(R.id.uc_menu_name)).setText(tab.getName());
        TextView count = view.findViewById(R.id.uc_menu_count);
        int unread = "icon_tab_zhanneixin".equals(tab.getIconName()) && interaction != null ? interaction.msgCount : 0;
        // Visibility and text are both reset on each bind, so a recycled row never keeps another
        // row's count. A null interaction or a count of zero hides the badge.
        count.setVisibility(unread > 0 ? View.VISIBLE : View.GONE);
        count.setText(String.valueOf(unread));
        return view;
    }
}
