/*
 * Drives the subscription list through the EventBus messages it handles, and checks what each one
 * did by counting the requests per API path that reach the harness's mock server. Each test opens
 * a host, waits for the first rows, then posts events one after another. Each expected count
 * therefore assumes that every request from the earlier steps has already arrived. Negative
 * checks, where no new request should appear, call settle first so that a late request would still
 * be counted.
 */
package com.galvovex.pingxiang.subscribe.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.aliplayer.model.widget.AliyunVodPlayerView;
import com.dranotec.heracles.hybrid.TestUtil;
import com.galvovex.pingxiang.R;
import com.galvovex.pingxiang.ReaderApplication;
import com.galvovex.pingxiang.common.event.ColumnSwitchEvent;
import com.galvovex.pingxiang.common.event.OlderVersionEvent;
import com.galvovex.pingxiang.common.event.PlayerSwitchEvent;
import com.galvovex.pingxiang.common.event.SubListRecStateEvent;
import com.galvovex.pingxiang.common.event.SubListTopEvent;
import com.galvovex.pingxiang.common.event.SubLogoutEvent;
import com.galvovex.pingxiang.common.event.SubRecLoginEvent;
import com.galvovex.pingxiang.common.event.UserScoreEvent;
import com.galvovex.pingxiang.core.UserSession;
import com.galvovex.pingxiang.home.ui.HomeActivity;
import com.galvovex.pingxiang.memberCenter.beans.Account;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;


public class SubListEventsTest extends SubListHarness {

    @Test
    public void listEventsReloadRefreshAndResize() {
        // Logging in before the activity opens makes the first loads carry uid 7. The same account
        // object is posted later in the login event.
        Account account = login(7);
        SubListActivityK activity = openSubList(column(3, 0));
        SubListFragmentK fragment = fragmentOf(activity);
        // After the first load, TOP, REC and MY have each been requested once, so each later wait
        // counts up from these values.
        awaitRows(fragment, "0");
        EventBus bus = EventBus.getDefault();

        // back to top of another column is dropped; of this column it refreshes everything
        bus.postSticky(new SubListTopEvent("4"));
        bus.postSticky(new SubListTopEvent("3"));
        TestUtil.await(() -> count(TOP) == 2 && count(MY) == 2);
        // Settling after the wait gives a stray request from the dropped event time to land, so
        // the exact counts below would catch it.
        settle();
        assertEquals(2, count(TOP));
        assertEquals(2, count(MY));
        // The list removes the sticky event once it has handled it, so a later registration does
        // not receive it again.
        assertNull(bus.getStickyEvent(SubListTopEvent.class));

        // subscriptions changed: recommended columns and my subscriptions from the start
        bus.postSticky(new SubListRecStateEvent(true, "1"));
        // REC and MY each go from 2 to 3. A start of "0" shows my subscriptions reloaded from the
        // first page instead of paging on.
        TestUtil.await(() -> count(REC) == 3 && count(MY) == 3);
        assertEquals("0", last(MY).getRequestUrl().queryParameter("start"));

        // the user center's login: my subscriptions reload for the user
        bus.postSticky(new SubRecLoginEvent(account));
        // Only MY is expected to grow, from 3 to 4.
        TestUtil.await(() -> count(MY) == 4);
        assertEquals("7", last(MY).getRequestUrl().queryParameter("uid"));

        // logout: a full refresh without the user; the same message again is ignored
        UserSession.isLogin = false;
        bus.postSticky(new SubLogoutEvent("token expired"));
        // TOP goes from 2 to 3 and REC from 3 to 4, which is a full refresh.
        TestUtil.await(() -> count(TOP) == 3 && count(REC) == 4);
        assertEquals("", last(REC).getRequestUrl().queryParameter("uid"));
        settle();
        // The same reason a second time must leave TOP at 3. A message with a different reason
        // refreshes again and takes TOP to 4.
        bus.postSticky(new SubLogoutEvent("token expired"));
        settle();
        assertEquals(3, count(TOP));
        bus.postSticky(new SubLogoutEvent("登录于其他设备"));
        TestUtil.await(() -> count(TOP) == 4);

        // older version on: bigger header icons and text, and a refresh
        ReaderApplication.getInstace().olderVersion = true;
        bus.post(new OlderVersionEvent(true));
        TestUtil.await(() -> count(TOP) == 5);
        // 45dp converted to whole pixels, as layout widths are integers. For example, a density of
        // 2.0 gives 90.
        int big = Math.round(45 * activity.getResources().getDisplayMetrics().density);
        assertEquals(big, activity.findViewById(R.id.sub_main_title_iv1).getLayoutParams().width);
        // 17sp in pixels. The 0.5 tolerance absorbs rounding of the text size.
        assertEquals(17f * activity.getResources().getDisplayMetrics().scaledDensity,
                ((TextView) activity.findViewById(R.id.my_sub_tv)).getTextSize(), 0.5f);
        ReaderApplication.getInstace().olderVersion = false;
    }

    @Test
    public void homeTabEventsPauseResumeAndStopTheVideoOfThePagersPage() {
        // One sublist holding one video article, so the list has exactly one video row to play.
        answers.put(MY, page(sublist(32, "Video", article(401, "Clip", "http://127.0.0.1/v.mp4"))));
        HomeActivity home = open(HomeActivity.class, column(3, 0)).get();
        SubListFragmentK page = homePage(home);
        awaitRows(page, "0");
        AliyunVodPlayerView player = SubListPlayerTest.play(home.findViewById(R.id.sub_main_lv));
        EventBus bus = EventBus.getDefault();

        // A switch event with this name and true pauses the video, and with false resumes it. The
        // third post, with another name, leaves it playing.
        bus.post(new PlayerSwitchEvent("广播电视", true, 0));
        assertFalse(player.isPlaying());
        bus.post(new PlayerSwitchEvent("广播电视", false, 0));
        assertTrue(player.isPlaying());
        bus.post(new PlayerSwitchEvent("新闻", true, 0));
        assertTrue(player.isPlaying());

        // the home tabs move: back onto this tab resumes, away from it stops the video
        player.pause();
        bus.post(new ColumnSwitchEvent(1, 0));
        assertTrue(player.isPlaying());
        // Swapping the two arguments stops the video and also clears the adapter's reference to
        // the player view.
        bus.post(new ColumnSwitchEvent(0, 1));
        assertFalse(player.isPlaying());
        assertNull(page.getSubAdapter().getPlayerView());

        // the list moved up: the home screen's title bar slides up with it
        View list = home.findViewById(R.id.sub_main_lv);
        long t = SystemClock.uptimeMillis();
        // An upward drag of 300 px: down at y 600, then move to y 300, with no UP event.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 600, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 300, 0));
        // Running 200 ms of looper time lets the title bar's slide finish before its offset is
        // read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        // Both bars are expected at -46dp, compared with a tolerance of one pixel.
        float up = -46 * home.getResources().getDisplayMetrics().density;
        assertEquals(up, home.findViewById(R.id.home_toolbar).getTranslationY(), 1f);
        assertEquals(up, home.findViewById(R.id.home_bar_columns).getTranslationY(), 1f);
    }

    @Test
    public void aLoggedInFirstLoadThatFailedLoadsAgainOnResume() {
        // The login event is posted sticky before the activity exists, so it is still there when
        // the list subscribes.
        EventBus.getDefault().postSticky(new SubRecLoginEvent(login(7)));
        // An empty answer makes the dispatcher reply 500, so the first load fails and the network
        // error toast shows.
        answers.put(MY, "");
        ActivityController<SubListActivityK> controller = open(SubListActivityK.class, column(3, 0));
        String networkError = controller.get().getString(R.string.network_error);
        TestUtil.await(() -> networkError.equals(ShadowToast.getTextOfLatestToast()));
        answers.put(MY, page(sublist(31, "Sports", article(301, "Match", null))));
        // With a valid answer now in place, pausing and resuming is what must trigger the retry.
        controller.pause().resume();
        awaitRows(fragmentOf(controller.get()), "0");
    }

    @Test
    public void aScoreWithoutAccountAndALogoutWithoutViewAreTakenCalmly() {
        SubListActivityK activity = openSubList(column(3, 0));
        SubListFragmentK fragment = fragmentOf(activity);
        awaitRows(fragment, "0");
        // No account was cached, so the score event must be consumed and removed without the test
        // failing.
        EventBus.getDefault().postSticky(new UserScoreEvent());
        assertNull(EventBus.getDefault().getStickyEvent(UserScoreEvent.class));
        // the list's view goes while the fragment stays: a logout still refreshes it
        activity.getSupportFragmentManager().beginTransaction().detach(fragment).commitNow();
        EventBus.getDefault().postSticky(new SubLogoutEvent("token expired"));
        TestUtil.await(() -> count(TOP) == 2 && count(MY) == 2);
        settle();
    }

    /** Lets the requests sent so far reach the server and their answers land. */
    private static void settle() {
        // Forty rounds of idling the main looper, each followed by a 10 ms sleep. This gives
        // OkHttp's threads at least about 400 ms of real time to finish, and the looper time to
        // run their callbacks.
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interrupted sleep fails the test instead of being ignored.
                throw new AssertionError(e);
            }
        }
    }
}
