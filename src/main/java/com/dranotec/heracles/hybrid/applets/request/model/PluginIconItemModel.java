/*
 * One applet's icon, keyed by its package_id.
 */
package com.dranotec.heracles.hybrid.applets.request.model;

public class PluginIconItemModel {
    public String package_id;
    public String icon;
}
