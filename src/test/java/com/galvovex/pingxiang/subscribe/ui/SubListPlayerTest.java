/*
 * Repeats one video scenario in each of four hosts: play the single video row, rotate to landscape
 * and back, pause and resume the activity, then hide the fragment. The player must move between
 * its row and the full-screen layout and stop when the page is hidden. Each host is opened inside
 * the loop and stays open until teardown.
 */
package com.galvovex.pingxiang.subscribe.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.Configuration;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.FragmentActivity;

import com.aliplayer.model.widget.AliyunVodPlayerView;
import com.galvovex.pingxiang.R;
import com.galvovex.pingxiang.home.ui.HomeActivity;
import com.galvovex.pingxiang.home.ui.newsFragments.NewsColumnListActivity;
import com.galvovex.pingxiang.videoPlayer.ui.VideoListFragmentActivity;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.List;

public class SubListPlayerTest extends SubListHarness {

    @Test
    public void videoGoesFullScreenInEachHostPausesWhileHiddenAndStopsOffPage() {
        // Only one video sublist, so play finds exactly that row.
        answers.put(MY, page(sublist(32, "Video", article(401, "Clip", "http://127.0.0.1/v.mp4"))));
        List<Class<? extends FragmentActivity>> hosts = Arrays.asList(HomeActivity.class,
                VideoListFragmentActivity.class, NewsColumnListActivity.class, SubListActivityK.class);
        for (Class<? extends FragmentActivity> hostClass : hosts) {
            ActivityController<? extends FragmentActivity> controller = open(hostClass, column(3, 0));
            FragmentActivity host = controller.get();
            // HomeActivity nests the list inside its home-tab pager, while the other hosts put it
            // in sub_host_content. Each layout also has its own bar.
            SubListFragmentK fragment = host instanceof HomeActivity ? homePage(host) : fragmentOf(host);
            int bar = host instanceof HomeActivity ? R.id.home_tab_bar : R.id.sub_host_bar;
            awaitRows(fragment, "0");
            AliyunVodPlayerView player = play(host.findViewById(R.id.sub_main_lv));
            assertSame(player, fragment.getSubAdapter().getPlayerView());
            assertTrue(player.isPlaying());
            // The row is remembered so that rotating back to portrait can be checked to return the
            // player to it.
            ViewGroup row = (ViewGroup) player.getParent();

            // In landscape the player is expected to move into video_layout, with the list and the
            // host's bar hidden.
            controller.configurationChange(orientation(Configuration.ORIENTATION_LANDSCAPE));
            ViewGroup videoLayout = host.findViewById(R.id.video_layout);
            assertSame(videoLayout, player.getParent());
            assertEquals(View.VISIBLE, videoLayout.getVisibility());
            assertEquals(View.GONE, host.findViewById(R.id.sub_main_lv).getVisibility());
            assertEquals(View.GONE, host.findViewById(bar).getVisibility());

            controller.configurationChange(orientation(Configuration.ORIENTATION_PORTRAIT));
            assertSame(row, player.getParent());
            assertEquals(View.GONE, videoLayout.getVisibility());
            assertEquals(View.VISIBLE, host.findViewById(R.id.sub_main_lv).getVisibility());
            assertEquals(View.VISIBLE, host.findViewById(bar).getVisibility());

            controller.pause();
            assertFalse(player.isPlaying());
            controller.resume();
            assertTrue(player.isPlaying());
            // Hiding the page must stop the video and clear the adapter's player view. Pausing the
            // activity keeps the view.
            fragment.setUserVisibleHint(false);
            assertFalse(player.isPlaying());
            assertEquals(null, fragment.getSubAdapter().getPlayerView());
        }
    }

    static Configuration orientation(int orientation) {
        // The current configuration is copied so that only the orientation differs in the change.
        Configuration config = new Configuration(org.robolectric.RuntimeEnvironment.getApplication()
                .getResources().getConfiguration());
        config.orientation = orientation;
        return config;
    }

    /** Taps the play button of the first video row on screen. */
    static AliyunVodPlayerView play(ListView list) {
        // Idling lets the list lay out its rows. Only rows that are laid out are counted by
        // getChildCount and searched.
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < list.getChildCount(); i++) {
            View box = list.getChildAt(i).findViewById(R.id.sub_item_video_box);
            if (box != null && box.getVisibility() == View.VISIBLE) {
                box.findViewById(R.id.sub_item_play).performClick();
                // After the tap, the player is taken to be the first child of the row's video
                // container.
                return (AliyunVodPlayerView) ((ViewGroup) box.findViewById(R.id.sub_item_video)).getChildAt(0);
            }
        }
        throw new AssertionError("no video row");
    }
}
