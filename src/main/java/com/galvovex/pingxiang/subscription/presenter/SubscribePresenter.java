/*
 * Each load builds a URL on the API base through url(), sends a GET through ApiClient.send, and
 * hands the result to one of three views. Subscriptions and recommended columns go on as raw JSON
 * text, and top articles go on as rows parsed by toRows. detachView nulls all three views, and
 * every callback checks its view first, so answers that arrive after detaching are dropped.
 */
package com.galvovex.pingxiang.subscription.presenter;

import com.galvovex.pingxiang.ReaderApplication;
import com.galvovex.pingxiang.api.ApiClient;
import com.galvovex.pingxiang.core.UserSession;
import com.galvovex.pingxiang.memberCenter.beans.Account;
import com.galvovex.pingxiang.subscription.view.ListLoadingView;
import com.galvovex.pingxiang.subscription.view.RecSubscribeView;
import com.galvovex.pingxiang.subscription.view.SubscribeDataView;
import com.galvovex.pingxiang.subscription.view.SubscribeView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import okhttp3.HttpUrl;
import okhttp3.Request;

/**
 * Loads the subscription screen's three parts from the app's API and hands them to the views on the
 * main thread: the user's subscriptions and the recommended columns as JSON text, the top articles
 * as list rows.
 */
public class SubscribePresenter {
    /**
     * These three fields stay set until detachView, then become null.
     */
    private SubscribeView subscribeView;
    private RecSubscribeView recSubscribeView;
    private SubscribeDataView subscribeDataView;

    public SubscribePresenter(SubscribeView subscribeView, RecSubscribeView recSubscribeView,
                              SubscribeDataView subscribeDataView) {
        this.subscribeView = subscribeView;
        this.recSubscribeView = recSubscribeView;
        this.subscribeDataView = subscribeDataView;
    }

    /**
     * The loaded text goes to recSubscribeView.
     */
    public void loadRecSubColumns(String columnId, String uid) {
        HttpUrl url = url("subscribe/recColumns").addQueryParameter("cid", columnId)
                .addQueryParameter("uid", uid).build();
        get(url, (body, netError) -> {
            if (recSubscribeView != null) {
                // A failed request reaches the view as empty text, not null.
                recSubscribeView.getRecSubColumns(body == null ? "" : body);
            }
        });
    }

    public void loadTopArticles(int columnId, String articleTypes) {
        HttpUrl url = url("subscribe/topArticles").addQueryParameter("cid", String.valueOf(columnId))
                .addQueryParameter("articleType", articleTypes).build();
        get(url, (body, netError) -> {
            if (subscribeDataView == null) {
                return;
            }
            // Rows are null when the request failed, the JSON could not be parsed or "success" was
            // not true. The view then gets false and an empty list. For example,
            // {"success":true,"list":[{"fileID":5}]} gives true and one row with "fileID" mapped
            // to "5".
            ArrayList<HashMap<String, String>> rows = body == null ? null : toRows(body);
            subscribeDataView.onTopArticlesLoaded(rows != null, rows == null ? new ArrayList<>() : rows);
        });
    }

    public void loadMySubscribe(int offset, int lastFileId, int pageSize, String page, String type,
                                String columnId) {
        // Loading and error states are shown only when the subscription view also implements
        // ListLoadingView.
        final ListLoadingView loadingView = subscribeView instanceof ListLoadingView ? (ListLoadingView) subscribeView : null;
        if (loadingView != null) {
            loadingView.showLoading();
        }
        // When no user is logged in, or there is no account, uid is sent as empty text.
        Account account = UserSession.isLogin ? ReaderApplication.getInstace().getAccountInfo() : null;
        String uid = account != null ? "" + account.getUid() : "";
        HttpUrl url = url("subscribe/mySubscribe").addQueryParameter("cid", columnId)
                .addQueryParameter("uid", uid)
                .addQueryParameter("start", String.valueOf(offset))
                .addQueryParameter("lastFileID", String.valueOf(lastFileId))
                .addQueryParameter("count", String.valueOf(pageSize))
                .addQueryParameter("page", page)
                .addQueryParameter("type", type).build();
        get(url, (body, netError) -> {
            if (subscribeView == null) {
                return;
            }
            // Any body goes to the view, even one that reports no success. With no body, netError
            // decides between the network-error state and a general error with an empty message.
            if (body != null) {
                subscribeView.getMySubscribe(body);
            } else if (loadingView != null && netError) {
                loadingView.showNetError();
            } else if (loadingView != null) {
                loadingView.showError("");
            }
        });
    }

    public void detachView() {
        subscribeView = null;
        recSubscribeView = null;
        subscribeDataView = null;
    }

    /**
     * Package-private so that DySubscribeRequest builds its URL the same way. HttpUrl.get throws
     * IllegalArgumentException when the text is not an http or https URL.
     */
    static HttpUrl.Builder url(String path) {
        return HttpUrl.get(ApiClient.url(path)).newBuilder();
    }

    /** The "list" array of the response, each article object as a row of strings. */
    private static ArrayList<HashMap<String, String>> toRows(String body) {
        try {
            JSONObject json = new JSONObject(body);
            // A missing "success" key counts as false.
            if (!json.optBoolean("success")) {
                return null;
            }
            ArrayList<HashMap<String, String>> rows = new ArrayList<>();
            JSONArray list = json.optJSONArray("list");
            // A missing "list" array gives an empty list, not null.
            for (int i = 0; list != null && i < list.length(); i++) {
                // An entry that is not an object throws JSONException, and then the whole parse
                // returns null.
                JSONObject item = list.getJSONObject(i);
                HashMap<String, String> row = new HashMap<>();
                for (Iterator<String> keys = item.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    // Every value is stored as text, so numbers such as 5 become "5".
                    row.put(key, item.optString(key));
                }
                rows.add(row);
            }
            return rows;
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * A plain GET with no headers of its own; the result goes straight to the caller's callback.
     */
    private static void get(HttpUrl url, ApiClient.Result result) {
        ApiClient.send(new Request.Builder().url(url).build(), result);
    }
}
