/*
 * Platform answer carrying one applet's details in data.
 */
package com.dranotec.heracles.hybrid.applets.request.model;

public class PluginDetailsModel extends PluginBaseModel {
    public PluginItemModel data;
}
