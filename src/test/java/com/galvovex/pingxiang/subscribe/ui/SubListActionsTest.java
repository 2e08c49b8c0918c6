/*
 * Robolectric tests of the subscription list screen's actions, using the answers map and helpers
 * inherited from SubListHarness. One test covers subscribing from the recommendation grid: the
 * login prompt, the request body and the reload on success, then a refused subscription that
 * reloads nothing. The others cover the three header entries and the creation icon's path from
 * login to the application dialog to the creation centre. Each test opens column 3 and reads
 * started intents from the activity's shadow.
 */
package com.galvovex.pingxiang.subscribe.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.dranotec.heracles.hybrid.TestUtil;
import com.galvovex.pingxiang.R;
import com.galvovex.pingxiang.common.event.UserScoreEvent;
import com.galvovex.pingxiang.login.LoginActivity;
import com.galvovex.pingxiang.memberCenter.beans.Account;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Map;

public class SubListActionsTest extends SubListHarness {

    @Test
    public void subscribingAsksForLoginThenSendsTheSelectionAndReloads() {
        // The subscribe request will report column 5 as subscribed successfully.
        answers.put(DY, "{\"cids\":[{\"cid\":5,\"success\":true}]}");
        SubListActivityK activity = openSubList(column(3, 0));
        SubListFragmentK fragment = fragmentOf(activity);
        // logged out: the default columns' articles under the recommendation grid in the list
        awaitRows(fragment, "109", "112", "0");
        // The recommendation grid fills asynchronously and must have two cells before any tap.
        TestUtil.await(() -> grid(activity) != null && grid(activity).getChildCount() == 2);
        tap(activity, 0);
        // When logged out, tapping a subscribe cell opens LoginActivity instead of selecting the
        // cell.
        assertEquals(LoginActivity.class.getName(), nextStarted(activity).getComponent().getClassName());

        login(7);
        tap(activity, 0);
        tap(activity, 1);
        TextView cell = grid(activity).getAdapter().getView(0, null, grid(activity)).findViewById(R.id.sub_rec_col_btn);
        assertEquals(activity.getString(R.string.sub_subscribed), cell.getText().toString());
        // After login both cells are selected. The first cell shows the subscribed text and the
        // button below switches to its finish text.
        assertEquals(activity.getString(R.string.sub_explore_finish), fragment.getSubRecommendTv().getText().toString());
        // Recommendation requests are counted before subscribing to show that success reloads them
        // exactly once.
        int recBefore = count(REC);
        // The reload of my subscriptions will return column Five with article 501 titled Fair.
        answers.put(MY, page(sublist(5, "Five", article(501, "Fair", null))));
        fragment.getSubRecommendTv().performClick();
        String success = activity.getString(R.string.sub_dy_success);
        // Success is awaited as the toast, one more recommendation request, two my-subscription
        // requests and three adapter rows.
        TestUtil.await(() -> success.equals(ShadowToast.getTextOfLatestToast()) && count(REC) == recBefore + 1
                && count(MY) == 2 && fragment.getSubAdapter().getCount() == 3);
        // The form body lists both selected cids, 5 and 9, joined by an encoded comma, with uid 7
        // and type 1.
        assertEquals("userSubIds=0%2C0%2C0&uid=7&cids=5%2C9&type=1", last(DY).getBody().readUtf8());
        assertEquals(activity.getString(R.string.sub_explore_more), fragment.getSubRecommendTv().getText().toString());
        // the reload replaces the default columns' rows; the recommendation row and the top article stay
        assertEquals("Fair", ((Map<?, ?>) fragment.getSubAdapter().getItem(2)).get("title"));

        // a refused subscription says so and reloads nothing
        answers.put(DY, "{\"cids\":[{\"cid\":9,\"success\":false}]}");
        tap(activity, 0);
        // Advancing the main looper by a second lets delayed UI work finish before the button is
        // pressed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        fragment.getSubRecommendTv().performClick();
        String fail = activity.getString(R.string.sub_dy_fail);
        TestUtil.await(() -> fail.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("userSubIds=0%2C0&uid=7&cids=9&type=1", last(DY).getBody().readUtf8());
        // With only the first cell selected, cid 9 goes alone. The recommendation count stays the
        // same because a refusal triggers no reload.
        assertEquals(recBefore + 1, count(REC));
    }

    /** Taps the subscribe cell of a recommended column in the list's grid. */
    private static void tap(SubListActivityK activity, int position) {
        // The looper is idled first so the grid's children exist before one is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        grid(activity).getChildAt(position).findViewById(R.id.sub_rec_col_btn).performClick();
    }

    @Test
    public void headerOpensMySubscriptionsAfterLoginMoreColumnsAndSearch() {
        ActivityController<SubListActivityK> controller = open(SubListActivityK.class, column(3, 0));
        SubListActivityK activity = controller.get();
        activity.findViewById(R.id.sub_main_title_lay1).performClick();
        assertEquals(LoginActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
        login(7);
        // After login, pausing and resuming opens my subscriptions with no further click.
        controller.pause().resume();
        assertOpened(activity, MySubActivityK.class);
        activity.findViewById(R.id.sub_main_title_lay2).performClick();
        assertOpened(activity, SubMoreActivity.class);
        activity.findViewById(R.id.sub_main_title_lay3).performClick();
        // The other two entries open more columns and search without asking for login.
        assertOpened(activity, SubSearchNewsActivity.class);
    }

    @Test
    public void creationIconAsksForLoginThenApplicationThenOpensTheCreationCentre() {
        SubListActivityK activity = openSubList(column(3, 0));
        View icon = activity.findViewById(R.id.enter_tv);
        assertEquals(View.VISIBLE, icon.getVisibility());
        icon.performClick();
        Intent login = nextStarted(activity);
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // When logged out, the creation icon starts LoginActivity with isdetail true.
        assertTrue(login.getBooleanExtra("isdetail", false));

        Account account = new Account();
        account.setUid(7);
        account.setUserSubscribe(status(2));
        login(account);
        icon.performClick();
        // Logged in with subscribe status 2, the icon shows the application dialog.
        assertEquals(activity.getString(R.string.sub_apply_title), title(ShadowAlertDialog.getLatestAlertDialog()));

        // the score refresh after login brings the approved state: the icon opens the creation centre
        UserScoreEvent score = new UserScoreEvent();
        score.userSubscribe = status(1);
        EventBus.getDefault().postSticky(score);
        icon.performClick();
        assertEquals(activity.getString(R.string.sub_creation_center), title(ShadowAlertDialog.getLatestAlertDialog()));
        // The sticky score event with status 1 switches the icon to the creation centre dialog,
        // and the event is removed once it has been consumed.
        assertEquals(null, EventBus.getDefault().getStickyEvent(UserScoreEvent.class));
    }

    private static Account.UserSubscribe status(int status) {
        Account.UserSubscribe subscribe = new Account.UserSubscribe();
        subscribe.status = status;
        return subscribe;
    }

    /**
     * Reads the AlertDialog's title through its Robolectric shadow.
     */
    private static String title(AlertDialog dialog) {
        return shadowOf(dialog).getTitle().toString();
    }

    private static void assertOpened(SubListActivityK activity, Class<?> screen) {
        Intent intent = nextStarted(activity);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // Each header entry passes the column id as the string "3" in the cid extra.
        assertEquals("3", intent.getStringExtra("cid"));
    }
}
