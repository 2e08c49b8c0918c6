/*
 * Fetches the module name with a GET and reports to the callback. It reports success only when the
 * answer is a JSON object with a non-empty "name", and otherwise calls onFail with the raw body.
 */
package com.galvovex.pingxiang.socialHub.presenter;

import android.content.Context;

import com.galvovex.pingxiang.api.ApiClient;
import com.galvovex.pingxiang.digital.callback.DySubscribeCallback;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonParseException;

import java.util.Collections;

/** Asks the app's API for the social module's display name (the "圈子" tab's label). */
public class SocialModulePresenter {
    private final Context context;

    public SocialModulePresenter(Context context) {
        this.context = context;
    }

    /** GET socialModule, answer {"name": "..."}. */
    public void loadModuleName(DySubscribeCallback<String> callback) {
        // onStart is called synchronously, before the request is sent.
        callback.onStart();
        ApiClient.get("socialModule", Collections.emptyMap(), body -> {
            String name = null;
            try {
                // A null body leaves json null. A body that is not a JSON object makes
                // getAsJsonObject throw IllegalStateException, which the catch below turns into a
                // failure.
                JsonObject json = body == null ? null : JsonParser.parseString(body).getAsJsonObject();
                // A missing "name" key and a JSON null value both leave name null.
                if (json != null && json.has("name") && !json.get("name").isJsonNull()) {
                    name = json.get("name").getAsString();
                }
            } catch (JsonParseException | IllegalStateException e) {
                name = null;
            }
            // An empty name also counts as failure. onFail receives the raw body, which may be
            // null.
            if (name != null && !name.isEmpty()) {
                callback.onSuccess(name);
            } else {
                callback.onFail(body);
            }
        });
    }
}
