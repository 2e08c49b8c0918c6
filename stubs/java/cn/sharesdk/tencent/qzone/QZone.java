// Stand-in for ShareSDK's QZone platform (client app com.tencent.mobileqq).
package cn.sharesdk.tencent.qzone;

import cn.sharesdk.tencent.qq.QQ;

/** Shares the QQ client and its sign-in; only the platform name differs. */
public class QZone extends QQ {
    public static final String NAME = "QZone";

    @Override
    public String getName() {
        return NAME;
    }
}
