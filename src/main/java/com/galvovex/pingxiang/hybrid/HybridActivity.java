/*
 * Receives a share title, image, description and URL in the intent extras. initView then builds
 * and shows a share dialog from them straight away, over a transparent theme. Dismissing the
 * dialog finishes the activity, and every destroy posts a ShareEvent on the default EventBus.
 */
package com.galvovex.pingxiang.hybrid;

import android.os.Bundle;

import com.galvovex.pingxiang.R;
import com.galvovex.pingxiang.base.BaseActivity;
import com.galvovex.pingxiang.common.CommonEvents;
import com.galvovex.pingxiang.util.NetworkUtils;
import com.galvovex.pingxiang.widget.NewShareAlertDialogRecyclerview;

import org.greenrobot.eventbus.EventBus;

public class HybridActivity extends BaseActivity {
    private String title;
    private String image;
    private String des;
    private String shareUrl;

    @Override
    protected void getBundleExtras(Bundle extras) {
        // Bundle.getString returns null for a missing key, so any of these four fields can reach
        // the dialog as null.
        title = extras.getString("title");
        image = extras.getString("image");
        des = extras.getString("des");
        shareUrl = extras.getString("shareUrl");
    }

    @Override
    protected boolean ActivityIsBackUp() {
        return false;
    }

    @Override
    protected String ActivityTitle() {
        return "";
    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.hybrid_activity_layout;
    }

    @Override
    protected int getContentViewLayoutOlderVersionID() {
        return 0;
    }

    @Override
    protected void initView() {
        // The dialog reads all four extras fields, so they must already be filled when initView
        // runs. The other arguments are fixed literals.
        NewShareAlertDialogRecyclerview dialog = new NewShareAlertDialogRecyclerview(HybridActivity.this,
                title,
                0,
                "",
                des,
                "9999",
                "0",
                image,
                shareUrl,
                "-1",
                "-1",
                null, null);
        dialog.configure(HybridActivity.this, false, 4);
        // Finishing on dismiss keeps the transparent activity from staying open with nothing on
        // screen.
        dialog.setOnDismissListener(new NewShareAlertDialogRecyclerview.OnDismissListener() {
                     @Override
                     public void onDismissListenerInterface() {
                         finish();
                     }
                 }
        );
        // These calls run in this order, and show comes last.
        dialog.initPlatforms();
        dialog.buildViews();
        dialog.show();
    }

    @Override
    protected void initData() {
    }

    @Override
    protected int setNormalModeTheme() {
        return R.style.TransparentActivity;
    }

    @Override
    protected int setDarkModeTheme() {
        return R.style.TransparentActivityDark;
    }

    @Override
    public void onNetDisConnect() {

    }

    @Override
    public void onNetConnected(NetworkUtils.NetType type) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Posted after super.onDestroy on every destroy, whether the dialog was dismissed or the
        // activity ended some other way.
        EventBus.getDefault().post(new CommonEvents.ShareEvent(1000, "", "share"));
    }
}
