/*
 * A RecyclerView adapter over config items. Each row's width is the strip width split evenly by
 * the item count. Binding sets the icon and the name. A click passes the view, the current
 * position and the item to the listener set through setOnItemClickListener.
 */
package com.galvovex.pingxiang.home.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.galvovex.pingxiang.R;
import com.galvovex.pingxiang.bean.ConfigBean.UserCenterSettingBean.HorizontalTabItemBean;

import java.util.List;

/** The user center's horizontal strip (score, coupons, custom entry): items share the strip's width. */
public class UserHorizontalAdapter extends RecyclerView.Adapter<UserHorizontalAdapter.Holder> {

    public interface OnItemClickListener {
        void onItemClick(View view, int position, HorizontalTabItemBean bean);
    }

    private final List<HorizontalTabItemBean> items;
    private final Context context;
    private final int width;
    private OnItemClickListener onItemClickListener;

    public UserHorizontalAdapter(List<HorizontalTabItemBean> items, Context context, int width) {
        this.items = items;
        this.context = context;
        this.width = width;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_user_horizontal, parent, false);
        // Example: a width of 1080 with 3 items gives 360 each, and 1000 with 3 gives 333 after
        // integer division. A width of 0 or an empty list keeps the layout's own width and avoids
        // dividing by zero.
        if (width > 0 && !items.isEmpty()) {
            view.getLayoutParams().width = width / items.size();
        }
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        HorizontalTabItemBean bean = items.get(position);
        // An icon of 0 means none is configured, so the image stays as the layout or a recycled
        // holder left it.
        if (bean.drawableIcon != 0) {
            holder.icon.setImageResource(bean.drawableIcon);
        }
        holder.name.setText(bean.name);
        holder.itemView.setOnClickListener(v -> {
            if (onItemClickListener != null) {
                // getAdapterPosition gives the position at click time. This can differ from the
                // bound position after inserts or removals, and it is NO_POSITION (-1) once the
                // item has been removed.
                onItemClickListener.onItemClick(v, holder.getAdapterPosition(), bean);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView name;

        Holder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.uc_horizontal_icon);
            name = itemView.findViewById(R.id.uc_horizontal_name);
        }
    }
}
