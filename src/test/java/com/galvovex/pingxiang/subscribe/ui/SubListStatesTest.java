/*
 * Covers the list's states beyond a normal load. These are an empty subscription page, failing
 * answers, no network, a logged-in answer that lacks the sublist, and a column limited to user
 * groups. Request counts from the harness show when nothing was sent.
 */
package com.galvovex.pingxiang.subscribe.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.dranotec.heracles.hybrid.TestUtil;
import com.galvovex.pingxiang.R;
import com.galvovex.pingxiang.login.LoginActivity;
import com.galvovex.pingxiang.memberCenter.beans.Account;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

public class SubListStatesTest extends SubListHarness {

    @Test
    public void emptyListShowsRecommendedColumnsAndFailuresToastNetworkError() {
        // An empty page carries a sublistSize of -1.
        answers.put(MY, page(""));
        SubListActivityK activity = openSubList(column(3, 0));
        SubListFragmentK fragment = fragmentOf(activity);
        TestUtil.await(() -> count(MY) == 1 && fragment.isSublistEmpty());
        // Two cells: the default recommended columns Five and Nine.
        assertEquals(2, grid(activity).getAdapter().getCount());
        assertEquals(activity.getString(R.string.sub_explore_more), fragment.getSubRecommendTv().getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.avloadingprogressbar).getVisibility());

        // the server fails: the spinner goes and the network error shows
        answers.put(MY, "");
        answers.put(REC, "");
        delays.put(MY, 200L);
        String networkError = activity.getString(R.string.network_error);
        pull(activity.findViewById(R.id.sub_main_lv));
        TestUtil.await(() -> networkError.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(2, count(MY));
        assertEquals(View.GONE, activity.findViewById(R.id.avloadingprogressbar).getVisibility());
        // with nothing selected the button still opens more columns
        fragment.getSubRecommendTv().performClick();
        // No DY request is sent, because nothing was selected.
        assertEquals(SubMoreActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
        assertEquals(0, count(DY));

        // offline: neither a refresh nor load more sends a request
        ShadowToast.reset();
        // A null active network is how Robolectric reports being offline.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        pull(activity.findViewById(R.id.sub_main_lv));
        assertEquals(networkError, ShadowToast.getTextOfLatestToast());
        fragment.onMyGetBootom();
        // Two toasts, one from the pull and one from load more, while MY stays at 2 requests.
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals(2, count(MY));
    }

    @Test
    public void aLoggedInAnswerWithoutSublistCountsAsNoSubscriptions() {
        login(7);
        // A success answer with a size of -1 and no sublist field at all.
        answers.put(MY, "{\"success\":true,\"sublistSize\":-1}");
        openSubList(column(3, 0));
        // the empty check half a second after the answer asks for the sublist again
        TestUtil.await(() -> {
            // Each poll advances the looper by 100 ms, so the half-second check fires after a few
            // polls.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return count(MY) == 2;
        });
    }

    @Test
    public void restrictedColumnAsksForLoginThenChecksTheUsersGroup() {
        // accessType 1, limited to user group "5".
        com.galvovex.pingxiang.bean.Column column = column(3, 1);
        column.allowUserGroupID = "5";
        ActivityController<SubListActivityK> controller = open(SubListActivityK.class, column);
        SubListActivityK activity = controller.get();
        View notice = activity.findViewById(R.id.layout_column_restrict_error);
        TextView hint = activity.findViewById(R.id.restrict_error_tv);
        assertEquals(View.VISIBLE, notice.getVisibility());
        assertEquals(activity.getString(R.string.column_restrict_hint), hint.getText().toString());
        notice.performClick();
        Intent login = nextStarted(activity);
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // The login screen is opened with isdetail set to true.
        assertTrue(login.getBooleanExtra("isdetail", false));

        // logged in outside the column's groups: another hint, and a tap does nothing
        Account account = new Account();
        account.setUid(7);
        // Group "2" does not include "5".
        account.userGroupID = "2";
        login(account);
        // Pausing and resuming makes the activity check the login and group again.
        controller.pause().resume();
        assertEquals(activity.getString(R.string.column_restrict_hint2), hint.getText().toString());
        notice.performClick();
        assertNull(nextStarted(activity));
        assertEquals(0, count(MY));

        // in the group: the notice goes and the list loads
        account.userGroupID = "2,5";
        login(account);
        controller.pause().resume();
        assertEquals(View.GONE, notice.getVisibility());
        // Only the recommended row and the article rows are awaited here.
        awaitRows(fragmentOf(activity), "109", "0");
    }
}
