/*
 * Tests HomeActivity under Robolectric with the AppHybrid helper, whose start in setUp and t.stop
 * in tearDown bracket each test. One test checks that applet links built by the hybrid SDK resolve
 * to HomeActivity and open the applet, both at launch and through newIntent. The other checks that
 * the bottom tabs show and hide the subscription and user-center fragments. Each test builds home
 * itself, and tearDown takes it down.
 */
package com.galvovex.pingxiang.home.ui;

import static com.dranotec.heracles.hybrid.HybridTestSupport.awaitDelayed;
import static com.dranotec.heracles.hybrid.HybridTestSupport.ok;
import static com.dranotec.heracles.hybrid.HybridTestSupport.running;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import androidx.fragment.app.Fragment;

import com.alibaba.fastjson.JSON;
import com.dranotec.heracles.hybrid.HeraclesHybridManager;
import com.galvovex.pingxiang.R;
import com.galvovex.pingxiang.home.ui.newsFragments.NewsViewPagerFragment;
import com.galvovex.pingxiang.hybrid.AppHybrid;
import com.galvovex.pingxiang.subscribe.ui.SubListFragmentK;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
    private final AppHybrid h = new AppHybrid();
    private ActivityController<HomeActivity> home;

    @Before
    public void setUp() throws Exception {
        h.start();
    }

    @After
    public void tearDown() throws Exception {
        home.pause().stop().destroy();
        h.t.stop();
    }

    static Intent link(String scheme, String appId) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(scheme + "://applet?p=" + Uri.encode("{\"appId\":\"" + appId + "\"}")));
    }

    @Test
    public void appletLinkOfTheAppSchemaOpensTheAppletAtStartAndLater() {
        // the links the SDK builds: convertOpenAppletUrlFrom's, and the share landing page's (its p's schema)
        AppHybrid.init();
        HeraclesHybridManager sdk = HeraclesHybridManager.getInstance();
        Intent open = new Intent(Intent.ACTION_VIEW, Uri.parse(sdk.convertOpenAppletUrlFrom(null, "home1")));
        // Resolving through the package manager shows that the manifest routes the SDK's own link
        // to HomeActivity.
        assertEquals(HomeActivity.class.getName(), h.t.app.getPackageManager().resolveActivity(open, 0).activityInfo.name);
        // The applet-info answer has to be set before the activity is built, because handling the
        // link at launch asks for it.
        h.t.api.put("common.applet.getAppletInfoByPackageId", ok(h.t.item("home1", "m1", "1.0.0")));
        home = Robolectric.buildActivity(HomeActivity.class, open).setup();
        awaitDelayed(() -> running("home1") != null);

        String share = sdk.convertShareUrl("", "home2", 3, null, null);
        h.t.api.put("common.applet.getAppletInfoByPackageId", ok(h.t.item("home2", "m2", "1.0.0")));
        // A link with a scheme the app does not use is sent before the correct one, so the request
        // count at the end can tell them apart.
        home.newIntent(link("other", "home2"));
        home.newIntent(link(JSON.parseObject(Uri.parse(share).getQueryParameter("p")).getString("schema"), "home2"));
        awaitDelayed(() -> running("home2") != null);
        // Three links were handled after the stub answers were set, and home1 needed one lookup,
        // so a count of two means only one of the two home2 links made a lookup.
        assertEquals(2, h.t.requests("common.applet.getAppletInfoByPackageId").size());
    }

    @Test
    public void tabsSwitchBetweenTheSubscriptionListAndTheUserCenter() {
        home = Robolectric.buildActivity(HomeActivity.class).setup();
        // Idling commits the pending fragment transactions before the tag lookups.
        ShadowLooper.idleMainLooper();
        Fragment subscriptions = home.get().getSupportFragmentManager().findFragmentByTag("home_tab0");
        assertTrue(subscriptions instanceof NewsViewPagerFragment && subscriptions.isVisible());
        assertTrue(subscriptions.getChildFragmentManager().getFragments().get(0) instanceof SubListFragmentK);

        home.get().findViewById(R.id.home_tab_user).performClick();
        Fragment user = home.get().getSupportFragmentManager().findFragmentByTag("home_tab1");
        assertTrue(user instanceof UserCenterFragment && user.isVisible());
        assertFalse(subscriptions.isVisible());
        // currentIndex follows the selected tab: 1 for the user center here, and 0 after switching
        // back below.
        assertEquals(1, home.get().currentIndex);

        home.get().findViewById(R.id.home_tab_sub).performClick();
        assertTrue(subscriptions.isVisible());
        assertFalse(user.isVisible());
        assertEquals(0, home.get().currentIndex);
    }
}
