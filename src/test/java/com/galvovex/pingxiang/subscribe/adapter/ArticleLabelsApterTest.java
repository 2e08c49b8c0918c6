/*
 * Robolectric test of ArticleLabelsApter, a view-holder adapter over article labels. It binds two
 * labels and checks the displayed names, then checks that tapping a row's views opens
 * NewsListActivity for that label inside the given column. assertOpens reads the next started
 * intent from the activity's shadow and checks its extras, and label builds the label beans used
 * as input.
 */
package com.galvovex.pingxiang.subscribe.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;

import com.galvovex.pingxiang.audio.bean.AudioArticleBean;
import com.galvovex.pingxiang.bean.Column;
import com.galvovex.pingxiang.home.ui.NewsListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ArticleLabelsApterTest {

    @Test
    public void showsLabelsCutAtFiveAndTapOpensTheLabelsNewsList() {
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        Activity activity = controller.get();
        // The eight-letter name is displayed cut to its first five letters, while the four-letter
        // one is shown whole.
        AudioArticleBean.labelsBean longLabel = label(12, "ABCDEFGH");
        AudioArticleBean.labelsBean shortLabel = label(13, "Tech");
        Column column = new Column();
        // columnId 3 must be carried unchanged into the column that gets opened.
        column.columnId = 3;
        ArticleLabelsApter adapter = new ArticleLabelsApter(activity, Arrays.asList(longLabel, shortLabel), column);
        FrameLayout parent = new FrameLayout(activity);

        // Each row gets its own holder so both bindings can be checked at once.
        ArticleLabelsApter.ViewHolder first = adapter.onCreateViewHolder(parent, 0);
        adapter.onBindViewHolder(first, 0);
        ArticleLabelsApter.ViewHolder second = adapter.onCreateViewHolder(parent, 0);
        adapter.onBindViewHolder(second, 1);
        assertEquals(2, adapter.getItemCount());
        assertEquals("ABCDE", first.title.getText().toString());
        assertEquals("Tech", second.title.getText().toString());

        // the icon, the name and the arrow all open the label's news list
        assertOpens(activity, first.labIcon, 12, "ABCDEFGH");
        // The second row is tapped too, so the check covers more than the first row.
        assertOpens(activity, second.title, 13, "Tech");
        assertOpens(activity, first.rightIcon, 12, "ABCDEFGH");
        controller.pause().stop().destroy();
    }

    /**
     * Each click must start NewsListActivity with fromLabelList true and a serialized Column. That
     * Column holds the label's id, its full uncut name and the adapter's columnId.
     */
    private static void assertOpens(Activity activity, View view, int labelId, String name) {
        view.performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(NewsListActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.getBooleanExtra("fromLabelList", false));
        Column opened = (Column) intent.getSerializableExtra("column");
        assertEquals(labelId, opened.labelID);
        assertEquals(name, opened.columnName);
        assertEquals(3, opened.columnId);
    }

    private static AudioArticleBean.labelsBean label(int id, String name) {
        AudioArticleBean.labelsBean label = new AudioArticleBean.labelsBean();
        label.labelID = id;
        label.labelName = name;
        return label;
    }
}
