/*
 * Platform answer listing applets in data.
 */
package com.dranotec.heracles.hybrid.applets.request.model;

import java.util.List;

public class PluginListModel extends PluginBaseModel {
    public List<PluginItemModel> data;
}
