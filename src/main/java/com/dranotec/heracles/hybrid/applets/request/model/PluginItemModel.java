package com.dranotec.heracles.hybrid.applets.request.model;

/**
 * One applet on the platform; status 0 means offline.
 */
public class PluginItemModel {
    public String package_id;
    public String icon;
    public String splash;
    public int status;
    public PackageInfoModel packageInfo;

    /**
     * The applet's current package.
     */
    public static class PackageInfoModel {
        public String package_id;
        public String package_md5;
        public String package_url;
        public String version;
        public String index_path;
        public int environment;
    }
}
