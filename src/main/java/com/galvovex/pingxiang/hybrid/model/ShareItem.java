/*
 * Share targets for the custom panel. Each target carries a fixed integer type from 1 to 6 in
 * declaration order, read through getType.
 */
package com.galvovex.pingxiang.hybrid.model;

/**
 * @ClassName: ShareItem
 * 自定义分享面板的类型枚举
 */
public enum ShareItem {

    /**
     * qq空间
     */
    Qzone(1),
    /**
     * QQ
     */
    QQ(2),
    /**
     * 微信朋友圈
     */
    WechatTimeLine(3),
    /**
     * 微信好友
     */
    WechatSession(4),
    /**
     * 微博
     */
    WeiBo(5),
    /**
     * 复制链接
     */
    CopyUrl(6);

    private final int type;

    ShareItem(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
