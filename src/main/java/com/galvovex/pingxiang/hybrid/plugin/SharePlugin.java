/*
 * Lets hybrid pages share content, either through a native share panel or directly to a ShareSDK
 * platform. JS parameters are first turned into a ShareDataModel by convertShareDataModel.
 * showSharePanel opens HybridActivity with that data and registers on EventBus, and
 * listenerShareClick later receives the user's choice. Direct shares check the cached install flag
 * and then call ShareBusinessUtils. Both paths end in sendShareData2SDK, which sends the chosen
 * ShareItem type to the JS callback saved in shareMethodParam and then posts an applet event to
 * the host platform.
 */
package com.galvovex.pingxiang.hybrid.plugin;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Base64;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.galvovex.pingxiang.ReaderApplication;
import com.galvovex.pingxiang.common.CommonEvents;
import com.galvovex.pingxiang.hybrid.HybridActivity;
import com.galvovex.pingxiang.hybrid.HybridManager;
import com.galvovex.pingxiang.hybrid.model.ShareDataModel;
import com.galvovex.pingxiang.hybrid.model.ShareItem;
import com.galvovex.pingxiang.hybrid.model.ShareModel;
import com.galvovex.pingxiang.util.StringUtils;
import com.dranotec.heracles.hybrid.HeraclesHybridManager;
import com.dranotec.heracles.hybrid.HeraclesHybridUtils;
import com.dranotec.heracles.hybrid.applets.AppletsManager;
import com.dranotec.heracles.hybrid.base.BaseHybridPlugin;
import com.dranotec.heracles.hybrid.base.HybridMethodParam;
import com.dranotec.heracles.hybrid.base.HybridPluginMethod;

import com.galvovex.pingxiang.share.ShareBusinessUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.HashMap;
import java.util.Map;

import com.galvovex.common.util.ActivityStack;

/**
 * 小程序web-view分享
 */

public class SharePlugin extends BaseHybridPlugin {


    /**
     * Holds the param of the most recent share call, and the later platform choice is reported to
     * it. Each new call overwrites it, so only the latest caller gets the reply.
     */
    private HybridMethodParam shareMethodParam;
    /**
     * Fetched again on every direct share from the application context.
     */
    private ShareBusinessUtils shareAndBusnessUtils;


    public SharePlugin(String parentPluginType) {
        super(parentPluginType);
    }

    @Override
    public String name() {
        return "share";
    }

    @HybridPluginMethod
    public void showSharePanel(HybridMethodParam param) {
        ShareDataModel shareDataModel = convertShareDataModel(param);
        // If conversion yields nothing, the method returns before saving the param or registering,
        // so no event will be handled.
        if (shareDataModel == null)
            return;
        this.shareMethodParam = param;
        // Registration has to happen before the panel opens so that its ShareEvent reaches
        // listenerShareClick, which unregisters after one event.
        EventBus.getDefault().register(this);
        Activity activity = ActivityStack.getInstance().currentActivity;
        Intent intent = new Intent(activity, HybridActivity.class);
        intent.putExtra("title", shareDataModel.getTitle());
        intent.putExtra("des", shareDataModel.getDescription());
        intent.putExtra("image", shareDataModel.getImage());
        intent.putExtra("shareUrl", shareDataModel.getUrl());
        // SINGLE_TOP reuses a HybridActivity already at the top. The activity is started in the
        // applet's task, which is keyed by the caller's id.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        AppletsManager.startActivityForAppletTask(param.getId(), intent);
    }

    @HybridPluginMethod
    public void getAppInstallStatus(HybridMethodParam param) {
        Map<String, Object> map = new HashMap<>();
        // Reports the install flags cached in HybridManager; no package query is made here.
        map.put("wechat", HybridManager.get().isInstallWechat);
        map.put("qq", HybridManager.get().isInstallQQ);
        map.put("weibo", HybridManager.get().isInstallSina);
        callbackSucceed(param.getJsCallback(), map);
    }


    @HybridPluginMethod
    public void shareToWeChat(HybridMethodParam param) {
        // If the app is not installed, the JS callback fails at once and no share or statistics
        // call is made.
        if (!HybridManager.get().isInstallWechat) {
            callbackFailed(param.getJsCallback());
            return;
        }

        triggerNativeSharing(param, Wechat.NAME, "微信好友");
    }

    @HybridPluginMethod
    public void shareToWeChatTimeline(HybridMethodParam param) {
        if (!HybridManager.get().isInstallWechat) {
            callbackFailed(param.getJsCallback());
            return;
        }

        triggerNativeSharing(param, WechatMoments.NAME, "微信朋友圈");
    }

    @HybridPluginMethod
    public void shareToQQ(HybridMethodParam param) {
        if (!HybridManager.get().isInstallQQ) {
            callbackFailed(param.getJsCallback());
            return;
        }

        triggerNativeSharing(param, QQ.NAME, "QQ");
    }

    @HybridPluginMethod
    public void shareToWeibo(HybridMethodParam param) {
        if (!HybridManager.get().isInstallSina) {
            callbackFailed(param.getJsCallback());
            return;
        }

        triggerNativeSharing(param, SinaWeibo.NAME, "新浪微博");
    }

    private void triggerNativeSharing(HybridMethodParam param, String sdkPlatformName, String castPlatformName) {
        // The param is saved before conversion, so it is replaced even when conversion returns
        // null and nothing is shared.
        this.shareMethodParam = param;
        final ShareDataModel shareDataModel = convertShareDataModel(param);
        if (shareDataModel == null)
            return;

        shareAndBusnessUtils = ShareBusinessUtils.getInstance(ReaderApplication.getInstace().getApplicationContext());
        shareAndBusnessUtils.statistics(shareDataModel.getTitle(), "-1", "0", "3");
        shareAndBusnessUtils.share(shareDataModel.getDescription(), shareDataModel.getTitle(), "", shareDataModel.getImage()
                , shareDataModel.getUrl(), ShareSDK.getPlatform(sdkPlatformName), "-1", null);
        // The success reply is sent right after share() returns, with the Chinese display name
        // that the switch below maps to a ShareItem.
        sendShareData2SDK(castPlatformName);
    }

    private void sendShareData2SDK(String platformName) {
        if (shareMethodParam != null) {
            Map<String, Object> map = new HashMap<>();
            // Matching uses the Chinese display names. "QQ空间" and "复制链接" can only arrive from the
            // panel's ShareEvent. Any unlisted name leaves the map empty, yet it is still reported
            // as a success.
            switch (platformName) {
                case "微信好友":
                    map.put("type", ShareItem.WechatSession);
                    break;
                case "微信朋友圈":
                    map.put("type", ShareItem.WechatTimeLine);
                    break;
                case "QQ":
                    map.put("type", ShareItem.QQ);
                    break;
                case "QQ空间":
                    map.put("type", ShareItem.Qzone);
                    break;
                case "新浪微博":
                    map.put("type", ShareItem.WeiBo);
                    break;
                case "复制链接":
                    map.put("type", ShareItem.CopyUrl);
                    break;
            }
            callbackSucceed(shareMethodParam.getJsCallback(), map);

            // The applet event goes out only after the JS callback, and only when a saved param
            // exists.
            HeraclesHybridUtils.sendAppletEventParams(HeraclesHybridManager.getInstance().hostPlatformContext(),
                    getHybridPluginType());
        }
    }

    /**
     * 将 share 插件的参数转换为分享数据模型
     */
    private ShareDataModel convertShareDataModel(HybridMethodParam param) {
        // The result is used without a null check, so the params must convert into a ShareModel.
        ShareModel sharModel = HeraclesHybridUtils.convertData(param.getParams(), ShareModel.class);

        String shareUrl = null;
        // Without an applet block the raw url is shared as is. With one, the url gains the
        // caller's id, env, params and path through convertShareUrl.
        if (sharModel.applet == null) {
            shareUrl = sharModel.url;
        } else {// 使用Aplet形式来分享
            ShareModel.AppletModel shareApplet = sharModel.applet;
            shareUrl = convertShareUrl(sharModel.url, param.getId(), shareApplet.env, shareApplet.params, shareApplet.path);
        }

        ShareModel.WXMPConfigModel wxmpConfigModel = null;
        // The wxmp fields are copied into a new config object; when wxmp is absent the builder
        // gets null.
        if (sharModel.wxmp != null) {
            wxmpConfigModel = new ShareModel.WXMPConfigModel();
            wxmpConfigModel.appId = sharModel.wxmp.appId;
            wxmpConfigModel.path = sharModel.wxmp.path;
            wxmpConfigModel.env = sharModel.wxmp.env;
        }

        ShareDataModel.Builder builder = new ShareDataModel.Builder()
                .setTitle(sharModel.title)
                .setUrl(shareUrl)
                .setImage(sharModel.imageUrl)
                .setDescription(sharModel.description)
                .setWXMPConfigModel(wxmpConfigModel)
                .setShowFollow(false)
                .setShowFavorite(false)
                .setShowReport(false);
        // imageData is Base64 text decoded with DEFAULT flags; malformed input makes Base64.decode
        // throw IllegalArgumentException.
        if (!TextUtils.isEmpty(sharModel.imageData)) {
            builder.setImageData(Base64.decode(sharModel.imageData, Base64.DEFAULT));
        }

        if (!TextUtils.isEmpty(sharModel.imageLocalPath)) {
            builder.setImageLocalPath(sharModel.imageLocalPath);
        }

        return builder.build();
    }

    /**
     * 将分享的URL进行转换 使其带上aplet的参数
     */
    public static String convertShareUrl(String shareUrl, String appId, int env, Map<String, Object> appParams, String page) {
        // Only delegates to the HeraclesHybridManager singleton, which builds the applet share
        // url.
        return HeraclesHybridManager.getInstance().convertShareUrl(shareUrl, appId, env, appParams, page);
    }

    public void release() {
        // This must follow a register call from showSharePanel.
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void listenerShareClick(CommonEvents.ShareEvent event) {

        // Only code 1000 with non-empty data is forwarded as a platform name. release() still runs
        // for every event, so one ShareEvent ends listening for each panel opened.
        if (shareMethodParam != null) {
            if (event != null && event.code==1000 && !StringUtils.isEmpty(event.data)) {
                String platformName = event.data;
                sendShareData2SDK(platformName);


            }
        }
        release();
    }
}
