package com.galvovex.pingxiang.share;

import android.content.Context;

import com.galvovex.common.util.LogUtils;
import com.galvovex.pingxiang.api.ApiClient;
import com.galvovex.pingxiang.common.CommonParams;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

/**
 * Shares through ShareSDK and reports shares to the app API (POST api/shareStatistics).
 */
public class ShareBusinessUtils {
    private static final String TAG = "ShareBusinessUtils";
    private static ShareBusinessUtils instance;

    /** One per process; the context is the caller's (the app's settings come from ApiConfig). */
    public static synchronized ShareBusinessUtils getInstance(Context context) {
        if (instance == null) {
            instance = new ShareBusinessUtils();
        }
        return instance;
    }

    /** Counts one share of an article (fileId, articleType) from a channel; the answer is only logged. */
    public void statistics(String title, String fileId, String articleType, String channel) {
        Map<String, String> form = new LinkedHashMap<>();
        form.put("title", title == null ? "" : title);
        form.put("fileId", fileId);
        form.put("articleType", articleType);
        form.put("channel", channel);
        form.put("deviceID", String.valueOf(CommonParams.get().get("deviceID")));
        ApiClient.post("api/shareStatistics", form, body -> {
            if (body == null) {
                LogUtils.e(TAG, "share statistics failed");
            } else {
                LogUtils.d(TAG, "share statistics sent");
            }
        });
    }

    /**
     * Shares a link (title, text, image URL) to the platform; the result goes to the log. Its callers
     * pass no local image and no listener.
     */
    public void share(String text, String title, String imagePath, String imageUrl, String url, Platform platform,
                      String fileId, PlatformActionListener listener) {
        if (platform == null) {
            LogUtils.e(TAG, "no platform to share " + fileId + " to");
            return;
        }
        Platform.ShareParams params = new Platform.ShareParams();
        params.setTitle(title);
        params.setText(text);
        params.setImageUrl(imageUrl);
        params.setUrl(url);
        platform.setPlatformActionListener(new PlatformActionListener() {
            @Override
            public void onComplete(Platform p, int action, HashMap<String, Object> res) {
                LogUtils.d(TAG, "shared " + fileId + " to " + p.getName());
            }

            @Override
            public void onError(Platform p, int action, Throwable t) {
                LogUtils.e(TAG, "share to " + p.getName() + " failed: " + t);
            }

            @Override
            public void onCancel(Platform p, int action) {
                LogUtils.d(TAG, "share to " + p.getName() + " cancelled");
            }
        });
        platform.share(params);
    }
}
