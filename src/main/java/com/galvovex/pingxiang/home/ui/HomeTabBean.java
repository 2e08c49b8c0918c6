/*
 * A mutable holder for one entry's text, icon resource id, icon name, visibility, order and
 * selection flag. The adapters read the name, the icon id and the icon name. The icon name decides
 * which entry shows an unread count.
 */
package com.galvovex.pingxiang.home.ui;

/**
 * One entry of the user center's top tabs or left menu, built from a config value "name,type,flag,order".
 */
public class HomeTabBean {
    private String name;
    private int iconId;
    /**
     * The adapters compare this with fixed names such as icon_tab_msg to pick the entry that gets
     * the unread badge.
     */
    private String iconName;
    private boolean visible;
    private int order;
    private boolean selected;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getIconId() {
        return iconId;
    }

    public void setIconId(int iconId) {
        this.iconId = iconId;
    }

    public String getIconName() {
        return iconName;
    }

    public void setIconName(String iconName) {
        this.iconName = iconName;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
