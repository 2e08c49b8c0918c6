package com.galvovex.pingxiang.api;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/** Calls the app's API at ApiConfig's base with OkHttp and answers on the main thread (body, or null on failure). */
public class ApiClient {

    public interface Callback {
        void onResult(String body);
    }

    private static final OkHttpClient CLIENT = new OkHttpClient();

    public static String url(String path) {
        String base = ApiConfig.getInstance().getBaseUrl();
        return base.endsWith("/") ? base + path : base + "/" + path;
    }

    public static void get(String path, Map<String, String> query, Callback callback) {
        HttpUrl.Builder url = HttpUrl.get(url(path)).newBuilder();
        for (Map.Entry<String, String> e : query.entrySet()) {
            url.addQueryParameter(e.getKey(), e.getValue() == null ? "" : e.getValue());
        }
        enqueue(new Request.Builder().url(url.build()).build(), callback);
    }

    public static void post(String path, Map<String, String> form, Callback callback) {
        FormBody.Builder body = new FormBody.Builder();
        for (Map.Entry<String, String> e : form.entrySet()) {
            body.add(e.getKey(), e.getValue() == null ? "" : e.getValue());
        }
        enqueue(new Request.Builder().url(url(path)).post(body.build()).build(), callback);
    }

    private static void enqueue(Request request, Callback callback) {
        CLIENT.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliver(callback, null);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String body = null;
                try (Response r = response) {
                    if (r.isSuccessful() && r.body() != null) {
                        body = r.body().string();
                    }
                } finally {
                    deliver(callback, body);
                }
            }
        });
    }

    private static void deliver(Callback callback, String body) {
        if (callback != null) {
            new Handler(Looper.getMainLooper()).post(() -> callback.onResult(body));
        }
    }
}
