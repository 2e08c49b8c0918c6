package com.galvovex.pingxiang.common;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/** Turns a column's article list (JSON text under "sub") into list rows. */
public class ArticleListBuilder {

    /**
     * One row per article from index start on: the article's own fields as strings, plus every other
     * entry of sub (the column's cid, subColumnID, subname, suburl, ...).
     */
    public static List<HashMap<String, String>> buildArticleList(HashMap<String, Object> sub, int start)
            throws JSONException {
        Object text = sub.get("sub");
        if (text == null) {
            return null;
        }
        JSONArray articles = new JSONArray(text.toString());
        List<HashMap<String, String>> rows = new ArrayList<>();
        for (int i = start; i < articles.length(); i++) {
            HashMap<String, String> row = new HashMap<>();
            for (Map.Entry<String, Object> entry : sub.entrySet()) {
                if (!"sub".equals(entry.getKey())) {
                    row.put(entry.getKey(), String.valueOf(entry.getValue()));
                }
            }
            JSONObject article = articles.getJSONObject(i);
            for (Iterator<String> keys = article.keys(); keys.hasNext(); ) {
                String key = keys.next();
                row.put(key, article.optString(key));
            }
            rows.add(row);
        }
        return rows;
    }
}
