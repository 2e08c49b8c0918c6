package com.galvovex.pingxiang.home.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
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
import com.galvovex.pingxiang.digital.util.DoubleClickGuard;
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

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class UserCenterFragmentTest {
    private static final String ACCOUNT = "{\"uid\":7,\"nickName\":\"一二三四五六七八\",\"faceUrl\":\"\",\"scores\":120,"
            + "\"uType\":0,\"mobile\":\"13800000000\",\"isSuccess\":true,\"inviteCode\":\"AB12\",\"inviteNum\":2}";

    private final MockWebServer server = new MockWebServer();
    private final Map<String, String> answers = new ConcurrentHashMap<>();
    private final List<RecordedRequest> requests = new CopyOnWriteArrayList<>();
    private ActivityController<UserCenterHostActivity> controller;
    private UserCenterHostActivity host;
    private UserCenterFragment fragment;
    private ReaderApplication app;

    @Before
    public void setUp() throws Exception {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                requests.add(request);
                String body = answers.get(request.getRequestUrl().encodedPath());
                return body == null ? new MockResponse().setResponseCode(404) : new MockResponse().setBody(body);
            }
        });
        server.start();
        ApiConfig.getInstance().setBaseUrl(server.url("/").toString());
        answers.put("/socialModule", "{\"name\":\"圈子\"}");
        answers.put("/userTask", "{}");
        EventBus.getDefault().removeAllStickyEvents();
        Field lastClick = DoubleClickGuard.class.getDeclaredField("lastClick");
        lastClick.setAccessible(true);
        lastClick.setLong(null, -1);
        UserSession.isLogin = false;
        UserSession.isThirdLogin = false;
        UserSession.getInstance().nameAuditing = false;
        UserSession.getInstance().headAuditing = false;
        app = ReaderApplication.getInstace();
    }

    @After
    public void tearDown() throws Exception {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        server.shutdown();
    }

    private void open() {
        controller = Robolectric.buildActivity(UserCenterHostActivity.class).setup();
        host = controller.get();
        fragment = host.fragment;
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void login(String accountJson) {
        ACache.get(app).put("login", accountJson);
        UserSession.isLogin = true;
    }

    private <T extends View> T view(int id) {
        return host.findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private void click(View v) {
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Intent next(Class<?> target) {
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertNotNull("nothing started, expected " + target.getSimpleName(), intent);
        assertEquals(target.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private RecordedRequest awaitRequest(String path) {
        TestUtil.await(() -> requests.stream().anyMatch(r -> r.getRequestUrl().encodedPath().equals(path)));
        return requests.stream().filter(r -> r.getRequestUrl().encodedPath().equals(path)).reduce((a, b) -> b).get();
    }

    private UserCenterMenuAdapter menu() {
        ListView list = view(R.id.user_center_mlv);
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
        // twelve visible top tabs in config order: two grid pages of ten and two, with the page dots
        ViewPager pager = view(R.id.view_pager);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(View.VISIBLE, view(R.id.indicator_layout).getVisibility());
        TopTabGridAdapter second = (TopTabGridAdapter) ((GridView) pager.getChildAt(1)).getAdapter();
        assertEquals(2, second.getCount());
        assertEquals("圈子", second.getItem(0).getName());
        assertEquals("创作中心", second.getItem(1).getName());
        // left menu: visible rows in config order (有赞商城 has flag 0), then the two fixed links
        UserCenterMenuAdapter menu = menu();
        assertEquals(17, menu.getCount());
        assertEquals("站内信", menu.getItem(0).getName());
        assertEquals("积分商城", menu.getItem(1).getName());
        assertEquals("我的活动", menu.getItem(2).getName());
        assertEquals("隐私政策", menu.getItem(16).getName());
        assertEquals("圈子", awaitSocialName());
    }

    private String awaitSocialName() {
        TestUtil.await(() -> app.socialModuleName != null);
        return app.socialModuleName;
    }
}
