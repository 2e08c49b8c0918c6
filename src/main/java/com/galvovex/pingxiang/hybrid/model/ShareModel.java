/*
 * Plain mutable share data with public fields and no logic of its own. The nested WXMPConfigModel
 * and AppletModel hold mini-program settings, and every field stays null or zero until it is
 * assigned. Unlike in ShareDataModel, imageData here is a String, not a byte array.
 */
package com.galvovex.pingxiang.hybrid.model;

import java.util.Map;

/**
 * @ClassName: ShareModel
 * 内部统一分享面板的数据类
 */
public class ShareModel {

    /**
     * 分享名称
     */
    public String title;

    /**
     * 分享描述
     */
    public String description;

    /**
     * 分享图片
     */
    public String imageUrl;

    /**
     * 分享图片的数据
     */
    public String imageData;

    public String imageLocalPath;

    /**
     * 分享的URL
     */
    public String url;
    /**
     * 微信小程序分享对象的model
     */
    public WXMPConfigModel wxmp;

    /**
     * 分享出去跳转小程序相关设置
     */
    public AppletModel applet;

    /**
     * ShareDataModel stores this nested type for its mini-program settings.
     */
    public static class WXMPConfigModel{
        /**
         * 小程序，配置的原始Id
         */
        public String appId;
        /**
         * 小程序，页面路径，分享出去之后的落地页
         */
        public String path;
        /**
         * 小程序，版本
         */
        public int env;
    }

    public static class AppletModel{
        public int open;
        /**
         * 小程序，页面路径，分享出去之后的落地页
         */
        public String path;
        /**
         * 自定义的参数
         */
        public Map<String, Object> params;

        /**
         * 小程序，版本
         */
        public int env;

    }

}
