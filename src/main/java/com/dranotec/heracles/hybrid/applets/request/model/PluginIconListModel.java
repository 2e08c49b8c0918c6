/*
 * Platform answer listing the icons of several applets in data.
 */
package com.dranotec.heracles.hybrid.applets.request.model;

import java.util.List;

public class PluginIconListModel extends PluginBaseModel {
    public List<PluginIconItemModel> data;
}
