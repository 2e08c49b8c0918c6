/*
 * Builds a bottom-anchored dialog with a RecyclerView grid of share targets and a cancel row.
 * Callers may call configure, then call initPlatforms to fill the list, then buildViews to create
 * the dialog; show needs the dialog that buildViews creates. Every dismissal, whether from a pick,
 * the cancel row or the system, reaches the OnDismissListener.
 */
package com.galvovex.pingxiang.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galvovex.pingxiang.R;
import com.galvovex.pingxiang.common.CommonEvents;
import com.galvovex.pingxiang.share.ShareBusinessUtils;
import com.galvovex.pingxiang.util.DensityUtils;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

/**
 * The share panel: a grid of platforms at the bottom of the screen. A pick shares the link (or
 * copies it), counts the share, posts CommonEvents.ShareEvent(1000, platform name, "share") and
 * closes the panel.
 */
public class NewShareAlertDialogRecyclerview {
    /**
     * Each label is the cell's text, the key that pick and sdkName switch on, and the name sent
     * with the share event.
     */
    public static final String WECHAT = "微信好友";
    public static final String WECHAT_MOMENTS = "微信朋友圈";
    public static final String QQ_FRIENDS = "QQ";
    public static final String QZONE = "QQ空间";
    public static final String WEIBO = "新浪微博";
    public static final String COPY_URL = "复制链接";

    public interface OnDismissListener {
        void onDismissListenerInterface();
    }

    /**
     * pick uses this activity for the share utilities, the statistics and the clipboard, even when
     * host is set.
     */
    private final Activity activity;
    private final String title;
    /**
     * Sent to the statistics call as a decimal string.
     */
    private final int type;
    private final String des;
    private final String articleType;
    private final String image;
    private final String shareUrl;
    private final String fileId;
    /**
     * Empty until initPlatforms runs; the adapter reads this list directly, so its order is the
     * grid order.
     */
    private final List<String> items = new ArrayList<>();
    /**
     * When null, buildViews uses activity for the dialog and its views.
     */
    private Activity host;
    private boolean night;
    /**
     * Four columns lay the six platforms out as a row of four and a row of two.
     */
    private int spanCount = 4;
    private OnDismissListener dismissListener;
    /**
     * Null until buildViews runs; show, the cancel row and pick all use it.
     */
    private Dialog dialog;

    /**
     * content, columnId, linkId, platformNames and listener are the app's article share extras;
     * its one caller passes none of them, so the panel offers every platform and logs the results.
     */
    public NewShareAlertDialogRecyclerview(Activity activity, String title, int type, String content, String des,
                                           String columnId, String articleType, String image, String shareUrl,
                                           String fileId, String linkId, List<String> platformNames,
                                           PlatformActionListener listener) {
        this.activity = activity;
        this.title = title;
        this.type = type;
        this.des = des;
        this.articleType = articleType;
        this.image = image;
        this.shareUrl = shareUrl;
        this.fileId = fileId;
    }

    /** The activity the panel shows over, whether the panel is for night mode, and its columns. */
    public void configure(Activity host, boolean night, int spanCount) {
        this.host = host;
        this.night = night;
        this.spanCount = spanCount;
    }

    public void setOnDismissListener(OnDismissListener listener) {
        this.dismissListener = listener;
    }

    /** The platforms the panel offers. */
    public void initPlatforms() {
        items.clear();
        // Clearing first means repeated calls still leave exactly six entries, with no duplicates
        // appended.
        items.addAll(Arrays.asList(WECHAT, WECHAT_MOMENTS, QQ_FRIENDS, QZONE, WEIBO, COPY_URL));
    }

    /** Builds the panel's views. */
    public void buildViews() {
        Activity owner = host != null ? host : activity;
        dialog = new Dialog(owner);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout root = new LinearLayout(owner);
        root.setOrientation(LinearLayout.VERTICAL);
        // Night mode uses dark grey with white text; day mode uses white with black text.
        root.setBackgroundColor(night ? Color.DKGRAY : Color.WHITE);
        int textColor = night ? Color.WHITE : Color.BLACK;
        RecyclerView grid = new RecyclerView(owner);
        grid.setLayoutManager(new GridLayoutManager(owner, spanCount));
        grid.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                TextView text = new TextView(parent.getContext());
                // 16dp of top and bottom padding, for example 32px at density 2.
                int pad = DensityUtils.dip2px(parent.getContext(), 16);
                text.setPadding(0, pad, 0, pad);
                text.setGravity(Gravity.CENTER);
                text.setTextColor(textColor);
                return new RecyclerView.ViewHolder(text) {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                String name = items.get(position);
                ((TextView) holder.itemView).setText(name);
                // Rebinding replaces the click listener, so a recycled cell always shares to the
                // platform it now shows.
                holder.itemView.setOnClickListener(v -> pick(name));
            }

            @Override
            public int getItemCount() {
                return items.size();
            }
        });
        root.addView(grid);
        TextView cancel = new TextView(owner);
        cancel.setText(R.string.dialog_cancel);
        cancel.setGravity(Gravity.CENTER);
        cancel.setTextColor(textColor);
        int pad = DensityUtils.dip2px(owner, 14);
        cancel.setPadding(0, pad, 0, pad);
        // Dismissing here also reaches the dismiss listener set below.
        cancel.setOnClickListener(v -> dialog.dismiss());
        root.addView(cancel);
        dialog.setContentView(root);
        // Set on the dialog itself, so the cancel row, a pick and a back press all notify the
        // listener.
        dialog.setOnDismissListener(d -> {
            if (dismissListener != null) dismissListener.onDismissListenerInterface();
        });
        Window window = dialog.getWindow();
        // A transparent window background drops the default frame, so the root's colour fills the
        // panel.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The panel is anchored to the bottom, full width and as tall as its content.
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public void show() {
        dialog.show();
    }

    private void pick(String name) {
        ShareBusinessUtils utils = ShareBusinessUtils.getInstance(activity);
        // Copying bypasses ShareSDK; the clip is labelled with the title and holds the share URL.
        if (COPY_URL.equals(name)) {
            ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setPrimaryClip(ClipData.newPlainText(title, shareUrl));
        } else {
            // Every other label maps to a ShareSDK platform through sdkName; the third argument is
            // passed empty and the last is null.
            utils.share(des, title, "", image, shareUrl, ShareSDK.getPlatform(sdkName(name)), fileId, null);
        }
        // Statistics, the event and the dismissal run after either branch, so a copy is counted
        // like a share.
        utils.statistics(title, fileId, articleType, String.valueOf(type));
        EventBus.getDefault().post(new CommonEvents.ShareEvent(1000, name, "share"));
        dialog.dismiss();
    }

    private static String sdkName(String name) {
        // COPY_URL never reaches this switch because pick handles it first, so the default case
        // covers only WEIBO.
        switch (name) {
            case WECHAT:
                return Wechat.NAME;
            case WECHAT_MOMENTS:
                return WechatMoments.NAME;
            case QQ_FRIENDS:
                return QQ.NAME;
            case QZONE:
                return QZone.NAME;
            default:
                return SinaWeibo.NAME;
        }
    }
}
