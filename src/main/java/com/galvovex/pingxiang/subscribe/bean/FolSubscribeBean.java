package com.galvovex.pingxiang.subscribe.bean;

import com.google.gson.Gson;

import java.util.List;

/** The result of a subscribe request, one entry per column id. */
public class FolSubscribeBean {
    public List<CidsBean> cids;

    public static FolSubscribeBean objectFromData(String str) {
        return new Gson().fromJson(str, FolSubscribeBean.class);
    }

    public static class CidsBean {
        public int cid;
        private boolean success;

        public boolean isSuccess() {
            return success;
        }
    }
}
