/*
 * A lazily created singleton that joins the app to the Heracles hybrid SDK. get() reads a config
 * flag once, and when that flag is false, initHybridSDK and updateLoginState return at once.
 * initHybridSDK posts a task to the main looper. That task registers this instance on EventBus,
 * starts async checks for the WeChat, QQ and Weibo clients, and initializes the SDK with two
 * plugins and a provider that supplies the schema and login info. openHybridPage queues link
 * parsing behind that task, and app login and logout events are passed to the SDK as dispenses.
 */
package com.galvovex.pingxiang.hybrid;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.framework.ShareSDKCallback;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.galvovex.pingxiang.ReaderApplication;
import com.galvovex.pingxiang.common.CommonParams;
import com.galvovex.pingxiang.common.event.SubLogoutEvent;
import com.galvovex.pingxiang.common.event.SubRecLoginEvent;
import com.galvovex.pingxiang.core.UserSession;
import com.galvovex.pingxiang.hybrid.plugin.AccountPlugin;
import com.galvovex.pingxiang.hybrid.plugin.SharePlugin;
import com.galvovex.pingxiang.memberCenter.beans.Account;
import com.galvovex.pingxiang.memberCenter.beans.AccountBaseInfo;
import com.galvovex.pingxiang.util.ACache;
import com.galvovex.pingxiang.api.AppTokenApi;
import com.galvovex.pingxiang.util.StringUtils;
import com.dranotec.heracles.hybrid.HeraclesHybridManager;
import com.dranotec.heracles.hybrid.HybridEnvironment;
import com.dranotec.heracles.hybrid.HybridProjectType;
import com.dranotec.heracles.hybrid.InitializeParamsBuilder;
import com.dranotec.heracles.hybrid.dispense.LoginDispense;
import com.dranotec.heracles.hybrid.dispense.LogoutDispense;
import com.dranotec.heracles.hybrid.provider.HeraclesHybridProvider;
import com.dranotec.heracles.hybrid.provider.LoginUserInfoProvider;

import com.galvovex.common.util.LogUtils;

import kotlin.jvm.functions.Function0;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class HybridManager {

    public static String HybridTag = "heracles_applets——app";
    /**
     * Declared volatile so that the unlocked first check in get() sees either null or a fully
     * built instance.
     */
    private static volatile HybridManager mInstance;
    /**
     * A main-looper handler runs posts in order, and openHybridPage relies on that order to follow
     * the init task.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Set only by the SDK init listener on success. While it is false, because setup is pending or
     * failed, each initHybridSDK call posts setup again.
     */
    private boolean isInitialized = false;

    /**
     * Filled later by ShareSDK callbacks. Each flag reads false until its callback arrives.
     */
    public boolean isInstallWechat, isInstallQQ, isInstallSina;
    /**
     * Set once when the singleton is created and never changed afterwards.
     */
    private boolean openHybridSDK;

    /**
     * For each platform, it uses the registered ShareSDK platform when getPlatform returns one,
     * and otherwise a fresh instance. It then asks asynchronously whether the client is valid, and
     * the answer is stored in the matching public flag.
     */
    private void checkIsInstallThridApp() {
        Platform weChat = ShareSDK.getPlatform(Wechat.NAME);
        if (weChat != null) {
            weChat.isClientValid(new ShareSDKCallback<Boolean>() {
                @Override
                public void onCallback(Boolean isValid) {
                    isInstallWechat = isValid;
                }
            });
        } else {
            Wechat wechat = new Wechat();
            wechat.isClientValid(new ShareSDKCallback<Boolean>() {
                @Override
                public void onCallback(Boolean isValid) {
                    isInstallWechat = isValid;
                }
            });
        }

        Platform qq = ShareSDK.getPlatform(QQ.NAME);
        if (qq != null) {
            qq.isClientValid(new ShareSDKCallback<Boolean>() {
                @Override
                public void onCallback(Boolean isValid) {
                    isInstallQQ = isValid;
                }
            });
        } else {
            QQ qqPlatform = new QQ();
            qqPlatform.isClientValid(new ShareSDKCallback<Boolean>() {
                @Override
                public void onCallback(Boolean isValid) {
                    isInstallQQ = isValid;
                }
            });
        }

        Platform sina = ShareSDK.getPlatform(SinaWeibo.NAME);
        if (sina != null) {
            sina.isClientValid(new ShareSDKCallback<Boolean>() {
                @Override
                public void onCallback(Boolean isValid) {
                    isInstallSina = isValid;
                }
            });
        } else {
            SinaWeibo sinaPlatform = new SinaWeibo();
            sinaPlatform.isClientValid(new ShareSDKCallback<Boolean>() {
                @Override
                public void onCallback(Boolean isValid) {
                    isInstallSina = isValid;
                }
            });
        }
    }

    /**
     * Double-checked locking. Only the first caller to enter the lock creates the instance, and
     * later calls skip the lock once mInstance is non-null.
     */
    public static HybridManager get() {
        if (mInstance == null) {
            synchronized (HybridManager.class) {
                if (mInstance == null) {
                    HybridManager instance = new HybridManager();
                    try {
                        // Any exception while reading the config chain leaves openHybridSDK false,
                        // which disables the SDK for the process. The instance is published only
                        // once its flag is set.
                        instance.openHybridSDK = ReaderApplication.getInstace().configBean.FenceSetting.openHybridSDK;
                    } catch (Exception e) {
                        instance.openHybridSDK = false;
                    }
                    mInstance = instance;
                }
            }
        }
        return mInstance;
    }

    /**
     * Returns the "app_token" stored in ACache when it is not blank. Otherwise it requests one
     * from AppTokenApi, and on any exception it uses the deviceID from CommonParams.
     */
    public String getAppToken() {
        String token = ACache.get(ReaderApplication.applicationContext).getAsString("app_token");
        if (StringUtils.isBlank(token)) {
            try {
                LogUtils.d(HybridTag, "开始请求");
                // The result is returned as is, even if blank. Nothing here writes it to ACache,
                // so the next call checks the cache again.
                token = AppTokenApi.getInstance().requestAppTokenSync();
                LogUtils.d(HybridTag, "token请求成功");
            } catch (Exception e) {
                // For example, a failed request returns the device ID string in place of a token,
                // so the SDK still receives a non-token identifier.
                token = (String) CommonParams.get().get("deviceID");
                LogUtils.e(HybridTag, "appToken请求失败，备用DeviceID：" + token);
            }
        } else {
            LogUtils.d(HybridTag, "本地appToken存在");
        }
        return token;
    }

    public void initHybridSDK() {
        // With the config flag false, this returns before anything is posted, so the SDK is never
        // set up.
        if (!get().openHybridSDK) {
            return;
        }
        LogUtils.e(HybridTag, "----------------手动调用SDK初始化----------------");
        // Checked when the call is made, before the post. isInitialized only changes later, from
        // the init listener.
        if (isInitialized) {
            LogUtils.e(HybridTag, "SDK 已经初始化");
            return;
        }
        mainHandler.post(() -> {
            // The guard stops a second registration when setup runs more than once. EventBus
            // throws if the same subscriber registers twice.
            if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this);
            // The share-client checks start before SDK initialization, and their results may
            // arrive after it.
            checkIsInstallThridApp();
            HeraclesHybridManager.getInstance()
                    .addPlugin(AccountPlugin.class)
                    .addPlugin(SharePlugin.class)
                    .initialize(new InitializeParamsBuilder(
                                    ReaderApplication.getInstace(),
                                    ReaderApplication.getInstace().configBean.FenceSetting.hybridOpenID,
                                    HybridProjectType.SDK,
                                    new HeraclesHybridProvider() {
                                        @Override
                                        public String getHostAppSchema() {
                                            // Read from the config on each request, so a changed
                                            // schema is picked up without reinitializing.
                                            return ReaderApplication.getInstace().configBean.FenceSetting.hybridSchema;
                                        }

                                        @Override
                                        public LoginUserInfoProvider getLoginUserInfoProvider() {
                                            return new LoginUserInfoProvider() {
                                                @Override
                                                public UserInfoBuilder getLoginUserInfoBuilder() {
                                                    try {
                                                        // Prefers UserSession.accountInfo, then the application's account.
                                                        // With neither, it still returns a builder with
                                                        // empty strings. null is returned only when an
                                                        // exception is thrown.
                                                        UserInfoBuilder userInfoBuilder = new UserInfoBuilder(UserSession.isLogin);
                                                        AccountBaseInfo account = UserSession.accountInfo;
                                                        Account oldAct = ReaderApplication.getInstace().getAccountInfo();
                                                        // Called inside the SDK's request for user info, so
                                                        // a missing cached token can cause a token request
                                                        // here.
                                                        String appToken = HybridManager.get().getAppToken();
                                                        String nickName = "";
                                                        String userId = "";
                                                        String faceUrl = "";
                                                        if (account != null) {
                                                            nickName = account.getNickName();
                                                            faceUrl = account.getFaceUrl();
                                                            userId = account.getUid() + "";
                                                        } else if (oldAct != null) {
                                                            nickName = oldAct.getNickName();
                                                            faceUrl = oldAct.getFaceUrl();
                                                            userId = oldAct.getUid() + "";
                                                        }
                                                        userInfoBuilder.setNickname(nickName);
                                                        userInfoBuilder.setAvatar(faceUrl);
                                                        userInfoBuilder.setUserId(userId); // 唯一标识
                                                        userInfoBuilder.setToken(appToken);
                                                        userInfoBuilder.setExtraData(null);
                                                        LogUtils.d(HybridTag, "getLoginUserInfoBuilder 提交本地用户信息：" + userInfoBuilder.getNickname());
                                                        return userInfoBuilder;
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                        LogUtils.e(HybridTag, "getLoginUserInfoBuilder error:" + e.getMessage());
                                                        LogUtils.d(HybridTag, "getLoginUserInfoBuilder 用户未登录");
                                                    }
                                                    return null;
                                                }
                                            };
                                        }
                                    }
                            )
                            .setHybridEnvironment(HybridEnvironment.PROD)
                            .setAppletInitListener((result) -> {
                                // Only a true result marks the SDK as ready. A false result leaves
                                // the flag unset, so the next initHybridSDK call posts setup
                                // again.
                                LogUtils.e(HybridTag, "初始化完成：" + result);
                                if (result) {
                                    isInitialized = true;
                                }
                                return null;
                            })
                    .setEnableOpenDevOrPreApplet(new Function0<Boolean>() {
                        @Override
                        public Boolean invoke() {
                            // Always true, so the SDK is told to allow opening dev or pre applets
                            // even though the environment is set to PROD.
                            return Boolean.TRUE;
                        }
                    }));
        });

    }

    /**
     * Blank URLs are ignored. The link is parsed in a main-looper post after the one that
     * initializes the SDK, so a first call finds the setup done.
     */
    public void openHybridPage(String url) {
        if (StringUtils.isBlank(url)) return;
        initHybridSDK();
        Uri uri = Uri.parse(url);
        // The Uri is parsed on the caller's thread. Opening it runs on the main thread after any
        // init task posted just before.
        mainHandler.post(() -> HeraclesHybridManager.getInstance().parseShareToOpenApplet(uri));
    }

    public void updateLoginState(boolean isLogin) {
        if (!get().openHybridSDK) {
            return;
        }
        LogUtils.e(HybridTag, "调用dispense LoginDispense，isLogin:" + isLogin);
        // A true value dispenses LoginDispense and a false value LogoutDispense. This does not
        // check isInitialized, only the config flag.
        HeraclesHybridManager.getInstance().dispense(isLogin ? new LoginDispense() : new LogoutDispense());
    }

    /** A login or logout anywhere in the app reaches the applets and web views. */
    @Subscribe
    public void onLogin(SubRecLoginEvent event) {
        // Events reach this method only after the posted init task has registered the instance.
        // Logins before that are not forwarded.
        updateLoginState(true);
    }

    @Subscribe
    public void onLogout(SubLogoutEvent event) {
        // Like onLogin, this depends on EventBus registration and on the config flag checked in
        // updateLoginState.
        updateLoginState(false);
    }
}
