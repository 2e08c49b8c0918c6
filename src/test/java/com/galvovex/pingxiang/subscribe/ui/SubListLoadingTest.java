/*
 * Opens the list as a logged-in user and checks the order of the first rows and the parameters of
 * each request. It then triggers load more at the end of the list, and finally a pull refresh with
 * staggered answers, reading the adapter's rows and the last request recorded per path.
 */
package com.galvovex.pingxiang.subscribe.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.AbsListView;
import android.widget.TextView;

import com.dranotec.heracles.hybrid.TestUtil;
import com.galvovex.pingxiang.R;
import com.galvovex.pingxiang.widget.ListViewOfNews;

import org.junit.Test;

import java.util.Map;

import okhttp3.HttpUrl;

public class SubListLoadingTest extends SubListHarness {

    @Test
    public void loadsTopArticlesRecommendedRowAndPagesThenRefreshes() {
        login(7);
        SubListActivityK activity = openSubList(column(3, 0));
        SubListFragmentK fragment = fragmentOf(activity);
        awaitRows(fragment, "109", "112", "0");
        // recommended row first, the top article after it, then the subscribed columns' articles
        assertEquals("109", row(fragment, 0).get("articleType"));
        assertEquals("112", row(fragment, 1).get("articleType"));
        assertEquals("Match", row(fragment, 2).get("title"));
        assertEquals("Sports", row(fragment, 2).get("subname"));
        // Five rows: the recommended row, the top article, and the three articles of the two
        // default sublists.
        assertEquals(5, fragment.getSubAdapter().getCount());
        HttpUrl my = last(MY).getRequestUrl();
        assertEquals("0", my.queryParameter("start"));
        assertEquals("10", my.queryParameter("count"));
        assertEquals("3", my.queryParameter("cid"));
        assertEquals("7", last(REC).getRequestUrl().queryParameter("uid"));
        assertEquals("12,13", last(TOP).getRequestUrl().queryParameter("articleType"));

        // load more at the end of the list: the next page starts after the two columns, then no more
        answers.put(MY, page(""));
        ListViewOfNews list = activity.findViewById(R.id.sub_main_lv);
        // Calling the scroll listener directly with IDLE stands in for the list coming to rest at
        // its end.
        shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        TestUtil.await(() -> activity.getString(R.string.sub_no_more).equals(footer(list).getText().toString()));
        // start is 2, the number of sublists already shown. lastFileID is 401, the last article of
        // the last sublist.
        assertEquals("2", last(MY).getRequestUrl().queryParameter("start"));
        assertEquals("401", last(MY).getRequestUrl().queryParameter("lastFileID"));
        assertEquals(5, fragment.getSubAdapter().getCount());

        // pull down from the top: all three parts reload from the start, and merge when the last answer is in
        answers.put(MY, page(sublist(31, "Sports", article(303, "New", null))));
        // With REC answering after 300 ms and TOP after 600 ms, MY lands first. The three-row
        // check therefore passes only once all three answers are merged.
        delays.put(REC, 300L);
        delays.put(TOP, 600L);
        pull(list);
        TestUtil.await(() -> count(TOP) == 2 && count(MY) == 3 && fragment.getSubAdapter().getCount() == 3);
        assertEquals("0", last(MY).getRequestUrl().queryParameter("start"));
        assertEquals("New", row(fragment, 2).get("title"));
    }

    static Map<?, ?> row(SubListFragmentK fragment, int i) {
        return (Map<?, ?>) fragment.getSubAdapter().getItem(i);
    }

    static TextView footer(ListViewOfNews list) {
        // The adapter's last position is the footer, so its view is built directly to read the
        // text.
        return (TextView) list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
    }
}
