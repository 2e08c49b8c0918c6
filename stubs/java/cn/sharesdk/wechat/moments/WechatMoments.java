// Stand-in for ShareSDK's WechatMoments platform (client app com.tencent.mm).
package cn.sharesdk.wechat.moments;

import cn.sharesdk.wechat.friends.Wechat;

/** Shares the Wechat client and its sign-in; only the platform name differs. */
public class WechatMoments extends Wechat {
    public static final String NAME = "WechatMoments";

    @Override
    public String getName() {
        return NAME;
    }
}
