/*
 * Holds the app configuration as plain public fields in four top-level sections, each a nested
 * static class that mirrors one object of the configuration. Nothing here reads or checks values.
 * A section or key that the configuration leaves out keeps Java's default unless the parser sets
 * it: null for Strings and sections, false for flags, 0 for ints.
 */
package com.galvovex.pingxiang.bean;

/**
 * The app's configuration (assets/config.json). Tab and menu entries read "name,type,flag,order".
 */
public class ConfigBean {
    /**
     * Each of these four fields is a whole section; any of them may be null when its section is
     * absent.
     */
    public UserCenterSettingBean UserCenterSetting;
    public OverallSettingBean OverallSetting;
    public FenceSettingBean FenceSetting;
    public TopOldSettingBean TopOldSetting;

    public static class UserCenterSettingBean {
        public boolean isMustBingPhone;
        public boolean isShowQQLogin;
        public boolean isShowWeiXinLogin;
        public boolean isShowWeiBoLogin;
        public boolean isShowFacebook;
        public boolean close_my_integral;
        public String custom_jifen_link_url;
        /**
         * The three object fields below lead to deeper sections; the Strings and booleans above
         * sit directly in this section.
         */
        public HomeUserTopTabBean home_user_top_tab;
        public UserLeftSettingBean UserLeftSetting;
        public HorizontalTabBean horizontal_tab;

        /**
         * Twelve String entries, one for each top tab key.
         */
        public static class HomeUserTopTabBean {
            public String msg;
            public String collect;
            public String comment;
            public String tougao;
            public String push;
            public String activites;
            public String huati;
            public String wenda;
            public String wenzheng;
            public String download;
            public String social;
            public String creation;
        }

        /**
         * Mixes one nested section, home_left_name, with 23 String entries.
         */
        public static class UserLeftSettingBean {
            public HomeLeftNameBean home_left_name;
            public String navigation_left_wodejifen;
            public String navigation_left_jubao;
            public String navigation_left_jifen;
            public String youZanLeftName;
            public String navigation_left_active;
            public String navigation_left_comment;
            public String navigation_left_zhanneixin;
            public String navigation_left_collect;
            public String navigation_left_search;
            public String navigation_left_pager;
            public String navigation_left_baoliao;
            public String navigation_left_setting;
            public String navigation_left_about;
            public String navigation_left_qrc_scan;
            public String navigation_left_yaoqing;
            public String navigation_left_block;
            public String interaction_my_msg;
            public String interaction_my_soical;
            public String interaction_my_collect;
            public String interactionmy_my_comment;
            public String interaction_my_topic_plus;
            public String interaction_my_ask;
            public String interaction_my_duihuanquan;
        }

        /**
         * 17 String entries, all with the prefix home_left_.
         */
        public static class HomeLeftNameBean {
            public String home_left_wodequnzu;
            public String home_left_zhanneixin;
            public String home_left_jifenshangcheng;
            public String home_left_youzanshangcheng;
            public String home_left_active;
            public String home_left_zhuanjifen;
            public String home_left_comment;
            public String home_left_collect;
            public String home_left_search;
            public String home_left_paper;
            public String home_left_baoliao;
            public String home_left_setting;
            public String home_left_qrscan;
            public String home_left_about;
            public String home_left_yaoqing;
            public String home_left_jubao;
            public String home_left_block;
        }

        /**
         * Three fixed slots, each a HorizontalTabItemBean; a slot the configuration leaves out
         * stays null.
         */
        public static class HorizontalTabBean {
            public HorizontalTabItemBean jifen;
            public HorizontalTabItemBean duihuanquan;
            public HorizontalTabItemBean custom1;
        }

        /**
         * icon and drawableIcon are separate fields of different types, String and int, and
         * neither is derived from the other here.
         */
        public static class HorizontalTabItemBean {
            /**
             * An int, so a missing order reads as 0 and ties with any item whose order is set to
             * 0.
             */
            public int order;
            public String icon;
            public String function;
            public String name;
            public int drawableIcon;
        }
    }

    /**
     * A String unit plus two subsections, each holding one boolean.
     */
    public static class OverallSettingBean {
        public String scoreMallUnit;
        public MaidianSDKBean MaidianSDK;
        public ArSDKBean ArSDK;

        public static class MaidianSDKBean {
            public boolean isOpenForce;
        }

        public static class ArSDKBean {
            public boolean use_ar;
        }
    }

    /**
     * A flat section of three booleans and two Strings, with no nested objects.
     */
    public static class FenceSettingBean {
        public boolean open_remuneration;
        public boolean isScroll;
        public boolean openHybridSDK;
        public String hybridOpenID;
        public String hybridSchema;
    }

    /**
     * Two levels deep: TopOldSetting holds TopOldSettingList, which holds a single field.
     */
    public static class TopOldSettingBean {
        public TopOldSettingListBean TopOldSettingList;

        public static class TopOldSettingListBean {
            /**
             * Held as a String rather than a boolean, so its value is text to compare, not a flag.
             */
            public String isShowToolsBarHeader;
        }
    }
}
