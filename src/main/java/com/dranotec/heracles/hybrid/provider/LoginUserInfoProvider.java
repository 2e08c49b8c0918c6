/*
 * Host-side source of the signed-in user. Subclasses fill a UserInfoBuilder, and getLoginUserInfo
 * turns it into a JSON object with isLogin, nickname, avatar, userId, token and extraData. A null
 * builder or a JSON failure yields null instead of an object.
 */
package com.dranotec.heracles.hybrid.provider;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The host's signed-in user, as given to applets ("hls_userInfo") and statistics.
 */
public abstract class LoginUserInfoProvider {

    /**
     * May return null when no user information is available.
     */
    public abstract UserInfoBuilder getLoginUserInfoBuilder();

    public JSONObject getLoginUserInfo() {
        // The builder is fetched anew on every call, so the JSON reflects whatever the subclass
        // returns at that moment.
        UserInfoBuilder builder = getLoginUserInfoBuilder();
        if (builder == null) {
            return null;
        }
        try {
            JSONObject json = new JSONObject();
            json.put("isLogin", builder.isLogin);
            // org.json removes a key whose value is null, so unset fields are absent from the
            // object instead of being present as null.
            json.put("nickname", builder.nickname);
            json.put("avatar", builder.avatar);
            json.put("userId", builder.userId);
            json.put("token", builder.token);
            // extraData becomes a nested object built from the map's entries; a null map leaves
            // the key out.
            json.put("extraData", builder.extraData == null ? null : new JSONObject(builder.extraData));
            return json;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static class UserInfoBuilder {
        /**
         * Fixed at construction; the other fields stay null until set.
         */
        private final boolean isLogin;
        private String nickname;
        private String avatar;
        private String userId;
        private String token;
        private Map<String, Object> extraData;

        public UserInfoBuilder(boolean isLogin) {
            this.isLogin = isLogin;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }

        public void setToken(String token) {
            this.token = token;
        }

        public void setExtraData(Map<String, Object> extraData) {
            this.extraData = extraData;
        }

        public String getNickname() {
            return nickname;
        }

        public String getUserId() {
            return userId;
        }
    }
}
