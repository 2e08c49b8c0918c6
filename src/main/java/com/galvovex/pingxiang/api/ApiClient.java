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

    public interface Result {
        /** body is null when the request failed; netError tells a failed connection from a bad answer. */
        void done(String body, boolean netError);
    }

    /** The one client of the app's API calls. */
    static final OkHttpClient CLIENT = new OkHttpClient();

    public static String url(String path) {
        return ApiConfig.getInstance().getBaseUrl() + "/" + path;
    }

    public static void get(String path, Map<String, String> query, Callback callback) {
        HttpUrl.Builder url = HttpUrl.get(url(path)).newBuilder();
        for (Map.Entry<String, String> e : query.entrySet()) {
            url.addQueryParameter(e.getKey(), e.getValue() == null ? "" : e.getValue());
        }
        send(new Request.Builder().url(url.build()).build(), (body, netError) -> callback.onResult(body));
    }

    public static void post(String path, Map<String, String> form, Callback callback) {
        FormBody.Builder body = new FormBody.Builder();
        for (Map.Entry<String, String> e : form.entrySet()) {
            body.add(e.getKey(), e.getValue() == null ? "" : e.getValue());
        }
        send(new Request.Builder().url(url(path)).post(body.build()).build(), (answer, netError) -> callback.onResult(answer));
    }

    /** Sends the request; the result reaches the main thread. */
    public static void send(Request request, Result result) {
        CLIENT.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                new Handler(Looper.getMainLooper()).post(() -> result.done(null, true));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String body = null;
                try (Response r = response) {
                    if (r.isSuccessful() && r.body() != null) {
                        body = r.body().string();
                    }
                } finally {
                    String answer = body;
                    new Handler(Looper.getMainLooper()).post(() -> result.done(answer, false));
                }
            }
        });
    }
}
