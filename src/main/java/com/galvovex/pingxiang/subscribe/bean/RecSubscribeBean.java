/*
 * Gson fills these fields by name from the recommended-columns JSON text passed to objectFromData.
 * It sets the private success and isSubscribed fields by reflection, and they are read only
 * through their getters. A field absent from the JSON keeps its Java default.
 */
package com.galvovex.pingxiang.subscribe.bean;

import com.google.gson.Gson;

import java.util.List;

/** The recommended columns offered for subscribing. */
public class RecSubscribeBean {
    private boolean success;
    public String recName;
    public String recTag;
    public int subShowStyle;
    public List<RecSubColsBean> recSubCols;

    public static RecSubscribeBean objectFromData(String str) {
        return new Gson().fromJson(str, RecSubscribeBean.class);
    }

    public boolean isSuccess() {
        return success;
    }

    public static class RecSubColsBean {
        public int columnID;
        public String columnName;
        public String imgUrl;
        private boolean isSubscribed;
        public int columnStyle;
        public String isUserSubscribe;
        public String userID;

        /**
         * Reads the JSON key "isSubscribed". The doubled prefix only follows the getter naming
         * pattern.
         */
        public boolean isIsSubscribed() {
            return isSubscribed;
        }
    }
}
