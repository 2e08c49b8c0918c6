package com.galvovex.pingxiang.subscribe.bean;

import com.google.gson.Gson;

import java.util.List;

/** One page of the user's subscribed columns, each with its latest articles. */
public class HomeSubscribeBean {
    private boolean success;
    public int sublistSize;
    public List<SublistBean> sublist;

    public static HomeSubscribeBean objectFromData(String str) {
        return new Gson().fromJson(str, HomeSubscribeBean.class);
    }

    public boolean isSuccess() {
        return success;
    }

    public static class SublistBean {
        public SubcolumnBean subcolumn;
        public List<SubArticallistBean> subArticallist;
    }

    public static class SubcolumnBean {
        public int columnID;
        public String columnName;
        public String imgUrl;
        public String isUserSubscribe;
        public String userID;
    }

    /** An article as the list rows show it; the JSON is handed on to ArticleListBuilder as text. */
    public static class SubArticallistBean {
        public int fileID;
        public String title;
        public String articleType;
        public String videoUrl;
    }
}
