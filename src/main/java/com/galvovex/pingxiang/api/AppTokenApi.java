/*
 * Fetches the app token in one blocking HTTP call. The common parameters go out as a form POST
 * through the shared ApiClient, and the JSON answer is checked. The token is then stored in ACache
 * before it is returned. One shared instance serves every caller and keeps no state of its own.
 */
package com.galvovex.pingxiang.api;

import com.galvovex.pingxiang.ReaderApplication;
import com.galvovex.pingxiang.common.CommonParams;
import com.galvovex.pingxiang.util.ACache;
import com.galvovex.pingxiang.util.StringUtils;

import org.json.JSONObject;

import java.io.IOException;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The app token: POST api/getAppToken with the common params, answer {"success":true,"token":"..."}.
 * The token is cached under "app_token". Synchronous: not for the main thread.
 */
public class AppTokenApi {
    private static final AppTokenApi INSTANCE = new AppTokenApi();

    public static AppTokenApi getInstance() {
        return INSTANCE;
    }

    /**
     * Throws IOException on a non-2xx status or on a reply without success or a token, and nothing
     * is cached in either case.
     */
    public String requestAppTokenSync() throws Exception {
        FormBody.Builder form = new FormBody.Builder();
        for (Map.Entry<String, Object> param : CommonParams.get().entrySet()) {
            form.add(param.getKey(), String.valueOf(param.getValue()));
        }
        Request request = new Request.Builder()
                .url(ApiClient.url("api/getAppToken"))
                .post(form.build())
                .build();
        // try-with-resources closes the response and its body on every path, the throws included.
        try (Response response = ApiClient.CLIENT.newCall(request).execute()) {
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code());
            }
            JSONObject json = new JSONObject(response.body().string());
            String token = json.optString("token");
            // A reply like {"success":true,"token":""} fails here just as success false does.
            if (!json.optBoolean("success") || StringUtils.isBlank(token)) {
                throw new IOException("no app token: " + json);
            }
            // The token is cached only once it has passed both checks above.
            ACache.get(ReaderApplication.applicationContext).put("app_token", token);
            return token;
        }
    }
}
