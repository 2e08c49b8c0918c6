package com.galvovex.pingxiang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.galvovex.common.util.ActivityStack;
import com.galvovex.pingxiang.api.ApiConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ReaderApplicationTest {

    @Test
    public void readsConfigFromAssets() {
        ReaderApplication app = ReaderApplication.getInstace();
        assertTrue(app.configBean.FenceSetting.openHybridSDK);
        assertEquals("消息,msg,1,1", app.configBean.UserCenterSetting.home_user_top_tab.msg);
        assertEquals(1, app.configresponse.getUserSubscribeEnable());
        assertEquals(ApiConfig.getInstance().getBaseUrl() + "xiaoe/home", app.configresponse.xiaoe.app_home_url);
        assertSame(app, ReaderApplication.applicationContext);
    }

    @Test
    public void activityStackFollowsLifecycle() {
        ActivityController<Activity> first = Robolectric.buildActivity(Activity.class).setup();
        ActivityController<Activity> second = Robolectric.buildActivity(Activity.class).setup();
        ActivityStack stack = ActivityStack.getInstance();
        assertSame(second.get(), stack.getTopActivity());
        assertSame(second.get(), stack.currentActivity);
        second.pause().stop().destroy();
        assertSame(first.get(), stack.getTopActivity());
        assertSame(first.get(), stack.currentActivity);
    }
}
