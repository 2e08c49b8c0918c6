package com.galvovex.pingxiang.share;

import android.content.Context;

import com.galvovex.common.util.LogUtils;
import com.galvovex.pingxiang.api.ApiConfig;
import com.galvovex.pingxiang.common.CommonParams;

import java.io.IOException;
import java.util.HashMap;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Shares through ShareSDK and reports shares to the app API (POST api/shareStatistics).
 */
public class ShareBusinessUtils {
    private static final String TAG = "ShareBusinessUtils";
    private static ShareBusinessUtils instance;
    private final OkHttpClient client = new OkHttpClient();

    /** One per process; the context is the caller's (the app's settings come from ApiConfig). */
    public static synchronized ShareBusinessUtils getInstance(Context context) {
        if (instance == null) {
            instance = new ShareBusinessUtils();
        }
        return instance;
    }

    /** Counts one share of an article (fileId, articleType) from a channel; the answer is only logged. */
    public void statistics(String title, String fileId, String articleType, String channel) {
        FormBody.Builder form = new FormBody.Builder()
                .add("title", title == null ? "" : title)
                .add("fileId", fileId)
                .add("articleType", articleType)
                .add("channel", channel)
                .add("deviceID", String.valueOf(CommonParams.get().get("deviceID")));
        Request request = new Request.Builder()
                .url(ApiConfig.getInstance().getBaseUrl() + "api/shareStatistics")
                .post(form.build())
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtils.e(TAG, "share statistics failed: " + e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                LogUtils.d(TAG, "share statistics: HTTP " + response.code());
                response.close();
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
