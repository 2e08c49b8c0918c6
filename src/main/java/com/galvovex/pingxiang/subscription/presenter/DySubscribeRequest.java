/*
 * Posts a subscribe form with the subscription ids, user id, column ids and type, and reports
 * through the callback. onStart fires first, then onSuccess with the response text or onFail with
 * empty text, unless the fragment was removed first.
 */
package com.galvovex.pingxiang.subscription.presenter;

import androidx.fragment.app.Fragment;

import com.galvovex.pingxiang.api.ApiClient;
import com.galvovex.pingxiang.digital.callback.DySubscribeCallback;

import okhttp3.FormBody;
import okhttp3.Request;

/** Subscribes the user to columns; the answer (JSON text) reaches the callback while the fragment is still added. */
public class DySubscribeRequest {
    private final Fragment fragment;

    public DySubscribeRequest(Fragment fragment) {
        this.fragment = fragment;
    }

    public void subscribe(String userSubIds, String uid, String columnIds, String type,
                          final DySubscribeCallback<String> callback) {
        // onStart runs synchronously, before the request is built.
        callback.onStart();
        FormBody form = new FormBody.Builder().add("userSubIds", userSubIds).add("uid", uid)
                .add("cids", columnIds).add("type", type).build();
        Request request = new Request.Builder().url(SubscribePresenter.url("subscribe/dySubscribe").build())
                .post(form).build();
        ApiClient.send(request, (body, netError) -> {
            // When the fragment is no longer added, the answer is dropped and neither onSuccess
            // nor onFail is called.
            if (!fragment.isAdded()) {
                return;
            }
            if (body != null) {
                callback.onSuccess(body);
            } else {
                // Any failure passes empty text, and the netError flag is not used.
                callback.onFail("");
            }
        });
    }
}
