/*
 * Tests UserCenterFragment inside HomeActivity under Robolectric, against a MockWebServer whose
 * dispatcher records every request and answers by path from the answers map. setUp points
 * ApiConfig at the server and resets the shared static state (sticky events, the double-click
 * guard, the login and auditing flags) because it outlives a single test. A login is simulated by
 * caching account JSON under "login" and setting UserSession.isLogin before open, which rebuilds
 * the activity and switches to the user tab. The click helpers move the shadow clock one second
 * ahead before each click. next then asserts which activity the click started, and awaitRequest
 * waits for the request the fragment sends.
 */
package com.galvovex.pingxiang.home.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.Manifest;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.tencent.qzone.QZone;

import com.galvovex.pingxiang.activites.ui.MyActivitesContainerActivity;
import com.galvovex.pingxiang.audio.download.DownloadActivity;
import com.galvovex.pingxiang.baoliao.ui.BaoLiaoActivity;
import com.galvovex.pingxiang.bean.NewColumn;
import com.galvovex.pingxiang.common.MessageEvent;
import com.galvovex.pingxiang.common.event.OlderVersionEvent;
import com.galvovex.pingxiang.common.event.SubLogoutEvent;
import com.galvovex.pingxiang.common.event.SubRecLoginEvent;
import com.galvovex.pingxiang.common.event.UserScoreEvent;
import com.galvovex.pingxiang.creation.views.CreationUserActivity;
import com.galvovex.pingxiang.digital.epaper.EpaperActivity;
import com.galvovex.pingxiang.home.ui.service.HomeServiceWebViewActivity;
import com.galvovex.pingxiang.jifenMall.CreditActivity;
import com.galvovex.pingxiang.memberCenter.beans.Account;
import com.galvovex.pingxiang.memberCenter.beans.UserReward;
import com.galvovex.pingxiang.memberCenter.ui.AboutActivity;
import com.galvovex.pingxiang.memberCenter.ui.BlockListActivity;
import com.galvovex.pingxiang.memberCenter.ui.MyMemberCenterActivity;
import com.galvovex.pingxiang.memberCenter.ui.PhoneManageActivity;
import com.galvovex.pingxiang.memberCenter.ui.SettingActivity;
import com.galvovex.pingxiang.political.ui.MyPoliticalListActivity;
import com.galvovex.pingxiang.push.PushHistoryListActivity;
import com.galvovex.pingxiang.search.ui.SearchNewsActivity;
import com.galvovex.pingxiang.socialHub.MySocialActivity;
import com.galvovex.pingxiang.systemMsg.SystemMsgActivity;
import com.galvovex.pingxiang.topicPlus.ui.MyTopicPlusHomeActivity;
import com.google.gson.Gson;

import org.greenrobot.eventbus.Subscribe;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.HashMap;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.dranotec.heracles.hybrid.TestUtil;
import com.galvovex.pingxiang.R;
import com.galvovex.pingxiang.ReaderApplication;
import com.galvovex.pingxiang.api.ApiConfig;
import com.galvovex.pingxiang.core.UserSession;
import com.galvovex.pingxiang.home.ui.adapter.TopTabGridAdapter;
import com.galvovex.pingxiang.home.ui.adapter.UserCenterMenuAdapter;
import com.galvovex.pingxiang.login.LoginActivity;
import com.galvovex.pingxiang.util.ACache;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class UserCenterFragmentTest {
    /** HMAC-SHA256 of "demoreader7" under the sign key the fragment uses. */
    private static final String SIGN_7 = "6d64e040520d89ab24bd2f132fb862df370c5b3e724ac6229bc450da0fcac62c";
    /**
     * Base account for the tests. Variants are made with String.replace, so a replaced fragment
     * such as "\"scores\":120" must match this text exactly or the variant silently stays the
     * same.
     */
    private static final String ACCOUNT = "{\"uid\":7,\"nickName\":\"一二三四五六七八\",\"faceUrl\":\"\",\"scores\":120,"
            + "\"uType\":0,\"mobile\":\"13800000000\",\"isSuccess\":true,\"inviteCode\":\"AB12\",\"inviteNum\":2}";

    private final MockWebServer server = new MockWebServer();
    /**
     * Read by the dispatcher on the server's thread while tests write it, hence a concurrent map.
     */
    private final Map<String, String> answers = new ConcurrentHashMap<>();
    /**
     * Appended on the server's thread and streamed from the test thread, so a copy-on-write list
     * lets the test read it without locking.
     */
    private final List<RecordedRequest> requests = new CopyOnWriteArrayList<>();
    private ActivityController<HomeActivity> controller;
    private HomeActivity host;
    /**
     * Set by open; view and text read through it, so they only work after open.
     */
    private UserCenterFragment fragment;
    private ReaderApplication app;

    @Before
    public void setUp() throws Exception {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // Recording happens before the lookup, so requests for unknown paths still show up
                // in requests even though they get a 404.
                requests.add(request);
                // encodedPath leaves out the query, so /userInfo?uid=7 is answered by the
                // "/userInfo" entry.
                String body = answers.get(request.getRequestUrl().encodedPath());
                // getPath includes any query, so the 500 ms header delay applies only to a bare
                // /userTask request; the QQ test relies on that delay to show that /userInfo waits
                // for the task answer.
                return body == null ? new MockResponse().setResponseCode(404) : new MockResponse().setBody(body)
                        .setHeadersDelay(request.getPath().equals("/userTask") ? 500 : 0, TimeUnit.MILLISECONDS);
            }
        });
        server.start();
        // The base URL ends in "/", the server root.
        ApiConfig.getInstance().setBaseUrl(server.url("/").toString());
        answers.put("/socialModule", "{\"name\":\"圈子\"}");
        answers.put("/userTask", "{}");
        answers.put("/event", "{}");
        // post uses postSticky on the process-wide default bus, so leftover sticky events would
        // otherwise reach the next test's subscribers.
        EventBus.getDefault().removeAllStickyEvents();
        TestUtil.resetDoubleClickGuard();
        // Both login flags are static, so a login from an earlier test would otherwise carry over.
        UserSession.isLogin = false;
        UserSession.isThirdLogin = false;
        UserSession.getInstance().nameAuditing = false;
        UserSession.getInstance().headAuditing = false;
        app = ReaderApplication.getInstace();
    }

    @After
    public void tearDown() throws Exception {
        // controller is null when a test failed before open, which is why it is checked.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        server.shutdown();
    }

    private void open() {
        // The previous activity is taken down first, so only the newest HomeActivity and its
        // fragment remain subscribed and in use.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        controller = Robolectric.buildActivity(HomeActivity.class).setup();
        host = controller.get();
        // Clicking the user tab is what creates the home_tab1 fragment that the next line looks
        // up.
        host.findViewById(R.id.home_tab_user).performClick();
        fragment = (UserCenterFragment) host.getSupportFragmentManager().findFragmentByTag("home_tab1");
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Takes effect only at the next open, because the fragment reads the cache when it is built;
     * every test calls open after login.
     */
    private void login(String accountJson) {
        ACache.get(app).put("login", accountJson);
        UserSession.isLogin = true;
    }

    /**
     * The return type is inferred from the call site, so a wrong view type throws
     * ClassCastException where the result is used.
     */
    private <T extends View> T view(int id) {
        return fragment.requireView().findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private void click(View v) {
        // Moving the clock one second ahead keeps consecutive clicks apart for the double-click
        // guard that setUp resets.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Registers a minimal package with the shadow package manager, so the fragment's check for an
     * installed client app sees it.
     */
    private void installApp(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    private void post(Object event) {
        EventBus.getDefault().postSticky(event);
        // Idling the main looper lets main-thread subscribers finish before the caller's
        // assertions.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Intent clickTopTab(String name, Class<?> target) {
        ViewPager pager = view(R.id.view_pager);
        // Walks the grid pages the pager has attached; with two pages both are attached.
        for (int i = 0; i < pager.getChildCount(); i++) {
            GridView grid = (GridView) pager.getChildAt(i);
            TopTabGridAdapter adapter = (TopTabGridAdapter) grid.getAdapter();
            for (int p = 0; p < adapter.getCount(); p++) {
                if (adapter.getItem(p).getName().equals(name)) {
                    // The page is taken as the item id divided by ten, e.g. id 13 selects page 1,
                    // and the grid click then uses the position within that page.
                    pager.setCurrentItem((int) adapter.getItemId(p) / 10, false);
                    ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
                    grid.performItemClick(null, p, p);
                    shadowOf(Looper.getMainLooper()).idle();
                    return next(target);
                }
            }
        }
        // Reached only when no page holds a tab with that label.
        throw new AssertionError("no top tab " + name);
    }

    private Intent clickRow(String name, Class<?> target) {
        UserCenterMenuAdapter menu = menu();
        for (int row = 0; row < menu.getCount(); row++) {
            if (menu.getItem(row).getName().equals(name)) {
                ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
                ListView list = view(R.id.user_center_mlv);
                // The list has one header view, so menu row n sits at list position n + 1.
                list.performItemClick(null, row + 1, row + 1);
                shadowOf(Looper.getMainLooper()).idle();
                return next(target);
            }
        }
        throw new AssertionError("no menu row " + name);
    }

    @SuppressWarnings("unchecked")
    private Intent clickStrip(String name, Class<?> target) {
        RecyclerView strip = view(R.id.horizontalScollView);
        // The strip's adapter is set asynchronously, so the test waits for it before iterating.
        TestUtil.await(() -> strip.getAdapter() != null);
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = strip.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // A holder is created and bound for each position, off screen, so every item can be
            // reached whatever the strip's laid-out width; the click listener comes from the bind.
            RecyclerView.ViewHolder item = adapter.createViewHolder(strip, 0);
            adapter.bindViewHolder(item, i);
            if (((TextView) item.itemView.findViewById(R.id.uc_horizontal_name)).getText().toString().equals(name)) {
                click(item.itemView);
                return next(target);
            }
        }
        throw new AssertionError("no strip item " + name);
    }

    /** Collects the codes of the sign-in MessageEvents. */
    public static class Messages {
        /**
         * Codes are kept in arrival order, which the tests compare with lists such as [5, 2].
         */
        final List<Integer> codes = new CopyOnWriteArrayList<>();

        @Subscribe
        public void on(MessageEvent event) {
            codes.add(event.code);
        }
    }

    /**
     * Runs the click first and then takes the intent it started.
     */
    private Intent next(Class<?> target, Runnable action) {
        action.run();
        return next(target);
    }

    private Intent next(Class<?> target) {
        // The shadow returns and removes the next intent the host started; Robolectric does not
        // launch it, so the host stays in front for further clicks.
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertNotNull("nothing started, expected " + target.getSimpleName(), intent);
        assertEquals(target.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private RecordedRequest awaitRequest(String path) {
        TestUtil.await(() -> requests.stream().anyMatch(r -> r.getRequestUrl().encodedPath().equals(path)));
        // If the path was requested more than once, the last matching request is returned.
        return requests.stream().filter(r -> r.getRequestUrl().encodedPath().equals(path)).reduce((a, b) -> b).get();
    }

    private UserCenterMenuAdapter menu() {
        ListView list = view(R.id.user_center_mlv);
        // The list's adapter is a HeaderViewListAdapter because of the header view, so the menu
        // adapter is unwrapped from it.
        return (UserCenterMenuAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    @Test
    public void opensLoggedOutWithConfiguredTabsAndMenu() {
        open();
        assertEquals(View.VISIBLE, view(R.id.user_header_new_login_lay).getVisibility());
        assertEquals(View.GONE, view(R.id.user_header_login_lay).getVisibility());
        assertEquals("点击登录", text(R.id.top_tab_name));
        assertEquals("我的积分 >", text(R.id.top_tab_right_credit_tv));
        assertEquals("我的稿酬 >", text(R.id.top_tab_right_remuneration_tv));
        assertEquals(View.GONE, view(R.id.top_tab_user_details).getVisibility());
        // the login icons' labels show in the older layout only; the shipped config shows the Facebook icon
        assertEquals(View.GONE, view(R.id.qq_tv).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.user_header_facebook_iv).getVisibility());
        // twelve visible top tabs in config order: two grid pages of ten and two, with the page dots
        ViewPager pager = view(R.id.view_pager);
        // Twelve tabs at ten per page make two pages: ten and two.
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(View.VISIBLE, view(R.id.indicator_layout).getVisibility());
        TopTabGridAdapter second = (TopTabGridAdapter) ((GridView) pager.getChildAt(1)).getAdapter();
        assertEquals(2, second.getCount());
        assertEquals("圈子", second.getItem(0).getName());
        assertEquals("创作中心", second.getItem(1).getName());
        Drawable selectedDot = ((View) view(R.id.indicator1)).getBackground();
        pager.setCurrentItem(1);
        // After moving to page 1, indicator2 holds the drawable that indicator1 held, so the
        // selected dot has moved.
        assertSame(selectedDot, ((View) view(R.id.indicator2)).getBackground());
        // left menu: visible rows in config order, then the two fixed links
        UserCenterMenuAdapter menu = menu();
        // Eighteen rows: the configured visible rows plus the two fixed links at the end, which
        // makes the privacy policy row index 17.
        assertEquals(18, menu.getCount());
        assertEquals("站内信", menu.getItem(0).getName());
        assertEquals("积分商城", menu.getItem(1).getName());
        assertEquals("有赞商城", menu.getItem(2).getName());
        assertEquals("我的积分", menu.getItem(4).getName());
        assertEquals("icon_tab_my_zhuanjifen", menu.getItem(4).getIconName());
        assertEquals("隐私政策", menu.getItem(17).getName());
        // The name comes from the /socialModule answer set in setUp.
        assertEquals("圈子", awaitSocialName());
    }

    @Test
    public void opensLoggedInAndRefreshesTheAccount() {
        // The server's account says 150 scores against 120 in the cache, so the text changing to
        // 150 shows that the refresh happened.
        answers.put("/userInfo", "{\"account\":" + ACCOUNT.replace("\"scores\":120", "\"scores\":150")
                + ",\"interaction\":{\"msgCount\":2},\"userReward\":{\"rewardUnit\":\"元\","
                + "\"userRewardUrl\":\"http://127.0.0.1/reward\",\"canApplyRewardCount\":3}}");
        // The avatar URL points at the mock server; /face.png has no answer and gets a 404, but
        // the recorded request shows the image load was attempted.
        login(ACCOUNT.replace("\"faceUrl\":\"\"", "\"faceUrl\":\"" + server.url("/face.png") + "\""));
        UserSession.getInstance().nameAuditing = true;
        UserSession.getInstance().headAuditing = true;
        open();
        assertEquals(View.VISIBLE, view(R.id.user_header_login_lay).getVisibility());
        assertEquals(View.GONE, view(R.id.user_header_new_login_lay).getVisibility());
        // The eight-character nickname is cut to its first six characters followed by "...".
        assertEquals("一二三四五六...", text(R.id.top_tab_name));
        assertEquals(View.VISIBLE, view(R.id.name_right_tag).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.header_shadow_img).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.auditing_head_icon).getVisibility());
        assertEquals("7", awaitRequest("/userInfo").getRequestUrl().queryParameter("uid"));
        awaitRequest("/face.png");
        // The refresh is asynchronous, so the test waits for the credit text to change from the
        // cached value.
        TestUtil.await(() -> text(R.id.top_tab_right_credit_tv).equals("150积分 >"));
        // Built from canApplyRewardCount 3 and rewardUnit 元 in the /userInfo answer.
        assertEquals("3元 >", text(R.id.top_tab_right_remuneration_tv));
        assertEquals(2, fragment.getInteractionEntity().msgCount);
        // the score, remuneration and avatar clicks
        Intent score = next(HomeInviteCodeWebViewActivity.class, () -> click(view(R.id.top_tab_right_credit_tv)));
        // The score page URL combines the server base with uid 7 from the account and sid
        // demoreader.
        assertEquals(server.url("/myScore?uid=7&sid=demoreader").toString(), score.getStringExtra("url"));
        assertEquals("我的积分", score.getStringExtra("columnName"));
        assertTrue(next(HomeInviteCodeWebViewActivity.class, () -> click(view(R.id.user_header_jifen_iv))).getBooleanExtra("isMall", false));
        assertEquals("http://127.0.0.1/reward",
                next(RemunerationActivity.class, () -> click(view(R.id.top_tab_right_remuneration_tv))).getStringExtra("web_url"));
        next(PhoneManageActivity.class, () -> click(view(R.id.top_tab_head)));
    }

    @Test
    public void phoneIconAndLoginTextsOpenLoginOrPhoneBinding() {
        open();
        // While logged out, each of these three clicks leads to LoginActivity, each with a
        // different flag.
        assertTrue(next(LoginActivity.class, () -> click(view(R.id.user_header_phone_iv))).getBooleanExtra("isNewLogin", false));
        assertTrue(next(LoginActivity.class, () -> click(view(R.id.top_tab_right_remuneration_tv))).getBooleanExtra("isdetail", false));
        next(LoginActivity.class, () -> click(view(R.id.top_tab_name)));
        // a third-party account without a phone number must bind one first (isMustBingPhone)
        login(ACCOUNT.replace("\"uType\":0", "\"uType\":2").replace("13800000000", ""));
        open();
        Intent bind = next(LoginActivity.class, () -> click(view(R.id.user_header_phone_iv)));
        assertTrue(bind.getBooleanExtra("isBingPhone", false));
        assertFalse(bind.getBooleanExtra("isChangePhone", true));
        assertTrue(next(LoginActivity.class, () -> click(view(R.id.user_header_login_tv))).getBooleanExtra("isBingPhone", false));
    }

    @Test
    public void qqAuthorizationLogsInThroughTheApi() throws Exception {
        answers.put("/thirdLogin", "{\"uid\":9,\"nickName\":\"QQ用户\",\"faceUrl\":\"\",\"uType\":2,\"mobile\":\"\","
                + "\"scores\":0,\"isSuccess\":true,\"isFirstRegister\":true}");
        // Consent is cached up front, so the click goes straight to QQ authorization instead of
        // the privacy dialog.
        ACache.get(app).put("cache_private_where_or_not_approve", "true");
        installApp("com.tencent.mobileqq");
        app.configBean.OverallSetting.MaidianSDK.isOpenForce = true;
        Messages messages = new Messages();
        EventBus.getDefault().register(messages);
        open();
        click(view(R.id.user_header_qq_iv));
        String form = awaitRequest("/thirdLogin").getBody().readUtf8();
        // The login form must carry uType=2, the sid and an authorization code.
        assertTrue(form, form.contains("uType=2") && form.contains("sid=demoreader") && form.contains("code="));
        TestUtil.await(() -> ACache.get(app).getAsString("login") != null);
        assertEquals(9, app.getAccountInfo().getUid());
        assertTrue(UserSession.isLogin && UserSession.isThirdLogin);
        assertTrue(ShadowToast.showedToast("登录成功"));
        assertEquals(9, EventBus.getDefault().getStickyEvent(SubRecLoginEvent.class).account.getUid());
        assertTrue(EventBus.getDefault().getStickyEvent(MessageEvent.LoginStateEvent.class).isLogin);
        // Two sign-in events, code 5 and then code 2, in that order.
        assertEquals(Arrays.asList(5, 2), messages.codes);
        assertTrue(awaitRequest("/userTask").getBody().readUtf8().contains("task=1"));
        // Sleeping 300 ms stays inside the 500 ms header delay on /userTask, so the check below
        // shows that the account refresh has not been sent before the task's answer.
        Thread.sleep(300);
        // the account is refreshed after the task's answer, so it counts the task's score
        assertTrue(requests.stream().noneMatch(r -> r.getPath().startsWith("/userInfo")));
        assertTrue(awaitRequest("/event").getBody().readUtf8().contains("event=login_app"));
        assertEquals("9", awaitRequest("/userInfo").getRequestUrl().queryParameter("uid"));
        // the new QQ account has no phone number: phone binding follows
        assertTrue(next(LoginActivity.class, () -> { }).getBooleanExtra("isBingPhone", false));
        // The loading dialog shown during authorization has been dismissed by the end of the flow.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        EventBus.getDefault().unregister(messages);
    }

    @Test
    public void loginIconsAskConsentCheckTheAppAndResetOnFailure() {
        // The API answers every third-party login with isSuccess false.
        answers.put("/thirdLogin", "{\"isSuccess\":false}");
        open();
        // Without cached consent, the click stores "false" and shows the privacy dialog instead of
        // starting authorization.
        click(view(R.id.user_header_sina_iv));
        assertEquals("false", ACache.get(app).getAsString("cache_private_where_or_not_approve"));
        assertTrue(host.materialPrivacyDialog.isShowing());
        host.materialPrivacyDialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The negative button clears the host's dialog reference, not just its visibility.
        assertNull(host.materialPrivacyDialog);
        // consent given, but the Weibo app is missing
        ACache.get(app).put("cache_private_where_or_not_approve", "true");
        click(view(R.id.user_header_sina_iv));
        assertTrue(ShadowToast.showedToast("未安装新浪微博客户端"));
        // WeChat signs in, the app's API refuses the login: the flags are reset
        installApp("com.tencent.mm");
        click(view(R.id.user_header_wechat_iv));
        // The WeChat click records privacy agreement on the application.
        assertTrue(app.isAgreePrivacy);
        String form = awaitRequest("/thirdLogin").getBody().readUtf8();
        assertTrue(form, form.contains("uType=3") && form.contains("unionid="));
        TestUtil.await(() -> ShadowToast.showedToast("登录失败"));
        assertFalse(UserSession.isLogin);
        // A refused login clears the WeChat authorizing flag and the login state, and caches no
        // account.
        assertFalse(fragment.isWechatAuthorizing());
        assertNull(ACache.get(app).getAsString("login"));
    }

    @Test
    public void shareSdkErrorAndCancelEndTheAuthorization() {
        ACache.get(app).put("cache_private_where_or_not_approve", "true");
        Messages messages = new Messages();
        EventBus.getDefault().register(messages);
        open();
        // no Facebook client: the SDK reports an error
        click(view(R.id.user_header_facebook_iv));
        // With no Facebook client the SDK reports an error, which arrives as code 4 and clears the
        // Facebook flag.
        assertEquals(Arrays.asList(4), messages.codes);
        assertFalse(fragment.isFacebookAuthorizing());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // The flag is set by hand so that onCancel is seen during an active QQ authorization; the
        // cancel gives code 3 and clears the flag.
        fragment.setQqAuthorizing(true);
        fragment.onCancel(new QZone(), Platform.ACTION_USER_INFOR);
        assertEquals(Arrays.asList(4, 3), messages.codes);
        assertFalse(fragment.isQqAuthorizing());
        // a result after the authorization ended is ignored
        HashMap<String, Object> res = new HashMap<>();
        res.put("nickname", "late");
        // The QQ flag is already cleared, so this result adds no event and logs nobody in.
        fragment.onComplete(new QZone(), Platform.ACTION_USER_INFOR, res);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(4, 3), messages.codes);
        assertFalse(UserSession.isLogin);
        EventBus.getDefault().unregister(messages);
    }

    @Test
    public void topTabsOpenTheirScreensOrLogin() {
        open();
        // While logged out, the message tab redirects to login and the push tab opens directly.
        assertTrue(clickTopTab("消息", LoginActivity.class).getBooleanExtra("isRedirectLogin", false));
        clickTopTab("推送", PushHistoryListActivity.class);
        // contributing checks access first: a logged-out user is sent to the login screen
        assertTrue(clickTopTab("投稿", LoginActivity.class).getBooleanExtra("isRedirectLogin", false));
        login(ACCOUNT);
        open();
        assertEquals("消息", clickTopTab("消息", SystemMsgActivity.class).getStringExtra("title"));
        assertEquals(4, clickTopTab("收藏", MyMemberCenterActivity.class).getIntExtra("mctype", 0));
        assertEquals(1, clickTopTab("评论", MyMemberCenterActivity.class).getIntExtra("mctype", 0));
        assertTrue(clickTopTab("投稿", BaoLiaoActivity.class).getBooleanExtra("isHomeLeft", false));
        clickTopTab("活动", MyActivitesContainerActivity.class);
        assertEquals("我的话题", clickTopTab("话题", MyTopicPlusHomeActivity.class).getStringExtra("myTopicTitle"));
        // The URL carries sid, sc and uid 7 together with the SIGN_7 signature.
        assertEquals("https://h5.cloud.example/my_ask?sid=demoreader&sc=demoreader&uid=7&sign=" + SIGN_7,
                clickTopTab("问答", HomeServiceWebViewActivity.class).getStringExtra("url"));
        Intent political = clickTopTab("问政", MyPoliticalListActivity.class);
        // The political list opens with a column whose id is -1.
        assertEquals(-1, ((NewColumn) political.getSerializableExtra("column")).columnID);
        clickTopTab("下载", DownloadActivity.class);
        clickTopTab("圈子", MySocialActivity.class);
        assertTrue(clickTopTab("创作中心", CreationUserActivity.class).getBooleanExtra("openTopSwitch", false));
    }

    @Test
    public void leftMenuRowsOpenTheirScreensOrLogin() {
        open();
        assertTrue(clickRow("站内信", LoginActivity.class).getBooleanExtra("isRedirectLogin", false));
        // While logged out, the comment row also leads to LoginActivity.
        clickRow("我的评论", LoginActivity.class);
        login(ACCOUNT);
        open();
        String base = ApiConfig.getInstance().getBaseUrl();
        assertEquals("站内信", clickRow("站内信", SystemMsgActivity.class).getStringExtra("title"));
        // With no custom link, the mall row opens CreditActivity on the configured duiba mall URL.
        assertEquals(app.configresponse.duibaMallUrl, clickRow("积分商城", CreditActivity.class).getStringExtra("url"));
        app.configBean.UserCenterSetting.custom_jifen_link_url = "http://127.0.0.1/mall";
        // Once a custom link is set, the same row opens that link in HomeServiceWebViewActivity
        // instead.
        assertEquals("http://127.0.0.1/mall", clickRow("积分商城", HomeServiceWebViewActivity.class).getStringExtra("url"));
        // Privacy agreement is set before the remaining rows, starting with the 有赞商城 row.
        app.isAgreePrivacy = true;
        clickRow("有赞商城", YouZanBasicActivity.class);
        clickRow("我的活动", MyInteractionActivity.class);
        assertEquals(base + "/myScore?uid=7&sid=demoreader", clickRow("我的积分", HomeInviteCodeWebViewActivity.class).getStringExtra("url"));
        assertEquals(1, clickRow("我的评论", MyMemberCenterActivity.class).getIntExtra("mctype", 0));
        assertEquals(4, clickRow("我的收藏", MyMemberCenterActivity.class).getIntExtra("mctype", 0));
        assertEquals("0", clickRow("搜索", SearchNewsActivity.class).getStringExtra("columnId"));
        assertEquals("1", clickRow("数字报", EpaperActivity.class).getStringExtra("type"));
        assertTrue(clickRow("报料", BaoLiaoActivity.class).getBooleanExtra("isHomeLeft", false));
        clickRow("设置", SettingActivity.class);
        clickRow("关于我们", AboutActivity.class);
        // The invite URL adds the account's inviteCode AB12 and inviteNum 2 to the base URL.
        assertEquals(base + "/invite?inviteCode=AB12&inviteNum=2", clickRow("邀请好友", HomeInviteCodeWebViewActivity.class).getStringExtra("url"));
        assertEquals("0", clickRow("举报", ReportActivity.class).getStringExtra("targetID"));
        clickRow("黑名单", BlockListActivity.class);
        assertEquals(app.configUrl + "/protocol.html", clickRow("用户协议", HomeServiceWebViewActivity.class).getStringExtra("url"));
        assertEquals(app.configUrl + "/privacy.html", clickRow("隐私政策", HomeServiceWebViewActivity.class).getStringExtra("url"));
        // Camera permission is granted before the scan row.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        clickRow("扫一扫", ScanActivity.class);
    }

    @Test
    public void horizontalStripItemsOpenTheirPages() {
        open();
        // While logged out, the coupon item leads to login.
        clickStrip("兑换券", LoginActivity.class);
        login(ACCOUNT);
        open();
        // The same signed URL form as the question tab, with uid 7 and SIGN_7.
        assertEquals("https://h5.cloud.example/wenjuan/myCoupon?sid=demoreader&uid=7&sign=" + SIGN_7,
                clickStrip("兑换券", HomeServiceWebViewActivity.class).getStringExtra("url"));
        assertTrue(clickStrip("积分", HomeInviteCodeWebViewActivity.class).getStringExtra("url").contains("/myScore?uid=7"));
        assertEquals(app.configresponse.xiaoe.app_home_url, clickStrip("知识店铺", XiaoETongWebViewActivity.class).getStringExtra("url"));
    }

    @Test
    public void eventBusSubscribersUpdateTheScreen() {
        login(ACCOUNT);
        open();
        UserScoreEvent score = new UserScoreEvent();
        score.scoreIncrement = 5;
        score.userReward = new UserReward();
        score.userReward.rewardUnit = "元";
        score.userReward.userRewardUrl = "http://127.0.0.1/reward";
        score.userReward.canApplyRewardCount = 1;
        post(score);
        // The cached 120 scores plus scoreIncrement 5 give 125, both on screen and in the cached
        // account.
        assertEquals("125积分 >", text(R.id.top_tab_right_credit_tv));
        assertEquals("1元 >", text(R.id.top_tab_right_remuneration_tv));
        assertEquals(125, app.getAccountInfo().scores);
        // The subscriber removes the sticky event once it has handled it.
        assertNull(EventBus.getDefault().getStickyEvent(UserScoreEvent.class));
        Bitmap picture = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        post(new MessageEvent.UpdateUserPicEvent(picture));
        // The posted bitmap is shown as it is, the same instance, in the avatar view.
        assertSame(picture, ((BitmapDrawable) ((ImageView) view(R.id.top_tab_head)).getDrawable()).getBitmap());
        // Clearing the list ensures the awaited /userInfo request is the refresh this event
        // causes, not the one from open.
        requests.clear();
        post(new MessageEvent.UpdateUserInfoEvent(true));
        assertEquals("7", awaitRequest("/userInfo").getRequestUrl().queryParameter("uid"));
        assertNull(EventBus.getDefault().getStickyEvent(MessageEvent.UpdateUserInfoEvent.class));
        // The login event carries an account with a new nickname, which replaces the name shown in
        // the header.
        post(new SubRecLoginEvent(new Gson().fromJson(ACCOUNT.replace("一二三四五六七八", "新名字"), Account.class)));
        assertEquals("新名字", text(R.id.top_tab_name));
        // the older-version switch rebuilds the header from the large-type layout
        float normalSize = ((TextView) view(R.id.top_tab_name)).getTextSize();
        // The flag is set before the event, so the rebuilt header uses the large-type layout.
        app.olderVersion = true;
        post(new OlderVersionEvent(true));
        assertTrue(((TextView) view(R.id.top_tab_name)).getTextSize() > normalSize);
        // After the rebuild the list still has exactly one header view and the pager still has two
        // pages.
        assertEquals(1, ((ListView) view(R.id.user_center_mlv)).getHeaderViewsCount());
        assertEquals(2, ((ViewPager) view(R.id.view_pager)).getAdapter().getCount());
        assertEquals(View.VISIBLE, view(R.id.user_header_login_lay).getVisibility());
        // The login flag is cleared before the logout event, so the rebuilt header shows the
        // logged-out state.
        UserSession.isLogin = false;
        post(new SubLogoutEvent("logout"));
        assertEquals(View.VISIBLE, view(R.id.user_header_new_login_lay).getVisibility());
        assertEquals("点击登录", text(R.id.top_tab_name));
    }

    /**
     * Waits until socialModuleName is filled in from the /socialModule answer, then returns it.
     */
    private String awaitSocialName() {
        TestUtil.await(() -> app.socialModuleName != null);
        return app.socialModuleName;
    }
}
