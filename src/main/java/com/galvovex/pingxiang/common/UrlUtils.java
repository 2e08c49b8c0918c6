package com.galvovex.pingxiang.common;

import com.galvovex.pingxiang.api.ApiClient;

import okhttp3.HttpUrl;

public class UrlUtils {

    /** The invite page of the app's API for the user's invite code and the number of users invited so far. */
    public static String buildInviteUrl(String inviteCode, int inviteNum) {
        return HttpUrl.get(ApiClient.url("invite")).newBuilder()
                .addQueryParameter("inviteCode", inviteCode == null ? "" : inviteCode)
                .addQueryParameter("inviteNum", String.valueOf(inviteNum))
                .build().toString();
    }
}
