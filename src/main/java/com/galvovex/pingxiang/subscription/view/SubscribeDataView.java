package com.galvovex.pingxiang.subscription.view;

import java.util.ArrayList;
import java.util.HashMap;

public interface SubscribeDataView {
    /** The column's top articles as list rows (articleType 112/113). */
    void onTopArticlesLoaded(boolean success, ArrayList<HashMap<String, String>> list);
}
